/*
 * Turns keyframed clips into per-bone transforms for a rig. Callers start clips on one of four
 * tracks with run(). Each frame they call advance() to move track clocks and fire sound cues, then
 * apply() to sample every active track and layer the results into offset, rotation, scale and
 * camera, then compose() to chain those into world matrices from parents to children. Tracks layer
 * in index order, so a later non-blending track overwrites earlier ones on the bones it drives. A
 * track started with a transition fades from a snapshot of the departing clip's pose toward the
 * new clip.
 */
package com.selvitec.ultrafast.client.rig;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundSource;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Animation clips layered per bone, sampled each frame and composed into bone model transforms.
 * Each layer owns a track; a track drives specific bones through a keyframed timeline and can
 * fade from the previous clip's pose over a given transition time.
 */
public final class RigPose {
    /**
     * Track indices into tracks; apply() layers them in this order, so MOVE is applied last.
     */
    public static final int BASE = 0, MAIN = 1, HIT = 2, MOVE = 3;
    /**
     * Play modes checked by Track.advance when time passes the clip end; any value other than HOLD
     * and ONCE loops.
     */
    public static final int HOLD = 0, ONCE = 1, LOOP = 2;
    private static final int STOPPED = 0, RUNNING = 1, HOLDING = 2;
    /**
     * Bit flags in the per-bone masks that record which channels a clip drove this frame.
     */
    private static final int POS = 1, ROT = 2, SCL = 4;

    public final Rig rig;
    /**
     * Per-bone channels rebuilt by apply(): three floats per bone for offset and scale, four (x,
     * y, z, w) for rotation.
     */
    public final float[] offset, rotation, scale;
    public final Matrix4f[] world;
    /**
     * Rotation collected for the rig's camera bone instead of the bone arrays; reset to identity
     * at each apply().
     */
    public final Quaternionf camera = new Quaternionf();
    /**
     * Extra translation and rotation that compose() applies only to the root bone, on top of its
     * animated values.
     */
    public float rootX, rootY;
    public final Quaternionf rootExtra = new Quaternionf();

    private final Track[] tracks;
    /**
     * Three-float scratch shared by track sampling and eulerSum; its contents hold only until the
     * next call that uses it.
     */
    private final float[] sample = new float[3];
    private final Quaternionf q = new Quaternionf(), q2 = new Quaternionf();
    /**
     * Time of the previous advance(); the first call measures from construction.
     */
    private long last = System.nanoTime();

    public RigPose(Rig rig) {
        this.rig = rig;
        offset = new float[rig.bones * 3];
        rotation = new float[rig.bones * 4];
        scale = new float[rig.bones * 3];
        world = new Matrix4f[rig.bones];
        for (int i = 0; i < rig.bones; i++) world[i] = new Matrix4f();
        tracks = new Track[4];
        for (int i = 0; i < 4; i++) tracks[i] = new Track(rig.bones);
    }

    /**
     * An unknown clip name leaves the track untouched. The departing pose must be captured before
     * clip and time are replaced, because evaluate samples the track's current clip at its current
     * time. A capture clears fromMask first, so only bones that clip drives take part in the fade.
     * With no transition, or nothing previously on the track, the new clip starts at full weight.
     */
    public void run(String clipName, int track, boolean blend, int play, float transition) {
        Rig.Clip clip = rig.clips.get(clipName);
        if (clip == null) return;
        Track t = tracks[track];
        if (transition > 0f && t.clip != null) { // fade out the departing animation
            t.evaluate(this, sample, t.fromValues, t.fromMask, true);
            t.transitionLength = transition;
            t.transitionTime = 0f;
        } else {
            t.transitionLength = 0f;
        }
        t.clip = clip;
        t.play = play;
        t.blend = blend;
        t.time = 0f;
        t.state = RUNNING;
    }

    public void stop(int track) { tracks[track].state = STOPPED; }
    public boolean isStopped(int track) { return tracks[track].clip == null || tracks[track].state == STOPPED; }
    public boolean isHolding(int track) { return tracks[track].clip != null && tracks[track].state == HOLDING; }
    /**
     * Only a running track can be moved; a holding or stopped one keeps its time. seekPart scales
     * by clip length, so part 0.5 on a 2-second clip seeks to 1 second.
     */
    public void seek(int track, float seconds) { Track t = tracks[track]; if (t.state == RUNNING) t.time = seconds; }
    public void seekPart(int track, float part) { Track t = tracks[track]; if (t.clip != null) seek(track, t.clip.end * part); }
    public float end(int track) { return tracks[track].clip == null ? 0f : tracks[track].clip.end; }
    /**
     * Returns an empty string rather than null for a stopped track.
     */
    public String running(int track) { return isStopped(track) ? "" : tracks[track].clip.name; }
    public float time(int track) { return tracks[track].time; }

