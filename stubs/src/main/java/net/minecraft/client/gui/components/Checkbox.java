// Stand-in for Minecraft's Checkbox: a labelled box that toggles when clicked and reports the change.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractWidget {
    private boolean selected;
    private final OnValueChange onValueChange;

    Checkbox(int x, int y, int width, Component message, boolean selected, OnValueChange onValueChange) {
        super(x, y, width, 17, message);
        this.selected = selected;
        this.onValueChange = onValueChange;
    }

    public static Builder builder(Component message, Font font) {
        return new Builder(message, font);
    }

    public boolean selected() {
        return selected;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        selected = !selected;
        onValueChange.onValueChange(this, selected);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draws only a square, white when selected; Minecraft's checkbox draws its sprite and the
        // label beside it.
        graphics.fill(getX(), getY(), getX() + 17, getY() + 17, selected ? 0xFFFFFFFF : 0xFF404040);
    }

    @FunctionalInterface
    public interface OnValueChange {
        OnValueChange NOP = (checkbox, value) -> {
        };

        void onValueChange(Checkbox checkbox, boolean value);
    }

    public static class Builder {
        private final Component message;
        private final Font font;
        private int x;
        private int y;
        private int maxWidth;
        private boolean selected;
        private OnValueChange onValueChange = OnValueChange.NOP;

        Builder(Component message, Font font) {
            this.message = message;
            this.font = font;
            this.maxWidth = 17 + 4 + font.width(message);
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder onValueChange(OnValueChange onValueChange) {
            this.onValueChange = onValueChange;
            return this;
        }

        public Checkbox build() {
            return new Checkbox(x, y, Math.min(maxWidth, 17 + 4 + font.width(message)), message, selected, onValueChange);
        }
    }
}
