/*
 * Loads a bone rig and its named animation clips from a classpath JSON resource and caches the
 * result per model path. Bone data sits in parallel arrays indexed by bone, and order lists the
 * bones so that each parent comes before its children. Each Clip holds keyframe channels, with
 * separate incoming and outgoing values per key, plus timed sound events; sample interpolates one
 * channel either linearly or with a Hermite curve. Rig.of is the only entry point, and its cache
 * is a static, unsynchronised HashMap.
 */
package com.selvitec.ultrafast.client.rig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * A baked rig, read once from {@code assets/selvitec/ultrafast_rig/<id>.json}
 * and cached.
 */
public final class Rig {

    public static final int QUAD = 23;

    /** Hand pinning values for {@link #hand}. */
    public static final int HAND_LEFT = 1;
    public static final int HAND_RIGHT = 2;

    private static final Map<String, Rig> LOADED = new HashMap<>();

    /** Bone count; per bone: parent index, offset xyz, rotation xyz. */
    public final int bones;
    /**
     * A negative parent marks a root bone; any other value indexes into these same per-bone
     * arrays.
     */
    public final int[] parent;
    public final float[] x, y, z, rx, ry, rz;
    /** Hand pinning per bone (0 none / left / right). */
    public final int[] hand;
    /** Per-bone lit flag. */
    public final boolean[] lit;
    /** Flat quad vertex streams: x,y,z,u,v per vertex. */
    public final float[][] quads;
    /** Bone indices ordered parents before children. */
    public final int[] order;
    public final int root;
    public final int camera;
    public final int[] idlePath;
    public final int mode;
    public final Map<String, Clip> clips = new HashMap<>();
    public final RenderType type;

