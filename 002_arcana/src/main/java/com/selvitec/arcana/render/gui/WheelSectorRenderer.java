/*
 * Rasterises a filled circular sector as one-pixel-high runs. For each row of the disc it scans
 * across and fills each unbroken stretch of pixels whose angle from the centre lies in the sector.
 */
package com.selvitec.arcana.render.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

final class WheelSectorRenderer {

	private WheelSectorRenderer() {
	}

	static void fillSector(GuiGraphicsExtractor graphics, int cx, int cy, float minAngle, float maxAngle, int r, int argb) {
		int r2 = r*r;
		for (int x = -r; x <= r; ++x) {
			// x is the row offset and y the column offset. yDiff is the disc's half-width on this
			// row, e.g. 0 at the top row, where x = -r.
			int yDiff = Mth.floor(Mth.sqrt(r2 - x*x));
			int startX = Integer.MIN_VALUE;
			for (int y = -yDiff; y <= yDiff; ++y) {
				// atan2(x, y) uses the row as the vertical term, matching WheelGui.mouseAngle. The
				// centre pixel is always filled.
				boolean isIn = (x == 0 && y == 0) || isAngleInSector(Mth.atan2(x, y), minAngle, maxAngle);

				if (isIn) {
					if (startX == Integer.MIN_VALUE) {
						startX = y;
					}
				} else {
					if (startX != Integer.MIN_VALUE) {
						// fill's right edge is exclusive, so the run stops at cx + y, just before
						// the first pixel outside the sector.
						graphics.fill(cx + startX, cy + x, cx + y, cy + x + 1, argb);
						startX = Integer.MIN_VALUE;
					}
				}

			}
			if (startX != Integer.MIN_VALUE) {
				graphics.fill(cx + startX, cy + x, cx + yDiff + 1, cy + x + 1, argb);
			}
		}
	}

	private static boolean isAngleInSector(double x, float minAngle, float maxAngle) {
		double angle = (x + Math.PI * 2) % (Math.PI * 2);
		// Both bounds are inclusive, so pixels exactly on a shared edge are painted by both
		// neighbouring sectors.
		return angle >= minAngle && angle <= maxAngle;
	}
}
