/*
 * Runs one fighting match on a full-screen canvas: resume starts a loop thread that every 25 ms
 * moves both fighters, advances round or tutorial logic and repaints. startRound loads the two
 * characters and zeroes the win counts, then beginRound resets per-round state and shows a message
 * countdown during which the clock is paused. When a countdown ends, the code either starts the
 * fight, begins the next round, or ends the match and stops the loop. After the loop stops, the
 * tail of run picks the next screen by fight index, or shows a continue prompt timed by
 * TimerThread. TimerThread reuses startTime and elapsedSeconds as a ten-second countdown.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FightCanvas extends FullCanvas implements Runnable {
	private WFightN40 game;
	private Thread thread;
	private boolean stopped;
	private boolean paused;
	/**
	 * Base time for elapsedSeconds; resume moves it later by the length of each pause so paused
	 * time is not counted.
	 */
	private long startTime = 0;
	/**
	 * Set by pause and read by resume; beginRound zeroes it before the clock is restarted.
	 */
	private long pausedAt = 0;
	private static final int FRAME_DELAY_MS = 25;
	private Image timeImage;
	private Image digitsImage;
	private Image panelImage;
	private Image messageImage;
	private Image arenaImage;
	private Image housesImages[] = new Image[2];
	private static final int offsets[] = { 22, 35, 0, 0, 0 };
	/**
	 * Counts unpaused frames; other code reads it through getTickCount.
	 */
	private int tickCount;
	private Fighter leftFighter;
	private Fighter rightFighter;
	/**
	 * A quarter of the sum of both fighters' x positions, so the background follows the midpoint
	 * between them; for example, positions 100 and 200 give 75.
	 */
	private int scrollOffset;

	/**
	 * Counts fight frames; paint uses it to fill and blink the super indicator.
	 */
	private long frameCount;
	public Random random;
	/**
	 * Frames left while a centered message is shown; 0 means the fight is running and the clock
	 * ticks.
	 */
	private int roundCountdown;
	private static final int COUNTDOWN_FRAMES = 20;
	private String message;

	/**
	 * With timeUp, tells updateRound whether the countdown that just ended was the opening message
	 * (both false) or an end-of-round message.
	 */
	private boolean roundOver;
	private boolean timeUp;

	private Image superImage;

	/**
	 * Seconds since startTime during a fight, but seconds remaining while the continue prompt's
	 * TimerThread runs.
	 */
	private int elapsedSeconds;

	private int roundNumber;
	/**
	 * Round wins, index 0 for the left fighter and 1 for the right. A side takes the match once
	 * its count exceeds the game's round count, so a round count of 1 needs 2 wins.
	 */
	private int wins[] = new int[2];

	private boolean exitRequested;

	public static final int STATE_INTRO = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_COUNTDOWN = 2;
	public static final int STATE_FIGHT = 3;
	public static final int STATE_HIT = 4;
	public static final int STATE_KO = 5;
	public static final int STATE_WIN = 6;
	public static final int STATE_LOSE = 7;
	public static final int STATE_DRAW = 8;

	public static final int TIMEOUT_MS = 5000;

	public static final int STATE_COUNT = 9;

	// sounds, hex-encoded
	private static final String soundData[] = {
			"024A3A65A1A5D17DA185B990C404000F18CAEB25051C8000",
			"024A3A65A1A5D17DA185B990C80400171CCAE927041382CDC144E000",
			"024A3A61A1A5D17DB1959CC404000F1ACAEB2903902D0000",
			"024A3A61A1A5D17DB1959CC804001722CAE82304938289C164E000",
			"024A3A6591A5957DC9BDD5B99004001718CAEB36C3702D02D025051B6000",
			"024A3A6191A5957D9D85B59404001318CAEB3702D025051B6800",
			"024A3A65DDA5B97DC9BDD5B99004001D18CAE620620620618A22C2AC498828C24000",
			"024A3A61DDA5B97D9D85B59404002118CAE558560560560720560560A27027027049580000",
			"024A3A55CDD5C195C804001918CAE939029041981182CD40B40000" };

	/**
	 * Filled once in the constructor from soundData and indexed by playSound.
	 */
	private byte[][] soundBuffers = new byte[soundData.length][];
	private Sound sound;
	/**
	 * Tutorial step from 0 upward; keyPressed unlocks more moves as it rises and updateTutorial
	 * advances it.
	 */
	private int level; // tutorial level

	/**
	 * Set by keyPressed and cleared only at the start of a tutorial, so a step is passed once
	 * every key it needs has been pressed at some point, not necessarily together.
	 */
	private boolean key4Down, key6Down, key2Down, key8Down, key3Down, key1Down,
			key9Down, key7Down, key5Down;
	/**
	 * Frames left after a tutorial step's keys were seen; when it reaches 0 the level advances.
	 */
	private int sequenceTimer;
	private static final int SEQUENCE_FRAMES = 20;

	/**
	 * True while the continue prompt shows; the next key press restarts the match instead of
	 * moving the fighter.
	 */
	private boolean waitingForKey;
	private TimerThread timerThread;

	public Image playersImage;

	private boolean tournamentWon;

	private boolean survivalWon;

	/**
	 * Cleared by run before each frame's updates; if something sets it during the frame, that
	 * frame's partial repaint is widened to start at the top of the screen.
	 */
	public boolean fullRepaint;

	/**
	 * An exception while loading leaves every image and sound buffer after the failing one null;
	 * it is only printed, and random is still created.
	 */
	public FightCanvas(WFightN40 game) {
		this.game = game;

		try {
			// load gameplay images
			timeImage = Image.createImage("/images/time.png");
			digitsImage = Image.createImage("/images/digits.png");
			panelImage = Image.createImage("/images/panel.png");
			messageImage = Image.createImage("/images/message.png");

			superImage = Image.createImage("/images/super_ind.png");

			arenaImage = Image.createImage("/images/arena.png");

			housesImages[0] = Image.createImage("/images/houses_front.png");
			housesImages[1] = Image.createImage("/images/houses_back.png");

			playersImage = Image.createImage("/images/players_u.png");

			// convert sound assets from hex
			for (int i = 0; i < soundData.length; i++) {
				soundBuffers[i] = WFightN40.hexToBytes(soundData[i]);
			}
			// A simple tone object that playSound later releases and re-initialises with a decoded
			// buffer.
			sound = new Sound(1000, 1000);

			// ask for garbage collection after heavy resource load
			System.gc();
		} catch (Exception e) {
			System.out.println(e);
		}

		random = new Random();
	}

	/**
	 * Layers are drawn back to front: sky, bottom panel, arena, houses, fighters, effects, then
	 * the HUD and overlays. The clip is reset before each HUD section because several sections
	 * narrow it. Any exception is printed and the rest of the frame is skipped.
	 */
	protected void paint(Graphics g) {
		try {
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0x33ccee); // draw background
			g.fillRect(0, 0, getWidth(), getHeight());

			g.drawImage(panelImage, 0, getHeight(), Graphics.BOTTOM
					| Graphics.LEFT); // draw bottom panel

			// draw arena tiles
			for (int i = 0; i < getWidth() / arenaImage.getWidth() + 3; i++) {
				// Tiles start one tile left of the screen and two extra are drawn. This covers the
				// shift from scrollOffset % tile width, which in Java is negative when scrollOffset
				// is negative. For example, a 128 px screen with 32 px tiles draws 7 tiles.
				g.drawImage(arenaImage, (i - 1) * arenaImage.getWidth()
						- getScrollOffset() % arenaImage.getWidth(), getHeight()
						- panelImage.getHeight(), Graphics.BOTTOM
						| Graphics.LEFT);
			}

			// The back houses stay centered and ignore scrollOffset, so they appear farther away
			// than the scrolling front houses.
			g.drawImage(housesImages[1], getWidth() / 2, getHeight()
					- panelImage.getHeight() - arenaImage.getHeight(),
					Graphics.BOTTOM | Graphics.HCENTER);

			for (int i = 0; i < 1; i++) { // center
				// The front houses scroll with scrollOffset modulo the screen width. A second copy
				// one screen to the right (scrollOffset > 0) or left (scrollOffset < 0) fills the
				// gap the scroll opens.
				g.drawImage(housesImages[0], i * housesImages[0].getWidth()
						+ getWidth() / 2 - getScrollOffset() % getWidth(), getHeight()
						- panelImage.getHeight() - arenaImage.getHeight(),
						Graphics.BOTTOM | Graphics.HCENTER);
			}

			if (getScrollOffset() > 0) {
				for (int i = 0; i < 1; i++) {
					g.drawImage(housesImages[0], i * housesImages[0].getWidth()
							+ getWidth() * 3 / 2 - getScrollOffset() % getWidth(),
							getHeight() - panelImage.getHeight()
									- arenaImage.getHeight(), Graphics.BOTTOM
									| Graphics.HCENTER);
				}
			} else if (getScrollOffset() < 0) {
				for (int i = 0; i < 1; i++) {
					g.drawImage(housesImages[0], i * housesImages[0].getWidth()
							- getWidth() / 2 - getScrollOffset() % getWidth(),
							getHeight() - panelImage.getHeight()
									- arenaImage.getHeight(), Graphics.BOTTOM
									| Graphics.HCENTER);
				}
			}

			// Both fighters are drawn before either effect, so effects lie on top of both bodies.
			if (game.getFightIndex() != 4) // hide rightFighter in tutorial
				rightFighter.paint(g); // draw right fighter
			leftFighter.paint(g); // draw left fighter
			if (game.getFightIndex() != 4) // hide rightFighter in tutorial
				rightFighter.paintEffect(g); // draw right fighter effect
			leftFighter.paintEffect(g); // draw left fighter effect

			g.setClip(0, 0, getWidth(), getHeight());

			// draw left health bar
			if (getGame().getFightIndex() != 0 && game.getFightIndex() != 4
					&& !tournamentWon && !survivalWon) {
				// In survival, health above the maximum shows as a full left bar plus a thinner
				// second bar below it for the excess. For example, max 100 and health 150 give w =
				// 15 + 45 * 50 / 100 = 37.
				if (getGame().getFightIndex() == 3) { // survival: health may exceed the maximum
					int health = leftFighter.getHealth();
					if (health > CharacterData.maxHealth[leftFighter
							.getCharacterIndex()]) { // show overheal
						g.setColor(0xffff00);

						final int maxWidth = 60;
						g.fillRoundRect(getWidth() / 2 - maxWidth, 6, maxWidth,
								4, 4, 4);

						g.setColor(0xffffff);
						g.drawRoundRect(getWidth() / 2 - maxWidth, 6, maxWidth,
								4, 4, 4);

						int min = 15;
						int mul = 45;

						int w = min
								+ mul
								* (health - CharacterData.maxHealth[leftFighter
										.getCharacterIndex()])
								/ CharacterData.maxHealth[leftFighter
										.getCharacterIndex()];
						g.setColor(0xffff00);

						g.fillRoundRect(getWidth() / 2 - w, 12, w, 4, 4, 4);

						g.setColor(0xffffff);
						g.drawRoundRect(getWidth() / 2 - w, 12, w, 4, 4, 4);
					} else {
						int min = 15;
						int mul = 45;

						int w = min
								+ mul
								* health
								/ CharacterData.maxHealth[leftFighter
										.getCharacterIndex()];
						g.setColor(0xffff00);

						g.fillRoundRect(getWidth() / 2 - w, 6, w, 4, 4, 4);

						g.setColor(0xffffff);
						g.drawRoundRect(getWidth() / 2 - w, 6, w, 4, 4, 4);
					}
				} else {
					// In modes other than survival, the left bar is 10 px tall; its width follows
					// the same 15 to 60 px rule.
					int min = 15;
					int mul = 45;

					int w = min
							+ mul
							* leftFighter.getHealth()
							/ CharacterData.maxHealth[leftFighter
									.getCharacterIndex()];
					g.setColor(0xffff00);

					g.fillRoundRect(getWidth() / 2 - w, 6, w, 10, 4, 4);

					g.setColor(0xffffff);
					g.drawRoundRect(getWidth() / 2 - w, 6, w, 10, 4, 4);
				}
			}

			// draw right health bar
			if (getGame().getFightIndex() != 0 && game.getFightIndex() != 4
					&& !tournamentWon && !survivalWon) { // hide in tutorial
				// The right bar uses the same width rule but starts at the center and grows
				// rightward.
				int min = 15;
				int mul = 45;

				int w = min
						+ mul
						* rightFighter.getHealth()
						/ CharacterData.maxHealth[rightFighter
								.getCharacterIndex()];
				g.setColor(0xffff00);

				g.fillRoundRect(getWidth() / 2, 6, w, 10, 4, 4);

				g.setColor(0xffffff);
				g.drawRoundRect(getWidth() / 2, 6, w, 10, 4, 4);
			}

			if (game.getFightIndex() != 4 && !tournamentWon && !survivalWon) { // hide in tutorial
				g.drawImage(timeImage, getWidth() / 2, 4, Graphics.TOP
						| Graphics.HCENTER); // draw top panel
			}

			// draw fighter names
			g.setClip(0, 0, getWidth(), getHeight());
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
					Font.SIZE_SMALL));

			// Names are drawn twice, first in dark blue offset by one pixel as a shadow, then in
			// yellow.
			if (!tournamentWon && !survivalWon) { // hide in winner mode
				g.setColor(0x000088);
				g.drawString(CharacterData.displayNames[leftFighter
						.getCharacterIndex()], 11, 21, Graphics.TOP
						| Graphics.LEFT); // draw left fighter name (shadow)
				g.setColor(0xffff00);
				g.drawString(CharacterData.displayNames[leftFighter
						.getCharacterIndex()], 10, 20, Graphics.TOP
						| Graphics.LEFT); // draw left fighter name

				if (game.getFightIndex() != 4) { // hide right in tutorial
					g.setColor(0x000088);
					g.drawString(CharacterData.displayNames[rightFighter
							.getCharacterIndex()], getWidth() - 10 + 1, 21,
							Graphics.TOP | Graphics.RIGHT); // draw right fighter name
					g.setColor(0xffff00);
					g.drawString(CharacterData.displayNames[rightFighter
							.getCharacterIndex()], getWidth() - 10, 20,
							Graphics.TOP | Graphics.RIGHT);
				}

				if (!leftFighter.isSuperCharged()) {
					// The clip shows only part of the power indicator's height, in proportion to
					// the frames since the super charge start over SEQUENCE_FRAMES.
					g.setClip(
							0,
							36,
							getWidth(),
							(int) (superImage.getHeight()
									* (frameCount - leftFighter
											.getSuperChargeStart()) / SEQUENCE_FRAMES));
				}

				// Once the super is charged, the clip above is skipped and the full
				// indicator blinks on odd frames.
				if (!leftFighter.isSuperCharged() // draw power counter
						|| leftFighter.isSuperCharged() && frameCount % 2 == 1) {
					g.drawImage(superImage, getWidth() / 4 - 4, 36,
							Graphics.TOP | Graphics.HCENTER);
				}
			}

			// draw names at the bottom
			g.setClip(0, 0, getWidth(), getHeight());
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
					Font.SIZE_SMALL));

			// The bottom names are staggered: the left one on the upper line of the panel, the
			// right one on the lower.
			g.setColor(0x000088);
			g.drawString(CharacterData.displayNames[leftFighter
					.getCharacterIndex()], 25, getHeight() - 21 + 1,
					Graphics.TOP | Graphics.LEFT); // draw left fighter name at bottom
			g.setColor(0xffff00);
			g.drawString(CharacterData.displayNames[leftFighter
					.getCharacterIndex()], 24, getHeight() - 21,
					Graphics.TOP | Graphics.LEFT);

			g.setColor(0x000088);
			g.drawString(CharacterData.displayNames[rightFighter
					.getCharacterIndex()], getWidth() - 24 + 1, getHeight()
					- 10 + 1, Graphics.TOP | Graphics.RIGHT); // draw right fighter name at bottom
			g.setColor(0xffff00);
			g.drawString(CharacterData.displayNames[rightFighter
					.getCharacterIndex()], getWidth() - 24, getHeight() - 10,
					Graphics.TOP | Graphics.RIGHT);

			// draw bottom-left fighter win indicators
			g.setClip(0, 0, getWidth(), getHeight());
			// Up to three win markers per side, reusing the super indicator image; left markers
			// sit in the lower quarter of the panel, right ones in the upper quarter.
			if (wins[0] > 0)
				g.drawImage(superImage, 24, getHeight() - panelImage.getHeight()
						/ 4, Graphics.VCENTER | Graphics.LEFT);
			if (wins[0] > 1)
				g.drawImage(superImage, 24 + superImage.getWidth(), getHeight()
						- panelImage.getHeight() / 4, Graphics.VCENTER
						| Graphics.LEFT);
			if (wins[0] > 2)
				g.drawImage(superImage, 24 + superImage.getWidth() * 2,
						getHeight() - panelImage.getHeight() / 4,
						Graphics.VCENTER | Graphics.LEFT);

			// draw bottom-right fighter win indicators
			if (wins[1] > 0)
				g.drawImage(superImage, getWidth() - 24, getHeight()
						- panelImage.getHeight() * 3 / 4, Graphics.VCENTER
						| Graphics.RIGHT);
			if (wins[1] > 1)
				g.drawImage(superImage, getWidth() - 24 - superImage.getWidth(),
						getHeight() - panelImage.getHeight() * 3 / 4,
						Graphics.VCENTER | Graphics.RIGHT);
			if (wins[1] > 2)
				g.drawImage(superImage, getWidth() - 24
						- superImage.getWidth() * 2, getHeight()
						- panelImage.getHeight() * 3 / 4, Graphics.VCENTER
						| Graphics.RIGHT);

			// draw fighter faces
			Image faces = game.getGameImages().faces;
			g.setClip(2, getHeight() - 19, faces.getWidth(),
					faces.getHeight() / 8);
			g.drawImage(faces, 2,
					getHeight() - 19 - faces.getHeight()
							/ 8
							* leftFighter.getCharacterIndex(),
					Graphics.TOP | Graphics.LEFT);

			// draw right fighter face
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			g.setClip(getWidth() - faces.getWidth() - 2, getHeight() - 19,
					faces.getWidth(), faces.getHeight() / 8);
			dg.drawImage(faces, getWidth() - faces.getWidth() - 2, getHeight()
					- 19 - faces.getHeight()
					/ 8
					* rightFighter.getCharacterIndex(), Graphics.TOP
					| Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

			if (roundCountdown == 0 && game.getFightIndex() != 4 // hide in tutorial
					&& !waitingForKey && !tournamentWon && !survivalWon) { // hide in winner mode
				// timeSetting 2 shows the infinity image; mode 0 also gets it. digitsImage holds
				// ten glyphs side by side, and each digit is shown through a one-glyph clip.
				if (game.getTimeSetting() != 2 && getGame().getFightIndex() != 0) { // show timer if not infinite
					int seconds = elapsedSeconds;
					if (seconds > 99) // cap to the maximum
						seconds = 99;

					g.setClip(getWidth() / 2 - 1 - digitsImage.getWidth() / 10,
							22, digitsImage.getWidth() / 10,
							digitsImage.getHeight());
					// The tens clip starts one glyph left of center, hence the +1. For example,
					// with 8 px glyphs, a 128 px screen and 37 seconds, the image starts at 63 -
					// 32 = 31, so glyph 3 spans 55 to 63, exactly the clip.
					g.drawImage(digitsImage, getWidth() / 2 - 1
							- (seconds / 10 + 1)
							* digitsImage.getWidth() / 10, 22, Graphics.TOP
							| Graphics.LEFT); // tens digit

					g.setClip(getWidth() / 2 + 1, 22,
							digitsImage.getWidth() / 10,
							digitsImage.getHeight());
					g.drawImage(digitsImage, getWidth() / 2 + 1 - seconds % 10
							* digitsImage.getWidth() / 10, 22, Graphics.TOP
							| Graphics.LEFT); // ones digit
				} else { // show infinity symbol
					g.setClip(0, 0, getWidth(), getHeight());
					g.drawImage(game.infinityImage, getWidth() / 2, 25,
							Graphics.TOP | Graphics.HCENTER);
				}
			}

			// draw message
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0xA27737);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
					Font.SIZE_SMALL));
			// Centers the text vertically in the message box, then moves it down 3 px.
			int offsetY = (messageImage.getHeight() - g.getFont().getHeight()) / 2 + 3;
			if (roundCountdown > 0) {

				// In the first five countdown frames (20 down to 16), the box opens from the
				// center. Width is (image width - 30) times 0/5 at 20, up to 4/5 at 16; frame 15
				// takes the full-image branch.
				if (roundCountdown > COUNTDOWN_FRAMES - 5) { // scale in
					int border = 15;
					int width = (messageImage.getWidth() - border * 2)
							* (5 - (roundCountdown - (COUNTDOWN_FRAMES - 5)))
							/ 5;
					g.setClip((getWidth() - width) / 2, 30, width,
							messageImage.getHeight());
					g.drawImage(messageImage, getWidth() / 2, 30, Graphics.TOP
							| Graphics.HCENTER);
					g.drawString(message, getWidth() / 2, 30 + offsetY,
							Graphics.TOP | Graphics.HCENTER);

					// box edges
					g.setClip((getWidth() - width) / 2 - border, 30, border,
							messageImage.getHeight());
					g.drawImage(messageImage, (getWidth() - width) / 2 - border,
							30, Graphics.TOP | Graphics.LEFT);

					g.setClip((getWidth() - width) / 2 + width, 30, border,
							messageImage.getHeight());
					g.drawImage(messageImage, (getWidth() - width) / 2 + width
							+ border, 30, Graphics.TOP | Graphics.RIGHT);
				} else {
					g.drawImage(messageImage, getWidth() / 2, 30, Graphics.TOP
							| Graphics.HCENTER);
					g.drawString(message, getWidth() / 2, 30 + offsetY,
							Graphics.TOP | Graphics.HCENTER);
				}
			}

			if (game.getFightIndex() == 4) { // draw tutorial text
				g.setColor(0xffffff);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
						Font.SIZE_SMALL));

				// A rectangle from x 40 to the right edge minus 5; its height fits the current
				// level's hint lines. The text is centered at (W + 35) / 2, which is the midpoint
				// of 40 and W - 5.
				int pxCoords[] = new int[] { 40, getWidth() - 5,
						getWidth() - 5, 40 };
				int pyCoords[] = new int[] {
						5,
						5,
						GameTexts.hintsShort[level].length
								* g.getFont().getHeight() + 10,
						GameTexts.hintsShort[level].length
								* g.getFont().getHeight() + 10 };

				// The fill color carries alpha 0xAA, so the box is partly see-through.
				dg.fillPolygon(pxCoords, 0, pyCoords, 0, 4, 0xAA888888); // draw tutorial hint box

				for (int i = 0; i < GameTexts.hintsShort[level].length; i++) { // draw hint lines
					g.drawString(GameTexts.hintsShort[level][i],
							(getWidth() + 35) / 2, 10
									+ g.getFont().getHeight() * i,
							Graphics.TOP | Graphics.HCENTER);
				}
			}

			if (waitingForKey) { // draw countdown and prompt
				// Here elapsedSeconds is the seconds remaining, set by TimerThread.
				int seconds = elapsedSeconds;
				if (seconds > 99)
					seconds = 99;

				g.setClip(getWidth() / 2 - 1 - digitsImage.getWidth() / 10, 22,
						digitsImage.getWidth() / 10, digitsImage.getHeight());
				g.drawImage(digitsImage, getWidth() / 2 - 1
						- (seconds / 10 + 1) * digitsImage.getWidth() / 10, 22,
						Graphics.TOP | Graphics.LEFT);

				g.setClip(getWidth() / 2 + 1, 22, digitsImage.getWidth() / 10,
						digitsImage.getHeight());
				g.drawImage(digitsImage, getWidth() / 2 + 1 - seconds % 10
						* digitsImage.getWidth() / 10, 22, Graphics.TOP
						| Graphics.LEFT);

				g.setClip(0, 0, getWidth(), getHeight());

				g.setColor(0);
				g.drawString("Нажмите любую клавишу", getWidth() / 2 + 1, 51,
						Graphics.TOP | Graphics.HCENTER);
				g.drawString("Чтобы продолжить", getWidth() / 2 + 1, 71,
						Graphics.TOP | Graphics.HCENTER);

				g.setColor(0xffffff);
				g.drawString("Нажмите любую клавишу", getWidth() / 2, 50,
						Graphics.TOP | Graphics.HCENTER);
				g.drawString("Чтобы продолжить", getWidth() / 2, 70,
						Graphics.TOP | Graphics.HCENTER);
			}

			if (tournamentWon || survivalWon) { // show victory message

				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
						Font.SIZE_MEDIUM));

				// Two passes, black shifted one pixel right and down, then yellow, give the text a
				// shadow.
				int colors[] = new int[] { 0x000000, 0xffff00 };

				for (int i = 0; i < colors.length; i++) {
					g.setColor(colors[i]);

					g.drawString("Поздравляем!", getWidth() / 2 + 1 - i, 3 - i,
							Graphics.TOP | Graphics.HCENTER);
					g.drawString("Вы выиграли!", getWidth() / 2 + 1 - i, 3 - i
							+ g.getFont().getHeight(), Graphics.TOP
							| Graphics.HCENTER);

					if (tournamentWon) {
						g.drawString("Турнир!", getWidth() / 2 + 1 - i, 3 - i
								+ g.getFont().getHeight() * 2, Graphics.TOP
								| Graphics.HCENTER);
					} else {
						g.drawString("Выживание!", getWidth() / 2 + 1 - i, 3 - i
								+ g.getFont().getHeight() * 2, Graphics.TOP
								| Graphics.HCENTER);
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	protected void keyPressed(int keyCode) {
		// Stops the prompt's timer before restarting, so the timer no longer calls the next-fight
		// screen; the match restarts with the same two characters.
		if (waitingForKey) { // restart the match upon key press
			timerThread.requestStop();
			startRound(leftFighter.getCharacterIndex(), rightFighter
					.getCharacterIndex());
		} else {
			// Soft keys open the pause menu and match none of the moves below.
			if (keyCode == FullCanvas.KEY_SOFTKEY1 || keyCode == FullCanvas.KEY_SOFTKEY2) // left/right soft keys
				game.showPauseMenu();

			// In the tutorial, moves unlock by level: walking always, jump from 1, crouch from 2,
			// punches from 3, kicks from 4, super from 5.
			if (keyCode == Canvas.KEY_NUM4 || keyCode == FullCanvas.KEY_LEFT_ARROW) {
				leftFighter.setAction(Fighter.ACTION_WALK_LEFT);
				key4Down = true;
			} else if (keyCode == Canvas.KEY_NUM6 || keyCode == FullCanvas.KEY_RIGHT_ARROW) {
				leftFighter.setAction(Fighter.ACTION_WALK_RIGHT);
				key6Down = true;
			} else if (keyCode == Canvas.KEY_NUM2 || keyCode == FullCanvas.KEY_UP_ARROW) {
				if (game.getFightIndex() != 4
						|| (game.getFightIndex() == 4 && level >= 1)) {
					leftFighter.setAction(Fighter.ACTION_JUMP);
					key2Down = true;
				}
			} else if (keyCode == Canvas.KEY_NUM8 || keyCode == FullCanvas.KEY_DOWN_ARROW) {
				if (game.getFightIndex() != 4
						|| (game.getFightIndex() == 4 && level >= 2)) {
					leftFighter.setAction(Fighter.ACTION_CROUCH);
					key8Down = true;
				}
			} else if (keyCode == Canvas.KEY_NUM3) {
				if (game.getFightIndex() != 4
						|| (game.getFightIndex() == 4 && level >= 3)) {
					leftFighter.setAction(Fighter.ACTION_PUNCH_KEY3);
					key3Down = true;
				}
			} else if (keyCode == Canvas.KEY_NUM1) {
				if (game.getFightIndex() != 4
						|| (game.getFightIndex() == 4 && level >= 3)) {
					leftFighter.setAction(Fighter.ACTION_PUNCH_KEY1);
					key1Down = true;
				}
			} else if (keyCode == Canvas.KEY_NUM9) {
				if (game.getFightIndex() != 4
						|| (game.getFightIndex() == 4 && level >= 4)) {
					leftFighter.setAction(Fighter.ACTION_KICK_KEY9);
					key9Down = true;
				}
			} else if (keyCode == Canvas.KEY_NUM7) {
				if (game.getFightIndex() != 4
						|| (game.getFightIndex() == 4 && level >= 4)) {
					leftFighter.setAction(Fighter.ACTION_KICK_KEY7);
					key7Down = true;
				}
			} else if (keyCode == Canvas.KEY_NUM5
					|| keyCode == getKeyCode(Canvas.FIRE)) {
				if (game.getFightIndex() != 4
						|| (game.getFightIndex() == 4 && level >= 5)) {
					leftFighter.trySuper();
					key5Down = true;
				}
			} else if (keyCode == Canvas.KEY_STAR) {
				game.toggleSound();
			}
		}
	}

	protected void keyReleased(int keyCode) {
		// Releasing any key, not just a direction key, stops a walk; other actions are left alone.
		if (leftFighter.getActionState() == Fighter.ACTION_WALK_LEFT
				|| leftFighter.getActionState() == Fighter.ACTION_WALK_RIGHT) {
			leftFighter.setAction(Fighter.ACTION_STAND);
		}
	}

	public void playSound(int index) {
		if (game.isSoundOn()) {
			try {
				// Stops any tone that is not stopped before re-initialising. Release and init
				// replace the buffer, so only one effect plays at a time.
				if (sound.getState() != Sound.SOUND_STOPPED) {
					try {
						sound.stop();
					} catch (Exception e) {
						System.out.println(e);
					}
				}

				sound.release();
				sound.init(soundBuffers[index], 1);
				sound.play(1);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	/**
	 * Begins a whole match: clears winner and prompt flags, cancels any prompt timer, loads both
	 * characters and zeroes the win counts before the first round.
	 */
	public void startRound(int leftIndex, int rightIndex) {
		tournamentWon = false;
		survivalWon = false;
		waitingForKey = false;
		// Clearing thread lets the resume call in beginRound start a new loop thread.
		stopped = true;

		thread = null;

		if (timerThread != null) {
			timerThread.requestStop();
			timerThread = null;
		}

		System.gc();

		exitRequested = false;

		// Fighters are created once and reused; their old images are released before a new
		// character is loaded.
		if (leftFighter != null) {
			leftFighter.releaseImages();
		} else {
			leftFighter = new Fighter(this, false); // create 1P if needed
		}

		if (rightFighter != null) {
			rightFighter.releaseImages();
		} else // create 2P if needed
		{
			rightFighter = new Fighter(this, true);
		}

		leftFighter.loadCharacter((byte) leftIndex);
		rightFighter.loadCharacter((byte) rightIndex);

		// Survival doubles whatever health loadCharacter set; beginRound then carries that value
		// across reset.
		if (game.getFightIndex() == 3) {
			leftFighter.setHealth(leftFighter.getHealth() * 2);
		}

		System.gc();

		roundNumber = 0;
		wins[0] = 0;
		wins[1] = 0;
		beginRound();
	}

	public void beginRound() { // initialize and start
		scrollOffset = 0;
		frameCount = 0;
		elapsedSeconds = 0;
		roundCountdown = 0;
		pausedAt = 0;

		// In survival, health is kept across reset. A saved value of 0 means none was set, and the
		// fighter gets the character's maximum.
		int oldHealth = 0;

		if (game.getFightIndex() == 3) {
			oldHealth = leftFighter.getHealth(); // save survival health
		}

		leftFighter.reset();

		if (game.getFightIndex() == 3) {
			leftFighter.setHealth(oldHealth); // restore survival health

			if (oldHealth == 0) { // default value
				leftFighter.setHealth(CharacterData.maxHealth[leftFighter
						.getCharacterIndex()]);
			}
		}

		rightFighter.reset();

		// roundNumber was zeroed in startRound, so the first round is labeled 1.
		if (getGame().getRoundCount() != 0 && getGame().getFightIndex() != 0) {
			roundNumber++;
			message = "Раунд".concat(String.valueOf(roundNumber));
		} else {
			message = "GO!!!";
		}

		roundOver = false;
		timeUp = false;

		// A fight starts the loop and the opening message; the clock restarts when that countdown
		// ends. The tutorial has no countdown, so its clock starts now.
		if (game.getFightIndex() != 4) { // start round
			resume();
			startCountdown();
		} else { // tutorial
			level = 0;
			sequenceTimer = 0;
			key4Down = false;
			key6Down = false;
			key2Down = false;
			key8Down = false;
			key3Down = false;
			key1Down = false;
			key9Down = false;
			key7Down = false;
			key5Down = false;

			resume();

			startTime = System.currentTimeMillis();
		}
	}

	public void startCountdown() {
		roundCountdown = COUNTDOWN_FRAMES;
	}

	public void resume() {
		paused = false;

		// Shifts the clock by the pause length; for example, a 3000 ms pause moves startTime 3000
		// ms later. A new thread starts only when none is recorded.
		startTime += System.currentTimeMillis() - pausedAt;

		if (thread == null) {
			stopped = false;
			thread = new Thread(this);
			thread.start();
		}
	}

	public void stopLoop() {
		stopped = true;
		thread = null;
		System.gc();
	}

	/**
	 * Like stopLoop, but exitRequested makes run's tail return to the mode menu in tournament and
	 * survival instead of moving on.
	 */
	public void exitGame() {
		exitRequested = true;
		stopped = true;
		thread = null;
		System.gc();
	}

	/**
	 * Called by hideNotify and by run while a message shows; fighters do not update while paused.
	 */
	public void pause() {
		paused = true;
		pausedAt = System.currentTimeMillis();
	}

	protected void hideNotify() {
		pause();
	}

	protected void showNotify() {
		game.applyLights();
		// Only a running loop resumes. Once stopLoop or exitGame has ended it, for the match end
		// or the continue prompt, showing the canvas again starts none.
		if (thread != null)
			resume();
	}

	public WFightN40 getGame() {
		return game;
	}

	public Fighter getLeftFighter() {
		return leftFighter;
	}

	public Fighter getRightFighter() {
		return rightFighter;
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	public int getElapsedSeconds() {
		return elapsedSeconds;
	}

	/**
	 * The winner is whichever fighter is not the loser. A left win plays sound 6 and, in survival,
	 * heals a quarter of the maximum, capped at twice the maximum; for example, max 100 and health
	 * 180 give 205, capped to 200.
	 */
	public void onFighterWon(Fighter loser) {
		Fighter winner = getRightFighter();

		if (winner == loser) {
			winner = getLeftFighter();
			wins[0]++;
			playSound(6);

			if (game.getFightIndex() == 3) {
				int addHealth = CharacterData.maxHealth[leftFighter
						.getCharacterIndex()]
						/ 4;
				int health = leftFighter.getHealth() + addHealth;

				if (health > CharacterData.maxHealth[leftFighter
						.getCharacterIndex()] * 2) {
					health = CharacterData.maxHealth[leftFighter
							.getCharacterIndex()] * 2;
				}

				leftFighter.setHealth(health);
			}
		} else {
			wins[1]++;
			playSound(4);
		}

		// Shows the winner's name; roundOver makes updateRound settle the round once this
		// countdown ends.
		message = CharacterData.displayNames[winner
				.getCharacterIndex()].concat(" Won!");
		startCountdown();
		roundOver = true;
	}

	/**
	 * Counts only the left fighter's wins, so it is true only when the player took the match.
	 */
	public boolean isMatchWon() {
		return wins[0] > getGame().getRoundCount();
	}

	/**
	 * While a message counts down, nothing else advances. When it ends, the opening message starts
	 * the clock, a decided match stops the loop, and any other round end waits 3 s and begins the
	 * next round.
	 */
	private void updateRound() { // advance countdown or round phases
		if (roundCountdown > 0) {
			roundCountdown--;

			if (roundCountdown == 0) {
				// Neither flag means the opening message ended; run paused the clock while it
				// showed, so resume unpauses and the clock restarts from now.
				if (!roundOver && !timeUp) {
					resume();
					startTime = System.currentTimeMillis();
				} else {
					// A time-up round with no new win falls through to the next-round branch,
					// which awards no win.
					if (wins[0] > getGame().getRoundCount()
							|| wins[1] > getGame().getRoundCount()) {
						if (wins[0] > wins[1]) {
							playSound(7);
						} else {
							playSound(5);
						}

						// The sleeps below run on the loop thread, so the final message stays
						// frozen on screen.
						stopLoop(); // match ended

						try {
							Thread.sleep(3000);
						} catch (Exception e) {
						}

						if (isMatchWon()
								&& (game.getFightIndex() == 2 || game.getFightIndex() == 3)) {
							int left = getLeftFighter().getCharacterIndex();
							int right = getRightFighter().getCharacterIndex();

							// The next opponent index skips the player's own character; 8 or more
							// means none is left. For example, left 7 and right 6 give 7, which
							// equals left, so 8 marks the mode as won.
							if (++right == left)
								++right;

							if (right >= 8) {
								tournamentWon = game.getFightIndex() == 2;
								survivalWon = game.getFightIndex() == 3;

								repaint();
								serviceRepaints();

								try {
									Thread.sleep(3000);
								} catch (Exception e) {
								}
							}
						}
					} else {
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
						}

						beginRound();
					}
				}
			}
		} else { // core battle logic
			// The long difference is cast to int before dividing, which holds for any duration
			// under about 24 days.
			elapsedSeconds = (int) (System.currentTimeMillis() - startTime) / 1000;
			scrollOffset = (rightFighter.getPositionX() + leftFighter.getPositionX()) / 4;
			frameCount++;

			// check time limit
			if (game.getFightIndex() == 1 || game.getFightIndex() == 2
					|| game.getFightIndex() == 3) {
				if ((game.getTimeSetting() == 0 && elapsedSeconds >= 50)
						|| (game.getTimeSetting() == 1 && elapsedSeconds >= 100)) {
					message = "TIME!";
					startCountdown();
					timeUp = true;
				}
			}
		}
	}

	private void updateTutorial() { // tutorial logic
		elapsedSeconds = (int) (System.currentTimeMillis() - startTime) / 1000;

		// The tutorial dummy is kept 100 px right of the player, so the scroll follows the player
		// alone.
		rightFighter.setPositionX(leftFighter.getPositionX() + 100); // rightFighter dummy
		scrollOffset = (rightFighter.getPositionX() + leftFighter.getPositionX()) / 4;

		frameCount++;

		// Levels 0, 3 and 4 need both keys of a pair; the others need one. After the keys are
		// seen, 20 frames pass before the level rises.
		if (sequenceTimer == 0) {
			if (level == 0 && key4Down && key6Down) {
				sequenceTimer = SEQUENCE_FRAMES;
			} else if (level == 1 && key2Down) {
				sequenceTimer = SEQUENCE_FRAMES;
			} else if (level == 2 && key8Down) {
				sequenceTimer = SEQUENCE_FRAMES;
			} else if (level == 3 && key3Down && key1Down) {
				sequenceTimer = SEQUENCE_FRAMES;
			} else if (level == 4 && key9Down && key7Down) {
				sequenceTimer = SEQUENCE_FRAMES;
			} else if (level == 5 && key5Down) {
				sequenceTimer = SEQUENCE_FRAMES;
			}
		} else {
			sequenceTimer--;

			if (sequenceTimer == 0) { // step complete
				level++;
			}
		}
	}

	public long getFrameCount() {
		return frameCount;
	}

	public int getTickCount() {
		return tickCount;
	}

	/**
	 * Runs on the loop thread's tail after the loop ended; the paint for the prompt comes from
	 * TimerThread.
	 */
	public void showContinuePrompt() { // display timed overlay
		waitingForKey = true;

		timerThread = new TimerThread(this);
		timerThread.start();

		// Each continue prompt uses up one continue. Run's tail stops offering the prompt once
		// none is left.
		game.setContinuesLeft(game.getContinuesLeft() - 1);
	}

	/**
	 * Frames advance only while the canvas is shown; otherwise the thread just sleeps. The order
	 * is fighter moves, round logic, then repaint, so each frame shows the state just computed.
	 */
	public void run() {
		startTime = System.currentTimeMillis();

		while (!stopped) {
			if (isShown()) {
				fullRepaint = false;

				if (!paused) {
					tickCount++; // paces the computer's decisions
					leftFighter.update(); // move player

					if (game.getFightIndex() != 4)
						rightFighter.update(); // move rightFighter
				}

				if (roundCountdown > 0 && !paused) // keep the clock paused while a message is shown
					pause();

				if (game.getFightIndex() != 4) {
					updateRound();
				} else {
					updateTutorial();
				}

				// Message countdowns and the tutorial repaint the whole screen. Otherwise only the
				// band between the top strip (6 px plus the time image) and the bottom panel is
				// repainted.
				if (roundCountdown > 0 || game.getFightIndex() == 4) {
					repaint(); // slow
				} else {
					int offsetY = 6 + timeImage.getHeight();

					if (fullRepaint) // a full-height repaint was requested
					{
						offsetY = 0;
					}

					repaint(
							0,
							offsetY,
							getWidth(),
							getHeight() - panelImage.getHeight() - offsetY); // fast
				}

				serviceRepaints(); // paint screen immediately

				game.applyLights();
			}

			try { // delay to reduce CPU usage
				Thread.sleep(FRAME_DELAY_MS);
			} catch (Exception e) {
			}
		}

		// After the loop ends, the next screen depends on the mode: 0, 1 and the tutorial return
		// to the mode menu.
		if (game.getFightIndex() == 0) {
			game.showFightModeMenu();
		}

		if (game.getFightIndex() == 1) {
			game.showFightModeMenu();
		}

		if (game.getFightIndex() == 2) { // tournament
			if (exitRequested) { // player opted out
				game.showFightModeMenu();
			} else {
				// A won match, or no continues left, skips the continue prompt. Each prompt
				// uses up one continue.
				if (isMatchWon() || game.getContinuesLeft() <= 0) { // match won or no continues left
					game.showNextFight();
				} else {
					showContinuePrompt();
				}
			}
		}

		if (game.getFightIndex() == 3) { // survival
			if (exitRequested) { // player opted out
				game.showFightModeMenu();
			} else {
				if (isMatchWon() || game.getContinuesLeft() <= 0) { // match won or no continues left
					game.showNextFightWithState();
				} else {
					showContinuePrompt();
				}
			}
		}

		if (game.getFightIndex() == 4) {
			game.showFightModeMenu(); // tutorial ended
		}
	}

	/**
	 * Drives the continue prompt: it writes the canvas's startTime and elapsedSeconds directly and
	 * repaints until stopped or until ten seconds pass.
	 */
	public static class TimerThread extends Thread {
		private boolean stopRequested;
		private final FightCanvas canvas;

		public TimerThread(FightCanvas canvas) {
			this.canvas = canvas;
			stopRequested = false;
		}

		public void requestStop() {
			stopRequested = true;
		}

		public void run() { // countdown 10 seconds and exit
			canvas.startTime = System.currentTimeMillis();

			while (!stopRequested) {
				if (canvas.isShown()) {
					// For example, 4500 ms after the start, 10 - 4 = 6 seconds remain.
					canvas.elapsedSeconds = 10
							- (int) (System.currentTimeMillis() - canvas.startTime)
							/ 1000;

					canvas.repaint();
					canvas.serviceRepaints();

					// At zero, the prompt ends and the game moves on as if no continue were taken.
					if (canvas.elapsedSeconds <= 0) {
						requestStop();

						if (canvas.game.getFightIndex() == 2) {
							canvas.game.showNextFight(); // tournament timeout
						} else if (canvas.game.getFightIndex() == 3) {
							canvas.game.showNextFightWithState(); // survival timeout
						}
					}
				}

				try {
					Thread.sleep(FRAME_DELAY_MS); // delay to reduce CPU usage
				} catch (Exception e) {
				}
			}
		}
	}
}
