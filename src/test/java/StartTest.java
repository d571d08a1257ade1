/*
 * Checks the game's splash screen: it plays its tune once, stays up for a while, then gives way to
 * the main menu, or does so at once when any key is pressed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashPlaysTheTuneThenGivesWayToTheMainMenu() throws Exception {
		// The counter is static and is never reset, so the test compares against this baseline.
		int plays = Sound.playsStarted;
		Phone.start("memory");
		final WFightN40.SplashCanvas splash = Phone.await(WFightN40.SplashCanvas.class, 2000);
		Phone.shot(g -> splash.paint(g));
		Thread.sleep(500);
		assertEquals(plays + 1, Sound.playsStarted);
		// Untouched, the splash stays about 3 s, then the main menu follows.
		Thread.sleep(2000);
		assertTrue(Phone.current() instanceof WFightN40.SplashCanvas);
		Phone.await(WFightN40.MenuCanvas.class, 4000);
	}

	@Test
	public void anyKeyOnTheSplashShowsTheMainMenu() throws Exception {
		Phone.start("memory");
		Phone.await(WFightN40.SplashCanvas.class, 2000).keyPressed(Canvas.KEY_STAR);
		Phone.await(WFightN40.MenuCanvas.class, 500);
	}
}
