// Stand-in for Minecraft's FormattedCharSequence: text in display order, as the font lays it out.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The characters in display order. */
    String getString();
}