    public void advance(LocalPlayer player) {
        long now = System.nanoTime();
        // Clamped so a long stall, such as 2 seconds between frames, advances clips by at most
        // 0.25 seconds.
        float dt = Math.min(0.25f, (now - last) / 1_000_000_000f);
        last = now;
        for (Track t : tracks) t.advance(dt, player);
    }

    /** Recompute the per-bone transforms composed by {@link #compose()} this frame. */
    public void apply() {
        // Every bone starts at rest (zero offset, unit scale, identity rotation), so a bone no
        // track drives stays at rest.
        Arrays.fill(offset, 0f);
        Arrays.fill(scale, 1f);
        for (int i = 0; i < rig.bones; i++) {
            rotation[i * 4] = 0f; rotation[i * 4 + 1] = 0f; rotation[i * 4 + 2] = 0f; rotation[i * 4 + 3] = 1f;
        }
        camera.identity();
        for (Track t : tracks) {
            if (t.clip == null || t.state == STOPPED) continue;
            t.evaluate(this, sample, t.values, t.mask, false);
            for (int b = 0; b < rig.bones; b++) {
                byte m = t.mask[b];
                if (m == 0) continue;
                int v = b * Track.STRIDE;
                // The camera bone's rotation goes to camera rather than the bone arrays, and its
                // position and scale are ignored.
                if (b == rig.camera) {
                    if ((m & ROT) != 0) {
                        q.set(t.values[v + 3], t.values[v + 4], t.values[v + 5], t.values[v + 6]);
                        if (t.blend) camera.mul(q);
                        else camera.set(q);
                    }
                    continue;
                }
                // A blending track adds its offset to what earlier tracks left and multiplies
                // scale; a non-blending one replaces them. For example, x offsets 0.1 then 0.2
                // give 0.3 blended, or 0.2 otherwise.
                if ((m & POS) != 0) for (int i = 0; i < 3; i++)
                    offset[b * 3 + i] = t.values[v + i] + (t.blend ? offset[b * 3 + i] : 0f);
                if ((m & ROT) != 0) {
                    q.set(t.values[v + 3], t.values[v + 4], t.values[v + 5], t.values[v + 6]);
                    if (t.blend) {
                        // Compose layered rotations as summed Euler angles.
                        q2.set(rotation[b * 4], rotation[b * 4 + 1], rotation[b * 4 + 2], rotation[b * 4 + 3]);
                        // eulerSum writes into q, which is also its first argument; both inputs
                        // are read into angles before q is overwritten.
                        q.set(eulerSum(q, q2, sample));
                    }
                    rotation[b * 4] = q.x; rotation[b * 4 + 1] = q.y; rotation[b * 4 + 2] = q.z; rotation[b * 4 + 3] = q.w;
                }
                if ((m & SCL) != 0) for (int i = 0; i < 3; i++)
                    scale[b * 3 + i] = t.values[v + 7 + i] * (t.blend ? scale[b * 3 + i] : 1f);
            }
        }
    }

    /**
     * Adds the two rotations' per-axis angles and rebuilds a quaternion in the shared field q,
     * using sample as scratch.
     */
    private Quaternionf eulerSum(Quaternionf a, Quaternionf b, float[] scratch) {
        euler(a, scratch);
        float x = scratch[0], y = scratch[1], z = scratch[2];
        euler(b, scratch);
        return quaternion(x + scratch[0], y + scratch[1], z + scratch[2], q);
    }

