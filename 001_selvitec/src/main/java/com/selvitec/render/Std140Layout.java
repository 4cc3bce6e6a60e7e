package com.selvitec.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The std140 placement of a uniform block's members, read from the GLSL source, so the
 *  renderer may write a member by its name rather than by a hand-kept offset.
 *
 *  <p>Only {@code float}, {@code int}, {@code uint}, their vector forms, {@code mat4} and
 *  one-dimensional arrays of them are supported; any other member type is refused. */
public final class Std140Layout {

    /** A member as the renderer writes it. {@code components} is the width of one element (1
     *  for scalars, the length of {@code vecN}, 16 for {@code mat4}), {@code count} is the array
     *  length or 0 when it is not an array, and {@code stride} is the distance between two
     *  array elements. */
    public record Member(
            String name, String type, int components, int count, int offset, int stride, int size
    ) {
        /** The number of scalars the member holds. */
        public int capacity() {
            // A count of 0 marks a non-array, so it still holds one element. For example, vec3[4]
            // holds 3 * 4 = 12 scalars.
            return components * Math.max(1, count);
        }

        /** The byte offset of scalar {@code index}, counting {@code components} scalars to an
         *  element and stepping by {@code stride} between array elements. */
        public int offsetOf(int index) {
            if (count == 0) return offset + index * 4;
            // In vec3[4] with stride 16, scalar 5 is element 1, component 2, at offset + 16 + 8.
            return offset + (index / components) * stride + (index % components) * 4;
        }

        /** Whether the member holds integers ({@code int}, {@code uint} and their vectors). */
        public boolean integer() {
            // This goes by the type's first letter: float, vecN and mat4 start with other letters.
            return type.startsWith("i") || type.startsWith("u");
        }
    }

    /**
     * The body stops at the first closing brace, and the instance name after it may be empty.
     */
    private static final Pattern BLOCK =
            Pattern.compile("layout\\s*\\(\\s*std140\\s*\\)\\s*uniform\\s+(\\w+)\\s*\\{([^}]*)\\}\\s*(\\w*)\\s*;");

    /** A plain {@code uniform samplerX name;} declaration, with an optional precision. */
    private static final Pattern SAMPLER =
            Pattern.compile("\\buniform\\s+(?:(?:lowp|mediump|highp)\\s+)?sampler\\w+\\s+(\\w+)\\s*;");

    /** One declarator of a member line: a name with an optional array length. */
    private static final Pattern DECLARATOR = Pattern.compile("(\\w+)\\s*(?:\\[\\s*(\\d+)\\s*\\])?");

    private final String block;
    private final List<Member> members;
    private final Map<String, Member> byName;
    private final int size;

    private Std140Layout(String block, List<Member> members, int size) {
        this.block = block;
        this.members = Collections.unmodifiableList(members);
        Map<String, Member> names = new LinkedHashMap<>();
        for (Member member : members) names.put(member.name(), member);
        this.byName = Collections.unmodifiableMap(names);
        this.size = size;
    }

    /** The block of the shader with that name, or null when there is none. */
    public static Std140Layout parse(String source, String blockName) {
        // Comments are stripped first so that a commented-out block is not matched.
        Matcher block = BLOCK.matcher(stripComments(source));
        while (block.find()) {
            // The first block with the wanted name wins.
            if (block.group(1).equals(blockName)) return of(blockName, block.group(2));
        }
        return null;
    }

    /** Every std140 block the shader declares, in file order. */
    public static List<String> blockNames(String source) {
        List<String> names = new ArrayList<>();
        Matcher block = BLOCK.matcher(stripComments(source));
        while (block.find()) names.add(block.group(1));
        return names;
    }

    /** The names of every sampler the shader declares, in file order. */
    public static List<String> samplerNames(String source) {
        List<String> names = new ArrayList<>();
        Matcher sampler = SAMPLER.matcher(stripComments(source));
        while (sampler.find()) names.add(sampler.group(1));
        return names;
    }

