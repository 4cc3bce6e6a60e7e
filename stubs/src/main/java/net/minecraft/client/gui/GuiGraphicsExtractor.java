// Stand-in for Minecraft's GuiGraphicsExtractor: what a screen or HUD element draws for a frame; nothing is drawn, each draw call is counted.
package net.minecraft.client.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int guiWidth;
    private final int guiHeight;
    private int draws;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** How many things were drawn into this frame. */
    public int drawCount() {
        return draws;
    }

    public void nextStratum() {
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        draws++;
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        draws++;
    }

    public void enableScissor(int left, int top, int right, int bottom) {
    }

    public void disableScissor() {
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null) {
            draws++;
        }
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void textWithWordWrap(Font font, FormattedText text, int x, int y, int width, int color, boolean shadow) {
        draws++;
    }

    public void item(ItemStack stack, int x, int y) {
        if (stack != null && !stack.isEmpty()) {
            draws++;
        }
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        draws++;
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        draws++;
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        draws++;
    }
}