    private static void euler(Quaternionf q, float[] out) {
        // Angles come out as rotation about X, Y and Z in out[0..2], the same order that
        // quaternion() takes them.
        out[0] = (float) Math.atan2(2f * (q.w * q.x + q.y * q.z), 1f - 2f * (q.x * q.x + q.y * q.y));
        double s = 2f * (q.w * q.y - q.x * q.z);
        // When s reaches ±1 the Y angle is pinned to ±π/2, keeping asin within its domain.
        out[1] = Math.abs(s) >= 1 ? (float) Math.copySign(Math.PI / 2, s) : (float) Math.asin(s);
        out[2] = (float) Math.atan2(2f * (q.w * q.z + q.y * q.x), 1f - 2f * (q.y * q.y + q.z * q.z));
    }

    /** Z-Y-X Euler (radians) to quaternion, into {@code out}. */
    static Quaternionf quaternion(float pitch, float yaw, float roll, Quaternionf out) {
        // The first argument is the X angle and the third the Z angle, matching euler()'s output
        // order.
        double cy = Math.cos(roll * 0.5), sy = Math.sin(roll * 0.5);
        double cp = Math.cos(yaw * 0.5), sp = Math.sin(yaw * 0.5);
        double cr = Math.cos(pitch * 0.5), sr = Math.sin(pitch * 0.5);
        return out.set((float)(cy * cp * sr - sy * sp * cr), (float)(sy * cp * sr + cy * sp * cr),
                (float)(sy * cp * cr - cy * sp * sr), (float)(cy * cp * cr + sy * sp * sr));
    }

    /** Compose the bone local transforms into world transforms. */
    public void compose() {
        Rig r = rig;
        for (int n = 0; n < r.bones; n++) {
            // order must list each parent before its children, since a child copies world[parent]
            // as its starting matrix.
            int b = r.order[n];
            Matrix4f m = world[b];
            if (r.parent[b] < 0) m.identity(); else m.set(world[r.parent[b]]);
            float ox = offset[b * 3], oy = offset[b * 3 + 1], oz = offset[b * 3 + 2];
            if (b == r.root) { ox += rootX; oy += rootY; }
            // Rest positions are divided by 16 and added to the animated offset; the rest rotation
            // then applies Z, Y, X before the animated rotation and scale.
            m.translate(ox + r.x[b] / 16f, oy + r.y[b] / 16f, oz + r.z[b] / 16f);
            if (r.rz[b] != 0f) m.rotateZ(r.rz[b]);
            if (r.ry[b] != 0f) m.rotateY(r.ry[b]);
            if (r.rx[b] != 0f) m.rotateX(r.rx[b]);
            q.set(rotation[b * 4], rotation[b * 4 + 1], rotation[b * 4 + 2], rotation[b * 4 + 3]);
            // The extra root rotation is folded into the root's local rotation.
            if (b == r.root) q.mul(rootExtra);
            m.rotate(q);
            m.scale(scale[b * 3], scale[b * 3 + 1], scale[b * 3 + 2]);
        }
    }

    /** One layered animation: a keyframe timeline fanned out to bones. */
    private static final class Track {
        static final int STRIDE = 10; // pos(3) quat(4) scl(3)
        /**
         * fromValues and fromMask hold the captured departing pose for the fade, in the same
         * layout as values and mask.
         */
        final float[] values, fromValues;
        final byte[] mask, fromMask;
        Rig.Clip clip;
        int play;
        boolean blend;
        float time;
        int state = STOPPED;
        /**
         * A transitionLength above zero means a fade is in progress; advance() zeroes it once
         * transitionTime reaches it.
         */
        float transitionTime, transitionLength;
        private final Quaternionf a = new Quaternionf(), b = new Quaternionf();

        Track(int bones) {
            values = new float[bones * STRIDE];
            mask = new byte[bones];
            fromValues = new float[bones * STRIDE];
            fromMask = new byte[bones];
        }

        void advance(float dt, LocalPlayer player) {
            if (clip == null || state == STOPPED) return;
            // A holding track keeps its time, so from equals time and no cues fire, but its fade
            // still progresses.
            float from = time;
            if (state == RUNNING) time += dt;
            if (transitionLength > 0f) {
                transitionTime += dt;
                if (transitionTime >= transitionLength) transitionLength = 0f;
            }
            cues(from, player);
            // Example with end 1.0: time 0.9 plus dt 0.2 gives 1.1, so cues in [0.9, 1.1) play,
            // then a loop wraps time to 0.1.
            if (time > clip.end) switch (play) {
                // Holding freezes time at the end; advance() then only finishes the fade and
                // seek() no longer moves it.
                case HOLD -> { time = clip.end; state = HOLDING; }
                // ONCE stops without clamping time.
                case ONCE -> state = STOPPED;
                default -> {
                    // A zero-length clip would make the modulo NaN, so it restarts at 0.
                    time = clip.end == 0f ? 0f : time % clip.end;
                    // The new pass plays the cues it has already run past.
                    cues(0f, player);
                }
            }
        }

