// Stand-in for Minecraft's KeyMapping: a named key binding; the stand-in presses it with setDown or click.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int defaultKey;
    private final Category category;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int defaultKey, Category category) {
        this.name = name;
        this.type = type;
        this.defaultKey = defaultKey;
        this.category = category;
    }

    public KeyMapping(String name, int defaultKey, Category category) {
        this(name, InputConstants.Type.KEYSYM, defaultKey, category);
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public int getDefaultKey() {
        return defaultKey;
    }

    public boolean isDown() {
        return isDown;
    }

    /** Presses or releases the key; a press also counts one click. */
    public void setDown(boolean down) {
        if (down && !isDown) clickCount++;
        isDown = down;
    }

    /** Takes one pending click, as a key handler does each tick. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** A group of key bindings in the controls screen. */
    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
