// Stand-in for Minecraft's StringTagVisitor: writes a tag as compact SNBT text (what TagParser reads back).
package net.minecraft.nbt;

import java.util.regex.Pattern;

public final class StringTagVisitor {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final StringBuilder out = new StringBuilder();

    public String visit(Tag tag) {
        write(tag);
        return out.toString();
    }

    private void write(Tag tag) {
        if (tag instanceof CompoundTag c) {
            out.append('{');
            boolean first = true;
            for (String key : c.keySet()) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                out.append(SIMPLE_KEY.matcher(key).matches() ? key : quote(key)).append(':');
                write(c.get(key));
            }
            out.append('}');
        } else if (tag instanceof ListTag l) {
            out.append('[');
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) {
                    out.append(',');
                }
                write(l.get(i));
            }
            out.append(']');
        } else if (tag instanceof ByteArrayTag || tag instanceof IntArrayTag || tag instanceof LongArrayTag) {
            String prefix = tag instanceof ByteArrayTag ? "B" : tag instanceof IntArrayTag ? "I" : "L";
            // Each element of a byte array gets a lowercase b here, where Minecraft writes an
            // uppercase B.
            String suffix = tag instanceof ByteArrayTag ? "b" : tag instanceof LongArrayTag ? "L" : "";
            out.append('[').append(prefix).append(';');
            boolean first = true;
            for (Tag t : (CollectionTag) tag) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                out.append(t.asNumber().orElse(0)).append(suffix);
            }
            out.append(']');
        } else if (tag instanceof StringTag s) {
            out.append(quote(s.value()));
        } else if (tag instanceof ByteTag b) {
            out.append(b.value()).append('b');
        } else if (tag instanceof ShortTag s) {
            out.append(s.value()).append('s');
        } else if (tag instanceof IntTag i) {
            out.append(i.value());
        } else if (tag instanceof LongTag l) {
            out.append(l.value()).append('L');
        } else if (tag instanceof FloatTag f) {
            out.append(f.value()).append('f');
        } else if (tag instanceof DoubleTag d) {
            out.append(d.value()).append('d');
        } else {
            out.append("END");
        }
    }

    /**
     * Always uses double quotes and escapes only double quotes and backslashes. Minecraft switches
     * to single quotes when the text holds a double quote but no single one.
     */
    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                b.append('\\');
            }
            b.append(ch);
        }
        return b.append('"').toString();
    }
}
