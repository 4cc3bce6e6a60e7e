package com.selvitec.render;

/** The std140 layout of the {@code FxFrame} uniform block as the renderer writes it. A shader
 *  whose block does not match these offsets and this size is refused.
 *
 *  <pre>
 *            0   InvProj
 *           64   InvView
 *          128   ViewProj
 *          192   OutSize
 *          200   GTime
 *          208   (end)
 *  </pre> */
public final class FxFrameBlock {

    public static final String NAME = "FxFrame";

    public static final int INV_PROJ = 0;
    public static final int INV_VIEW = 64;
    public static final int VIEW_PROJ = 128;
    public static final int OUT_SIZE = 192;
    public static final int G_TIME = 200;
    public static final int SIZE = 208;

    private FxFrameBlock() {}

    /** An empty string when the parsed block matches the layout above, otherwise the first
     *  mismatch found. */
    public static String problem(Std140Layout parsed) {
        // A null layout means the source declared no block of this name.
        if (parsed == null) return "the shader declares no " + NAME + " block";
        String[] names = {"InvProj", "InvView", "ViewProj", "OutSize", "GTime"};
        int[] offsets = {INV_PROJ, INV_VIEW, VIEW_PROJ, OUT_SIZE, G_TIME};
        // The count is checked first because the name lookups below would not notice an extra
        // member.
        if (parsed.members().size() != names.length) {
            return NAME + " has " + parsed.members().size() + " members, the renderer writes " + names.length;
        }
        for (int i = 0; i < names.length; i++) {
            Std140Layout.Member member = parsed.member(names[i]);
            if (member == null) return NAME + " has no member " + names[i];
            if (member.offset() != offsets[i]) {
                return NAME + "." + names[i] + " is at " + member.offset()
                        + ", the renderer writes it at " + offsets[i];
            }
        }
        // The size is compared only after every member matches. An empty string means the block
        // fits.
        return parsed.size() == SIZE ? "" : NAME + " is " + parsed.size() + " bytes, the renderer writes " + SIZE;
    }
}
