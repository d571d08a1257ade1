// Stand-in for the Nokia UI API's DirectUtils (no registry serves com.nokia.mid.*): hands out a
// DirectGraphics that draws on the given MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
				// Only the mirror the game uses is known; any other manipulation draws plainly.
				g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
						manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor);
			}

			public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int count, int argbColor) {
				int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
				for (int i = 0; i < count; i++) {
					left = Math.min(left, xPoints[xOffset + i]);
					right = Math.max(right, xPoints[xOffset + i]);
					top = Math.min(top, yPoints[yOffset + i]);
					bottom = Math.max(bottom, yPoints[yOffset + i]);
				}
				if (right <= left || bottom <= top) {
					return;
				}
				int width = right - left;
				int[] pixels = new int[width * (bottom - top)];
				for (int y = top; y < bottom; y++) {
					for (int x = left; x < right; x++) {
						// Even-odd rule on the pixel's centre.
						boolean inside = false;
						for (int i = 0, j = count - 1; i < count; j = i++) {
							int xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
							int xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
							if ((yi * 2 > y * 2 + 1) != (yj * 2 > y * 2 + 1)
									&& (x + 0.5) < xi + (double) (xj - xi) * (y + 0.5 - yi) / (yj - yi)) {
								inside = !inside;
							}
						}
						if (inside) {
							pixels[(y - top) * width + x - left] = argbColor;
						}
					}
				}
				// Drawn as an image, so the alpha blends with what is under it.
				g.drawImage(Image.createRGBImage(pixels, width, bottom - top, true), left, top, Graphics.TOP | Graphics.LEFT);
			}
		};
	}
}
