/*
 * Lists the textures that quads in MachineParts can use, each with a path, an opaque flag and an
 * intensity, plus Pose grids that split a texture region into animation cells. MachineParts stores
 * each texture's ordinal as a byte per quad, so declaration order is the id the arrays carry. The
 * opaque flag decides whether lit quads are dropped below 0.5 brightness or faded by alpha.
 */
package com.selvitec.client.star.gravitia;

public enum MeshTexture {
    /**
     * The three rock constants share one image and differ only in opacity or intensity.
     */
    ROCK_PALE("gravitia/rock_pale.png", true, 1.0f),
    ROCK_PALE_DIM("gravitia/rock_pale.png", true, 0.55f),
    ROCK_PALE_BLEND("gravitia/rock_pale.png", false, 1.0f),
    FIRE("gravitia/fire_raw.png", false, 1.0f),
    SPARK("gravitia/spark.png", false, 1.0f),
    SOFT("gravitia/soft.png", false, 1.0f);

    public final String texturePath;
    public final boolean opaque;
    public final float intensity;

    MeshTexture(String texturePath, boolean opaque, float intensity) {
        this.texturePath = texturePath;
        this.opaque = opaque;
        this.intensity = intensity;
    }

    /**
     * A rectangle in texture space split into cols × rows equal cells; addPoseQuad picks one cell
     * by frame.
     */
    public static final class Pose {
        public final float left, top, right, bottom;
        public final int cols, rows;
        public Pose(float left, float top, float right, float bottom, int cols, int rows) {
            this.left = left; this.top = top; this.right = right; this.bottom = bottom;
            this.cols = cols; this.rows = rows;
        }

        public final float left() {
            return left;
        }

        public final float top() {
            return top;
        }

        public final float right() {
            return right;
        }

        public final float bottom() {
            return bottom;
        }

        public final int cols() {
            return cols;
        }

        public final int rows() {
            return rows;
        }
    }

    /**
     * Each grid covers the full 0..1 texture range.
     */
    public static final Pose GRID_5X5 = new Pose(0.0f, 0.0f, 1.0f, 1.0f, 5, 5);

    public static final Pose GRID_4X4 = new Pose(0.0f, 0.0f, 1.0f, 1.0f, 4, 4);

    public static final Pose GRID_1X1 = new Pose(0.0f, 0.0f, 1.0f, 1.0f, 1, 1);
}
