package com.selvitec.client.render;

import java.util.List;

import org.joml.Matrix4f;

/**
 * The seam between the code that decides which effects are on and the backend that renders them.
 */
public interface FxRenderer {

    /** Run the frame's passes. */
    void render(List<PostPass> passes, ScreenFx screenFx, Matrix4f projection, Matrix4f modelView, float partialTick);

    /** Stop keeping the scene depth. */
    void forgetKeptDepth();

    /** A pass reads the depth behind the frame. Keep it past the world pass. */
    void keepSceneDepth();

    /** Compile a pipeline before it is first needed. */
    boolean warm(String effect);

    /** Drop every compiled program, so a reloaded file is what actually runs. */
    void clearPrograms();

    /** Ask for a texture; {@link #glName} answers once it resolves. */
    default void requestTexture(String spec) { }

    /** The GL name of a texture, or 0 while not resolved yet. */
    default int glName(String spec) { return 0; }
}
