import javax.microedition.lcdui.Canvas;

/** Takes the started MIDlet into a fight as its user would, and waits on the game's own loop. */
public class Fights {
	/** Walks the player select cursor to the slot, paints (which takes the pick) and confirms. */
	public static void pick(final PlayerSelectCanvas select, int slot) throws Exception {
		if (Phone.number(select, "column") != slot % 2) {
			select.keyPressed(Canvas.KEY_NUM6);
		}
		while (Phone.number(select, "row") != slot / 2) {
			select.keyPressed(Canvas.KEY_NUM8);
		}
		Phone.shot(g -> select.paint(g));
		select.keyPressed(Canvas.KEY_NUM5);
	}

	/** Opens the fight mode menu entry of the mode and the player select screen. */
	public static PlayerSelectCanvas select(int mode) throws Exception {
		WFightN40.MenuCanvas menu = Phone.startAtMenu(Canvas.KEY_NUM5);
		for (int i = 0; i < mode; i++) {
			menu.keyPressed(Canvas.KEY_NUM8);
		}
		menu.keyPressed(Canvas.KEY_NUM5);
		return Phone.await(PlayerSelectCanvas.class, 1000);
	}

	/** Starts a fight of the mode (0 to 3) with the players picked, and waits for its first round. */
	public static FightCanvas start(int mode, int player1, int player2) throws Exception {
		PlayerSelectCanvas select = select(mode);
		pick(select, player1);
		if (mode < 2) {
			pick(select, player2);
		}
		return awaitRound(Phone.await(FightCanvas.class, 3000));
	}

	/** Waits until the round's opening message is gone and the fighters move. */
	public static FightCanvas awaitRound(final FightCanvas fight) throws Exception {
		Phone.await("the round does not start", 8000, () -> Boolean.FALSE.equals(Phone.field(fight, "paused"))
				&& Phone.number(fight, "roundCountdown") == 0 && Phone.field(fight, "thread") != null);
		return fight;
	}

	/** Takes a fighter's last health away with a hit, as a knock-out would. */
	public static void knockOut(Fighter fighter) {
		fighter.setHealth(1);
		fighter.receiveHit((byte) 1);
	}
}
