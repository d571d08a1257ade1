import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the MIDlet in MicroEmulator without a display, as the phone would, and reads its screen. */
public class Phone {
	public interface Painter {
		void paint(Graphics g);
	}

	/** Starts a fresh MIDlet with its record store in "memory" or on "file". */
	public static WFightN40 start(String rms) {
		Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "--resizableDevice", "128", "128", "WFightN40"});
		return (WFightN40) MIDletBridge.getCurrentMIDlet();
	}

	/** Starts a fresh MIDlet, skips the splash with a key and presses the keys on the main menu. */
	public static WFightN40.MenuCanvas startAtMenu(int... keys) throws Exception {
		start("memory");
		await(WFightN40.SplashCanvas.class, 2000).keyPressed(Canvas.KEY_NUM0);
		WFightN40.MenuCanvas menu = await(WFightN40.MenuCanvas.class, 2000);
		for (int key : keys) {
			menu.keyPressed(key);
		}
		return menu;
	}

	public static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits for the condition, failing with the message when it does not come in time. */
	public static void await(String message, long millis, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				fail(message);
			}
			Thread.sleep(5);
		}
	}

	/** Waits for a screen of the given class to be on show. */
	public static <T> T await(Class<T> screen, long millis) throws Exception {
		await("expected " + screen.getName(), millis, () -> screen.isInstance(current()));
		return screen.cast(current());
	}

	private static Field accessible(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Reads a private field of a screen or fighter, to check what the program did. */
	public static Object field(Object owner, String name) throws Exception {
		return accessible(owner, name).get(owner);
	}

	/** Reads a private number field. */
	public static int number(Object owner, String name) throws Exception {
		return ((Number) field(owner, name)).intValue();
	}

	/** Sets a private field, to reach a state sooner than by waiting for it. */
	public static void set(Object owner, String name, Object value) throws Exception {
		accessible(owner, name).set(owner, value);
	}

	/** Paints into a 128x128 image, checks the screen printed nothing meanwhile, and returns the image. */
	public static Image shot(Painter painter) {
		Image image = Image.createImage(128, 128);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			painter.paint(image.getGraphics());
		} finally {
			System.setOut(out);
		}
		assertEquals("", printed.toString());
		return image;
	}

	public static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}
}
