// Stand-in for Minecraft's AbstractSelectionList: a scrolling list of equal-height rows, one of which can be selected.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    protected final int defaultEntryHeight;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;
    private E selected;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.defaultEntryHeight = itemHeight;
    }

    public List<E> children() {
        return children;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        entry.list = this;
        return children.size() - 1;
    }

    public void clearEntries() {
        children.clear();
        selected = null;
    }

    public E getSelected() {
        return selected;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    public double scrollAmount() {
        return scrollAmount;
    }

    public void setScrollAmount(double amount) {
        int content = children.size() * defaultEntryHeight;
        scrollAmount = Math.max(0, Math.min(amount, Math.max(0, content - height)));
    }

    /** The row top of an entry, after scrolling. */
    protected int getRowTop(int index) {
        return getY() + 4 - (int) scrollAmount + index * defaultEntryHeight;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + width / 2 - getRowWidth() / 2;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (E entry : List.copyOf(children)) {
            if (entry.isMouseOver(event.x(), event.y()) && entry.mouseClicked(event, doubleClick)) {
                setSelected(entry);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        setScrollAmount(scrollAmount - scrollY * defaultEntryHeight / 2.0);
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Every row is drawn here, with no scissor and no check that the row is in view, whereas
        // Minecraft's list draws only the rows inside its area, clipped to that area, along with a
        // scroll bar.
        for (E entry : children) {
            entry.extractContent(graphics, mouseX, mouseY, entry.isMouseOver(mouseX, mouseY), partialTick);
        }
    }

    /** One row of the list. */
    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        AbstractSelectionList<E> list;

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        private int index() {
            return list == null ? 0 : list.children().indexOf(this);
        }

        public int getContentX() {
            return list == null ? 0 : list.getRowLeft() + 2;
        }

        public int getContentY() {
            return list == null ? 0 : list.getRowTop(index()) + 2;
        }

        public int getContentWidth() {
            return list == null ? 0 : list.getRowWidth() - 4;
        }

        public int getContentHeight() {
            return list == null ? 0 : list.defaultEntryHeight - 4;
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= getContentX() && mouseX < getContentX() + getContentWidth()
                    && mouseY >= getContentY() && mouseY < getContentY() + getContentHeight();
        }

        @Override
        public void setFocused(boolean focused) {
        }

        @Override
        public boolean isFocused() {
            return list != null && list.getSelected() == this;
        }
    }
}
