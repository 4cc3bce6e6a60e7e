// Stand-in for Minecraft's GuiGraphicsExtractor: what a screen or HUD element draws for a frame; nothing is drawn, each draw call is counted.
package net.minecraft.client.gui;

import com.mojang.blaze3d.api.pipeline.RenderPipeline;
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

    /**
     * The body is empty here, whereas in Minecraft this starts a new layer, so that what is drawn
     * after it lies above everything drawn before.
     */
    public void nextStratum() {
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        draws++;
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        draws++;
    }

    public void enableScissor(int left, int top, int right, int bottom) {
        // The pose is not applied to the rectangle here, whereas Minecraft maps the rectangle
        // through the current pose before pushing it.
        scissorStack.push(new net.minecraft.client.gui.navigation.ScreenRectangle(left, top, right - left, bottom - top));
    }

    public void disableScissor() {
        scissorStack.pop();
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

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight, int color) {
        draws++;
    }

    /** A one-pixel frame around the rectangle. */
    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Text centred on x. */
    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    /** The gui's state for this frame: picture-in-picture boxes are added to it. */
    public final net.minecraft.client.renderer.state.gui.GuiRenderState guiRenderState =
            new net.minecraft.client.renderer.state.gui.GuiRenderState();
    /** The scissor areas in force, innermost on top; each is cut to the one below it. */
    public final ScissorStack scissorStack = new ScissorStack();

    /** A stack of scissor rectangles. */
    public static class ScissorStack {
        private final java.util.Deque<net.minecraft.client.gui.navigation.ScreenRectangle> stack = new java.util.ArrayDeque<>();

        public net.minecraft.client.gui.navigation.ScreenRectangle push(net.minecraft.client.gui.navigation.ScreenRectangle area) {
            net.minecraft.client.gui.navigation.ScreenRectangle top = stack.peekLast();
            net.minecraft.client.gui.navigation.ScreenRectangle cut = top == null ? area : top.intersection(area);
            // Here a rectangle that misses the one below keeps its own corner with no size,
            // whereas Minecraft pushes the empty rectangle at the origin instead.
            if (cut == null) cut = new net.minecraft.client.gui.navigation.ScreenRectangle(area.left(), area.top(), 0, 0);
            stack.addLast(cut);
            return cut;
        }

        /**
         * An empty stack gives null here, whereas Minecraft's scissor stack throws an
         * IllegalStateException when it is popped with nothing on it.
         */
        public net.minecraft.client.gui.navigation.ScreenRectangle pop() {
            return stack.pollLast();
        }

        /** The innermost area, or null when nothing is scissored. */
        public net.minecraft.client.gui.navigation.ScreenRectangle peek() {
            return stack.peekLast();
        }
    }

    /** The count and durability bar over an item slot. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack != null && !stack.isEmpty()) {
            draws++;
        }
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        draws++;
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        draws++;
    }

    /** Shows the item's tooltip at the mouse once the frame's other drawing is done; counted as one thing drawn. */
    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        if (stack != null && !stack.isEmpty()) {
            draws++;
        }
    }

    public void setTooltipForNextFrame(Font font, java.util.List<net.minecraft.util.FormattedCharSequence> lines, int x, int y) {
        if (!lines.isEmpty()) {
            draws++;
        }
    }
}
