// Stand-in for Minecraft's LevelRenderer: draws no blocks or entities; each frame runs the mods' level render events into the storage that counts what they submit.
package net.minecraft.client.renderer;

public class LevelRenderer {
    private final SubmitNodeStorage submitNodeStorage = new SubmitNodeStorage();

    /**
     * Draws the level of one frame: the stand-in draws no blocks or entities, so only what the mods'
     * level render events submit goes into the storage, which keeps that frame's counts until the next.
     */
    public void renderLevel(net.minecraft.client.renderer.state.level.LevelRenderState state, org.joml.Matrix4f view, org.joml.Matrix4f projection) {
        submitNodeStorage.clear();
        try {
            net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(
                    new net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext(submitNodeStorage, new com.mojang.blaze3d.vertex.PoseStack(), state));
        } catch (RuntimeException | LinkageError e) {
            // Drawing that needs LWJGL's native libraries, which the stand-in does not have, ends the
            // frame's level pass where it starts; any other failure is the game's.
            Throwable cause = e;
            while (cause != null && !(cause instanceof LinkageError)) cause = cause.getCause();
            if (cause == null) throw e;
            if (!nativesMissing) org.slf4j.LoggerFactory.getLogger(LevelRenderer.class).warn("Level pass cut short: {}", cause.toString());
            nativesMissing = true;
        }
    }

    private boolean nativesMissing;
}
