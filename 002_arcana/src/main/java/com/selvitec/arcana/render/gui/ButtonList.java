/*
 * Provides a scrolling selection list whose rows each wrap one Button. Each entry fits its button
 * to the row's content area right before drawing and before handling a click. The button thereby
 * follows the list as it scrolls and is hit-tested where it was last drawn.
 */
package com.selvitec.arcana.render.gui;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class ButtonList extends ObjectSelectionList<ButtonList.ButtonListEntry> {

    public ButtonList(Minecraft mcIn, int widthIn, int heightIn, int topIn, int bottomIn, int itemHeightIn) {
        super(mcIn, widthIn, heightIn, topIn, itemHeightIn);
    }

    /**
     * Declared public so code outside the list can add entries; it only delegates and returns the
     * parent's result.
     */
    @Override
    public int addEntry(ButtonListEntry entry) {
        return super.addEntry(entry);
    }

    /**
     * Inner class, so it is created through a list instance, for example list.new
     * ButtonListEntry(button).
     */
    public class ButtonListEntry extends ObjectSelectionList.Entry<ButtonListEntry> {

        Button button;

        public ButtonListEntry(Button b) {
            button = b;
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Repositioning first keeps the click test aligned with the current scroll offset; the
            // entry's own handling runs only if the button does not take the click.
            placeButton();
            return button.mouseClicked(event, doubleClick) || super.mouseClicked(event, doubleClick);
        }

        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTicks) {
            placeButton();
            button.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        }

        /**
         * Reports the wrapped button as this entry's only child widget.
         */
        public void visitWidgets(Consumer<AbstractWidget> widgetVisitor) {
            widgetVisitor.accept(button);
        }

        public Component getNarration() {
            return button.getMessage();
        }

        // Fit the wrapped button to this entry's content area.
        private void placeButton() {
            button.setRectangle(getContentWidth(), getContentHeight(), getContentX(), getContentY());
        }
    }
}
