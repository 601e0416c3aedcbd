// Stand-in for the Nokia UI API's DirectUtils (com.nokia.mid.ui), which no registry serves:
// hands out a DirectGraphics that draws through the MIDP Graphics it wraps.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

	// Nokia manipulations (flip 8192, counter-clockwise rotations) in the order of Sprite's TRANS_* values
	private static final int[] manipulations = { 0, 8372, 8192, 180, 8462, 270, 90, 8282 };

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				int transform = 0;
				while (manipulations[transform] != manipulation) {
					transform++;
				}
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
						anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
			}

			public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength,
					int x, int y, int width, int height, int manipulation, int format) {
				g.drawRGB(pixels, offset, scanlength, x, y, width, height, transparency);
			}
		};
	}
}