    /**
     * Expects an array "b" of nine-element bone entries (parent, offset xyz, rotation xyz, hand,
     * lit) and an array "q" with at least one quad stream per bone. A short or malformed entry
     * makes Gson throw, and of wraps that exception.
     */
    private Rig(String id, JsonObject json) {
        JsonArray bs = json.getAsJsonArray("b");
        this.bones = bs.size();
        this.parent = new int[this.bones];
        this.x = new float[this.bones];
        this.y = new float[this.bones];
        this.z = new float[this.bones];
        this.rx = new float[this.bones];
        this.ry = new float[this.bones];
        this.rz = new float[this.bones];
        this.hand = new int[this.bones];
        this.lit = new boolean[this.bones];
        this.quads = new float[this.bones][];
        JsonArray qs = json.getAsJsonArray("q");
        for (int i = 0; i < this.bones; i++) {
            JsonArray b = bs.get(i).getAsJsonArray();
            this.parent[i] = b.get(0).getAsInt();
            this.x[i] = b.get(1).getAsFloat();
            this.y[i] = b.get(2).getAsFloat();
            this.z[i] = b.get(3).getAsFloat();
            this.rx[i] = b.get(4).getAsFloat();
            this.ry[i] = b.get(5).getAsFloat();
            this.rz[i] = b.get(6).getAsFloat();
            this.hand[i] = b.get(7).getAsInt();
            this.lit[i] = b.get(8).getAsInt() != 0;
            this.quads[i] = floats(qs.get(i).getAsJsonArray());
        }
        this.order = parentsFirst(this.parent);
        // Root, camera, idle path and mode are stored as read from keys r, c, v and m, with no
        // range checks.
        this.root = json.get("r").getAsInt();
        this.camera = json.get("c").getAsInt();
        JsonArray vp = json.getAsJsonArray("v");
        this.idlePath = new int[vp.size()];
        for (int i = 0; i < this.idlePath.length; i++) {
            this.idlePath[i] = vp.get(i).getAsInt();
        }
        this.mode = json.get("m").getAsInt();
        // Each key of object "a" serves as both the map key and the clip's name.
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("a").entrySet()) {
            this.clips.put(e.getKey(), new Clip(e.getKey(), e.getValue().getAsJsonObject()));
        }
        this.type = RenderTypes.entityCutout(Identifier.fromNamespaceAndPath("selvitec",
                "textures/item/ultrafast/" + id + "_model.png"));
    }

    /**
     * Makes repeated passes, and each pass appends every bone whose parent is negative or already
     * placed. For parent {2, -1, 1}, the first pass places 1 and then 2, and the second places 0,
     * giving {1, 2, 0}. The parents must form trees with valid indices: a cycle never becomes
     * placeable, so the loop does not end, and an index past the end throws.
     */
    private static int[] parentsFirst(int[] parent) {
        int[] out = new int[parent.length];
        boolean[] done = new boolean[parent.length];
        int n = 0;
        while (n < out.length) {
            for (int i = 0; i < parent.length; i++) {
                if (!done[i] && (parent[i] < 0 || done[parent[i]])) {
                    done[i] = true;
                    out[n++] = i;
                }
            }
        }
        return out;
    }

    static float[] floats(JsonArray array) {
        float[] out = new float[array.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.get(i).getAsFloat();
        }
        return out;
    }

    /** The baked rig for an item model id, or null when no rig is baked. */
    public static Rig of(String modelPath) {
        // A hit returns the cached value, which is null for a path that had no resource, so such
        // paths are not looked up again.
        if (LOADED.containsKey(modelPath)) {
            return LOADED.get(modelPath);
        }
        Rig rig = null;
        try (InputStream in = Rig.class.getResourceAsStream("/assets/selvitec/ultrafast_rig/" + modelPath + ".json")) {
            // Without a resource, the rig stays null and is cached as null. A parse failure throws
            // before the put, so nothing is cached and the next call tries again.
            if (in != null) {
                rig = new Rig(modelPath, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject());
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad rig " + modelPath, e);
        }
        LOADED.put(modelPath, rig);
        return rig;
    }

    /**
     * One named clip. Each channel is read as {@code [bone, kind, times, pre,
     * post, splineModes]}; {@code pre}/{@code post} hold xyz per key.
     */
    public static final class Clip {
        public final String name;
        public final float end;
        public final int[] bone, kind;
        public final float[][] time, pre, post;
        public final boolean[][] spline;
        public final float[] soundTime;
        public final SoundEvent[] sound;

        /**
         * Reads the end time "e", the channel array "c" and the sound array "s". Each sound entry
         * is [time, n] and names selvitec:ultrafast.s<n>, so [0.5, 3] gives ultrafast.s3 at time
         * 0.5.
         */
        Clip(String name, JsonObject json) {
            this.name = name;
            this.end = json.get("e").getAsFloat();
            JsonArray cs = json.getAsJsonArray("c");
            int n = cs.size();
            this.bone = new int[n];
            this.kind = new int[n];
            this.time = new float[n][];
            this.pre = new float[n][];
            this.post = new float[n][];
            this.spline = new boolean[n][];
            for (int i = 0; i < n; i++) {
                JsonArray channel = cs.get(i).getAsJsonArray();
                this.bone[i] = channel.get(0).getAsInt();
                this.kind[i] = channel.get(1).getAsInt();
                this.time[i] = floats(channel.get(2).getAsJsonArray());
                this.pre[i] = floats(channel.get(3).getAsJsonArray());
                this.post[i] = floats(channel.get(4).getAsJsonArray());
                JsonArray ss = channel.get(5).getAsJsonArray();
                this.spline[i] = new boolean[ss.size()];
                for (int k = 0; k < ss.size(); k++) {
                    this.spline[i][k] = ss.get(k).getAsInt() != 0;
                }
            }
            JsonArray ss = json.getAsJsonArray("s");
            this.soundTime = new float[ss.size()];
            this.sound = new SoundEvent[ss.size()];
            for (int i = 0; i < this.sound.length; i++) {
                JsonArray entry = ss.get(i).getAsJsonArray();
                this.soundTime[i] = entry.get(0).getAsFloat();
                this.sound[i] = SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("selvitec",
                        "ultrafast.s" + entry.get(1).getAsInt()));
            }
        }

        /** Interpolated xyz of channel c at time t; into out. */
        public void sample(int c, float t, float[] out) {
            // The loop leaves from on the last key whose time is at or before t, or on 0 when t
            // precedes every key. With times {0, 1, 3} and t = 2, this gives from = 1, to = 2 and
            // f = (2 - 1) / (3 - 1) = 0.5.
            float[] times = this.time[c];
            int last = times.length - 1;
            int from = 0;
            while (from < last && times[from + 1] <= t) {
                from++;
            }
            int to = Math.min(last, from + 1);
            // Outside the key range the endpoint key is held.
            float f = t <= times[0] ? 0 : t >= times[last] ? 1
                    : (t - times[from]) / (times[to] - times[from]);
            // Values are three floats per key, with key k starting at k*3; out needs room for
            // three floats.
            float[] pre = this.pre[c];
            float[] post = this.post[c];
            // Linear blending is used only when neither bounding key is flagged; either flag
            // switches the whole segment to Hermite.
            if (!this.spline[c][from] && !this.spline[c][to]) {
                if (from == to) {
                    // A single held key: its outgoing value once time has
                    // passed it, its incoming value before.
                    System.arraycopy(f > 0 ? post : pre, from * 3, out, 0, 3);
                } else {
                    for (int i = 0; i < 3; i++) {
                        // Blends the outgoing value of the earlier key into the incoming value of
                        // the later one, so a key whose pre and post values differ makes a jump.
                        // In the example above, the result is half of post[1] plus half of pre[2].
                        out[i] = post[from * 3 + i] * (1 - f) + pre[to * 3 + i] * f;
                    }
                }
                return;
            }
            // A single key has no neighbours to build tangents from, so the held value is picked
            // as in the linear case.
            if (last == 0) {
                System.arraycopy(f > 0 ? post : pre, 0, out, 0, 3);
                return;
            }
            // Hermite with Catmull-Rom style tangents from the neighbouring
            // keys, clamped at the ends.
            int na = from == 0 ? 0 : from - 1;
            int nb = to == last ? last : to + 1;
            float f2 = f * f;
            float f3 = f2 * f;
            // These are the cubic Hermite basis weights. At f = 0 only h00 is non-zero and the
            // result is p1; at f = 1 only h10 is non-zero and the result is p3. At f = 0.5 the
            // weights are 0.5, 0.5, 0.125 and -0.125.
            float h00 = 2 * f3 - 3 * f2 + 1;
            float h10 = -2 * f3 + 3 * f2;
            float h01 = f3 - 2 * f2 + f;
            float h11 = f3 - f2;
            for (int i = 0; i < 3; i++) {
                float p0 = post[na * 3 + i];
                float p1 = post[from * 3 + i];
                float p3 = pre[to * 3 + i];
                float p4 = pre[nb * 3 + i];
                // The start tangent is half of p3 - p0 and the end tangent is half of p4 - p1,
                // each spanning the keys on either side of its end; neither is scaled by the
                // spacing between keys.
                out[i] = h00 * p1 + h10 * p3 + h01 * (p3 - p0) * 0.5f + h11 * (p4 - p1) * 0.5f;
            }
        }
    }

    /** Names of all clips. */
    public List<String> clipNames() {
        // Returns a new list, so changing it leaves the clips untouched; its order is the
        // HashMap's iteration order, not sorted.
        return new ArrayList<>(this.clips.keySet());
    }
}
