// Stand-in for Minecraft's KeyEvent: a key pressed, with its scancode and the modifier keys held.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean isEscape() {
        return key == 256;
    }

    /** The key's code, as the key bindings compare. */
    public int keycode() {
        return key;
    }
}
