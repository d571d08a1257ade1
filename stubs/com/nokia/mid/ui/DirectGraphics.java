// Stand-in for the Nokia UI API's DirectGraphics (no registry serves com.nokia.mid.*): the
// members the game calls, drawn for real by DirectUtils on a MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
	int FLIP_HORIZONTAL = 0x2000;

	void drawImage(Image image, int x, int y, int anchor, int manipulation);

	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int count, int argbColor);
}