        void cues(float from, LocalPlayer player) {
            float[] when = clip.soundTime;
            // A cue fires when its time lies in the half-open window [from, time), so consecutive
            // frames do not replay it. Nothing plays without a player, and sounds play at the
            // player's position.
            for (int i = 0; i < when.length; i++)
                if (when[i] >= from && when[i] < time && player != null)
                    Minecraft.getInstance().level.playLocalSound(player.getX(), player.getY(), player.getZ(),
                            clip.sound[i], SoundSource.PLAYERS, 1f, 1f, false);
        }

        /** Sample the timeline into bone params; capture=true fills fromValues for a transition. */
        void evaluate(RigPose pose, float[] sample, float[] out, byte[] outMask, boolean capture) {
            Arrays.fill(outMask, (byte) 0);
            Rig.Clip c = clip;
            for (int i = 0; i < c.bone.length; i++) {
                c.sample(i, time, sample);
                int v = c.bone[i] * STRIDE;
                // kind selects the channel: 0 is position, 1 is rotation sampled as Euler angles,
                // and anything else is scale.
                switch (c.kind[i]) {
                    case 0 -> { // position
                        out[v] = sample[0]; out[v + 1] = sample[1]; out[v + 2] = sample[2];
                        outMask[c.bone[i]] |= POS;
                    }
                    case 1 -> {
                        boolean camera = c.bone[i] == pose.rig.camera;
                        // The camera bone's third angle is negated before conversion.
                        quaternion(sample[0], sample[1], camera ? -sample[2] : sample[2], a);
                        out[v + 3] = a.x; out[v + 4] = a.y; out[v + 5] = a.z; out[v + 6] = a.w;
                        outMask[c.bone[i]] |= ROT;
                    }
                    default -> {
                        out[v + 7] = sample[0]; out[v + 8] = sample[1]; out[v + 9] = sample[2];
                        outMask[c.bone[i]] |= SCL;
                    }
                }
            }
            // Once no fade is running, the sampled clip is used as is.
            if (transitionLength <= 0f) return;
            // The fade eases out cubically: with length 0.5 and 0.25 elapsed, p is 0.5 and alpha
            // is 1 − 0.125 = 0.875, so most of the change happens early.
            float p = 1f - Math.min(1f, transitionTime / transitionLength);
            float alpha = 1f - p * p * p;
            if (capture && out == fromValues) return; // already the from-pose in-place
            for (int b = 0; b < outMask.length; b++) {
                int from = fromMask[b];
                // Bones that only the new clip drives have no from-pose and take its values at
                // once.
                if (from == 0) continue;
                int v = b * STRIDE;
                int to = outMask[b];
                if ((from & POS) != 0) for (int i = 0; i < 3; i++) {
                    // A bone the departing clip drove but the new clip does not fades to rest:
                    // offset 0, identity rotation, unit scale.
                    float target = (to & POS) != 0 ? out[v + i] : 0f;
                    out[v + i] = fromValues[v + i] + (target - fromValues[v + i]) * alpha;
                }
                if ((from & ROT) != 0) {
                    a.set(fromValues[v + 3], fromValues[v + 4], fromValues[v + 5], fromValues[v + 6]);
                    if ((to & ROT) != 0) this.b.set(out[v + 3], out[v + 4], out[v + 5], out[v + 6]);
                    else this.b.identity();
                    a.slerp(this.b, alpha);
                    out[v + 3] = a.x; out[v + 4] = a.y; out[v + 5] = a.z; out[v + 6] = a.w;
                }
                if ((from & SCL) != 0) for (int i = 0; i < 3; i++) {
                    float target = (to & SCL) != 0 ? out[v + 7 + i] : 1f;
                    out[v + 7 + i] = fromValues[v + 7 + i] + (target - fromValues[v + 7 + i]) * alpha;
                }
                // Merging the masks keeps fading-out bones in the result, so apply() still writes
                // them.
                outMask[b] |= from;
            }
        }
    }
}
