// Stand-in for Minecraft's QuadParticleRenderState: the camera-facing particle quads of one frame, by render type.
package net.minecraft.client.renderer.state.level;

public class QuadParticleRenderState {
    private int particles;

    /** How many particle quads this frame holds. */
    public int particleCount() {
        return particles;
    }

    public void clear() {
        particles = 0;
    }
}
