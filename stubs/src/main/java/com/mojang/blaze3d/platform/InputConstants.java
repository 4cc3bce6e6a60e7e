// Stand-in for Blaze3D's InputConstants: input device kinds and key codes; no window or device is read.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    /** The unbound key; its code is -1. */
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);
    public static final int KEY_H = 72;
    public static final int KEY_J = 74;
    public static final int KEY_M = 77;
    public static final int KEY_V = 86;
    public static final int KEY_Y = 89;
    public static final int KEY_PERIOD = 46;
    public static final int KEY_UP = 265;
    public static final int KEY_DOWN = 264;
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;
    public static final int MOUSE_BUTTON_MIDDLE = 2;

    /** A key by its name, such as "key.mouse.left" or "key.keyboard.m"; an unknown name gives UNKNOWN. */
    public static Key getKey(String name) {
        if (name.startsWith("key.mouse.")) {
            return switch (name.substring("key.mouse.".length())) {
                case "left" -> Type.MOUSE.getOrCreate(MOUSE_BUTTON_LEFT);
                case "right" -> Type.MOUSE.getOrCreate(MOUSE_BUTTON_RIGHT);
                case "middle" -> Type.MOUSE.getOrCreate(MOUSE_BUTTON_MIDDLE);
                default -> UNKNOWN;
            };
        }
        if (name.startsWith("key.keyboard.") && name.length() == "key.keyboard.".length() + 1) {
            char c = Character.toUpperCase(name.charAt(name.length() - 1));
            return Type.KEYSYM.getOrCreate(c);
        }
        return UNKNOWN;
    }

    /** A readable name for a key: the letter or digit itself, else its device and code. */
    public static String nameOf(Key key) {
        if (key.type() == Type.MOUSE) {
            return "Button " + (key.value() + 1);
        }
        int v = key.value();
        if ((v >= 'A' && v <= 'Z') || (v >= '0' && v <= '9') || v == '.') {
            return String.valueOf((char) v);
        }
        return "Key " + v;
    }

    /** Whether a keyboard key is held; there is no device, so this is what KeyMapping.set last recorded. */
    public static boolean isKeyDown(int keyCode) {
        return net.minecraft.client.KeyMapping.isHeld(keyCode);
    }

    private InputConstants() {
    }

    /** One key of one device. */
    public record Key(Type type, int value) {
        public int getValue() {
            return value;
        }
    }

    /** Which device a key belongs to. */
    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public static final Type KEYBOARD = KEYSYM;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }
}
