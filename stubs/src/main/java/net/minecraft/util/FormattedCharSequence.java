// Stand-in for Minecraft's FormattedCharSequence: text in display order, as the font lays it out.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The characters in display order. */
    String getString();

    /** The text as one run in the given style; the stand-in keeps only the characters. */
    static FormattedCharSequence forward(String text, net.minecraft.network.chat.Style style) {
        return () -> text;
    }
}
