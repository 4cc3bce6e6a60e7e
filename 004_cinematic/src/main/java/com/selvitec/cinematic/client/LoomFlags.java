/*
 * Draws a list of banner flags into one GUI picture-in-picture texture. A State carries the flags,
 * the banner model and the screen box. The Renderer walks the flags, places and scales each one,
 * and hands it to the banner pattern renderer.
 */
package com.selvitec.cinematic.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BannerRenderer;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Unit;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

import org.jetbrains.annotations.Nullable;

/** Loom board: draws a set of banner flags side by side into a gui picture-in-picture texture,
 * through the banner renderer, so they read like real banners. */
final class LoomFlags {
    private LoomFlags () {}

    /** One flag on the board: its position, drawn width, base colour and patterns. */
    record Flag (float x, float y, float width, DyeColor base, BannerPatternLayers layers) {}

    record State(List<Flag> flags, Model.Simple model, int x0, int y0, int x1, int y1, @Nullable ScreenRectangle scissorArea, @Nullable ScreenRectangle bounds) implements PictureInPictureRenderState {
        /**
         * Convenience constructor that derives the bounds from the box and scissor area through
         * getBounds, so callers pass only the scissor.
         */
        State(List<Flag> flags, Model.Simple model, int x0, int y0, int x1, int y1, @Nullable ScreenRectangle scissorArea) { this(flags, model, x0, y0, x1, y1, scissorArea, PictureInPictureRenderState.getBounds(x0, y0, x1, y1, scissorArea)); }
        @Override public float scale() { return 1f; }
    }

    static final class Renderer extends PictureInPictureRenderer<State> {
        @Override public Class<State> getRenderStateClass() { return State.class; }
        /**
         * No extra vertical shift is added, so each flag's offset from y0 is used as given.
         */
        @Override protected float getTranslateY (int guiH, int guiS) { return 0f; }

        @Override protected void renderToTexture (State state, PoseStack pose, SubmitNodeCollector collector) {
            Minecraft mc = Minecraft.getInstance();
            // Flags are placed relative to the box's horizontal centre and top edge. With x0 100
            // and x1 200, cx is 150, so a flag at x 120 is shifted by -30.
            float cx = (state.x0() + state.x1()) / 2f;
            for (Flag f : state.flags()) {
                // A flag 2.5 wide gets scale 2, and a width of 1.25 draws the model at its own
                // size.
                float s = f.width() / 1.25f; // scale the banner model to the flag's width
                // Push and pop for each flag, so one flag's translate and scale never carry into
                // the next.
                pose.pushPose();
                pose.translate(f.x() - cx, f.y() - state.y0(), 0f);
                pose.scale(s, s, s);
                BannerRenderer.submitPatterns(mc.getAtlasManager(), pose, collector, 15728880, OverlayTexture.NO_OVERLAY, state.model(), Unit.INSTANCE, false, f.base(), f.layers());
                pose.popPose();
            }
        }

        @Override protected String getTextureLabel () { return "cinematic loom board"; }
    }
}
