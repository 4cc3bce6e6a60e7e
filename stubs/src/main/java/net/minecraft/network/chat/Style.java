// Stand-in for Minecraft's Style: the colour and format flags of a piece of text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Keeps only a colour and five format flags; click, hover, insertion and font settings are absent
 * here.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    private final Integer color;
    private final boolean bold;
    private final boolean italic;
    private final boolean underlined;
    private final boolean strikethrough;
    private final boolean obfuscated;

    private Style(Integer color, boolean bold, boolean italic, boolean underlined, boolean strikethrough, boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    public TextColor getColor() {
        return color == null ? null : TextColor.fromRgb(color);
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public Style withColor(int rgb) {
        return new Style(rgb, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withColor(ChatFormatting f) {
        return f == null || !f.isColor() ? this : withColor(f.getColor());
    }

    public Style withBold(Boolean b) {
        // A null flag becomes false here, while Minecraft keeps null as unset so that a parent
        // style can still supply the value.
        return new Style(color, b != null && b, italic, underlined, strikethrough, obfuscated);
    }

    public Style withItalic(Boolean b) {
        return new Style(color, bold, b != null && b, underlined, strikethrough, obfuscated);
    }

    public Style withUnderlined(Boolean b) {
        return new Style(color, bold, italic, b != null && b, strikethrough, obfuscated);
    }

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            case RESET -> EMPTY;
            default -> withColor(f);
        };
    }

    public Style applyFormats(ChatFormatting... fs) {
        Style s = this;
        for (ChatFormatting f : fs) s = s.applyFormat(f);
        return s;
    }
}
