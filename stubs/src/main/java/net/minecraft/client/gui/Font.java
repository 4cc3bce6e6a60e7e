// Stand-in for Minecraft's Font: measures text; with no glyphs loaded every character is six pixels wide.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * 6;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.getString());
    }

    /** How world text is drawn: normally, through walls, or pushed towards the camera. */
    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }

    /** Breaks the text into lines no wider than the width, at spaces where it can. */
    public java.util.List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        java.util.List<FormattedCharSequence> lines = new java.util.ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String next = line.isEmpty() ? word : line + " " + word;
                if (width(next) <= maxWidth || line.isEmpty()) {
                    line.setLength(0);
                    line.append(next);
                } else {
                    String done = line.toString();
                    lines.add(() -> done);
                    line.setLength(0);
                    line.append(word);
                }
            }
            String done = line.toString();
            lines.add(() -> done);
        }
        return lines;
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            if (width(text.substring(0, next)) > maxWidth) break;
            end = next;
        }
        return text.substring(0, end);
    }
}