    /** The layout of a block body, the text between its braces. */
    public static Std140Layout of(String blockName, String body) {
        String text = stripComments(body);
        // Preprocessor lines could change which members exist, so a layout read from the raw text
        // could be wrong.
        if (text.indexOf('#') >= 0) {
            throw new IllegalArgumentException(blockName + ": preprocessor lines inside a uniform block are not supported");
        }
        List<Member> members = new ArrayList<>();
        int cursor = 0;
        // The text after the last semicolon comes out empty or blank and is skipped below.
        for (String declaration : text.split(";")) {
            declaration = declaration.trim();
            if (declaration.isEmpty()) continue;
            // Precision qualifiers do not change the layout, and removing them leaves the type as
            // the first word.
            declaration = declaration.replaceFirst("^(?:(?:lowp|mediump|highp)\\s+)+", "");
            int gap = firstWhitespace(declaration);
            if (gap < 0) throw new IllegalArgumentException(blockName + ": cannot read member '" + declaration + "'");
            String type = declaration.substring(0, gap);
            int width = components(blockName, type);
            // mat4, vec3 and vec4 align to 16, scalars and vec2 to their own size
            int scalar = type.equals("mat4") ? 16 : (width == 1 ? 4 : width == 2 ? 8 : 16);
            // A mat4 is four vec4 columns, 64 bytes. A vec3 spans 12 bytes, so a scalar may follow
            // at offset 12.
            int span = type.equals("mat4") ? 64 : width * 4;
            // One declaration can name several members of the same type, as in "float a, b[2]".
            for (String declarator : declaration.substring(gap).split(",")) {
                Matcher name = DECLARATOR.matcher(declarator.trim());
                if (!name.matches()) throw new IllegalArgumentException(blockName + ": cannot read member '" + declaration + "'");
                String member = name.group(1);
                int length = name.group(2) == null ? 0 : Integer.parseInt(name.group(2));
                // A missing length means a non-array. An explicit length of 0 is refused.
                if (name.group(2) != null && length <= 0) {
                    throw new IllegalArgumentException(blockName + ": array '" + member + "' needs a positive length");
                }
                // Array elements are aligned and strided to 16, so float[3] takes 48 bytes.
                int align = length > 0 ? 16 : scalar;
                int stride = length > 0 ? roundUp(span, 16) : span;
                int bytes = length > 0 ? stride * length : span;
                // For example, a vec4 after a float at 0 goes to 16, and a vec2 after it at cursor
                // 4 goes to 8.
                int offset = roundUp(cursor, align);
                for (Member existing : members) {
                    if (existing.name().equals(member)) {
                        throw new IllegalArgumentException(blockName + ": member '" + member + "' is declared twice");
                    }
                }
                members.add(new Member(member, type, width, length, offset, stride, bytes));
                cursor = offset + bytes;
            }
        }
        // The block size is the end of the last member rounded up to 16. For example, 204 becomes
        // 208.
        return new Std140Layout(blockName, members, roundUp(cursor, 16));
    }

    /** The source without line and block comments; a block comment leaves its newlines and one
     *  space behind. */
    public static String stripComments(String source) {
        StringBuilder out = new StringBuilder(source.length());
        int i = 0;
        int length = source.length();
        while (i < length) {
            char c = source.charAt(i);
            if (c == '/' && i + 1 < length && source.charAt(i + 1) == '/') {
                while (i < length && source.charAt(i) != '\n') i++;
            } else if (c == '/' && i + 1 < length && source.charAt(i + 1) == '*') {
                i += 2;
                while (i < length && !(source.charAt(i) == '*' && i + 1 < length && source.charAt(i + 1) == '/')) {
                    // Newlines inside a block comment are kept so later text stays on its own
                    // lines.
                    if (source.charAt(i) == '\n') out.append('\n');
                    i++;
                }
                // An unterminated block comment ends at the end of the source.
                i = Math.min(length, i + 2);
                out.append(' ');
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private static int components(String blockName, String type) {
        return switch (type) {
            case "float", "int", "uint" -> 1;
            case "vec2", "ivec2", "uvec2" -> 2;
            case "vec3", "ivec3", "uvec3" -> 3;
            case "vec4", "ivec4", "uvec4" -> 4;
            case "mat4" -> 16;
            default -> throw new IllegalArgumentException(
                    blockName + ": member type '" + type + "' is not supported (use float, int, vecN, mat4)");
        };
    }

    private static int firstWhitespace(String text) {
        for (int i = 0; i < text.length(); i++) if (Character.isWhitespace(text.charAt(i))) return i;
        return -1;
    }

    private static int roundUp(int value, int multiple) {
        // This rounds a non-negative value up in integer arithmetic. For example, roundUp(200, 16)
        // = 215 / 16 * 16 = 208.
        return ((value + multiple - 1) / multiple) * multiple;
    }

    public String block() {
        return block;
    }

    public List<Member> members() {
        return members;
    }

    public Member member(String name) {
        return byName.get(name);
    }

    public int size() {
        return size;
    }

    /** The first misaligned member, overlap or unfit block size, or an empty string when there
     *  is none. */
    public String problem() {
        int end = 0;
        for (Member member : members) {
            // Arrays, three- and four-wide vectors and mat4 align to 16. Scalars and vec2 align to
            // their own size.
            int align = member.count() > 0 || member.components() >= 3 ? 16 : member.components() * 4;
            if (member.offset() % align != 0) {
                return member.name() + " at " + member.offset() + " is not aligned to " + align;
            }
            // Members must be in increasing offset order with no overlap.
            if (member.offset() < end) {
                return member.name() + " at " + member.offset() + " overlaps the member before it (ends at " + end + ")";
            }
            end = member.offset() + member.size();
        }
        // The size must be a multiple of 16 and must reach at least the end of the last member.
        if (size % 16 != 0 || size < end) {
            return "block size " + size + " is not a multiple of 16 that holds " + end + " bytes";
        }
        return "";
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(block).append(" (").append(size).append(" bytes)");
        for (Member member : members) {
            out.append(' ').append(member.name()).append('@').append(member.offset());
        }
        return out.toString();
    }
}
