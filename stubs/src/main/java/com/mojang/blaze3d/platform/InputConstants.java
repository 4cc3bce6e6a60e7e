// Stand-in for Blaze3D's InputConstants: input device kinds and key codes; no window or device is read.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int UNKNOWN = -1;

    private InputConstants() {
    }

    /** Which device a key belongs to. */
    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public static final Type KEYBOARD = KEYSYM;
    }
}
