// Stand-in for Minecraft's TagParser: reads SNBT text into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.LiteralMessage;

import java.util.ArrayList;
import java.util.List;

public final class TagParser {
    private static final SimpleCommandExceptionType BAD = new SimpleCommandExceptionType(new LiteralMessage("Invalid NBT"));

    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** The whole text as one compound; anything left over is an error. */
    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        p.skip();
        Tag t = p.value();
        p.skip();
        if (!(t instanceof CompoundTag c) || p.pos != text.length()) {
            throw BAD.createWithContext(new StringReader(text));
        }
        return c;
    }

    private CommandSyntaxException error() {
        StringReader r = new StringReader(text);
        r.setCursor(Math.min(pos, text.length()));
        return BAD.createWithContext(r);
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private char peek() throws CommandSyntaxException {
        if (pos >= text.length()) {
            throw error();
        }
        return text.charAt(pos);
    }

    private void expect(char c) throws CommandSyntaxException {
        skip();
        if (peek() != c) {
            throw error();
        }
        pos++;
    }

    private Tag value() throws CommandSyntaxException {
        skip();
        char c = peek();
        if (c == '{') {
            return compound();
        }
        if (c == '[') {
            return list();
        }
        if (c == '"' || c == '\'') {
            return StringTag.valueOf(quoted());
        }
        return literal(unquoted());
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skip();
        if (peek() == '}') {
            pos++;
            return tag;
        }
        while (true) {
            skip();
            String key = peek() == '"' || peek() == '\'' ? quoted() : unquoted();
            expect(':');
            tag.put(key, value());
            skip();
            char c = peek();
            pos++;
            if (c == '}') {
                return tag;
            }
            if (c != ',') {
                throw error();
            }
        }
    }

    private Tag list() throws CommandSyntaxException {
        expect('[');
        skip();
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';' && "BIL".indexOf(text.charAt(pos)) >= 0) {
            char kind = text.charAt(pos);
            pos += 2;
            List<Number> values = new ArrayList<>();
            skip();
            if (peek() != ']') {
                while (true) {
                    Tag t = literal(unquoted());
                    values.add(t.asNumber().orElseThrow(this::error));
                    skip();
                    char c = peek();
                    pos++;
                    if (c == ']') {
                        break;
                    }
                    if (c != ',') {
                        throw error();
                    }
                    skip();
                }
            } else {
                pos++;
            }
            // Elements are narrowed with no range or type check, so [B;300] gives a byte of 44 and
            // [I;1.5] an int of 1. Minecraft rejects such arrays instead of narrowing them.
            if (kind == 'B') {
                byte[] a = new byte[values.size()];
                for (int i = 0; i < a.length; i++) a[i] = values.get(i).byteValue();
                return new ByteArrayTag(a);
            }
            if (kind == 'I') {
                return new IntArrayTag(values.stream().mapToInt(Number::intValue).toArray());
            }
            return new LongArrayTag(values.stream().mapToLong(Number::longValue).toArray());
        }
        ListTag list = new ListTag();
        if (peek() == ']') {
            pos++;
            return list;
        }
        while (true) {
            list.add(value());
            skip();
            char c = peek();
            pos++;
            if (c == ']') {
                return list;
            }
            if (c != ',') {
                throw error();
            }
        }
    }

    private String quoted() throws CommandSyntaxException {
        char q = peek();
        pos++;
        StringBuilder b = new StringBuilder();
        while (true) {
            char c = peek();
            pos++;
            // Any character after a backslash is kept as it is, so \n reads as a plain n, which is
            // not how Minecraft reads it.
            if (c == '\\') {
                b.append(peek());
                pos++;
            } else if (c == q) {
                return b.toString();
            } else {
                b.append(c);
            }
        }
    }

    private String unquoted() throws CommandSyntaxException {
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+') {
                pos++;
            } else {
                break;
            }
        }
        if (pos == start) {
            throw error();
        }
        return text.substring(start, pos);
    }

    /** A number with its type suffix, true/false, or else a string. */
    private static Tag literal(String s) {
        try {
            char last = Character.toLowerCase(s.charAt(s.length() - 1));
            String body = s.substring(0, s.length() - 1);
            switch (last) {
                case 'b':
                    return ByteTag.valueOf(Byte.parseByte(body));
                case 's':
                    return ShortTag.valueOf(Short.parseShort(body));
                case 'l':
                    return LongTag.valueOf(Long.parseLong(body));
                case 'f':
                    return FloatTag.valueOf(Float.parseFloat(body));
                case 'd':
                    return DoubleTag.valueOf(Double.parseDouble(body));
                default:
                    break;
            }
            if (s.contains(".") || s.contains("e") || s.contains("E")) {
                return DoubleTag.valueOf(Double.parseDouble(s));
            }
            return IntTag.valueOf(Integer.parseInt(s));
        } catch (NumberFormatException e) {
            if (s.equals("true")) {
                return ByteTag.valueOf((byte) 1);
            }
            if (s.equals("false")) {
                return ByteTag.valueOf((byte) 0);
            }
            return StringTag.valueOf(s);
        }
    }
}
