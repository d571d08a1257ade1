/*
 * Plays tournament and survival matches to their ends by knocking fighters out with
 * Fights.knockOut and waiting for what the game shows next. After a won match, nextMatch waits
 * through player select until the same FightCanvas shows again with the new opponent. A lost match
 * leads to the continue prompt, whose countdown the tests read or move on. Where one knockout must
 * end a match, settings[2] is set to 0 on the running game first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Tournament and survival: matches follow each other through the game's own loop. */
public class MatchTest {
	/** Waits for the next match to start, through the loading screen. */
	private static FightCanvas nextMatch(FightCanvas fight, int opponent) throws Exception {
		Phone.await(PlayerSelectCanvas.class, 6000);
		Phone.await("no match against " + opponent, 6000,
				() -> Phone.current() == fight && fight.getRightFighter().getCharacterIndex() == opponent);
		return Fights.awaitRound(fight);
	}

	@Test
	public void tournamentWinGoesOnToTheNextOpponentSkippingThePlayer() throws Exception {
		// Mode 2 takes one pick, so the -1 is not used as a slot.
		FightCanvas fight = Fights.start(2, 1, -1);
		fight.getGame().settings[2] = 0;
		// The first opponent is 0, the lowest index other than the player's 1.
		assertEquals(0, fight.getRightFighter().getCharacterIndex());
		Fights.knockOut(fight.getRightFighter());
		// The next opponent is 2, skipping the player's own 1.
		nextMatch(fight, 2);
		assertEquals(1, fight.getLeftFighter().getCharacterIndex());
	}

	@Test
	public void tournamentLossOffersThreeContinuesThenTheMainMenu() throws Exception {
		final FightCanvas fight = Fights.start(2, 0, -1);
		fight.getGame().settings[2] = 0;
		for (int continues = 3; continues > 0; continues--) {
			Fights.knockOut(fight.getLeftFighter());
			Phone.await("no continue prompt", 6000, () -> (Boolean) Phone.field(fight, "waitingForKey"));
			// The countdown reads 10 while the prompt is open.
			Phone.await("no countdown", 1000, () -> fight.getElapsedSeconds() == 10);
			Phone.shot(g -> fight.paint(g));
			// Each loss takes one continue.
			assertEquals(continues - 1, fight.getGame().getContinuesLeft());
			// Hidden and shown again, the canvas starts no loop for the ended match.
			int ticks = fight.getTickCount();
			fight.hideNotify();
			fight.showNotify();
			Thread.sleep(100);
			assertEquals(ticks, fight.getTickCount());
			// Any key plays the same pairing again.
			fight.keyPressed(Canvas.KEY_NUM0);
			Fights.awaitRound(fight);
			assertFalse((Boolean) Phone.field(fight, "waitingForKey"));
			// Playing again keeps opponent 1 and restores the player to 100.
			assertEquals(1, fight.getRightFighter().getCharacterIndex());
			assertEquals(100, fight.getLeftFighter().getHealth());
		}
		// With no continues left, a loss leads to the main menu, menuType 0.
		Fights.knockOut(fight.getLeftFighter());
		WFightN40.MenuCanvas menu = Phone.await(WFightN40.MenuCanvas.class, 6000);
		assertEquals(0, Phone.number(menu, "menuType"));
	}

	@Test
	public void survivalCarriesHealthAndAddsAQuarterPerWonRoundUpToTwiceTheMax() throws Exception {
		final FightCanvas fight = Fights.start(3, 0, -1);
		final Fighter player = fight.getLeftFighter();
		// The survival player starts at 200, twice the normal 100.
		assertEquals(200, player.getHealth());
		player.setHealth(190);
		Fights.knockOut(fight.getRightFighter());
		// A won round adds 25: 190 + 25 is capped at 200.
		Phone.await("no won round", 1000, () -> player.getHealth() == 200);
		Phone.await("no second round", 5000, () -> "Раунд2".equals(Phone.field(fight, "message")));
		Fights.awaitRound(fight);
		assertEquals(200, player.getHealth());
		player.setHealth(120);
		Fights.knockOut(fight.getRightFighter());
		// 120 + 25 = 145, under the cap.
		Phone.await("no won round", 1000, () -> player.getHealth() == 145);
		// The second won round ends the match; opponent 2 comes next.
		nextMatch(fight, 2);
		assertEquals(145, player.getHealth());
		// The overheal bar: the part over the max shows in a second, thinner bar.
		assertEquals(0xffff00, Phone.pixel(Phone.shot(g -> fight.paint(g)), 40, 14));
	}

	@Test
	public void survivalContinueTimesOutToTheMainMenu() throws Exception {
		final FightCanvas fight = Fights.start(3, 0, -1);
		fight.getGame().settings[2] = 0;
		Fights.knockOut(fight.getLeftFighter());
		Phone.await("no continue prompt", 6000, () -> (Boolean) Phone.field(fight, "waitingForKey"));
		Phone.await("no countdown", 1000, () -> fight.getElapsedSeconds() == 10);
		// The prompt's 10 s are set back rather than waited for.
		Phone.set(fight, "startTime", (Long) Phone.field(fight, "startTime") - 10000);
		// With the 10 s past, the main menu shows.
		WFightN40.MenuCanvas menu = Phone.await(WFightN40.MenuCanvas.class, 2000);
		assertEquals(0, Phone.number(menu, "menuType"));
	}

	@Test
	public void beatingTheLastOpponentShowsTheVictoryThenTheMainMenu() throws Exception {
		String[] flags = {"tournamentWon", "survivalWon"};
		for (int mode = 2; mode <= 3; mode++) {
			// Opens the mode's player select, so a running MIDlet can start the fight.
			Fights.select(mode);
			WFightN40 midlet = (WFightN40) org.microemu.MIDletBridge.getCurrentMIDlet();
			midlet.settings[2] = 0;
			// Player 7 against 6, as the picks and the won matches before it lead to.
			midlet.startFight(7, 6);
			final FightCanvas fight = Fights.awaitRound(Phone.await(FightCanvas.class, 3000));
			Fights.knockOut(fight.getRightFighter());
			final String flag = flags[mode - 2];
			// The mode's victory flag is set once the last opponent falls.
			Phone.await("no victory", 6000, () -> (Boolean) Phone.field(fight, flag));
			Phone.shot(g -> fight.paint(g));
			WFightN40.MenuCanvas menu = Phone.await(WFightN40.MenuCanvas.class, 6000);
			assertEquals(0, Phone.number(menu, "menuType"));
		}
	}
}
