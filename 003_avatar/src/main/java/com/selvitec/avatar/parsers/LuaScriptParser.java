package com.selvitec.avatar.parsers;

import com.selvitec.avatar.SelvitecMod;

import java.nio.charset.StandardCharsets;

import net.minecraft.nbt.ByteArrayTag;

/**
 * Minifies an avatar's Lua scripts: comments and the spaces around each line go, while every line
 * break stays, so an error still names the line the author wrote. Strings are copied untouched.
 */
public final class LuaScriptParser {
    private LuaScriptParser() {
    }

    public static ByteArrayTag parseScript(String name, String source) {
        String minified = minify(source);
        SelvitecMod.debug("Script {}: {} characters minified to {}", name, source.length(), minified.length());
        return new ByteArrayTag(minified.getBytes(StandardCharsets.UTF_8));
    }

    static String minify(String src) {
        StringBuilder out = new StringBuilder(src.length());
        int n = src.length();
        int i = 0;
        boolean lineStart = true;
        while (i < n) {
            char c = src.charAt(i);
            if (c == '\n') {
                trimEnd(out);
                out.append('\n');
                lineStart = true;
                i++;
                continue;
            }
            if (lineStart && (c == ' ' || c == '\t' || c == '\r')) {
                i++;
                continue;
            }
            lineStart = false;
            if (src.startsWith("--", i)) {
                int level = longBracket(src, i + 2);
                if (level < 0) {
                    // A line comment ends at the line break, which the loop keeps.
                    int nl = src.indexOf('\n', i);
                    i = nl < 0 ? n : nl;
                    continue;
                }
                int end = closeBracket(src, i + level + 4, level);
                long breaks = src.substring(i, end).chars().filter(ch -> ch == '\n').count();
                if (breaks == 0) {
                    // A space, so that "a--[[x]]b" does not join a and b into one name.
                    out.append(' ');
                } else {
                    trimEnd(out);
                    out.append("\n".repeat((int) breaks));
                    lineStart = true;
                }
                i = end;
                continue;
            }
            if (c == '"' || c == '\'') {
                int j = i + 1;
                while (j < n && src.charAt(j) != c && src.charAt(j) != '\n') {
                    // An escape takes the next character with it, an escaped line break included.
                    j += src.charAt(j) == '\\' ? 2 : 1;
                }
                j = Math.min(j + 1, n);
                out.append(src, i, j);
                i = j;
                continue;
            }
            int level = c == '[' ? longBracket(src, i) : -1;
            if (level >= 0) {
                int end = closeBracket(src, i + level + 2, level);
                out.append(src, i, end);
                i = end;
                continue;
            }
            out.append(c);
            i++;
        }
        trimEnd(out);
        return out.toString();
    }

    /** The level of a long bracket "[==[" opening at {@code at}, or -1 when none opens there. */
    private static int longBracket(String src, int at) {
        if (at >= src.length() || src.charAt(at) != '[') {
            return -1;
        }
        int j = at + 1;
        while (j < src.length() && src.charAt(j) == '=') {
            j++;
        }
        return j < src.length() && src.charAt(j) == '[' ? j - at - 1 : -1;
    }

    /** The index just past the closing bracket of that level; the end of text when it is unclosed. */
    private static int closeBracket(String src, int from, int level) {
        int at = src.indexOf("]" + "=".repeat(level) + "]", from);
        return at < 0 ? src.length() : at + level + 2;
    }

    private static void trimEnd(StringBuilder out) {
        int len = out.length();
        while (len > 0 && (out.charAt(len - 1) == ' ' || out.charAt(len - 1) == '\t' || out.charAt(len - 1) == '\r')) {
            len--;
        }
        out.setLength(len);
    }
}
