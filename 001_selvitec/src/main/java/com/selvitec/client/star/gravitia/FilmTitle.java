package com.selvitec.client.star.gravitia;

import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * One title word laid out by {@link TitleFont}: its stroke segments flattened into a
 * fixed table, a per-line placement table, and the uniforms that carry both.
 */
public final class FilmTitle {
	public static final FilmTitle RAILGUN = new FilmTitle("RAILGUN");
	public static final FilmTitle GUNGNIR = new FilmTitle("GUNGNIR");
	public static final FilmTitle SEVEN_STARS = new FilmTitle("SEVEN STARS");
	public static final FilmTitle TESSERACT = new FilmTitle("TESSERACT");
	public static final FilmTitle GRAVITIA = new FilmTitle("GRAVITIA");

	public final List poses;
	public final float width;
	/**
	 * The tables hold 72 segments of 4 floats and 12 lines of 16 floats, matching the limits
	 * checked in the constructor.
	 */
	private final float[] segments = new float[288];
	private final int[] poseOffsets;
	public final float[] lineData = new float[192];
	private String text;

	private FilmTitle(String text) {
		this.text = text;
		this.poses = TitleFont.layout(text);
		this.width = TitleFont.measureWidth(text);
		int counter = 0;
		this.poseOffsets = new int[poses.size()];
		for (int i = 0; i < poses.size(); i++) {
			List glyphs = ((TitleFont.Pose) poses.get(i)).glyphs;
			// This packs the first segment index with the segment count: a start of 10 with 3
			// segments gives 394. Since counter never passes 72, the start stays below 128.
			poseOffsets[i] = counter + 128 * glyphs.size();
			int trailBase = counter;
			Iterator g = glyphs.iterator();
			while (g.hasNext()) {
				TitleFont.Glyph glyph = (TitleFont.Glyph) g.next();
				// A zero offset begins a new stroke run.
				if (glyph.offset == 0.0f) {
					trailBase = counter;
				}
				// Endpoints are packed as x + 8·y, so (3, 2) becomes 19. This decodes uniquely
				// only while x stays in [0, 8).
				segments[counter << 2] = glyph.x1 + 8 * glyph.y1;
				segments[(counter << 2) + 1] = glyph.x2 + 8 * glyph.y2;
				segments[(counter << 2) + 2] = glyph.offset;
				// every segment of the current stroke run gets the run's total length so far
				float traveled = glyph.offset + glyph.getLength();
				// Earlier segments of the run are rewritten, so each ends up holding the run's
				// final length.
				for (int j = trailBase; j <= counter; j++) {
					segments[(j << 2) + 3] = traveled;
				}
				counter++;
			}
		}

		if (this.poses.size() > 12 || counter > 72) {
			throw new IllegalStateException(text + " needs more letters or strokes than a title holds");
		}
	}

	/** Writes an empty title header, with no letters. */
	public static void writeDefaults(BiConsumer setter) {
		setter.accept("TitleA", new float[]{0.0F, 0.0F, 0.0F, 0.0F});
	}

	/**
	 * Packs one line's placement vectors, size, segment offset and five per-line
	 * values into that line's 16-float slot of the line table.
	 */
	public final void setLine(int line, SpaceBodies.Vec anchor, double glyphSize, SpaceBodies.Vec baseline,
	                          SpaceBodies.Vec faceDir, float flash, float dim, float wFade, float wFill, float swirl) {
		// line·16 must index one of 12 slots, and line must also be a valid pose index.
		int base = line << 4;
		lineData[base] = (float) anchor.x;
		lineData[base + 1] = (float) anchor.y;
		lineData[base + 2] = (float) anchor.z;
		lineData[base + 3] = (float) glyphSize;
		lineData[base + 4] = (float) baseline.x;
		lineData[base + 5] = (float) baseline.y;
		lineData[base + 6] = (float) baseline.z;
		// The packed integer is stored as a float; it is exact because it stays far below 2^24.
		lineData[base + 7] = poseOffsets[line];
		lineData[base + 8] = (float) faceDir.x;
		lineData[base + 9] = (float) faceDir.y;
		lineData[base + 10] = (float) faceDir.z;
		lineData[base + 11] = flash;
		lineData[base + 12] = dim;
		lineData[base + 13] = wFade;
		lineData[base + 14] = wFill;
		lineData[base + 15] = swirl;
	}

	public final void writeUniforms(BiConsumer setter, float swirlPhase, float swirlAmount, float[] measure) {
		setter.accept("TitleSeg", segments);
		setter.accept("TitleL", lineData);
		// The first component tells how many line slots are in use.
		setter.accept("TitleA", new float[]{poses.size(), swirlPhase, swirlAmount, 0.0f});
		setter.accept("TitleB", measure);
	}

	/** Position of one letter, shifted so the word is centred on its width. */
	public final float poseOffset(int letter) {
		// For example, offset 3 in a word of width 10 gives 3 + 2 − 5 = 0.
		return ((TitleFont.Pose) poses.get(letter)).offset + 2.0f - width * 0.5f;
	}

	/**
	 * NaN passes through unchanged.
	 */
	public static float clampUnit(float f) {
		return Math.max(0.0f, Math.min(1.0f, f));
	}
}
