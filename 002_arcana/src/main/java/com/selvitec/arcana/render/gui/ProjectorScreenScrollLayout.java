/*
 * Scrolls a fixed set of widgets vertically inside a viewport and draws a matching scrollbar.
 * Callers reset, register each widget with its unscrolled Y, set the viewport, then call apply
 * after every scroll change. Positions stay in absolute screen coordinates, so the scroll range is
 * how far the lowest widget bottom reaches past the viewport bottom.
 */
package com.selvitec.arcana.render.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;

final class ProjectorScreenScrollLayout {
    private static final int SCROLL_STEP = 16;
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int SCROLLBAR_MARGIN = 6;
    private static final int SCROLLBAR_COLOR = 0xff7a7a7a;
    private static final int SCROLLBAR_TRACK_COLOR = 0x80222222;

    private final List<AbstractWidget> widgets = new ArrayList<>();
    private final List<Integer> baseY = new ArrayList<>();
    private int viewportTop;
    private int viewportBottom;
    private int contentBottom;
    private int scrollOffset;

    void register(AbstractWidget widget, int originalY) {
        widgets.add(widget);
        baseY.add(originalY);
        // Tracks the lowest widget bottom seen, which bounds how far content can scroll.
        contentBottom = Math.max(contentBottom, originalY + widget.getHeight());
    }

    void setViewport(int viewportTop, int viewportBottom) {
        this.viewportTop = viewportTop;
        this.viewportBottom = viewportBottom;
    }

    /**
     * The viewport is kept, so it need not be set again after a reset.
     */
    void reset() {
        widgets.clear();
        baseY.clear();
        contentBottom = 0;
        scrollOffset = 0;
    }

    /**
     * Only the sign of the wheel delta counts, so each notch moves exactly 16 pixels. A positive
     * delta lowers the offset, moving content down. Returns whether the offset changed, for
     * example false when already clamped at either end.
     */
    boolean scrollBy(double deltaY) {
        int previous = scrollOffset;
        scrollOffset = clampScroll(scrollOffset - (int) Math.signum(deltaY) * SCROLL_STEP);
        return previous != scrollOffset;
    }

    boolean needsScrollbar() {
        return maxScroll() > 0;
    }

    void apply() {
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget widget = widgets.get(i);
            int y = baseY.get(i) - scrollOffset;
            widget.setY(y);
            // A widget stays visible while any part of it overlaps the viewport; only fully
            // outside widgets are hidden.
            widget.visible = y + widget.getHeight() >= viewportTop && y <= viewportBottom;
        }
    }

    void drawScrollbar(GuiGraphicsExtractor graphics, int screenWidth) {
        if (!needsScrollbar()) {
            return;
        }

        int trackLeft = screenWidth - SCROLLBAR_MARGIN - SCROLLBAR_WIDTH;
        int trackRight = screenWidth - SCROLLBAR_MARGIN;
        int trackTop = viewportTop;
        int trackBottom = viewportBottom;
        graphics.fill(trackLeft, trackTop, trackRight, trackBottom, SCROLLBAR_TRACK_COLOR);

        int viewportHeight = Math.max(1, viewportBottom - viewportTop);
        // Thumb height is the viewport's share of content, at least 12. Example: viewport 40..200
        // (160 high), contentBottom 400 gives 160*160/400=64, travel 96, maxScroll 200; offset 100
        // puts the thumb top at 40+48=88.
        int thumbHeight = Math.max(12,
                (int) ((double) viewportHeight * viewportHeight / Math.max(viewportHeight, contentBottom)));
        int travel = Math.max(1, viewportHeight - thumbHeight);
        // maxScroll is above zero here because needsScrollbar returned true, so the division is
        // defined.
        int thumbTop = trackTop + (int) (travel * ((double) scrollOffset / maxScroll()));
        graphics.fill(trackLeft, thumbTop, trackRight, thumbTop + thumbHeight, SCROLLBAR_COLOR);
    }

    private int maxScroll() {
        return Math.max(0, contentBottom - viewportBottom);
    }

    private int clampScroll(int value) {
        return Math.max(0, Math.min(value, maxScroll()));
    }
}
