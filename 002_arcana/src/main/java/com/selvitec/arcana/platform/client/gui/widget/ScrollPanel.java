/*
 * Provides an abstract vertically scrolling panel. Subclasses report their content height and draw
 * that content at a scrolled y offset. The base class draws the background, clips to the panel
 * bounds, and draws and drives a scrollbar. Rendering sets hasScrollBar, which the click and drag
 * handlers then read. scrollDistance is shared by rendering, dragging and wheel scrolling, and
 * each of these paths clamps it to between 0 and getMaxScroll.
 */
package com.selvitec.arcana.platform.client.gui.widget;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;

public abstract class ScrollPanel extends AbstractContainerEventHandler implements Renderable, NarratableEntry {

    /**
     * Pixels scrolled per unit of wheel movement.
     */
    protected static final int SCROLL_LINE = 10;
    protected static final int BAR_WIDTH = 6;

    protected final Minecraft client;
    protected int width;
    protected int height;
    protected int top;
    protected int left;
    protected int bottom;
    protected int right;
    protected int border = 4;
    /**
     * Left edge of the scrollbar column, which runs from here to right.
     */
    protected int barLeft;
    protected int barWidth = BAR_WIDTH;
    protected int barTop;
    protected int barHeight;
    /**
     * How far, in pixels, the content is shifted up.
     */
    protected double scrollDistance;
    /**
     * Set only by a click in the scrollbar column and cleared on every mouse release.
     */
    protected boolean scrolling;
    /**
     * Recomputed on each render, so mouse handlers see the value from the last frame.
     */
    protected boolean hasScrollBar;

    protected int backgroundColor = 0xC0101010;
    protected int topBorderColor = 0xFF808080;
    protected int bottomBorderColor = 0xFFFFFFFF;

    public ScrollPanel(Minecraft client, int width, int height, int top, int left) {
        this.client = client;
        this.width = width;
        this.height = height;
        this.top = top;
        this.left = left;
        // bottom and right are fixed here from top, left and the size.
        this.bottom = top + height;
        this.right = left + width;
        this.barLeft = right - BAR_WIDTH;
    }

    public ScrollPanel(Minecraft client, int width, int height, int top, int left,
                       int border, int barWidth) {
        this(client, width, height, top, left);
        this.border = border;
        this.barWidth = barWidth;
        // Recomputed because the chained constructor derived it from the default bar width.
        this.barLeft = right - barWidth;
    }

    public ScrollPanel(Minecraft client, int width, int height, int top, int left,
                       int border, int barWidth, int backgroundColor, 
                       int topBorderColor, int bottomBorderColor) {
        this(client, width, height, top, left, border, barWidth);
        this.backgroundColor = backgroundColor;
        this.topBorderColor = topBorderColor;
        this.bottomBorderColor = bottomBorderColor;
    }

    protected abstract int getContentHeight();

    protected void drawBackground(GuiGraphicsExtractor guiGraphics, float partialTick) {
        guiGraphics.fill(left, top, right, bottom, backgroundColor);
        guiGraphics.fill(left, top - 1, right, top, topBorderColor);
        guiGraphics.fill(left, bottom, right, bottom + 1, bottomBorderColor);
    }

    /**
     * relativeY is the screen y where content starts, already shifted by the scroll. entryRight is
     * the usable right edge, narrowed when a scrollbar shows.
     */
    protected abstract void drawPanel(GuiGraphicsExtractor guiGraphics, int entryRight, 
                                       int relativeY, int mouseX, int mouseY);

    /**
     * mouseY here is relative to the content top rather than the screen, and returning true
     * consumes the click.
     */
    protected boolean clickPanel(double mouseX, double mouseY, MouseButtonEvent event) {
        return false;
    }

    protected int getMaxScroll() {
        // For example, content 200 in a viewport of 100 with border 4 gives 104, while content 50
        // gives 0.
        return Math.max(0, getContentHeight() - (bottom - top) + border);
    }

