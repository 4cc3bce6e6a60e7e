// Stand-in for Minecraft's EditBox: a one-line text field that takes typed characters and editing keys while focused.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import java.util.function.Consumer;
import java.util.function.Predicate;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            cursor = value.length();
            changed();
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value.substring(0, maxLength));
        }
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getCursorPosition() {
        return cursor;
    }

    public void insertText(String text) {
        String next = value.substring(0, cursor) + text + value.substring(cursor);
        // Rejects the whole insert when the result would pass maxLength; Minecraft's edit box
        // keeps as much as fits and replaces any selection.
        if (next.length() <= maxLength && filter.test(next)) {
            value = next;
            cursor += text.length();
            changed();
        }
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput() || !event.isAllowedChatCharacter()) {
            return false;
        }
        insertText(event.codepointAsString());
        return true;
    }

    /** Backspace, delete, left, right, home and end, while focused. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only these six keys are handled; Minecraft's edit box also handles shift selection,
        // select all, copy, cut and paste.
        switch (event.key()) {
            case 259 -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case 261 -> {
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    changed();
                }
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setFocused(true);
        cursor = value.length();
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        // Ignores bordered and textColor and draws no cursor or selection; Minecraft's edit box
        // honours both and draws them.
        graphics.text(font, value, getX() + 4, getY() + (height - 8) / 2, 0xFFE0E0E0);
    }

    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private int highlightPos;

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void moveCursorToEnd(boolean select) {
        cursor = value.length();
        if (!select) highlightPos = cursor;
    }

    public void setHighlightPos(int pos) {
        highlightPos = Math.max(0, Math.min(value.length(), pos));
    }
}
