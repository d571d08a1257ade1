/*
 * A MIDlet that runs a fighting game's menus, options, help and splash screens and keeps six
 * setting bytes in the record store "wf_setup". startApp shows the splash canvas, whose timer
 * thread or a key press advances it; after the last slide it builds GameImages and opens the main
 * menu. The main, pause and fight-mode menus share one MenuCanvas, and executeSelection routes
 * each choice to the show* methods here. Every canvas reaches the MIDlet through the static
 * instance to reapply the backlight, save settings or switch screens. The fight-mode menu hands
 * off to the player select and fight canvases, and showNextFight chains fights until the opponent
 * index reaches 8.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The constructor sets the static instance, so it must run before any canvas calls back through
 * WFightN40.instance.
 */
public class WFightN40
extends MIDlet
implements CommandListener {

	/**
	 * One canvas serves two screens. In MODE_HELP it pages through GameTexts.hintsLong, and in
	 * MODE_ABOUT it lists GameTexts.credits; the Back soft key returns to the main menu in both.
	 */
	public static class HelpCanvas
	extends FullCanvas {
		/**
		 * Index into GameTexts.hintsLong. keyPressed keeps it between 0 and length - 1, and
		 * setMode resets it.
		 */
		private int pageIndex;
		private long lastKeyTime;
		private int selectedTab;
		private int mode;
		public static final int MODE_HELP = 0;
		public static final int MODE_ABOUT = 1;
		private final WFightN40 midlet;

		public HelpCanvas(
			final WFightN40 midlet0) {
			midlet = midlet0;
		}

		/**
		 * Resetting the page means each reopening of Help starts at the first page.
		 */
		public void setMode(
			final int mode) {
			this.mode = mode;
			pageIndex = 0;
		}

		@Override
		protected void showNotify() {
			// Reapplies the backlight setting each time this canvas becomes visible.
			WFightN40.instance.applyLights();
		}

		@Override
		protected void hideNotify() {}

		@Override
		protected void keyPressed(
			final int keyCode) {
			lastKeyTime = System.currentTimeMillis();
			if (mode == MODE_HELP) {
				if ((keyCode == Canvas.KEY_NUM2) 
					|| (keyCode == FullCanvas.KEY_UP_ARROW)) {
					// Up steps back one page and stops at 0. For example, page 2 goes to 1, and
					// page 0 stays 0.
					pageIndex = 
							pageIndex > 0
							? ((pageIndex - 1) % GameTexts.hintsLong.length)
							: pageIndex;
					this.repaint();
				} else if ((keyCode == Canvas.KEY_NUM8) 
					|| (keyCode == FullCanvas.KEY_DOWN_ARROW)) {
					// Down steps forward and stops at the last page. With three pages, page 2
					// stays 2.
					pageIndex = 
							pageIndex < (GameTexts.hintsLong.length - 1)
							? ((pageIndex + 1) % GameTexts.hintsLong.length)
							: pageIndex;
					this.repaint();
				}
			}
			// This check sits outside the mode test, so Back works on both the Help and About
			// screens.
			if (keyCode
				== FullCanvas.KEY_SOFTKEY2) {
				WFightN40.instance.showMainMenu();
			}
		}

		@Override
		protected void paint(
			final Graphics g) {
			g.setClip(
				0,
				0,
				this.getWidth(),
				this.getHeight());
			g.setColor(0xffffff);
			g.fillRect(
				0,
				0,
				this.getWidth(),
				this.getHeight());
			g.setColor(0x0000ff);
			g.setFont(
				Font.getFont(
					Font.FACE_PROPORTIONAL,
					Font.STYLE_BOLD,
					Font.SIZE_MEDIUM));
			// Tiles the background image across the top edge. Integer division draws whole tiles
			// only: a 128 px screen with 40 px tiles gets 3 tiles, and the last 8 px stay white.
			for (int i = 0; i < (this.getWidth() / midlet.backgroundImage.getWidth()); i++) {
				g.drawImage(
					midlet.backgroundImage,
					i * midlet.backgroundImage.getWidth(),
					0,
					Graphics.TOP | Graphics.LEFT);
			}
			if (mode == MODE_HELP) {
				// Each string is drawn twice, black offset by one pixel and then in colour on top,
				// which gives a drop shadow.
				g.setColor(0);
				g.drawString("Help", this.getWidth() / 2 + 1, 5, Graphics.TOP | Graphics.HCENTER);
				g.setColor(0xffff00);
				g.drawString("Help", this.getWidth() / 2, 4, Graphics.TOP | Graphics.HCENTER);
				g.setFont(
					Font.getFont(
						Font.FACE_PROPORTIONAL,
						Font.STYLE_BOLD,
						Font.SIZE_SMALL));
				// The "prior page" hint appears only when there is an earlier page, and "next
				// page" only when a later one exists.
				if (
					pageIndex > 0) {
					g.setColor(0);
					g.drawString("prior page", this.getWidth() / 2 + 1, 30, Graphics.TOP | Graphics.HCENTER);
					g.setColor(0xffff00);
					g.drawString("prior page", this.getWidth() / 2, 29, Graphics.TOP | Graphics.HCENTER);
				}
				if (pageIndex < (GameTexts.hintsLong.length - 1)) {
					g.setColor(0);
					g.drawString("next page", this.getWidth() / 2 + 1, 106, Graphics.TOP | Graphics.HCENTER);
					g.setColor(0xffff00);
					g.drawString("next page", this.getWidth() / 2, 105, Graphics.TOP | Graphics.HCENTER);
				}
				for (int i = 0; i < GameTexts.hintsLong[pageIndex].length; i++) {
					g.setColor(0);
					g.drawString(
						GameTexts.hintsLong[pageIndex][i], 
						this.getWidth() / 2 + 1,
						45 + i * g.getFont().getHeight(),
						Graphics.TOP | Graphics.HCENTER);
					g.setColor(0xffffff);
					g.drawString(
						GameTexts.hintsLong[pageIndex][i], 
						this.getWidth() / 2,
						44 + i * g.getFont().getHeight(),
						Graphics.TOP | Graphics.HCENTER);
				}		
			} else if (mode == MODE_ABOUT) {
				g.setColor(0);
				g.drawString("About", this.getWidth() / 2 + 1, 5, Graphics.TOP | Graphics.HCENTER);
				g.setColor(0xffff00);
				g.drawString("About", this.getWidth() / 2, 4, Graphics.TOP | Graphics.HCENTER);
				g.setFont(
					Font.getFont(
						Font.FACE_PROPORTIONAL,
						Font.STYLE_BOLD,
						Font.SIZE_SMALL));
				// Credit lines start at y 40 with the same shadow offset of one pixel.
				for (int i = 0; i < GameTexts.credits.length; i++) {
					g.setColor(0);
					g.drawString(
						GameTexts.credits[i], 
						this.getWidth() / 2 + 1,
						40 + g.getFont().getHeight() * i + 1,
						Graphics.TOP | Graphics.HCENTER);
					g.setColor(0xffffff);
					g.drawString(
						GameTexts.credits[i], 
						this.getWidth() / 2,
						40 + g.getFont().getHeight() * i,
						Graphics.TOP | Graphics.HCENTER);
				}		
			}
			g.setClip(
				0,
				0,
				this.getWidth(),
				this.getHeight());
			g.setFont(
				Font.getFont(
					Font.FACE_PROPORTIONAL,
					Font.STYLE_BOLD,
					Font.SIZE_SMALL));
			// The Back button image is anchored to the bottom-right corner, and its label is
			// centred 20 px in from the right edge.
			g.drawImage(
				midlet.buttonImage,
				this.getWidth(),
				this.getHeight(),
				Graphics.BOTTOM | Graphics.RIGHT);
			g.setColor(0x000088);
			g.drawString("Back", this.getWidth() - 19, this.getHeight() - 1, Graphics.BOTTOM | Graphics.HCENTER);
			g.setColor(0xffff00);
			g.drawString("Back", this.getWidth() - 20, this.getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/**
	 * Shows four setting rows, each cycled in place through midlet.settings. The Back soft key
	 * saves all settings and returns to the main menu. A fresh instance is created each time the
	 * screen opens.
	 */
	public static class OptionsCanvas
	extends FullCanvas {
		/**
		 * Row index, used both into optionNames and directly into midlet.settings. Row order must
		 * therefore match SOUND_INDEX through TIME_INDEX.
		 */
		private int selectedRow;
		private int rowOffset;
		private final byte defaultValue = 1;
		private long lastKeyTime;
		/**
		 * One fifth of the screen width. It is the left margin for option names and the distance
		 * from the right edge to the value column; 128 px gives 25.
		 */
		private int labelWidth;
		private String[] optionNames;
		private String[] buttonLabels;
		private final WFightN40 midlet;

		public OptionsCanvas(
			final WFightN40 midlet0) {
			super();
			midlet = midlet0;
			optionNames = new String[] {
				"Звук",
				"Трудности",
				"Раунды",
				"Время",
			};
			buttonLabels = new String[] {
				"Выбрать", "Назад"
			};
			selectedRow = 0;
			rowOffset = 0;
			labelWidth = this.getWidth() / 5;
		}

		public void onShow() {
		}

		@Override
		protected void showNotify() {
			WFightN40.instance.applyLights();
		}

		@Override
		protected void hideNotify() {}

		@Override
		protected void keyPressed(
			final int keyCode) {
			lastKeyTime = System.currentTimeMillis();
			if ((keyCode == Canvas.KEY_NUM2) 
				|| (keyCode == FullCanvas.KEY_UP_ARROW)) {
				// Up wraps from the first row to the last.
				selectedRow = 
						selectedRow > 0
						? (selectedRow - 1)
						: optionNames.length - 1;
				this.repaint();
			} else if ((keyCode == Canvas.KEY_NUM8) 
				|| (keyCode == FullCanvas.KEY_DOWN_ARROW)) {
				// Down wraps from the last row to the first.
				selectedRow = 
						selectedRow < (optionNames.length - 1)
						? (selectedRow + 1)
						: 0;
				this.repaint();
			} else if ((keyCode == Canvas.KEY_NUM5) 
				|| (keyCode == FullCanvas.KEY_SOFTKEY1) 
				|| (keyCode == this.getKeyCode(Canvas.FIRE))) {
				// Select increments the setting and wraps it at OPTION_MAX. For rounds (max 3) the
				// sequence is 0, 1, 2, 0.
				midlet.settings[selectedRow]++;
				if (midlet.settings[selectedRow] >= WFightN40.OPTION_MAX[selectedRow]) {
					midlet.settings[selectedRow] = 0;
				}
				this.repaint();
			}
			// Saving happens before leaving, so the record store holds the values just edited.
			if (keyCode
				== FullCanvas.KEY_SOFTKEY2) {
				onExit();
				WFightN40.instance.saveSettings();
				WFightN40.instance.showMainMenu();
			}
		}

		@Override
		protected void paint(
			final Graphics g) {
			g.setClip(
				0,
				0,
				this.getWidth(),
				this.getHeight());
			g.setColor(0xffffff);
			g.fillRect(
				0,
				0,
				this.getWidth(),
				this.getHeight());
			g.setColor(0x0000ff);
			g.setFont(
				Font.getFont(
					Font.FACE_PROPORTIONAL,
					Font.STYLE_BOLD,
					Font.SIZE_MEDIUM));
			for (int i = 0; i < (this.getWidth() / midlet.backgroundImage.getWidth()); i++) {
				g.drawImage(
					midlet.backgroundImage,
					i * midlet.backgroundImage.getWidth(),
					0,
					Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(0);
			g.drawString(
				"Опции",
				this.getWidth() / 2 + 1,
				5,
				Graphics.TOP | Graphics.HCENTER);
			g.setColor(0xffff00);
			g.drawString(
				"Опции",
				this.getWidth() / 2,
				4,
				Graphics.TOP | Graphics.HCENTER);
			for (int i = 0; i < optionNames.length; i++) {
				// Baseline for row i. Row 0 sits at 44 and row 3 at 107.
				final int rowY = 23 + (i + 1) * 21;
				if (i == SOUND_INDEX) {
					// the check box image holds both states side by side; the clip shows one half
					g.setClip(
						this.getWidth() - labelWidth + 1,
						rowY - midlet.checkBoxImage.getHeight(),
						midlet.checkBoxImage.getWidth() / 2,
						midlet.checkBoxImage.getHeight());
					// A sound value of 1 gives itemX 0, so the image's left edge meets the clip
					// and the left half shows. A value of 0 shifts the image left by half its
					// width, so the right half shows.
					final int itemX = (1 - midlet.settings[i]) * midlet.checkBoxImage.getWidth() / 2;
					g.drawImage(
						midlet.checkBoxImage,
						this.getWidth() - (labelWidth - 1 + itemX),
						rowY - midlet.checkBoxImage.getHeight(),
						Graphics.TOP | Graphics.LEFT);
				}
				if (i == DIFFICULTY_INDEX) {
					// A difficulty of 0 reads as easy, through isEasy.
					final String label = midlet.isEasy() 
						? "Легко"
						: "Сложно";
					// Computes width - labelWidth + 1 + checkBox width / 4, which is the centre of
					// the clip used for the sound check box. The text values line up with it.
					final int itemX = this.getWidth() - (labelWidth - 1 - midlet.checkBoxImage.getWidth() / 4);
					g.setColor(0);
					g.drawString(
						label, 
						itemX + 1,
						rowY + 1,
						Graphics.BOTTOM | Graphics.HCENTER);
					g.setColor(0xffffff);
					g.drawString(
						label, 
						itemX,
						rowY,
						Graphics.BOTTOM | Graphics.HCENTER);
				}
				if (i == ROUNDS_INDEX) {
					final int itemX = this.getWidth() - (labelWidth - 1 - midlet.checkBoxImage.getWidth() / 4);
					// The rounds value r is shown as 2r + 1, so 0, 1 and 2 display as 1, 3 and 5.
					// The single digit is centred by shifting left half a digit cell.
					drawDigits(
						g,
						midlet.getRoundCount() * 2 + 1,
						itemX - midlet.digitsImage.getWidth() / 10 / 2,
						rowY - midlet.digitsImage.getHeight(),
						1);
				}
				if (i == TIME_INDEX) {
					final int itemX = this.getWidth() - (labelWidth - 1 - midlet.checkBoxImage.getWidth() / 4);
					// Time 0 shows 50 as two digits and time 1 shows 100 as three digits, each
					// shifted left by half their width to centre. Time 2 draws the infinity image
					// instead.
					if (midlet.getTimeSetting() == 0) {
						drawDigits(
							g,
							50,
							itemX - midlet.digitsImage.getWidth() / 10,
							rowY - midlet.digitsImage.getHeight(),
							2);
					} else if (midlet.getTimeSetting() == 1) {
						drawDigits(
							g,
							100,
							itemX - midlet.digitsImage.getWidth() / 10 * 3 / 2,
							rowY - midlet.digitsImage.getHeight(),
							3);
					} else if (midlet.getTimeSetting() == 2) {
						g.drawImage(
							midlet.infinityImage,
							itemX, 
							rowY - 4 + 2,
							Graphics.BOTTOM | Graphics.HCENTER);
					}
				}
				// drawDigits and the check box leave a narrow clip behind, so the clip is reset
				// before the names are drawn.
				g.setClip(
					0,
					0,
					this.getWidth(),
					this.getHeight());
				g.setColor(0);
				g.drawString(
					optionNames[i],
					labelWidth, 
					rowY + 1,
					Graphics.BOTTOM | Graphics.LEFT);
				g.setColor(0xffffff);
				g.drawString(
					optionNames[i],
					labelWidth - 1, 
					rowY,
					Graphics.BOTTOM | Graphics.LEFT);
			}
			// Caret y is 27 + (row + 1) * 21 minus the indicator height, then minus 5 more. For
			// row 0 with an 8 px indicator this gives 35.
			final int caretY = 27 + (selectedRow + 1) * 21 - midlet.indicatorImage.getHeight();
			g.drawImage(
				midlet.indicatorImage,
				labelWidth - 18,
				caretY - midlet.indicatorImage.getHeight() * rowOffset - 5,
				Graphics.TOP | Graphics.LEFT);
			g.setClip(
				0,
				0,
				this.getWidth(),
				this.getHeight());
			g.setFont(
				Font.getFont(
					Font.FACE_PROPORTIONAL,
					Font.STYLE_BOLD,
					Font.SIZE_SMALL));
			g.setColor(0x000088);
			// Both labels are non-empty here, so both soft-key buttons are always drawn.
			if (buttonLabels[0].length() > 0) {
				g.drawImage(
					midlet.buttonPressedImage,
					0,
					this.getHeight(),
					Graphics.BOTTOM | Graphics.LEFT);
				g.setColor(0x000088);
				g.drawString(
					buttonLabels[0],
					21,
					this.getHeight() - 1,
					Graphics.BOTTOM | Graphics.HCENTER);
				g.setColor(0xffff00);
				g.drawString(
					buttonLabels[0],
					20,
					this.getHeight() - 2,
					Graphics.BOTTOM | Graphics.HCENTER);
			}
			if (buttonLabels[1].length() > 0) {
				g.drawImage(
					midlet.buttonImage,
					this.getWidth(),
					this.getHeight(),
					Graphics.BOTTOM | Graphics.RIGHT);
				g.setColor(0x000088);
				g.drawString(
					buttonLabels[1],
					this.getWidth() - 19,
					this.getHeight() - 1,
					Graphics.BOTTOM | Graphics.HCENTER);
				g.setColor(0xffff00);
				g.drawString(
					buttonLabels[1],
					this.getWidth() - 20,
					this.getHeight() - 2,
					Graphics.BOTTOM | Graphics.HCENTER);
			}
		}

		/**
		 * Draws the lowest `digits` decimal digits of value from left to right. The digits image
		 * is treated as ten equal cells, one per digit 0 to 9. For each position it clips one cell
		 * wide and shifts the strip so that cell d lands in the clip. Value 50 with 2 digits gives
		 * d = 5, then 0; value 5 with 2 digits shows 05. The clip is left narrowed on return.
		 */
		private void drawDigits(
			final Graphics g,
			final int value,
			final int x,
			int y,
			final int digits) {
			final Image i = midlet.digitsImage;
			for (int digit = 0; digit < digits; digit++) {
				int mul = 1;
				for (int l = 0; l < (digits - digit - 1); l++) {
					mul *= 10;
				}
				final int d = (value / mul) % 10;
				g.setClip(
					x + i.getWidth() / 10 * digit,
					y,
					i.getWidth() / 10, 
					i.getHeight());
				g.drawImage(
					i,
					x + i.getWidth() / 10 * (digit - d), 
					y,
					Graphics.TOP | Graphics.LEFT);
			}
		}

		public void onExit() {
		}
	}

	/**
	 * Displays one of three menus, chosen by menuType as the row into menuItems and softKeyLabels.
	 * Up and Down wrap the selection, and select or Back go through onSelect to executeSelection.
	 */
	public static class MenuCanvas
	extends FullCanvas {
		/**
		 * These constants index menuItems and softKeyLabels, so they must stay 0, 1 and 2 in that
		 * order.
		 */
		private static final byte MENU_MAIN = 0;
		private static final byte MENU_PAUSE = 1;
		private static final byte MENU_FIGHT = 2;
		private final byte padding;
		private final byte rowCount;
		private final byte[] menuKinds;
		private byte menuType;
		private int selected;
		private int indicatorRow;
		private int columnWidth;
		private int menuX;
		/**
		 * Keys are ignored until setMenuType has run once.
		 */
		private boolean ready;
		/**
		 * Holds the last key so that executeSelection can tell Back apart from a select.
		 */
		private int lastKey;
		private String[][] menuItems;
		private String[][] softKeyLabels;
		private final WFightN40 midlet;

		public MenuCanvas(
			final WFightN40 midlet0) {
			midlet = midlet0;
			padding = 1;
			rowCount = 4;
			menuKinds = new byte[] {
				MENU_MAIN,
				MENU_PAUSE,
				MENU_FIGHT,
				MENU_PAUSE,
			};
			menuItems = new String[][] {
				new String[] {"Старт", "Опции", "Помощь", "Об игре", "Выход"},
				new String[] {
					"Продолжить", "Конец игры", "Выход",
				},
				new String[] {"Тринеровка", "VS CPU", "Турнир", "Выживание", "Режим справки"},
			};
			softKeyLabels = new String[][] { 
				new String[] {"Выбрать", ""}, 
				new String[] {"Выбрать", "Назад"},
				new String[] {"Выбрать", "Назад"},
			};
		}

		/**
		 * Resets the selection to 0. Callers that restore a position call setSelected after this.
		 * The main and pause menus place text at width / 3 - 3 and the fight menu at width / 5 +
		 * 6; on a 128 px screen that is 39 and 31.
		 */
		public void setMenuType(
			final byte type) {
			menuType = type;
			selected = 0;
			indicatorRow = 0;
			if (menuType < MENU_FIGHT) {
				columnWidth = this.getWidth() / 5;
				menuX = this.getWidth() / 3 - 3;
			} else {
				columnWidth = this.getWidth() / 6;
				menuX = this.getWidth() / 5 + 6;
			}
			ready = true;
		}

		/**
		 * Not range-checked. Callers pass menuIndex or fightIndex, which come from selections made
		 * in those same menus.
		 */
		public void setSelected(
			final int selection) {
			selected = selection;
		}

		public void onShow() {
		}

		@Override
		protected void showNotify() {
			WFightN40.instance.applyLights();
		}

		@Override
		protected void hideNotify() {}

		@Override
		protected void keyPressed(
			final int keyCode) {
			if (!ready) {
				return;
			}
			// Stored before any branch so that executeSelection sees this key.
			lastKey = keyCode;
			if ((keyCode == Canvas.KEY_NUM2) 
				|| (keyCode == FullCanvas.KEY_UP_ARROW)) {
				selected =
					selected > 0
					? (selected - 1)
					: (menuItems[menuType].length - 1);
				this.repaint();
			} else if (
				(keyCode == Canvas.KEY_NUM8) 
				|| (keyCode == FullCanvas.KEY_DOWN_ARROW)) {
				selected = 
						selected < (menuItems[menuType].length - 1)
						? (selected + 1)
						: 0;
				this.repaint();
			} else if (
				(keyCode == Canvas.KEY_NUM5) 	
				|| (keyCode == FullCanvas.KEY_SOFTKEY1)
				|| (keyCode == this.getKeyCode(Canvas.FIRE))) {
				// Only the main menu remembers its position, and showMainMenu reopens at it.
				if (menuType == MENU_MAIN) {
					WFightN40.instance.menuIndex = selected;
				}
				onSelect();
				System.gc();
			} 
			if (keyCode
				== FullCanvas.KEY_SOFTKEY2) {
				// Back in the pause menu leads, through executeSelection, to resumeFight. In the
				// fight menu it returns to the main menu. The main menu has no back label and
				// ignores this key.
				if (menuType == MENU_PAUSE) {
					// Besides resuming, this resets the main menu's remembered position to the
					// first item.
					selected = 0;
					onSelect();
					WFightN40.instance.menuIndex = selected;
					System.gc();
				}
				if (menuType == MENU_FIGHT) {
					onSelect();
					System.gc();
				}
			}
		}

		@Override
		protected void paint(
			final Graphics g) {
			// Any exception while drawing is caught and logged, so the frame stays partly drawn
			// instead of the exception leaving paint.
			try {
				g.setClip(
					0,
					0,
					this.getWidth(),
					this.getHeight());
				g.setColor(0xffffff);
				g.fillRect(
					0,
					0,
					this.getWidth(),
					this.getHeight());
				g.setColor(0x0000ff);
				g.setFont(
					Font.getFont(
						Font.FACE_PROPORTIONAL,
						Font.STYLE_BOLD,
						Font.SIZE_MEDIUM));
				for (int i = 0; i < (this.getWidth() / midlet.backgroundImage.getWidth()); i++) {
					g.drawImage(
						midlet.backgroundImage,
						i * midlet.backgroundImage.getWidth(),
						0,
						Graphics.TOP | Graphics.LEFT);
				}
				g.setColor(0);
				g.drawString(
					"Naruto Kombat ",
					this.getWidth() / 2 + 1,
					5,
					Graphics.TOP | Graphics.HCENTER);
				g.setColor(0xffff00);
				g.drawString(
					"Naruto Kombat ",
					this.getWidth() / 2,
					4,
					Graphics.TOP | Graphics.HCENTER);
				for (int i = 0; i < menuItems[menuType].length; i++) {
					// Row i's baseline is 28 + (i + 1) * 17: row 0 at 45 and row 4 at 113.
					final int rowY = 28 + (i + 1) * 17;
					g.setColor(0);
					g.drawString(
						menuItems[menuType][i], 
						menuX + 6,
						rowY,
						Graphics.BOTTOM | Graphics.LEFT);
					g.setColor(0xffffff);
					g.drawString(
						menuItems[menuType][i], 
						menuX + 6 - 1,
						rowY - 1,
						Graphics.BOTTOM | Graphics.LEFT);
				}
				// For an 8 px indicator at row 0 this gives 47 - 8 - 4 = 35. indicatorRow stays 0
				// after setMenuType.
				final int caretY = 30 + (selected + 1) * 17 - midlet.indicatorImage.getHeight();
				g.drawImage(
					midlet.indicatorImage,
					menuX - 12,
					caretY - midlet.indicatorImage.getHeight() * indicatorRow - 4,
					Graphics.TOP | Graphics.LEFT);
				g.setClip(
					0,
					0,
					this.getWidth(),
					this.getHeight());
				g.setFont(
					Font.getFont(
						Font.FACE_PROPORTIONAL,
						Font.STYLE_BOLD,
						Font.SIZE_SMALL));
				g.setColor(0x000088);
				// The main menu's second label is empty, so no Back button is drawn there.
				if (softKeyLabels[menuType][0].length() > 0) {
					g.drawImage(
						midlet.buttonPressedImage, 
						0,
						this.getHeight(),
						Graphics.BOTTOM | Graphics.LEFT);
					g.setColor(0x000088);
					g.drawString(
						softKeyLabels[menuType][0],
						21,
						this.getHeight() - 1,
						Graphics.BOTTOM | Graphics.HCENTER);
					g.setColor(0xffff00);
					g.drawString(
						softKeyLabels[menuType][0],
						20,
						this.getHeight() - 2,
						Graphics.BOTTOM | Graphics.HCENTER);
				}
				if (softKeyLabels[menuType][1].length() > 0) {
					g.drawImage(
						midlet.buttonImage, 
						this.getWidth(),
						this.getHeight(),
						Graphics.BOTTOM | Graphics.RIGHT);
					g.setColor(0x000088);
					g.drawString(
						softKeyLabels[menuType][1],
						this.getWidth() - 19,
						this.getHeight() - 1,
						Graphics.BOTTOM | Graphics.HCENTER);
					g.setColor(0xffff00);
					g.drawString(
						softKeyLabels[menuType][1],
						this.getWidth() - 20,
						this.getHeight() - 2,
						Graphics.BOTTOM | Graphics.HCENTER);
				}
			} catch (final Exception ex) {
				System.out.println("repaint bug");
			}
		}

		public void onSelect() {
			executeSelection();
		}

		/**
		 * Back is handled before the selection. In the main menu the ACTION_* constants follow the
		 * order of the items in menuItems[0].
		 */
		public void executeSelection() {
			if (lastKey
				== FullCanvas.KEY_SOFTKEY2) {
				if (menuType == MENU_PAUSE) {
					WFightN40.instance.resumeFight();
				} else if (menuType == MENU_FIGHT) {
					WFightN40.instance.showMainMenu();
				}
			} else if (menuType == MENU_MAIN) {
				switch (selected) {
					case ACTION_START:
						WFightN40.instance.showFightModeMenu();
						break;
					case ACTION_OPTIONS:
						WFightN40.instance.showNewOptions();
						break;
					case ACTION_HELP:
						WFightN40.instance.showHelpScreen();
						break;
					case ACTION_ABOUT:
						WFightN40.instance.showAboutScreen();
						break;
					case ACTION_EXIT:
						WFightN40.exitApp();
						break;
				}
			} else if (menuType == MENU_PAUSE) {
				switch (selected) {
					case 0:
						WFightN40.instance.resumeFight();
						break;
					case 1:
						WFightN40.instance.exitFight();
						break;
					case 2:
						WFightN40.exitApp();
						break;
				}
			} else if (menuType == MENU_FIGHT) {
				// Each fight mode resets continues to 3 and records the mode. Items 0 to 3 open
				// player select. Item 4 shows the loading canvas for character 0 and starts a
				// fight of 0 against 0.
				midlet.continuesLeft = 3;
				WFightN40.instance.setFightIndex(selected);
				if (selected < 4) {
					WFightN40.instance.showPlayerSelect();
				} else {
					// Created lazily here as well as in showPlayerSelect and showNextFight, so one
					// shared instance is reused.
					if (midlet.playerSelectCanvas == null) {
						midlet.playerSelectCanvas = new PlayerSelectCanvas(WFightN40.instance);
					}
					midlet.playerSelectCanvas.beginSingleLoading(0);
					Display.getDisplay(WFightN40.instance)
					.setCurrent(midlet.playerSelectCanvas);
					// startFight runs after the loading canvas is shown, and it then switches the
					// display to the fight canvas.
					WFightN40.instance.startFight(0, 0);
				}
			}
		}
	}

	/**
	 * Shows the slides in order, advancing on a key press or after 3 s without one. After the last
	 * slide it builds GameImages and opens the main menu.
	 */
	public static class SplashCanvas
	extends FullCanvas
	implements Runnable {
		private int slideIndex;
		private String[] slides;
		private Image slideImage;
		private long lastKeyTime;
		private boolean finished;
		private Thread thread;
		private final WFightN40 midlet;

		public SplashCanvas(
			final WFightN40 midlet) {
			this.midlet = midlet;
			slides = new String[] { "/splash.png" };
			// Starting at -1 means the first nextSlide call, made from run, shows slide 0.
			slideIndex = -1;
		}

		@Override
		protected void keyPressed(
			final int keyCode) {
			// The key also resets the timer, so the thread waits a full 3 s before advancing
			// again.
			lastKeyTime = System.currentTimeMillis();
			nextSlide();
		}

		private synchronized void nextSlide() {
			// The timer thread and a key may both get here. Once past the last slide, nothing is left
			// to show.
			if (slideIndex >= slides.length) {
				return;
			}
			++slideIndex;
			// With one slide, the first call shows slide 0. The next call, from a key or the
			// timer, reaches index 1 and finishes. Any later call returns at the guard.
			if (slideIndex >= slides.length) {
				this.requestStop();
				// Drops the slide image and runs gc on both sides of a 1 s pause before GameImages
				// is constructed. The pause runs on whichever thread called.
				slideImage = null;
				System.gc();
				try {
					Thread.sleep(1000L);
				} catch (Exception ex) {}
				System.gc();
				midlet.gameImages = new GameImages();
				midlet.showMainMenu();
			} else {
				try {
					// A load failure is swallowed, slideImage keeps its previous value, and paint
					// draws nothing while it is null.
					slideImage = Image.createImage(slides[slideIndex]);
				} catch (Exception e) {
				}
				// The sound plays only once, with the first slide.
				if (slideIndex == 0) {
					midlet.playSound();
				}
				this.repaint();
				// Waits for the paint to finish before returning.
				this.serviceRepaints();
			}
		}

		@Override
		public void paint(
			final Graphics g) {
			if (slideImage != null) {
				g.drawImage(
					slideImage, 
					this.getWidth() / 2, 
					this.getHeight() / 2,
					Graphics.VCENTER | Graphics.HCENTER);
			}
		}

		/**
		 * Signals any earlier thread to stop and replaces it. run sets finished back to false when
		 * it starts.
		 */
		public void start() {
			if (thread != null) {
				this.requestStop();
				thread = null;
			}
			thread = new Thread(this);
			thread.start();
		}

		public void requestStop() {
			finished = true;
		}

		/**
		 * Polls every 100 ms and advances once more than 3000 ms have passed since the last
		 * advance or key.
		 */
		public void run() {
			finished = false;
			lastKeyTime = System.currentTimeMillis();
			nextSlide();
			while (!finished) {
				if ((System.currentTimeMillis() - lastKeyTime) > 3000) {
					lastKeyTime = System.currentTimeMillis();
					nextSlide();
				}
				try {
					Thread.sleep(100L);
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Set in the constructor and cleared by exitApp. Nested canvases reach the MIDlet through it.
	 */
	private static WFightN40 instance;
	/**
	 * One byte per *_INDEX constant. The options screen keeps each value between 0 and OPTION_MAX
	 * - 1, and the whole array is stored as record 1.
	 */
	public byte[] settings = new byte[6];
	private static final int SOUND_INDEX = 0;
	private static final int DIFFICULTY_INDEX = 1;
	private static final int ROUNDS_INDEX = 2;
	private static final int TIME_INDEX = 3;
	private static final int LIGHTS_INDEX = 4;
	private static final int VIBRATE_INDEX = 5;
	/**
	 * Number of values each setting cycles through. Rounds has 3, so it takes 0, 1 and 2.
	 */
	private static final int[] OPTION_MAX = new int[] {
		2, 2, 3, 3, 2, 2
	};
	private GameImages gameImages;
	private int menuIndex;
	public FightCanvas fightCanvas;
	private int fightIndex;
	public static final int ACTION_START = 0;
	public static final int ACTION_OPTIONS = 1;
	public static final int ACTION_HELP = 2;
	public static final int ACTION_ABOUT = 3;
	public static final int ACTION_EXIT = 4;
	private Sound sound;
	private int continuesLeft;
	private MenuCanvas menuCanvas;
	private PlayerSelectCanvas playerSelectCanvas;
	private HelpCanvas helpCanvas;
	public Image buttonImage;
	public Image buttonPressedImage;
	public Image indicatorImage;
	public Image checkBoxImage;
	public Image backgroundImage;
	public Image digitsImage;
	public Image infinityImage;

	/**
	 * The sound and all images share one try, so a failure skips every load after it, and the
	 * printed message is the same whatever failed. Settings load either way.
	 */
	public WFightN40() {
		instance = this;
		try {
			sound = new Sound(
				hexToBytes("024A3A55CDD185C9D00400691CCAEA2F02902F033036C36C36C3702F03302902F0497814817819817614614617817812428BC0A40BC0CC0DB0DB0DB0DC0BC0CB0A40BC125E05205E06605D85184604A0460460450000"),
				1);
			buttonImage = Image.createImage("/images/menu_button.png");
			buttonPressedImage = Image.createImage("/images/menu_button_m.png");
			indicatorImage = Image.createImage("/images/super_ind.png");
			checkBoxImage = Image.createImage("/images/check_box.png");
			backgroundImage = Image.createImage("/images/menu_bg.png");
			digitsImage = Image.createImage("/images/digits.png");
			infinityImage = Image.createImage("/images/infinity.png");
		} catch (Exception ex) {
			System.out.println("Sound Error");
		}
		loadSettings();
		menuIndex = 0;
		System.gc();
	}

	/**
	 * Two characters per byte; with an odd length the last character is dropped. An unparsable
	 * pair gives 0. "4A" gives 74, and "FF" becomes -1 after the byte cast.
	 */
	public static final byte[] hexToBytes(
		final String hex) {
		final byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			final String b = hex.substring(i * 2, i * 2 + 2);
			int value;
			try {
				value = Integer.parseInt(b, 16);
			} catch (Exception ex) {
				value = 0;
			}
			bytes[i] = (byte)value;
		}
		return bytes;
	}

	/**
	 * Plays only when the sound setting is 1, and exceptions from the device are ignored.
	 */
	public void playSound() {
		if (isSoundOn()) {
			try {
				sound.play(1);
			} catch (Exception e) {
			}
		}
	}

	public void stopSound() {
		if (isSoundOn()) {
			try {
				sound.stop();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void startApp() {
		showSplash();
	}

	/**
	 * Handles only EXIT and BACK command types; others are ignored.
	 */
	public void commandAction(Command c, Displayable s) {
		if(c.getCommandType() == Command.EXIT)
			exitApp();
		else if (c.getCommandType() == Command.BACK)
			showMainMenu();
	}

	/**
	 * Opens the store without creating it. A missing store throws RecordStoreException and a
	 * missing record 1 throws InvalidRecordIDException; both give the same defaults. The defaults
	 * are sound on, difficulty 0, rounds 1, time 1, lights 1 and vibration 1.
	 */
	public void loadSettings() {
		try {
			RecordStore rs = RecordStore.openRecordStore("wf_setup",false);
			try {
				byte[] data = rs.getRecord(1);
				for (int i = 0; i < settings.length; i++) {
					settings[i] = data[i];
				}
			} catch (InvalidRecordIDException ioe) {
				settings = new byte[] {
					1, 0, 1, 1, 1, 1
				};
			}
			// Closing is reached only when getRecord succeeded or the missing-record case was
			// handled.
			rs.closeRecordStore();
		} catch (RecordStoreException ex) {
			System.out.println("RS exception: ".concat(String.valueOf(ex)));
			settings = new byte[] {
				1, 0, 1, 1, 1, 1
			};
		}
	}

	/**
	 * Creates the store if needed. It updates record 1, or adds the record when it is missing; in
	 * a new store that first record gets id 1, which is where loadSettings reads.
	 */
	public void saveSettings() {
		try {
			// The second parameter indicates that the record store
			// should be created if it does not exist
			final RecordStore rs = RecordStore.openRecordStore("wf_setup",true);
			byte[] data = new byte[settings.length];
			for (int i = 0; i < settings.length; i++) {
				data[i] = settings[i];
			}
			try {
				rs.setRecord(1, data, 0, settings.length);
			} catch (InvalidRecordIDException ex) {
				rs.addRecord(data, 0, settings.length);
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException ex) {
			System.out.println("RS exception: ".concat(String.valueOf(ex)));
		}
	}

	public int getContinuesLeft() {
		return continuesLeft;
	}

	public void setContinuesLeft(int continuesLeft) {
		this.continuesLeft = continuesLeft;
	}

	public GameImages getGameImages() {
		return gameImages;
	}

	public void toggleSound() {
		// Flips between 0 and 1, which assumes the value is one of those two.
		settings[SOUND_INDEX] = (byte)(1 - settings[SOUND_INDEX]);
	}

	public boolean isSoundOn() {
		return settings[SOUND_INDEX] == 1;
	}

	public boolean isVibrationOn() {
		return settings[VIBRATE_INDEX] == 1;
	}

	public boolean isEasy() {
		return settings[DIFFICULTY_INDEX] == 0;
	}

	public byte getTimeSetting() {
		return settings[TIME_INDEX];
	}

	public byte getRoundCount() {
		return settings[ROUNDS_INDEX];
	}

	/**
	 * A value of 1 sets lights 0 to level 100. A value of 0 does nothing, so it leaves the current
	 * backlight as it is. The setting is returned either way.
	 */
	public byte applyLights() {
		if (settings[LIGHTS_INDEX] == 1) {
			DeviceControl.setLights(0, 100);
		}
		return settings[LIGHTS_INDEX];
	}

	@Override
	public void pauseApp() {
	}

	@Override
	public void destroyApp(
		final boolean force) {
	}

	/**
	 * Calls destroyApp, then notifyDestroyed, then clears the static instance.
	 */
	public static void exitApp() {
		try {
			instance.destroyApp(true);
		} catch (final Exception e) {}
		instance.notifyDestroyed();
		instance = null;
	}

	protected void refreshLights() {
		instance.applyLights();
	}

	protected void onSuspend() {
	}

	/**
	 * The menu canvas is created lazily and shared by all three menus. setMenuType resets the
	 * selection, so menuIndex is restored after it.
	 */
	public void showMainMenu() {
		if (menuCanvas == null) {
			menuCanvas = new MenuCanvas(this);
		}
		menuCanvas.setMenuType(MenuCanvas.MENU_MAIN);
		menuCanvas.setSelected(menuIndex);
		Display.getDisplay(this).setCurrent(menuCanvas);
		menuCanvas.repaint();
		System.gc();
	}

	/**
	 * The pause menu always opens at its first item, "continue".
	 */
	public void showPauseMenu() {
		if (menuCanvas == null) {
			menuCanvas = new MenuCanvas(this);
		}
		menuCanvas.setMenuType(MenuCanvas.MENU_PAUSE);
		Display.getDisplay(this).setCurrent(menuCanvas);
		menuCanvas.repaint();
		System.gc();
	}

	/**
	 * Reopens at the last chosen fight mode.
	 */
	public void showFightModeMenu() {
		if (menuCanvas == null) {
			menuCanvas = new MenuCanvas(this);
		}
		menuCanvas.setMenuType(MenuCanvas.MENU_FIGHT);
		menuCanvas.setSelected(getFightIndex());
		Display.getDisplay(this).setCurrent(menuCanvas);
		menuCanvas.repaint();
		System.gc();
	}

	/**
	 * Builds a new splash canvas, starts its thread and then shows it.
	 */
	public void showSplash() {
		SplashCanvas splash = new SplashCanvas(this);
		splash.start();
		Display.getDisplay(this).setCurrent(splash);
		System.gc();
	}

	public void showHelpScreen() {
		if (helpCanvas == null) {
			helpCanvas = new HelpCanvas(this);
		}
		helpCanvas.setMode(HelpCanvas.MODE_HELP);
		Display.getDisplay(this).setCurrent(helpCanvas);
		System.gc();
	}

	public void showAboutScreen() {
		if (helpCanvas == null) {
			helpCanvas = new HelpCanvas(this);
		}
		helpCanvas.setMode(HelpCanvas.MODE_ABOUT);
		Display.getDisplay(this).setCurrent(helpCanvas);
		System.gc();
	}


	/**
	 * A new canvas each time, so labelWidth is recomputed and the caret starts on the first row.
	 */
	public void showNewOptions() {
		OptionsCanvas optionsCanvas = new OptionsCanvas(this);
		optionsCanvas.onShow();
		Display.getDisplay(this).setCurrent(optionsCanvas);
		System.gc();
	}

	/**
	 * Reuses one player select canvas and resets it before showing.
	 */
	public void showPlayerSelect() {
		if (playerSelectCanvas == null) {
			playerSelectCanvas = new PlayerSelectCanvas(instance);
		}
		playerSelectCanvas.reset();
		Display.getDisplay(this).setCurrent(playerSelectCanvas);
		System.gc();
	}

	public void setFightIndex(int index) {
		fightIndex = index;
	}

	public int getFightIndex() {
		return fightIndex;
	}

	/**
	 * The first call creates the fight canvas. Later calls sleep 2 s on the calling thread first.
	 * The display switches only after startRound has run.
	 */
	public void startFight(int leftIndex, int rightIndex) {
		if (fightCanvas == null) {
			fightCanvas = new FightCanvas(instance);
		} else {
			try {
				Thread.sleep(2000L);
			} catch (Exception ex) {
			}
		}
		fightCanvas.startRound(leftIndex, rightIndex);
		Display.getDisplay(instance).setCurrent(fightCanvas);
	}

	/**
	 * When the match is lost, returns to the main menu. Otherwise the winner stays on the left and
	 * the next opponent is the previous right index plus one, skipping the winner. For example,
	 * winner 2 after opponent 1 gives 2, which is skipped to 3. An index of 8 or more ends the
	 * chain at the main menu.
	 */
	public void showNextFight() {
		if (!fightCanvas.isMatchWon()) {
			instance.showMainMenu();
		} else {
			int winIndex = fightCanvas.getLeftFighter().getCharacterIndex();
			int loseIndex = fightCanvas.getRightFighter().getCharacterIndex();
			loseIndex++;
			if (loseIndex == winIndex) {
				loseIndex++;
			}
			if (loseIndex >= 8) {
				instance.showMainMenu();
			} else {
				if (playerSelectCanvas == null) {
					playerSelectCanvas = new PlayerSelectCanvas(instance);
				}
				playerSelectCanvas.beginLoading(winIndex, loseIndex);
				Display.getDisplay(this).setCurrent(playerSelectCanvas);
				// The loading canvas is shown first, and startFight then replaces it with the
				// fight canvas.
				startFight(winIndex, loseIndex);
				System.gc();
			}
		}
	}
	
	/**
	 * Follows the same opponent sequence as showNextFight.
	 */
	public void showNextFightWithState() {
		if (!fightCanvas.isMatchWon()) {
			instance.showMainMenu();
		} else {
			int winIndex = fightCanvas.getLeftFighter().getCharacterIndex();
			int loseIndex = fightCanvas.getRightFighter().getCharacterIndex();
			// Health is read from the finished fight before startFight starts the new round, then
			// written back after it, so the winner carries the damage over.
			int health = fightCanvas.getLeftFighter().getHealth();
			loseIndex++;
			if (loseIndex == winIndex) {
				loseIndex++;
			}
			if (loseIndex >= 8) {
				instance.showMainMenu();
			} else {
				if (playerSelectCanvas == null) {
					playerSelectCanvas = new PlayerSelectCanvas(instance);
				}
				playerSelectCanvas.beginLoading(winIndex, loseIndex);
				Display.getDisplay(this).setCurrent(playerSelectCanvas);
				startFight(winIndex, loseIndex);
				fightCanvas.getLeftFighter().setHealth(health);
				System.gc();
			}
		}
	}

	/**
	 * Only re-shows the fight canvas, which keeps its own state.
	 */
	public void resumeFight() {
		Display.getDisplay(instance).setCurrent(fightCanvas);
	}

	/**
	 * Delegates to the fight canvas.
	 */
	public void exitFight() {
		fightCanvas.exitGame();
	}
}