    protected void clampScroll() {
        scrollDistance = Math.max(0, Math.min(scrollDistance, getMaxScroll()));
    }

    protected void drawGradientRect(GuiGraphicsExtractor guiGraphics, int x1, int y1, 
                                     int x2, int y2, int startColor, int endColor) {
        guiGraphics.fillGradient(x1, y1, x2, y2, startColor, endColor);
    }

    protected boolean isInPanel(double mouseX, double mouseY) {
        return mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return isInPanel(mouseX, mouseY);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Clamped before drawing so that content which has shrunk since the last frame is not left
        // scrolled past its end.
        clampScroll();
        drawBackground(guiGraphics, partialTick);
        
        int contentHeight = getContentHeight();
        this.hasScrollBar = contentHeight > (bottom - top);

        // Enable scissor for clipping
        guiGraphics.enableScissor(left, top, right, bottom);

        // Screen y of the content top, where the scroll offset is truncated to whole pixels.
        int relativeY = top + border - (int) scrollDistance;
        // Leaves room for the bar plus a one-pixel gap.
        int entryRight = hasScrollBar ? right - barWidth - 1 : right;

        drawPanel(guiGraphics, entryRight, relativeY, mouseX, mouseY);

        guiGraphics.disableScissor();

        if (hasScrollBar) {
            int viewport = bottom - top;
            // Sets the handle size to the viewport's share of the content. Content 400 in a
            // viewport of 100 gives 25, and content 2000 gives 5, which is raised to the minimum
            // of 8.
            barHeight = Math.max(8, (viewport * viewport) / Math.max(1, contentHeight));
            int range = viewport - barHeight;
            
            double scrollRatio;
            int maxScroll = getMaxScroll();
            // Avoids dividing by zero when there is nothing to scroll.
            if (maxScroll == 0) {
                scrollRatio = 0;
            } else {
                scrollRatio = (double) scrollDistance / maxScroll;
            }
            
            // With range 75 and scrollDistance 152 out of maxScroll 304, the ratio is 0.5 and
            // barTop is top plus 37.
            barTop = top + (int) (range * scrollRatio);

            // Draw scrollbar background
            guiGraphics.fill(barLeft, top, right, bottom, 0x55000000);
            // Draw scrollbar handle
            guiGraphics.fill(barLeft, barTop, right, barTop + barHeight, 0xFFC6C6C6);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isInPanel(event.x(), event.y())) {
            return false;
        }

        // A click anywhere in the bar column starts a drag, not only a click on the handle.
        if (hasScrollBar && event.x() >= barLeft) {
            this.scrolling = true;
            return true;
        }

        // The inverse of relativeY, but it keeps the fractional scroll.
        double contentY = event.y() - (top + border - scrollDistance);
        return clickPanel(event.x(), contentY, event);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Does not consume the release.
        this.scrolling = false;
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (this.scrolling && hasScrollBar) {
            int viewport = bottom - top;
            // Content 400 in a viewport of 100 makes a 1-pixel drag scroll 4 pixels.
            double multiplier = (double) getContentHeight() / viewport;
            scrollDistance += deltaY * multiplier;
            clampScroll();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isInPanel(mouseX, mouseY)) {
            return false;
        }
        // Positive scrollY reduces scrollDistance, moving toward the top, and 1.0 moves 10 pixels.
        scrollDistance -= scrollY * SCROLL_LINE;
        clampScroll();
        return true;
    }

    @Override
    public List<? extends GuiEventListener> children() {
        // There are no child listeners, so input reaches only this panel's own handlers.
        return List.of();
    }

    @Override
    public NarratableEntry.NarrationPriority narrationPriority() {
        return NarratableEntry.NarrationPriority.NONE;
    }

    @Override
    public void updateNarration(NarrationElementOutput narrationElementOutput) {
    }
}
