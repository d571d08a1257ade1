/*
 * Walks the main menu, options, help, about and fight mode screens with key presses and commands,
 * reading private fields such as selected, menuType, selectedRow and pageIndex. backToMainMenu is
 * the shared check on leaving a screen: the right soft key must bring back the main menu (menuType
 * 0) on the entry that opened it. The options test starts the MIDlet twice on a file record store,
 * so it builds its expected values from whatever an earlier run saved.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
	/**
	 * Raw key code; the test expects it to select the current entry as 5 does.
	 */
	private static final int FIRE = -5;

	/** Goes back with the right soft key and checks the main menu returns on the given entry. */
	private static WFightN40.MenuCanvas backToMainMenu(FullCanvas screen, int entry) throws Exception {
		// The cast calls each screen class's own keyPressed.
		if (screen instanceof WFightN40.HelpCanvas) {
			((WFightN40.HelpCanvas) screen).keyPressed(FullCanvas.KEY_SOFTKEY2);
		} else if (screen instanceof WFightN40.OptionsCanvas) {
			((WFightN40.OptionsCanvas) screen).keyPressed(FullCanvas.KEY_SOFTKEY2);
		} else {
			((WFightN40.MenuCanvas) screen).keyPressed(FullCanvas.KEY_SOFTKEY2);
		}
		WFightN40.MenuCanvas menu = Phone.await(WFightN40.MenuCanvas.class, 1000);
		assertEquals(0, Phone.number(menu, "menuType"));
		assertEquals(entry, Phone.number(menu, "selected"));
		return menu;
	}

	@Test
	public void mainMenuMovesWrapsSelectsAndRemembers() throws Exception {
		final WFightN40.MenuCanvas menu = Phone.startAtMenu();
		Phone.shot(g -> menu.paint(g));
		int[] keys = {Canvas.KEY_NUM2, FullCanvas.KEY_UP_ARROW, Canvas.KEY_NUM8, FullCanvas.KEY_DOWN_ARROW};
		// Five entries wrap: 2 from 0 gives 4, up gives 3, 8 gives 4 and down wraps to 0.
		int[] entries = {4, 3, 4, 0};
		for (int i = 0; i < keys.length; i++) {
			menu.keyPressed(keys[i]);
			assertEquals(entries[i], Phone.number(menu, "selected"));
		}
		// Entry 0 opens the fight mode menu, menuType 2.
		menu.keyPressed(Canvas.KEY_NUM5);
		assertEquals(2, Phone.number(Phone.await(WFightN40.MenuCanvas.class, 1000), "menuType"));
		// Back lands on entry 0; 8 moves to entry 1.
		backToMainMenu(menu, 0).keyPressed(Canvas.KEY_NUM8);
		// The left soft key selects entry 1 as 5 would, opening options.
		menu.keyPressed(FullCanvas.KEY_SOFTKEY1);
		backToMainMenu(Phone.await(WFightN40.OptionsCanvas.class, 1000), 1).keyPressed(Canvas.KEY_NUM8);
		// FIRE on entry 2 opens help in MODE_HELP.
		menu.keyPressed(FIRE);
		WFightN40.HelpCanvas help = Phone.await(WFightN40.HelpCanvas.class, 1000);
		assertEquals(WFightN40.HelpCanvas.MODE_HELP, Phone.field(help, "mode"));
		backToMainMenu(help, 2).keyPressed(Canvas.KEY_NUM8);
		// Entry 3 opens the help canvas class in MODE_ABOUT.
		menu.keyPressed(Canvas.KEY_NUM5);
		assertEquals(WFightN40.HelpCanvas.MODE_ABOUT, Phone.field(Phone.await(WFightN40.HelpCanvas.class, 1000), "mode"));
		backToMainMenu(help, 3);
	}

	@Test
	public void optionsStepWrapPaintSaveAndLoadAtTheNextStart() throws Exception {
		WFightN40 midlet = Phone.start("memory");
		// No store yet: sound on, easy, 3 rounds, 100 s, lights on, vibrate on.
		assertArrayEquals(new byte[] {1, 0, 1, 1, 1, 1}, midlet.settings);
		// The file store keeps values between starts, including those from earlier test runs.
		midlet = Phone.start("file");
		Phone.await(WFightN40.SplashCanvas.class, 2000).keyPressed(Canvas.KEY_NUM0);
		WFightN40.MenuCanvas menu = Phone.await(WFightN40.MenuCanvas.class, 2000);
		menu.keyPressed(Canvas.KEY_NUM8);
		menu.keyPressed(Canvas.KEY_NUM5);
		final WFightN40.OptionsCanvas options = Phone.await(WFightN40.OptionsCanvas.class, 1000);
		// 2 from the first row wraps to row 3, and the down arrow wraps back to row 0.
		options.keyPressed(Canvas.KEY_NUM2);
		assertEquals(3, Phone.field(options, "selectedRow"));
		options.keyPressed(FullCanvas.KEY_DOWN_ARROW);
		// Each row shows each of its values, and 5 wraps back to the first.
		int[] counts = {2, 2, 3, 3};
		for (int row = 0; row < counts.length; row++) {
			byte first = midlet.settings[row];
			for (int step = 0; step < counts[row]; step++) {
				options.keyPressed(Canvas.KEY_NUM5);
				Phone.shot(g -> options.paint(g));
			}
			assertEquals(first, midlet.settings[row]);
			options.keyPressed(Canvas.KEY_NUM8);
		}
		// One step of sound, difficulty and rounds, from whatever an earlier run saved.
		byte[] saved = midlet.settings.clone();
		// Predicts one 5 on each of the first three rows: both on/off values flip and rounds steps
		// through 0, 1, 2 and back to 0.
		saved[0] ^= 1;
		saved[1] ^= 1;
		saved[2] = (byte) ((saved[2] + 1) % 3);
		for (int row = 0; row < 3; row++) {
			options.keyPressed(Canvas.KEY_NUM5);
			options.keyPressed(Canvas.KEY_NUM8);
		}
		// After leaving options, the settings must match and a new start from the file must load
		// them.
		backToMainMenu(options, 1);
		assertArrayEquals(saved, midlet.settings);
		assertArrayEquals(saved, Phone.start("file").settings);
	}

	@Test
	public void helpPagesStopAtBothEndsAndPaint() throws Exception {
		Phone.startAtMenu(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		final WFightN40.HelpCanvas help = Phone.await(WFightN40.HelpCanvas.class, 1000);
		int[] keys = {Canvas.KEY_NUM2, Canvas.KEY_NUM8, FullCanvas.KEY_DOWN_ARROW, Canvas.KEY_NUM8, FullCanvas.KEY_UP_ARROW};
		// 2 on the first page stays at 0, 8 and down reach 2, another 8 stays at 2, up returns to
		// 1.
		int[] pages = {0, 1, 2, 2, 1};
		for (int i = 0; i < keys.length; i++) {
			help.keyPressed(keys[i]);
			assertEquals(pages[i], Phone.field(help, "pageIndex"));
			Phone.shot(g -> help.paint(g));
		}
		backToMainMenu(help, 2);
	}

	@Test
	public void aboutPaintsTheCreditsAndGoesBack() throws Exception {
		// Two 2s wrap from entry 0 to entry 3, which opens about.
		Phone.startAtMenu(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM5);
		final WFightN40.HelpCanvas about = Phone.await(WFightN40.HelpCanvas.class, 1000);
		Phone.shot(g -> about.paint(g));
		backToMainMenu(about, 3);
	}

	@Test
	public void exitFromTheMainMenuDestroysTheMidlet() throws Exception {
		// 2 wraps to entry 4, and 5 on it destroys the MIDlet.
		Phone.startAtMenu(Canvas.KEY_NUM2, Canvas.KEY_NUM5);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof WFightN40);
	}

	@Test
	public void fightModeMenuHasFiveEntriesAndGoesBack() throws Exception {
		WFightN40.MenuCanvas menu = Phone.startAtMenu(Canvas.KEY_NUM5);
		assertEquals(2, Phone.number(Phone.await(WFightN40.MenuCanvas.class, 1000), "menuType"));
		// The fight mode menu also has five entries: 2 wraps from 0 to 4.
		menu.keyPressed(Canvas.KEY_NUM2);
		assertEquals(4, Phone.number(menu, "selected"));
		menu.keyPressed(Canvas.KEY_NUM8);
		menu.keyPressed(Canvas.KEY_NUM8);
		// Two 8s wrap to 0 and then 1; 5 opens player select with fight index 1.
		menu.keyPressed(Canvas.KEY_NUM5);
		PlayerSelectCanvas select = Phone.await(PlayerSelectCanvas.class, 1000);
		assertEquals(1, ((WFightN40) MIDletBridge.getCurrentMIDlet()).getFightIndex());
		select.keyPressed(FullCanvas.KEY_SOFTKEY2);
		// Back from player select returns to the fight mode menu on entry 1.
		assertEquals(1, Phone.number(Phone.await(WFightN40.MenuCanvas.class, 1000), "selected"));
		backToMainMenu(menu, 0);
	}

	@Test
	public void commandsExitOrGoBackToTheMainMenu() throws Exception {
		WFightN40.MenuCanvas menu = Phone.startAtMenu();
		WFightN40 midlet = (WFightN40) MIDletBridge.getCurrentMIDlet();
		menu.keyPressed(Canvas.KEY_NUM8);
		menu.keyPressed(Canvas.KEY_NUM5);
		// A BACK command on options returns the very same main menu object.
		midlet.commandAction(new Command("Back", Command.BACK, 1), Phone.await(WFightN40.OptionsCanvas.class, 1000));
		assertSame(menu, Phone.await(WFightN40.MenuCanvas.class, 1000));
		// An EXIT command from the main menu destroys the MIDlet.
		midlet.commandAction(new Command("Exit", Command.EXIT, 1), menu);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof WFightN40);
	}
}
