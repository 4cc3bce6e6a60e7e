package com.selvitec.client.rifle.lib.client.text;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.api.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

/**
 * Texto e formas simples (retângulo, quadrilátero, losango, triângulo) que os
 * HUDs dos skills desenham sobre a tela.
 */
public final class HudType {

    private HudType() {}

    public enum Face {
        LABEL,
        MONO
    }

    /** Um retângulo, pintado a partir de {@code x, y} no canto superior. */
    public static void box(GuiGraphicsExtractor g, float x, float y, float w, float h, int argb) {
        // Corners run top-left, bottom-left, bottom-right, top-right, the same winding that
        // diamond and tri use.
        quad(g, x, y, x, y + h, x + w, y + h, x + w, y, argb);
    }

    /**
     * Quadrilátero genérico com a pose atual; os limites na tela são cortados
     * pelo scissor ativo e nada é desenhado se ficarem fora dele ou se a cor
     * for totalmente transparente.
     */
    public static void quad(
            GuiGraphicsExtractor g,
            float x0, float y0, float x1, float y1,
            float x2, float y2, float x3, float y3,
            int argb) {
        // The unsigned shift isolates the alpha byte, so alpha 0 draws nothing.
        if (argb >>> 24 == 0) return;
        // Copied so later changes to g.pose() do not alter the pose the Quad keeps.
        Matrix3x2f pose = new Matrix3x2f(g.pose());

        Vector2f p0 = pose.transformPosition(new Vector2f(x0, y0));
        Vector2f p1 = pose.transformPosition(new Vector2f(x1, y1));
        Vector2f p2 = pose.transformPosition(new Vector2f(x2, y2));
        Vector2f p3 = pose.transformPosition(new Vector2f(x3, y3));

        // Floor and ceil widen the bounds to whole pixels: x from 10.2 to 14.7 gives minX 10 and
        // width 5.
        int minX = (int) Math.floor(Math.min(Math.min(p0.x, p1.x), Math.min(p2.x, p3.x)));
        int minY = (int) Math.floor(Math.min(Math.min(p0.y, p1.y), Math.min(p2.y, p3.y)));
        int maxX = (int) Math.ceil(Math.max(Math.max(p0.x, p1.x), Math.max(p2.x, p3.x)));
        int maxY = (int) Math.ceil(Math.max(Math.max(p0.y, p1.y), Math.max(p2.y, p3.y)));
        // Width and height are at least 1, so a flat shape keeps non-empty bounds.
        ScreenRectangle bounds = new ScreenRectangle(minX, minY, Math.max(1, maxX - minX), Math.max(1, maxY - minY));

        // Null means no scissor is active. A null intersection means the shape lies fully outside
        // the scissor.
        ScreenRectangle scissor = g.scissorStack.peek();
        if (scissor != null) {
            bounds = bounds.intersection(scissor);
            if (bounds == null) return;
        }

        g.guiRenderState.addGuiElement(new Quad(pose, x0, y0, x1, y1, x2, y2, x3, y3,
                argb, scissor, bounds));
    }

    /**
     * Losango centrado em {@code cx, cy}. Com {@code outline} entre 0 e
     * {@code radius} desenha só o contorno, em quatro quadriláteros; senão,
     * preenchido.
     */
    public static void diamond(
            GuiGraphicsExtractor g, float cx, float cy, float radius, float outline, int argb) {
        // An outline at or below 0, or at or above radius, fills the diamond.
        if (outline <= 0 || outline >= radius) {
            quad(g, cx, cy - radius, cx - radius, cy, cx, cy + radius, cx + radius, cy, argb);
            return;
        }
        // Each quad is a band from the outer edge to the inner one; radius 10 with outline 2 gives
        // inner 8.
        float inner = radius - outline;
        quad(g, cx, cy - radius, cx - radius, cy, cx - inner, cy, cx, cy - inner, argb);
        quad(g, cx - radius, cy, cx, cy + radius, cx, cy + inner, cx - inner, cy, argb);
        quad(g, cx, cy + radius, cx + radius, cy, cx + inner, cy, cx, cy + inner, argb);
        quad(g, cx + radius, cy, cx, cy - radius, cx, cy - inner, cx + inner, cy, argb);
    }

    /**
     * Triângulo equilátero de base {@code size}, ponta para cima, centrado em
     * {@code cx, cy}; {@code direction} não é usado.
     */
    public static void tri(
            GuiGraphicsExtractor g,
            float cx,
            float cy,
            float size,
            int direction,
            int argb) {
        // Height is size·√3/2, so size 10 gives about 8.66; repeating the apex lets the quad draw
        // a triangle.
        float h = size * (float) Math.sqrt(3.0) * 0.5f;
        quad(
                g,
                cx,
                cy - h * 0.5f,
                cx - size * 0.5f,
                cy + h * 0.5f,
                cx + size * 0.5f,
                cy + h * 0.5f,
                cx,
                cy - h * 0.5f,
                argb);
    }

    /**
     * Um texto pintado a partir de {@code cx,cy}, horizontal alinhado por
     * {@code align} (0 esquerda, 1 direita) e vertical sempre centrado.
     * {@code track} acrescenta espaço entre letras, em alturas de linha.
     */
    public static void draw(
            GuiGraphicsExtractor g, Face face, String text, float cx, float cy, float align, float scale, float track, int argb) {
        // Alpha below 4 is skipped here, which is stricter than the check for 0 in quad.
        if (text == null || text.isEmpty() || (argb >>> 24) < 4) return;
        Font font = Minecraft.getInstance().font;
        // Tracking scales with line height: track 0.1 at height 9 adds 0.9 per gap.
        float adv = track * font.lineHeight;
        float width = font.width(text) + adv * Math.max(0, text.length() - 1);
        g.pose().pushMatrix();
        g.pose().translate(cx, cy);
        g.pose().scale(scale, scale);
        // This is applied after the scale, so the offsets are in unscaled font units.
        g.pose().translate(-width * align, -font.lineHeight * 0.5f);
        if (adv == 0.0f) {
            g.text(font, text, 0, 0, argb, false);
        } else {
            float x = 0.0f;
            for (int i = 0; i < text.length(); i++) {
                String ch = String.valueOf(text.charAt(i));
                // A push per letter keeps each absolute offset from piling onto the previous one.
                g.pose().pushMatrix();
                g.pose().translate(x, 0.0f);
                g.text(font, ch, 0, 0, argb, false);
                g.pose().popMatrix();
                x += font.width(ch) + adv;
            }
        }

        g.pose().popMatrix();
    }

    private record Quad(Matrix3x2fc pose, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3,
                        int argb, ScreenRectangle scissorArea, ScreenRectangle bounds) implements GuiElementRenderState {
        public void buildVertices(VertexConsumer vc) {
            vc.addVertexWith2DPose(this.pose, this.x0, this.y0).setColor(this.argb);
            vc.addVertexWith2DPose(this.pose, this.x1, this.y1).setColor(this.argb);
            vc.addVertexWith2DPose(this.pose, this.x2, this.y2).setColor(this.argb);
            vc.addVertexWith2DPose(this.pose, this.x3, this.y3).setColor(this.argb);
        }

        public RenderPipeline pipeline() {
            return RenderPipelines.GUI;
        }

        public TextureSetup textureSetup() {
            return TextureSetup.noTexture();
        }
    }
}
