// Stand-in for Minecraft's GuiElementRenderState: one gui element queued for drawing, which writes its own vertices.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

import org.jetbrains.annotations.Nullable;

public interface GuiElementRenderState {
    void buildVertices(VertexConsumer consumer);

    RenderPipeline pipeline();

    TextureSetup textureSetup();

    /** The clip in force when it was added; null for none. */
    @Nullable
    ScreenRectangle scissorArea();

    /** The screen area it covers, already clipped; null when unknown. */
    @Nullable
    ScreenRectangle bounds();
}
