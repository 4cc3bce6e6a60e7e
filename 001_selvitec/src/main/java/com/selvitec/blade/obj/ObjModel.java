package com.selvitec.blade.obj;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed Wavefront OBJ document: the groups in file order, plus the global
 * vertex count.
 *
 * <p>Scope is mesh geometry only. {@code usemtl} sets the material name recorded
 * on a group; all other statements besides vertex data, faces and grouping are
 * ignored. Polygons are triangulated as fans.
 */
public final class ObjModel {

    /** Faces before any grouping statement live here. */
    private static final String DEFAULT_GROUP = "Default";

    private final List<ObjGroup> groups;
    private final Map<String, ObjGroup> byName;
    private final int vertexCount;

    private ObjModel(List<ObjGroup> groups, int vertexCount) {
        // Copied so callers cannot alter the list; names are unique because the parser reuses a
        // group for a repeated name.
        this.groups = List.copyOf(groups);
        this.byName = new HashMap<>();
        for (ObjGroup g : groups) byName.put(g.name(), g);
        this.vertexCount = vertexCount;
    }

    /**
     * Parses an OBJ document from a stream. Reads the whole stream up front
     * (the text is scanned for {@code g} statements before parsing), then parses
     * from the assembled text.
     *
     * @throws ObjFormatException on any malformed statement (the exception names the
     *         statement's starting line for lines joined with {@code \} line continuations)
     * @throws IOException if the underlying stream fails
     */
    public static ObjModel read(InputStream in) throws IOException, ObjFormatException {
        // ISO-8859-1 maps every byte to one char, so any input decodes without error; multi-byte
        // UTF-8 names come through as several chars.
        String text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        List<Statement> statements = splitStatements(text);
        boolean hasGroupStatements = false;
        // Whether any g appears anywhere decides how o is treated from the first statement on,
        // which a single pass could not know in time.
        for (Statement s : statements) {
            // tokens is never empty, because blank statements are dropped and a stripped non-empty
            // string splits into a non-empty first token.
            if (s.tokens()[0].equals("g")) {
                hasGroupStatements = true;
                break;
            }
        }
        return new Parser(hasGroupStatements).run(statements);
    }

    /** Groups in file order (faces before the first grouping statement form {@code "Default"}). */
    public List<ObjGroup> groups() {
        return groups;
    }

    /** @return the group with that name, or {@code null} */
    public ObjGroup group(String name) {
        return byName.get(name);
    }

    /** Total number of {@code v} statements (indices in {@code f} count from 1 over these). */
    public int vertexCount() {
        return vertexCount;
    }

    /** Total number of triangulated faces. */
    public int faceCount() {
        // Summed on every call; a polygon with n corners contributes n - 2 faces.
        int n = 0;
        for (ObjGroup g : groups) n += g.faces().size();
        return n;
    }

    // -- Statement splitting ----------------------------------------------------

    /** One logical statement: tokens (tokens[0] is the keyword) plus its starting line. */
    private record Statement(int line, String[] tokens) {}

