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
    /** The key it is bound to now; the default until rebound. */
    public InputConstants.Key key;
    private static final java.util.List<KeyMapping> ALL = new java.util.ArrayList<>();
    private static final java.util.Set<InputConstants.Key> HELD = new java.util.HashSet<>();

    public KeyMapping(String name, InputConstants.Type type, int defaultKey, Category category) {
        this.name = name;
        this.type = type;
        this.defaultKey = defaultKey;
        this.category = category;
        this.key = type.getOrCreate(defaultKey);
        ALL.add(this);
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

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isDefault() {
        return key.equals(type.getOrCreate(defaultKey));
    }

    /** Lets go of the key without counting a click. */
    public void release() {
        isDown = false;
    }

    /** The bound key's name, as the controls screen shows it. */
    public net.minecraft.network.chat.Component getTranslatedKeyMessage() {
        return net.minecraft.network.chat.Component.literal(InputConstants.nameOf(key));
    }

    /** A key went down or up: every mapping bound to it follows. */
    public static void set(InputConstants.Key key, boolean down) {
        if (down) HELD.add(key);
        else HELD.remove(key);
        for (KeyMapping mapping : ALL) {
            if (mapping.key.equals(key)) mapping.setDown(down);
        }
    }

    /** Whether a keyboard key is held, as set through set. */
    public static boolean isHeld(int keyCode) {
        return HELD.contains(InputConstants.Type.KEYSYM.getOrCreate(keyCode));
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

    /** Whether a key event is this binding's key. */
    public boolean matches(net.minecraft.client.input.KeyEvent event) {
        return key.type() != InputConstants.Type.MOUSE && key.value() == event.key() && key.value() != -1;
    }

    /** Bound to no key at all. */
    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    /** The bound key's name as the options file stores it, such as "key.keyboard.m". */
    public String saveString() {
        return InputConstants.nameOf(key);
    }
}
