package com.selvitec.client.cinematic;

/**
 * One shot of a {@link Cutscene}: the ticks it covers and the camera path it follows. A cut starts on its own first
 * pose; a sweep blends in from where the previous shot ended over its first {@link #blendIn()} ticks.
 */
public final class Shot {
    /** The camera at eased progress {@code k} (0..1) through the shot, for the subject at this frame. */
    @FunctionalInterface
    public interface Path {
        CameraPose pose(Subject subject, float partial, float k);
    }

    private final int start;
    private final int end;
    private final int blendIn;
    private final Path path;

    private Shot(final int start, final int end, final int blendIn, final Path path) {
        this.start = start;
        this.end = end;
        this.blendIn = blendIn;
        this.path = path;
    }

    /** A hard cut to the path at {@code start}. */
    public static Shot cut(final int start, final int end, final Path path) {
        return new Shot(start, end, 0, path);
    }

    /** A shot that eases over from the previous shot's last pose during its first {@code blendIn} ticks. */
    public static Shot sweep(final int start, final int end, final int blendIn, final Path path) {
        return new Shot(start, end, blendIn, path);
    }

    public int start() {
        return this.start;
    }

    public int end() {
        return this.end;
    }

    public int blendIn() {
        return this.blendIn;
    }

    public Path path() {
        return this.path;
    }
}
