/*
 * Draws a fighter-selection grid of eight portraits in two columns and four rows, with a cursor
 * (column, row) that maps to slot row*2+column. setup and its wrappers reset the cursor and choose
 * the phase. paint copies the cursor's slot into player1 while player2 is -1 and into player2
 * afterwards, so painting is what records the choice. keyPressed moves the cursor past slots that
 * canPick rejects, and the confirm key either opens the second pick or sets loading, forces a
 * repaint and calls startFight. While loading, keys are ignored and neither the grid nor the
 * buttons are drawn.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Character select screen. The first player picks a fighter, then the
 * second one (or the opponent is set by the fight mode); confirming
 * shows the loading screen and starts the fight.
 */
public class PlayerSelectCanvas extends FullCanvas
{
	/**
	 * Supplies the images, the fight mode index, the menu to return to and startFight.
	 */
	private WFightN40 fight;
	/** Slot frame; the lower half is the highlighted state. */
	private Image slotImage;
	/**
	 * Eight frames stacked vertically, one per character; frame n is shown by drawing the image
	 * (n+1) frame-heights above y=80 inside a one-frame clip ending at y=80.
	 */
	private Image barImage;
	private int column;
	private int row;
	private int step;
	/**
	 * Index 0 is drawn bottom-left over buttonPressedImage and index 1 bottom-right over
	 * buttonImage; an empty label hides its button.
	 */
	private static final String[] buttonLabels = new String[]
	{
		"\u0412\u044b\u0431\u0440\u0430\u0442\u044c",
		"\u041d\u0430\u0437\u0430\u0434"
	};
	/** Character index chosen by the first player. */
	private int player1;
	/** Character index chosen by the second player, or -1 while the first player is still picking. */
	private int player2;
	/** True while the portraits are hidden behind a loading screen. */
	private boolean loading;
	/** True when only the first player's fighter is shown. */
	private boolean singleMode;

	/**
	 * Any exception while fetching images is swallowed and leaves the fields null, so paint then
	 * fails inside its own try block and prints the error.
	 */
	public PlayerSelectCanvas(WFightN40 fight)
	{
		this.fight = fight;
		try
		{
			if (slotImage == null) slotImage = fight.getGameImages().border;
			if (barImage == null) barImage = fight.getGameImages().players;
		} catch (Exception e) {}
	}

	/**
	 * The cursor always restarts on slot 0; a player2 of -1 means the first player is still
	 * picking.
	 */
	public void setup(int player1, int player2, boolean loading, boolean singleMode)
	{
		this.loading = loading;
		this.singleMode = singleMode;
		column = 0;
		row = 0;
		step = 0;
		this.player1 = player1;
		this.player2 = player2;
	}

	public void reset()
	{
		setup(0, -1, false, false);
	}

	public void beginLoading(int player1, int player2)
	{
		setup(player1, player2, true, false);
	}

	/**
	 * Passing the same index twice is harmless because singleMode draws only player1.
	 */
	public void beginSingleLoading(int player)
	{
		setup(player, player, true, true);
	}

	protected void showNotify()
	{
		if (loading) return;
		fight.applyLights();
	}

	public void onReady() {}

	public void onLeave() {}

	protected void hideNotify()
	{

	}

	/**
	 * Even slots start one slot-width left of centre and odd slots start at centre: with a
	 * 128-wide screen and 40-wide frame, slot 0 is at x=24 and slot 1 at x=64.
	 */
	private int slotX(int slot)
	{
		return (getWidth() / 2) - ((1 - (slot % 2)) * slotImage.getWidth());
	}

	private int slotY(int slot)
	{
		// Rows are half the frame image high because only one half is drawn; with a 40-high image,
		// slot 5 (row 2) is at y=20*2+27=67.
		return (slotImage.getHeight() / 2) * (slot / 2) + 27;
	}

	/**
	 * Only the first player's slot is ever rejected, and only once the second pick has begun.
	 */
	private boolean canPick(int slot)
	{
		return player2 == -1 || (player2 != -1 && player1 != slot);
	}

