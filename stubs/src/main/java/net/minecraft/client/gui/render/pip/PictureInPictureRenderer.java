// Stand-in for Minecraft's PictureInPictureRenderer: draws one kind of picture-in-picture state into its own texture.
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

    /**
     * Does nothing in this stub, while the game's renderer frees the texture it draws into.
     */
    @Override
    public void close() {
    }
}