    /**
     * Splits the document into logical statements: strips {@code #} comments, joins
     * {@code \}-continued lines, splits on whitespace.
     */
    private static List<Statement> splitStatements(String text) {
        // \r\n is tried first so it counts as one break; limit -1 keeps trailing empty lines so
        // line numbers stay aligned.
        String[] lines = text.split("\r\n|\r|\n", -1);
        List<Statement> out = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            int startLine = i + 1;
            StringBuilder sb = new StringBuilder();
            String raw;
            for (;;) {
                // Comments are removed before the continuation check, so a backslash before a #
                // still continues the line, and one inside a comment does not.
                raw = stripComment(lines[i]).strip();
                // On the last line there is nothing to join, so a trailing backslash stays as a
                // literal character.
                if (raw.endsWith("\\") && i + 1 < lines.length) {
                    // The backslash becomes a space so tokens stay apart: "f 1 2 \" followed by
                    // "3" gives "f 1 2 3".
                    sb.append(raw, 0, raw.length() - 1).append(' ');
                    i++;
                } else {
                    break;
                }
            }
            sb.append(raw);
            String logical = sb.toString().strip();
            if (!logical.isEmpty()) {
                out.add(new Statement(startLine, logical.split("\\s+")));
            }
        }
        return out;
    }

    private static String stripComment(String s) {
        int hash = s.indexOf('#');
        return hash < 0 ? s : s.substring(0, hash);
    }

    // -- Parsing ------------------------------------------------------------------

    /**
     * Single pass over the document's statements. {@code o} statements select a group
     * only when the file has no {@code g} statements.
     */
    private static final class Parser {

        private final boolean hasGroupStatements;
        private final List<float[]> positions = new ArrayList<>();
        private final List<float[]> uvs = new ArrayList<>();
        private final List<float[]> normals = new ArrayList<>();
        private final List<ObjGroup> groups = new ArrayList<>();
        private final Map<String, ObjGroup> byName = new HashMap<>();
        private ObjGroup current;
        private String material = "";

        Parser(boolean hasGroupStatements) {
            this.hasGroupStatements = hasGroupStatements;
        }

        ObjModel run(List<Statement> statements) throws ObjFormatException {
            for (Statement s : statements) {
                String[] t = s.tokens();
                switch (t[0]) {
                    // Indices resolve only against vertices defined so far, so a forward reference
                    // is an out-of-range error; extra numbers such as w are ignored.
                    case "v" -> positions.add(vector(s, 3));
                    case "vt" -> uvs.add(texCoord(s));
                    case "vn" -> normals.add(vector(s, 3));
                    case "f" -> face(s);
                    // Only the first name counts; a bare g selects Default.
                    case "g" -> select(firstName(t));
                    case "o" -> {
                        if (!hasGroupStatements) select(firstName(t));
                    }
                    // The material carries across group changes until the next usemtl; a bare
                    // usemtl resets it to "".
                    case "usemtl" -> material = t.length > 1 ? t[1] : "";
                    default -> { /* mtllib, s, l, p, end, anything else: irrelevant for mesh geometry */ }
                }
            }
            return new ObjModel(groups, positions.size());
        }

        private static String firstName(String[] t) {
            return t.length > 1 ? t[1] : DEFAULT_GROUP;
        }

        private void select(String name) {
            // A repeated name resumes the existing group, so its faces accumulate and group order
            // follows first appearance.
            current = byName.computeIfAbsent(name, n -> {
                ObjGroup g = new ObjGroup(n);
                groups.add(g);
                return g;
            });
        }

        private float[] vector(Statement s, int count) throws ObjFormatException {
            if (s.tokens().length < count + 1) {
                throw new ObjFormatException(s.line(),
                        "'" + s.tokens()[0] + "' needs " + count + " numbers");
            }
            float[] v = new float[count];
            for (int i = 0; i < count; i++) v[i] = number(s, s.tokens()[i + 1]);
            return v;
        }

        private float[] texCoord(Statement s) throws ObjFormatException {
            String[] t = s.tokens();
            if (t.length < 2) throw new ObjFormatException(s.line(), "'vt' needs at least 1 number");
            float u = number(s, t[1]);
            // A missing v defaults to 0, and any third component is ignored.
            float v = t.length >= 3 ? number(s, t[2]) : 0f;
            return new float[] { u, v };
        }

        private void face(Statement s) throws ObjFormatException {
            String[] t = s.tokens();
            int corners = t.length - 1;
            if (corners < 3) {
                throw new ObjFormatException(s.line(), "face has " + corners + " corners, needs at least 3");
            }
            int[] pv = new int[corners], pt = new int[corners], pn = new int[corners];
            for (int c = 0; c < corners; c++) {
                // Limit -1 keeps empty parts: "1//3" gives ["1", "", "3"], so there is no texture
                // index.
                String[] parts = t[c + 1].split("/", -1);
                // More than two slashes or an empty position index is rejected; "1/" and "1//"
                // count as position only.
                if (parts.length > 3 || parts[0].isEmpty()) {
                    throw new ObjFormatException(s.line(), "malformed face corner '" + t[c + 1] + "'");
                }
                pv[c] = index(s, parts[0], positions.size());
                // -1 marks an absent texture or normal index.
                pt[c] = parts.length >= 2 && !parts[1].isEmpty() ? index(s, parts[1], uvs.size()) : -1;
                pn[c] = parts.length == 3 && !parts[2].isEmpty() ? index(s, parts[2], normals.size()) : -1;
            }
            // Every corner is validated above before any triangle is added, so a bad corner leaves
            // the group unchanged; Default is created only when needed.
            if (current == null) select(DEFAULT_GROUP);
            // Fan around corner 0: the quad 1 2 3 4 gives (1,2,3) and (1,3,4).
            for (int k = 1; k + 1 < corners; k++) {
                int[] tri = { 0, k, k + 1 };
                current.addFace(triangle(tri, pv, pt, pn), material);
            }
        }

        private ObjFace triangle(int[] tri, int[] pv, int[] pt, int[] pn) {
            float[][] position = new float[3][], uv = null, normal = new float[3][];
            boolean hasUv = true, hasNormal = true;
            for (int i = 0; i < 3; i++) {
                int c = tri[i];
                position[i] = positions.get(pv[c]).clone();
                // UVs and normals are all-or-nothing per triangle; one corner without them drops
                // the UVs and makes the normal computed.
                hasUv &= pt[c] >= 0;
                hasNormal &= pn[c] >= 0;
            }
            if (hasUv) {
                uv = new float[3][];
                for (int i = 0; i < 3; i++) uv[i] = uvs.get(pt[tri[i]]).clone();
            }
            if (hasNormal) {
                for (int i = 0; i < 3; i++) normal[i] = normals.get(pn[tri[i]]).clone();
            } else {
                float[] n = faceNormal(position);
                // One flat normal, with each corner given its own copy.
                for (int i = 0; i < 3; i++) normal[i] = n.clone();
            }
            return new ObjFace(position, uv, normal);
        }

        /** Resolves a 1-based or negative (relative) OBJ index into a 0-based Java index. */
        private static int index(Statement s, String tok, int size) throws ObjFormatException {
            int raw;
            try {
                // An index too large for int also fails here and is reported as malformed.
                raw = Integer.parseInt(tok);
            } catch (NumberFormatException e) {
                throw new ObjFormatException(s.line(), "malformed index '" + tok + "'");
            }
            if (raw == 0) throw new ObjFormatException(s.line(), "index 0 is not allowed");
            // Negative indices count back from what is defined so far: with 5 vertices, -1 is 4
            // and -5 is 0.
            int zero = raw > 0 ? raw - 1 : size + raw;
            if (zero < 0 || zero >= size) {
                throw new ObjFormatException(s.line(),
                        "index " + raw + " out of range (" + size + " defined)");
            }
            return zero;
        }

        private static float number(Statement s, String tok) throws ObjFormatException {
            float f;
            try {
                f = Float.parseFloat(tok);
            } catch (NumberFormatException e) {
                throw new ObjFormatException(s.line(), "malformed number '" + tok + "'");
            }
            // parseFloat accepts "NaN", "Infinity" and overflowing values such as 1e40; all of
            // them are rejected.
            if (!Float.isFinite(f)) {
                throw new ObjFormatException(s.line(), "non-finite number '" + tok + "'");
            }
            return f;
        }

        /** Unit face normal along the winding {@code p[0] -> p[1] -> p[2]} (+Y when degenerate). */
        private static float[] faceNormal(float[][] p) {
            double ex = p[1][0] - p[0][0], ey = p[1][1] - p[0][1], ez = p[1][2] - p[0][2];
            double fx = p[2][0] - p[0][0], fy = p[2][1] - p[0][1], fz = p[2][2] - p[0][2];
            // Cross product of the two edges: (0,0,0), (1,0,0), (0,1,0) gives (0,0,1).
            double nx = ey * fz - ez * fy;
            double ny = ez * fx - ex * fz;
            double nz = ex * fy - ey * fx;
            double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
            // Written as !(len > 0) so that NaN falls back to +Y as well; collinear or repeated
            // points give length 0.
            if (!(len > 0.0) || Double.isInfinite(len)) return new float[] { 0f, 1f, 0f };
            return new float[] { (float) (nx / len), (float) (ny / len), (float) (nz / len) };
        }
    }
}
