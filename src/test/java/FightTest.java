/*
 * Drives the game's fight screens in a headless emulator. Each test starts a fresh MIDlet through
 * the Fights and Phone helpers and presses keys on the live PlayerSelectCanvas, FightCanvas and
 * menu canvases. It checks the results through fighter getters, private fields read by reflection
 * and pixels of painted 128x128 images. The fight runs on its own loop, so most checks poll with
 * Phone.await under a time limit; one test instead pauses that loop through its private flag and
 * calls update itself. The helpers walk, act and computerActions wrap the repeated press-and-check
 * or sample-until-seen loops, and two tests read and reset static counters of the Nokia Sound and
 * DeviceControl classes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class FightTest {
	/** Presses each key on the player select screen and checks the slot the cursor reaches. */
	private static void walk(PlayerSelectCanvas select, int[] keys, int[] slots) throws Exception {
		// Each slot is checked right after its own key, so a wrong wrap or skip fails at the first
		// key that shows it.
		for (int i = 0; i < keys.length; i++) {
			select.keyPressed(keys[i]);
			// The grid is two columns wide, so slot = row * 2 + column; row 3, column 1 gives slot
			// 7.
			assertEquals(slots[i], Phone.number(select, "row") * 2 + Phone.number(select, "column"));
		}
	}

	@Test
	public void playerSelectWalksSkipsTheFirstPickAndStartsTheFight() throws Exception {
		// Fights.select presses 8 once per mode before 5, so mode 1 is the second fight mode
		// entry; like Fights.start for modes below 2, it takes two picks.
		final PlayerSelectCanvas select = Fights.select(1);
		int[] keys = {Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, FullCanvas.KEY_RIGHT_ARROW,
				Canvas.KEY_NUM2, FullCanvas.KEY_LEFT_ARROW, FullCanvas.KEY_UP_ARROW};
		// The cursor starts on slot 0 and each 8 goes one row down (2, 4, 6), wrapping to 0 after
		// the fourth row; right gives 1, 2 from row 0 wraps up to row 3 for 7, left gives 6 and up
		// gives 4.
		int[] slots = {2, 4, 6, 0, 1, 7, 6, 4};
		walk(select, keys, slots);
		// pick sets the column first, then moves rows downward only, paints and confirms, so this
		// takes slot 4 for player 1.
		Fights.pick(select, 4);
		// Player 2 starts beside player 1's slot 4, which the cursor now passes over.
		assertEquals(5, Phone.number(select, "row") * 2 + Phone.number(select, "column"));
		// Slot 4 is now passed over: left from 5 would reach 4, so the cursor ends on 5; 2 reaches
		// 3, 4 reaches 2, then 8 from 2 jumps over 4 to 6 and 2 from 6 jumps back over it to 2.
		walk(select, new int[] {Canvas.KEY_NUM4, Canvas.KEY_NUM2, Canvas.KEY_NUM4, Canvas.KEY_NUM8, Canvas.KEY_NUM2},
				new int[] {5, 3, 2, 6, 2});
		// The blocked slot 4 is drawn under a translucent overlay, its portrait showing through.
		Image image = Phone.shot(g -> select.paint(g));
		// The probes use 22-pixel cells with column 0 starting at x 42 and row 0 at y 27: (52, 81)
		// is 10 pixels into slot 4, and (52, 103) is the same point in slot 6 below it.
		int face = Phone.pixel(image, 64 - 22 + 10, 27 + 22 * 2 + 10);
		// Neither the bare portrait colour nor the plain overlay colour shows, so the two are
		// blended.
		assertNotEquals(0xe6b48c, face);
		assertNotEquals(0x005090, face);
		// Slot 6 is not blocked, so the same point there shows the portrait colour unchanged.
		assertEquals(0xe6b48c, Phone.pixel(image, 64 - 22 + 10, 27 + 22 * 3 + 10));
		// The shot above painted the screen with the cursor on slot 2, as pick does before
		// confirming, so 5 takes slot 2 for player 2 and starts the fight.
		select.keyPressed(Canvas.KEY_NUM5);
		FightCanvas fight = Fights.awaitRound(Phone.await(FightCanvas.class, 3000));
		// Player 1's pick becomes the left fighter and player 2's the right, with slot numbers as
		// character indices.
		assertEquals(4, fight.getLeftFighter().getCharacterIndex());
		assertEquals(2, fight.getRightFighter().getCharacterIndex());
	}

	@Test
	public void playerSelectFixesTheOpponentInTournamentsAndGoesBack() throws Exception {
		PlayerSelectCanvas select = Fights.select(2);
		// The right soft key leaves player select for the fight mode menu.
		select.keyPressed(FullCanvas.KEY_SOFTKEY2);
		WFightN40.MenuCanvas menu = Phone.await(WFightN40.MenuCanvas.class, 1000);
		// The menu comes back on entry 2, the one that opened player select.
		assertEquals(2, Phone.number(menu, "selected"));
		// 5 opens a new player select for the same mode, so the screen is awaited again rather
		// than reusing select.
		menu.keyPressed(Canvas.KEY_NUM5);
		Fights.pick(Phone.await(PlayerSelectCanvas.class, 1000), 0);
		FightCanvas fight = Fights.awaitRound(Phone.await(FightCanvas.class, 3000));
		assertEquals(0, fight.getLeftFighter().getCharacterIndex());
		// After one pick the computer's fighter is character 1, the first index other than the
		// player's 0.
		assertEquals(1, fight.getRightFighter().getCharacterIndex());
	}

	/** Presses the key once the player stands, until the player takes the action (a hit can stop it). */
	private static void act(FightCanvas fight, int key, int action) throws Exception {
		Fighter player = fight.getLeftFighter();
		// The 5 s bounds all retries together; each retry may also wait up to 3 s for the player
		// to stand.
		long end = System.currentTimeMillis() + 5000;
		do {
			Phone.await("the player does not stand", 3000, () -> player.getActionState() == 0);
			// A blow landing before the press can leave the player in another state, which is why
			// the loop checks again.
			fight.keyPressed(key);
		} while (player.getActionState() != action && System.currentTimeMillis() < end);
		// Fails with the state reached once the 5 s ran out.
		assertEquals(action, player.getActionState());
	}

	@Test
	public void trainingWalksJumpsCrouchesAttacksFiresTheSuperAndNobodyDies() throws Exception {
		final FightCanvas fight = Fights.start(0, 0, 1);
		final Fighter player = fight.getLeftFighter();
		final Fighter cpu = fight.getRightFighter();
		// Walking back keeps the computer out of reach while the power meter fills.
		fight.keyPressed(Canvas.KEY_NUM4);
		// The walk state 1 is set inside keyPressed, so it is checked without waiting.
		assertEquals(1, player.getActionState());
		// Holding 4 moves the left fighter to negative x; past -50 it is well away from the
		// opponent.
		Phone.await("4 does not walk", 1000, () -> player.getPositionX() < -50);
		Phone.await("the meter does not fill", 3000, () -> player.isSuperCharged());
		fight.keyReleased(Canvas.KEY_NUM4);
		// Releasing the key returns the player to standing at once.
		assertEquals(0, player.getActionState());
		// A gap of over 40 shows the computer did not close in before the super starts.
		assertTrue(Math.abs(cpu.getPositionX() - player.getPositionX()) > 40);
		fight.keyPressed(Canvas.KEY_NUM5);
		// With the meter full, 5 starts action 12 at once.
		assertEquals(12, player.getActionState());
		// The cast relies on effectActive being a boolean field of the fighter.
		Phone.await("no projectile flies", 1000, () -> (Boolean) Phone.field(player, "effectActive"));
		// The meter shows filling again: after 5 of its 20 frames its top rows are drawn.
		Phone.await("no frames pass", 1000, () -> fight.getFrameCount() - player.getSuperChargeStart() >= 5);
		Image image = Phone.shot(g -> fight.paint(g));
		// Column 28 crosses the meter: row 36 is among the rows already drawn again, row 43 among
		// those still empty.
		assertEquals(0xff8c00, Phone.pixel(image, 28, 36));
		assertNotEquals(0xff8c00, Phone.pixel(image, 28, 43));

		// 2 takes the standing player into a jump, state 3.
		act(fight, Canvas.KEY_NUM2, 3);
		fight.keyPressed(Canvas.KEY_NUM6);
		// 6 in the air starts action 10, the dodge.
		assertEquals(10, player.getActionState());
		// With the loop held, the test runs the player's frames: once the dodge is spent, another
		// step in the same jump only nudges the player, who stays in the air.
		Phone.set(fight, "paused", true);
		Thread.sleep(60);
		// Each update advances one frame until the dodge ends.
		while (player.getActionState() == 10) {
			player.update();
		}
		fight.keyPressed(Canvas.KEY_NUM6);
		// The second 6 in the same jump starts no new dodge, so the state stays 3.
		assertEquals(3, player.getActionState());
		// Unpausing hands the frames back to the loop, which lands the jump before act waits for
		// standing.
		Phone.set(fight, "paused", false);
		// On the ground 6 walks forward, state 2; the release ends the walk so the next act finds
		// the player standing.
		act(fight, Canvas.KEY_NUM6, 2);
		fight.keyReleased(Canvas.KEY_NUM6);
		act(fight, Canvas.KEY_NUM8, 4);
		int[] keys = {Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM7, Canvas.KEY_NUM9};
		// Paired by index with the keys: 1 gives 6, 3 gives 5, 7 gives 8 and 9 gives 7.
		int[] attacks = {6, 5, 8, 7};
		for (int i = 0; i < keys.length; i++) {
			act(fight, keys[i], attacks[i]);
		}
		// A blow of 3 in reach of a standing or walking opponent takes 8 and shows the 8.
		Phone.await("the player does not stand", 3000, () -> player.getActionState() == 0);
		int health = cpu.getHealth();
		long end = System.currentTimeMillis() + 10000;
		while (cpu.getHealth() == health && System.currentTimeMillis() < end) {
			// States 0 to 2 are standing and walking, and within 30 pixels the blow reaches;
			// otherwise the loop waits 5 ms and checks again, for up to 10 s.
			if (player.getActionState() == 0 && cpu.getActionState() <= 2
					&& Math.abs(cpu.getPositionX() - player.getPositionX()) < 30) {
				fight.keyPressed(Canvas.KEY_NUM3);
			}
			Thread.sleep(5);
		}
		// Exactly 8 lost shows a single blow, since the loop stops at the first drop.
		assertEquals(health - 8, cpu.getHealth());
		assertEquals(8, cpu.getLastHitDamage());
		// Paints the damage figure; Phone.shot fails if painting prints anything.
		Phone.shot(g -> fight.paint(g));

		// knockOut leaves 1 health and hits for 1, taking it to 0.
		Fights.knockOut(cpu);
		// State 11 is the knocked-down state; when it ends the fighter is up again.
		Phone.await("the knocked-out fighter does not stand up", 1000, () -> cpu.getActionState() != 11);
		Thread.sleep(300);
		// 300 ms later the round has still not ended and health stays at 0, so in this mode nobody
		// dies.
		assertFalse((Boolean) Phone.field(fight, "roundOver"));
		assertEquals(0, cpu.getHealth());

		// The left soft key opens the pause menu.
		fight.keyPressed(FullCanvas.KEY_SOFTKEY1);
		WFightN40.MenuCanvas pause = Phone.await(WFightN40.MenuCanvas.class, 1000);
		// 8 moves to the second entry and 5 on it ends the fight; the wait checks that the fight
		// mode menu (menuType 2) is the screen on show.
		pause.keyPressed(Canvas.KEY_NUM8);
		pause.keyPressed(Canvas.KEY_NUM5);
		Phone.await("the fight does not end", 1000, () -> Phone.number(pause, "menuType") == 2 && Phone.current() == pause);
	}

	/** Collects the computer's actions until it has shown all the expected ones, or the time is up. */
	private static Set<Integer> computerActions(FightCanvas fight, long millis, Integer... expected) throws Exception {
		Set<Integer> seen = new HashSet<Integer>();
		long end = System.currentTimeMillis() + millis;
		// Stops early only once every expected state has been seen.
		while (!seen.containsAll(Arrays.asList(expected)) && System.currentTimeMillis() < end) {
			// Sampled every 3 ms, so a state shorter than that can be missed.
			seen.add(fight.getRightFighter().getActionState());
			Thread.sleep(3);
		}
		return seen;
	}

	@Test
	public void vsCpuComputerWalksJumpsAttacksAndOffEasyFiresItsSuper() throws Exception {
		FightCanvas fight = Fights.start(1, 0, 1);
		Fighter player = fight.getLeftFighter();
		Fighter cpu = fight.getRightFighter();
		// The player walks away: the computer follows and jumps, but on easy never fires its super.
		fight.keyPressed(Canvas.KEY_NUM4);
		// The computer's starting x, to check it follows the retreating player.
		int x = cpu.getPositionX();
		Set<Integer> seen = computerActions(fight, 2500, -1); // -1 never shows: watches the whole time
		// Over the whole 2.5 s the computer walked (1) and jumped (3) but did not fire its super
		// (12).
		assertTrue("computer actions " + seen, seen.containsAll(Arrays.asList(1, 3)) && !seen.contains(12));
		assertTrue(cpu.getPositionX() < x);
		// settings[1] is the difficulty, 0 being easy as MenuTest's defaults show; setting 1 takes
		// effect on the running fight.
		fight.getGame().settings[1] = 1;
		assertTrue(computerActions(fight, 5000, 12).contains(12));
		// The player stands still: the computer comes into reach and its blows take health.
		fight.keyReleased(Canvas.KEY_NUM4);
		int health = player.getHealth();
		// States 5 to 8 are the attacks the diagonal keys gave in the training test.
		Phone.await("the computer does not attack", 5000, () -> cpu.getActionState() >= 5 && cpu.getActionState() <= 8);
		Phone.await("no blow takes health", 5000, () -> player.getHealth() < health);
	}

	@Test
	public void vsCpuKnockOutsWinRoundsUntilTheMatchEnds() throws Exception {
		final FightCanvas fight = Fights.start(1, 0, 1);
		// The array is read once and checked after each knockout, so the test relies on the canvas
		// keeping this same array.
		int[] wins = (int[]) Phone.field(fight, "wins");
		// Rounds setting 1 plays for two won rounds.
		Fights.knockOut(fight.getRightFighter());
		Phone.await("no winner", 1000, () -> "Naru Won!".equals(Phone.field(fight, "message")));
		// wins[0] counts the left fighter's rounds, wins[1] the right's.
		assertEquals(1, wins[0]);
		Phone.shot(g -> fight.paint(g));
		// The next round's message must come within 5 s.
		Phone.await("no second round", 5000, () -> "Раунд2".equals(Phone.field(fight, "message")));
		Fights.awaitRound(fight);
		// Health is back to 100 for the new round.
		assertEquals(100, fight.getRightFighter().getHealth());
		Fights.knockOut(fight.getLeftFighter());
		Phone.await("no winner", 1000, () -> "Sasu Won!".equals(Phone.field(fight, "message")));
		assertEquals(1, wins[1]);
		Phone.await("no third round", 5000, () -> "Раунд3".equals(Phone.field(fight, "message")));
		Fights.awaitRound(fight);
		// The left fighter's second win ends the match.
		Fights.knockOut(fight.getRightFighter());
		WFightN40.MenuCanvas menu = Phone.await(WFightN40.MenuCanvas.class, 6000);
		// After the match the fight mode menu (menuType 2) shows.
		assertEquals(2, Phone.number(menu, "menuType"));
		assertEquals(2, wins[0]);
	}

	@Test
	public void vsCpuTimeLimitEndsTheRoundAsSet() throws Exception {
		final FightCanvas fight = Fights.start(1, 0, 1);
		// settings[3] is the time limit; MenuTest's defaults put 100 s at value 1.
		byte[] settings = fight.getGame().settings;
		// The round's clock is set back rather than waited for.
		Phone.set(fight, "startTime", (Long) Phone.field(fight, "startTime") - 60000);
		Thread.sleep(300);
		assertFalse((Boolean) Phone.field(fight, "timeUp"));
		// With value 2, 260 s elapsed in all still gives no time-up.
		settings[3] = 2;
		Phone.set(fight, "startTime", (Long) Phone.field(fight, "startTime") - 200000);
		Thread.sleep(300);
		assertFalse((Boolean) Phone.field(fight, "timeUp"));
		Phone.shot(g -> fight.paint(g));
		// Value 0 makes the same 260 s end the round.
		settings[3] = 0;
		Phone.await("no TIME!", 1000, () -> "TIME!".equals(Phone.field(fight, "message")));
		Phone.await("no next round", 5000, () -> "Раунд2".equals(Phone.field(fight, "message")));
		Fights.awaitRound(fight);
		// The round clock starts again from 0.
		assertEquals(0, fight.getElapsedSeconds());
		// A timed-out round gives neither side a win.
		assertArrayEquals(new int[] {0, 0}, (int[]) Phone.field(fight, "wins"));
	}

	@Test
	public void helpModeUnlocksEachStepsKeysInTurnAndHidesTheOpponent() throws Exception {
		// 5 opens the fight mode menu, 2 wraps to its last entry and 5 opens it, starting the
		// tutorial.
		Phone.startAtMenu(Canvas.KEY_NUM5, Canvas.KEY_NUM2, Canvas.KEY_NUM5);
		final FightCanvas fight = Phone.await(FightCanvas.class, 3000);
		final Fighter player = fight.getLeftFighter();
		Fighter dummy = fight.getRightFighter();
		// A frame count above 0 shows the loop has begun.
		Phone.await("the tutorial does not run", 1000, () -> fight.getFrameCount() > 0);
		// The player is drawn in the body's colour; the opponent 100 to the right is not.
		Image image = Phone.shot(g -> fight.paint(g));
		// toScreenX maps a position to image x; row 80 samples the body.
		assertEquals(0xc84632, Phone.pixel(image, player.toScreenX(player.getPositionX()), 80));
		assertNotEquals(0xc84632, Phone.pixel(image, dummy.toScreenX(dummy.getPositionX()), 80));
		// One row of keys per tutorial level; a level advances once all its keys have been
		// pressed.
		int[][] steps = {{Canvas.KEY_NUM4, Canvas.KEY_NUM6}, {Canvas.KEY_NUM2}, {Canvas.KEY_NUM8},
				{Canvas.KEY_NUM3, Canvas.KEY_NUM1}, {Canvas.KEY_NUM9, Canvas.KEY_NUM7}, {Canvas.KEY_NUM5}};
		for (int level = 0; level < steps.length; level++) {
			assertEquals(level, Phone.number(fight, "level"));
			Phone.shot(g -> fight.paint(g));
			Phone.await("the player does not stand", 3000, () -> player.getActionState() == 0);
			// The keys of the next step do nothing yet.
			if (level + 1 < steps.length) {
				// The next step's first key, pressed early, leaves the player standing.
				fight.keyPressed(steps[level + 1][0]);
				assertEquals(0, player.getActionState());
			}
			for (int key : steps[level]) {
				Phone.await("the player does not stand", 3000, () -> player.getActionState() == 0);
				// Each key is pressed and released once the player stands, so a held walk does not
				// run into the next key.
				fight.keyPressed(key);
				fight.keyReleased(key);
			}
			final int next = level + 1;
			Phone.await("step " + level + " does not advance", 2000, () -> Phone.number(fight, "level") == next);
		}
		// The super fires at any distance, and its projectile reaches the hidden opponent.
		Phone.await("the projectile does not hit", 2000, () -> dummy.getHealth() == 100 - 25);
		Phone.shot(g -> fight.paint(g));
		// The right soft key opens the pause menu here as well.
		fight.keyPressed(FullCanvas.KEY_SOFTKEY2);
		WFightN40.MenuCanvas pause = Phone.await(WFightN40.MenuCanvas.class, 1000);
		// 8 and 5 pick the second entry, ending the tutorial at the fight mode menu.
		pause.keyPressed(Canvas.KEY_NUM8);
		pause.keyPressed(Canvas.KEY_NUM5);
		Phone.await("the tutorial does not end", 1000, () -> Phone.number(pause, "menuType") == 2 && Phone.current() == pause);
	}

	@Test
	public void pauseMenuResumesTheSameFightOrExits() throws Exception {
		final FightCanvas fight = Fights.start(0, 0, 1);
		int[] openKeys = {FullCanvas.KEY_SOFTKEY1, FullCanvas.KEY_SOFTKEY2};
		// Round i opens the pause menu with openKeys[i] and resumes with resumeKeys[i].
		int[] resumeKeys = {FullCanvas.KEY_SOFTKEY2, Canvas.KEY_NUM5};
		for (int i = 0; i < openKeys.length; i++) {
			fight.keyPressed(openKeys[i]);
			WFightN40.MenuCanvas pause = Phone.await(WFightN40.MenuCanvas.class, 1000);
			// menuType 1 is the pause menu.
			assertEquals(1, Phone.number(pause, "menuType"));
			// The 100 ms wait lets a frame under way finish before the count is taken.
			Thread.sleep(100);
			final long frames = fight.getFrameCount();
			Thread.sleep(200);
			// No frame passes in the next 200 ms while paused.
			assertEquals(frames, fight.getFrameCount());
			pause.keyPressed(resumeKeys[i]);
			// Resuming shows the same canvas object, not a new fight.
			assertSame(fight, Phone.await(FightCanvas.class, 1000));
			Phone.await("the fight does not go on", 1000, () -> fight.getFrameCount() > frames);
		}
		fight.keyPressed(FullCanvas.KEY_SOFTKEY1);
		WFightN40.MenuCanvas pause = Phone.await(WFightN40.MenuCanvas.class, 1000);
		// 2 wraps to the last pause entry, and 5 on it leaves the MIDlet.
		pause.keyPressed(Canvas.KEY_NUM2);
		pause.keyPressed(Canvas.KEY_NUM5);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof WFightN40);
	}

	@Test
	public void starTurnsEveryFightSoundOffAndOn() throws Exception {
		final FightCanvas fight = Fights.start(0, 0, 1);
		fight.keyPressed(Canvas.KEY_STAR);
		assertFalse(fight.getGame().isSoundOn());
		// Sound.playsStarted is a static count of plays begun.
		int plays = Sound.playsStarted;
		act(fight, Canvas.KEY_NUM3, 5);
		// One second for any sound started by the blow to be counted.
		Thread.sleep(1000);
		assertEquals(plays, Sound.playsStarted);
		fight.keyPressed(Canvas.KEY_STAR);
		assertTrue(fight.getGame().isSoundOn());
		act(fight, Canvas.KEY_NUM3, 5);
		assertTrue(Sound.playsStarted > plays);
	}

	@Test
	public void everyScreenAppliesTheLightsSettingWhenShown() throws Exception {
		// -1 marks the level untouched, so a change to 100 shows the screen applied the lights
		// setting.
		DeviceControl.lightLevel = -1;
		WFightN40.MenuCanvas menu = Phone.startAtMenu();
		assertEquals(100, DeviceControl.lightLevel);
		DeviceControl.lightLevel = -1;
		// 8 and 5 open options from entry 1.
		menu.keyPressed(Canvas.KEY_NUM8);
		menu.keyPressed(Canvas.KEY_NUM5);
		Phone.await(WFightN40.OptionsCanvas.class, 1000);
		Phone.await("options leave the lights", 1000, () -> DeviceControl.lightLevel == 100);
		DeviceControl.lightLevel = -1;
		Phone.await(WFightN40.OptionsCanvas.class, 1000).keyPressed(FullCanvas.KEY_SOFTKEY2);
		// Back leaves entry 1 selected; 8 moves to help.
		menu.keyPressed(Canvas.KEY_NUM8);
		DeviceControl.lightLevel = -1;
		menu.keyPressed(Canvas.KEY_NUM5);
		Phone.await(WFightN40.HelpCanvas.class, 1000);
		Phone.await("help leaves the lights", 1000, () -> DeviceControl.lightLevel == 100);
		Phone.await(WFightN40.HelpCanvas.class, 1000).keyPressed(FullCanvas.KEY_SOFTKEY2);
		// Back leaves entry 2 selected; two 2s move to entry 0, and 5 opens the fight mode menu.
		menu.keyPressed(Canvas.KEY_NUM2);
		menu.keyPressed(Canvas.KEY_NUM2);
		menu.keyPressed(Canvas.KEY_NUM5);
		// Reset after the fight mode menu shows, so only player select can set 100.
		DeviceControl.lightLevel = -1;
		menu.keyPressed(Canvas.KEY_NUM5);
		PlayerSelectCanvas select = Phone.await(PlayerSelectCanvas.class, 1000);
		Phone.await("player select leaves the lights", 1000, () -> DeviceControl.lightLevel == 100);
		Fights.pick(select, 0);
		Fights.pick(select, 1);
		FightCanvas fight = Fights.awaitRound(Phone.await(FightCanvas.class, 3000));
		// With the lights setting off, no screen touches them.
		fight.getGame().settings[4] = 0;
		DeviceControl.lightLevel = -1;
		fight.keyPressed(FullCanvas.KEY_SOFTKEY1);
		Phone.await(WFightN40.MenuCanvas.class, 1000).keyPressed(Canvas.KEY_NUM5);
		Phone.await(FightCanvas.class, 1000);
		Thread.sleep(300);
		// After the pause and resume, the level is still -1.
		assertEquals(-1, DeviceControl.lightLevel);
	}
}
