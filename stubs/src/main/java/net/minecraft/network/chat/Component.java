// Stand-in for Minecraft's Component: chat text, literal or translatable, with style and appended parts.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;

import java.util.List;

public interface Component extends FormattedText {
    Codec<Component> CODEC = Codec.STRING.xmap(Component::literal, Component::getString);

    /** This part's own text, without its siblings. */
    String contentString();

    Style getStyle();

    List<Component> getSiblings();

    /**
     * The plain text. No language files are loaded, so a translatable part reads as its key, with
     * its arguments after it in brackets.
     */
    default String getString() {
        StringBuilder sb = new StringBuilder(contentString());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    /** The text as the font shows it. */
    default net.minecraft.util.FormattedCharSequence getVisualOrderText() {
        String text = getString();
        return () -> text;
    }

    default MutableComponent copy() {
        MutableComponent c = plainCopy();
        c.setStyle(getStyle());
        for (Component s : getSiblings()) c.append(s.copy());
        return c;
    }

    MutableComponent plainCopy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