	protected void paint(Graphics gframe)
	{
		try
		{
			if (!loading)
			{
				// Cursor on row 2, column 1 selects slot 5.
				if (player2 == -1) player1 = (row * 2) + column;
				else player2 = (row * 2) + column;
			}

			// Width/tileWidth+1 tiles are drawn so a partial last tile still reaches the right
			// edge.
			for (int i = 0; i <= getWidth() / fight.backgroundImage.getWidth(); i++)
				gframe.drawImage(fight.backgroundImage, i * fight.backgroundImage.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
			String title = "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0438\u0433\u0440\u043e\u043a\u0430 :";
			if (loading) title = "\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430...";
			gframe.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			// Black one pixel down-right, then yellow on top, gives the title a drop shadow.
			gframe.setColor(0);
			gframe.drawString(title, getWidth() / 2 + 1, 5, Graphics.TOP | Graphics.HCENTER);
			gframe.setColor(0xffff00);
			gframe.drawString(title, getWidth() / 2, 4, Graphics.TOP | Graphics.HCENTER);
			DirectGraphics g = DirectUtils.getDirectGraphics(gframe);
			if (!loading)
			{
				for (int slot = 0; slot < 8; slot++)
				{
					// The clip shows half of the frame image; the cursor's slot shifts the image
					// up by half so its lower, highlighted half shows instead.
					gframe.setClip(slotX(slot), slotY(slot),
						slotImage.getWidth(), slotImage.getHeight() / 2);
					int offsetY = 0;
					if (slot == (row * 2) + column) offsetY = slotImage.getHeight() / 2;
					gframe.drawImage(slotImage, slotX(slot), slotY(slot) - offsetY,
						Graphics.LEFT | Graphics.TOP);

					// The faces image holds eight portraits stacked; shifting it up by slot
					// portrait-heights puts portrait number slot in the clip, and odd slots are
					// drawn mirrored.
					gframe.setClip(slotX(slot) + 2, slotY(slot) + 2,
						fight.getGameImages().faces.getWidth(), fight.getGameImages().faces.getHeight() / 8);
					if (slot % 2 == 0)
					{
						gframe.drawImage(fight.getGameImages().faces,
							slotX(slot) + 2, slotY(slot) + 2 - ((fight.getGameImages().faces.getHeight() / 8) * slot),
							Graphics.LEFT | Graphics.TOP);
					}
					else
					{
						g.drawImage(fight.getGameImages().faces,
							slotX(slot) + 2, slotY(slot) + 2 - ((fight.getGameImages().faces.getHeight() / 8) * slot),
							Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
					}

					if (!canPick(slot))
					{
						// The colour is ARGB with alpha 0xaa, so the blocked portrait stays
						// visible beneath a tinted overlay.
						g.fillPolygon(new int[]
							{
								slotX(slot) + 2, slotX(slot) + slotImage.getWidth() - 2,
								slotX(slot) + slotImage.getWidth() - 2, slotX(slot) + 2
							},
							0, new int[]
							{
								slotY(slot) + 2, slotY(slot) + 2,
								slotY(slot) + slotImage.getWidth() - 2, slotY(slot) + slotImage.getWidth() - 2
							},
							0, 4, 0xaa005090);
					}
				}
			}
			gframe.setClip(0, 0, getWidth(), getHeight());
			if (singleMode)
			{
				gframe.setColor(0x223399);
				// The single fighter is centred on screen, with a flat oval drawn at y 76 to 82
				// around the bar's bottom edge at y=80.
				int posX = (getWidth() - barImage.getWidth()) / 2;
				gframe.fillArc(posX - 1, 76, barImage.getWidth() + 2, 6, 0, 360);
				gframe.setClip(posX, 80 - (barImage.getHeight() / 8), barImage.getWidth(), barImage.getHeight() / 8);
				gframe.drawImage(barImage, posX, 80 - ((barImage.getHeight() / 8) * (player1 + 1)),
					Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				gframe.setColor(0x223399);
				// Centres the first fighter in the space left of the grid: with width 128, frame
				// 40 and bar 20, posX=(64-40-20)/2=2.
				int posX = (getWidth() / 2 - slotImage.getWidth() - barImage.getWidth()) / 2;
				gframe.fillArc(posX - 1, 76, barImage.getWidth() + 2, 6, 0, 360);
				gframe.setClip(posX, 80 - (barImage.getHeight() / 8), barImage.getWidth(), barImage.getHeight() / 8);
				gframe.drawImage(barImage, posX, 80 - ((barImage.getHeight() / 8) * (player1 + 1)),
					Graphics.LEFT | Graphics.TOP);
				gframe.setClip(0, 0, getWidth(), getHeight());
				gframe.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
				int posXs = (getWidth() / 2 - slotImage.getWidth()) / 2;
				gframe.setColor(0x000088);
				gframe.drawString(CharacterData.displayNames[player1],
					posXs + 1, 86, Graphics.TOP | Graphics.HCENTER);
				gframe.setColor(0xffff00);
				gframe.drawString(CharacterData.displayNames[player1],
					posXs, 85, Graphics.TOP | Graphics.HCENTER);

				gframe.setClip(0, 0, getWidth(), getHeight());
				// The second fighter appears only after the second pick starts, mirrored to face
				// the first; with the numbers above, posX=(128+64+40-20)/2=106.
				if (player2 > -1)
				{
					gframe.setColor(0x223399);
					posX = (getWidth() + getWidth() / 2 + slotImage.getWidth() - barImage.getWidth()) / 2;
					gframe.fillArc(posX - 1, 76, barImage.getWidth() + 2, 6, 0, 360);
					gframe.setClip(posX, 80 - (barImage.getHeight() / 8), barImage.getWidth(), barImage.getHeight() / 8);
					g.drawImage(barImage, posX, 80 - ((barImage.getHeight() / 8) * (player2 + 1)),
						Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
					gframe.setClip(0, 0, getWidth(), getHeight());
					posXs = (getWidth() + getWidth() / 2 + slotImage.getWidth()) / 2;
					gframe.setColor(0x000088);
					gframe.drawString(CharacterData.displayNames[player2],
						posXs + 1, 86, Graphics.TOP | Graphics.HCENTER);
					gframe.setColor(0xffff00);
					gframe.drawString(CharacterData.displayNames[player2],
						posXs, 85, Graphics.TOP | Graphics.HCENTER);
				}
			}
			gframe.setClip(0, 0, getWidth(), getHeight());
			// Buttons show only while choosing; on the loading screen "VS" is drawn between the
			// two fighters instead, unless in single mode.
			if (!loading)
			{
				gframe.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
				if (buttonLabels[0].length() > 0)
				{
					gframe.drawImage(fight.buttonPressedImage, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
					gframe.setColor(0x000088);
					gframe.drawString(buttonLabels[0], 21, getHeight() - 1, Graphics.BOTTOM | Graphics.HCENTER);
					gframe.setColor(0xffff00);
					gframe.drawString(buttonLabels[0], 20, getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
				}
				if (buttonLabels[1].length() > 0)
				{
					gframe.drawImage(fight.buttonImage, getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
					gframe.setColor(0x000088);
					gframe.drawString(buttonLabels[1], getWidth() - 19, getHeight() - 1, Graphics.BOTTOM | Graphics.HCENTER);
					gframe.setColor(0xffff00);
					gframe.drawString(buttonLabels[1], getWidth() - 20, getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
				}
			}
			else if (!singleMode)
			{
				gframe.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
				gframe.setColor(0);
				gframe.drawString("VS", getWidth() / 2 + 1, getHeight() / 2 - 10 + 1, Graphics.HCENTER | Graphics.TOP);
				gframe.setColor(0xffff00);
				gframe.drawString("VS", getWidth() / 2, getHeight() / 2 - 10, Graphics.HCENTER | Graphics.TOP);
			}

			if (singleMode)
			{

			}
		}
		catch (Exception e)
		{
			// An exception skips the rest of the frame.
			System.out.println(e);
		}
	}

	protected void keyPressed(int key)
	{
		if (loading) return;
		// Up wraps from row 0 to row 3; a blocked target is skipped by one more step, which is
		// enough because canPick rejects at most one slot.
		if (key == KEY_NUM2 || key == FullCanvas.KEY_UP_ARROW)
		{
			int i = row;
			if (i > 0) i--;
			else i = 3;
			if (canPick((i * 2) + column))
				row = i;
			else
			{
				if (i > 0) i--;
				else i = 3;
				if (canPick((i * 2) + column))
					row = i;
			}
			repaint();
			return;
		}
		// Down mirrors the up logic, wrapping from row 3 to row 0.
		if (key == KEY_NUM8 || key == FullCanvas.KEY_DOWN_ARROW)
		{
			int i = row;
			if (i < 3) i++;
			else i = 0;
			if (canPick((i * 2) + column))
				row = i;
			else
			{
				if (i < 3) i++;
				else i = 0;
				if (canPick((i * 2) + column))
					row = i;
			}
			repaint();
			return;
		}
		// With two columns left and right both toggle the column, which stays put if the other
		// slot is blocked.
		if (key == KEY_NUM4 || key == FullCanvas.KEY_LEFT_ARROW)
		{
			int i = column;
			if (i == 0) i = 1;
			else i = 0;
			if (canPick((row * 2) + i))
				column = i;
			repaint();
			return;
		}
		if (key == KEY_NUM6 || key == FullCanvas.KEY_RIGHT_ARROW)
		{
			int i = column;
			if (i == 0) i = 1;
			else i = 0;
			if (canPick((row * 2) + i))
				column = i;
			repaint();
			return;
		}
		if (key == KEY_NUM5 || key == FullCanvas.KEY_SOFTKEY1 || key == getKeyCode(FIRE))
		{
			// In modes 0 and 1 the second player picks next; flipping the column moves the cursor
			// off the first player's slot, which is now blocked, and paint starts writing player2.
			if (player2 == -1 && (fight.getFightIndex() == 0 || fight.getFightIndex() == 1))
			{
				player2 = 0;
				column = 1 - column;
			}
			else
			{
				loading = true;
				// In modes 2 and 3 the opponent is fixed: character 0, or character 1 when the
				// first player took 0.
				if ((fight.getFightIndex() == 2 || fight.getFightIndex() == 3))
				{
					player2 = 0;
					if (player1 == 0) player2 = 1;
				}
				onLeave();
				repaint();
				// Forces the loading screen onto the display before startFight runs.
				serviceRepaints();
				fight.startFight( player1,player2 );
			}
			repaint();
		}
		// No return follows the confirm branch, but its key codes differ, so this test cannot also
		// match there.
		if (key == FullCanvas.KEY_SOFTKEY2)
		{
			onLeave();
			fight.showFightModeMenu();
		}
	}

	/**
	 * Nothing in this class reloads these after construction, so painting afterwards ends in the
	 * catch block of paint.
	 */
	public void releaseImages()
	{
		slotImage = null;
		barImage = null;
		System.gc();
	}
}
