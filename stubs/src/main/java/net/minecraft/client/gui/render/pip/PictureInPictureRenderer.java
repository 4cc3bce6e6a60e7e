// Stand-in for Minecraft's PictureInPictureRenderer: draws one kind of picture-in-picture state into its own texture; the stand-in draws into the collector it is given.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> implements AutoCloseable {
    protected PictureInPictureRenderer() {
    }

    public abstract Class<T> getRenderStateClass();

    protected abstract void renderToTexture(T state, PoseStack poseStack, SubmitNodeCollector collector);

    protected float getTranslateY(int height, int guiScale) {
        return height / 2.0F;
    }

    protected abstract String getTextureLabel();

    /** Draws the state, scaled as the gui shows it, into the collector. */
    public void prepare(T state, SubmitNodeCollector collector) {
        PoseStack pose = new PoseStack();
        int height = state.y1() - state.y0();
        pose.translate(0.0F, getTranslateY(height, 1), 0.0F);
        pose.scale(state.scale(), state.scale(), state.scale());
        renderToTexture(state, pose, collector);
    }

    @Override
    public void close() {
    }
}
