// Stand-in for Minecraft's MutableComponent: a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * Holds either a literal or a translation key with its arguments, plus a style and appended
 * siblings; a translatable part is never looked up in a language file.
 */
public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** A component of the given contents; the stand-in knows translatable contents. */
    public static MutableComponent create(ComponentContents contents) {
        if (contents instanceof net.minecraft.network.chat.contents.TranslatableContents t) {
            return new MutableComponent(null, t.getKey(), t.getArgs());
        }
        throw new IllegalArgumentException("the stand-in makes components only of translatable contents");
    }

    /** The translation key of a translatable component, else null. */
    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String contentString() {
        if (literal != null) return literal;
        if (args.length == 0) return key;
        return key + " " + Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toList();
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(literal, key, args);
    }

    public MutableComponent setStyle(Style s) {
        this.style = s;
        return this;
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(Style s) {
        // The given style replaces the current one here, while Minecraft merges it onto the
        // existing style.
        return setStyle(s);
    }

    public MutableComponent withStyle(UnaryOperator<Style> f) {
        return setStyle(f.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    @Override
    public String toString() {
        // Gives the plain text, unlike Minecraft's debug form of contents, style and siblings.
        return getString();
    }
}
