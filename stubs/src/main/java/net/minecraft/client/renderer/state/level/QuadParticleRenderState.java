// Stand-in for Minecraft's QuadParticleRenderState: the camera-facing particle quads of one frame, by render type.
package net.minecraft.client.renderer.state.level;

public class QuadParticleRenderState {
}
