// Stand-in for Minecraft's TriState: true, false, or no opinion.
package net.minecraft.util;

public enum TriState {
    TRUE, FALSE, DEFAULT;

    public static TriState from(boolean value) {
        return value ? TRUE : FALSE;
    }

    public boolean toBoolean(boolean fallback) {
        return this == DEFAULT ? fallback : this == TRUE;
    }
}
