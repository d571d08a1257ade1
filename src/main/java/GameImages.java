/*
 * Loads the faces, border and players images from bundled resources once, in the constructor; if
 * one load throws, that field and every later one stay null.
 */
import javax.microedition.lcdui.Image;

public class GameImages {
    
    public Image faces;
    public Image border;
    public Image players;

    public GameImages() 
    {
        try 
        {
            faces = Image.createImage("/images/faces.png");
            border = Image.createImage("/images/border.png");
            players = Image.createImage("/images/players.png"); 
        } 
        catch (Exception e) 
        {
            System.out.println("Images reading error - Images");
        }
        
        System.gc();
    }
}
