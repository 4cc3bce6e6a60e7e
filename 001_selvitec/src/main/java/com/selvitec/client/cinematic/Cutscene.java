package com.selvitec.client.cinematic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;

/** A cutscene: who it frames, a string of shots, and how long the camera lingers after the last shot ends. */
public final class Cutscene {
    /** Adjusts the sampled pose before use, in place of the default occlusion clip. */
    @FunctionalInterface public interface Guard {
        CameraPose adjust(Cutscene cutscene, CameraPose proposed, float time, float partial);
    }

    /** Supplies the cutscene's time in place of its own age. */
    @FunctionalInterface public interface Clock {
        float time(float partial);
    }

    static final int FADE_IN = 6;
    static final int FADE_OUT = 14;

    final Subject subject;
    final List<Shot> shots;
    final String title;
    final String tier;
    final int color;
    final int delay;
    final int end;
    int priority = 1;
    int fadeIn = FADE_IN;
    /** No letterbox bars and no title; only a faint skip hint is drawn. */
    boolean fullFrame;
    Guard guard;
    int age;
    Clock clock;
    boolean skipped;
    boolean unskippable;
    int skipAge;

    public Cutscene(final Subject subject, final String tier, final String title, final int color,
                    final int delay, final List<Shot> shots) {
        this.subject = subject;
        this.tier = tier;
        this.title = title;
        this.color = color;
        this.delay = delay;
        this.shots = shots;
        // Needs at least one shot, or get(-1) throws. The camera lingers FADE_OUT ticks past the
        // last shot: a last end of 475 gives an end of 489.
        this.end = shots.get(shots.size() - 1).end() + FADE_OUT;
    }

    /** A fresh copy with more shots appended, keeping this cutscene's settings. */
    public Cutscene extend(final List<Shot> more) {
        // The list is copied, so this cutscene's shots stay as they are. Age, skipped and skipAge
        // are not carried over, so the copy starts from age 0.
        final List<Shot> all = new ArrayList<>(this.shots);
        all.addAll(more);
        final Cutscene copy = new Cutscene(this.subject, this.tier, this.title, this.color, this.delay, all);
        copy.priority = this.priority;
        copy.fadeIn = this.fadeIn;
        copy.fullFrame = this.fullFrame;
        copy.guard = this.guard;
        copy.clock = this.clock;
        copy.unskippable = this.unskippable;
        return copy;
    }

    /** No fade-in: the camera begins exactly at its first pose. */
    public Cutscene hardCut() {
        this.fadeIn = 0;
        return this;
    }

    public int lastShotEnd() {
        return this.shots.get(this.shots.size() - 1).end();
    }

    public Cutscene fullFrame() {
        this.fullFrame = true;
        return this;
    }

    public Cutscene guarded(final Guard value) {
        this.guard = value;
        return this;
    }

    public int shotAt(final float t) {
        // Picks the highest index whose start is at most t. Times before every start fall back to
        // shot 0.
        int index = 0;
        for (int i = 0; i < this.shots.size(); i++) {
            if (t >= this.shots.get(i).start()) {
                index = i;
            }
        }
        return index;
    }

    public Shot shot(final int index) {
        return this.shots.get(index);
    }

    public Subject subject() {
        return this.subject;
    }

    /** Drive the cutscene's time from another clock instead of its own age. */
    public Cutscene clock(final Clock value) {
        this.clock = value;
        return this;
    }

    /** Skip refuses this cutscene. */
    public Cutscene unskippable() {
        this.unskippable = true;
        return this;
    }

    /** Priority decides which cutscene films when two collide; the default is 1. */
    public Cutscene priority(final int value) {
        this.priority = value;
        return this;
    }

    float time(final float partial) {
        if (this.clock != null) {
            // Both branches subtract the delay, so time is negative until the delay has passed.
            return this.clock.time(partial) - this.delay;
        }
        return this.age + partial - this.delay;
    }

    boolean started() {
        return this.age >= this.delay;
    }

    boolean finished() {
        // Uses age without partial. A skipped cutscene finishes FADE_OUT ticks after the skip,
        // while the skip fade in weight() already reaches 0 after 8 ticks.
        return this.time(0F) > this.end || (this.skipped && this.age - this.skipAge > FADE_OUT);
    }

    float weight(final float partial) {
        final float t = this.time(partial);
        if (t < 0F) {
            return 0F;
        }
        // A fadeIn of 0 would divide by zero, so it means full weight at once. With fadeIn 6 and t
        // = 3, this gives smooth(0.5) = 0.5.
        final float in = this.fadeIn <= 0 ? 1F : smooth(t / this.fadeIn);
        // The fade-out begins where the last shot ends (end - FADE_OUT) and reaches 0 at end.
        float out = 1F - smooth((t - (this.end - FADE_OUT)) / (float) FADE_OUT);
        if (this.skipped) {
            // The skip fade runs on age, not on the clock, so it completes in 8 ticks even when a
            // clock drives the time.
            out = Math.min(out, 1F - smooth((this.age + partial - this.skipAge) / 8F));
        }
        return Math.max(0F, Math.min(in, out));
    }

    CameraPose pose(final float partial) {
        final float t = this.time(partial);
        int index = 0;
        // Before the first shot's start, the first shot is used and its k clamps to 0.
        Shot current = this.shots.get(0);
        for (int i = 0; i < this.shots.size(); i++) {
            if (t >= this.shots.get(i).start()) {
                current = this.shots.get(i);
                index = i;
            }
        }

        CameraPose pose = evaluate(current, t, partial);

        // A shot with a blend-in eases over from the end pose of the previous shot.
        if (index > 0 && current.blendIn() > 0 && t - current.start() < current.blendIn()) {
            final Shot previous = this.shots.get(index - 1);
            // Evaluated at its end time, so k is 1 and this is the previous shot's final pose,
            // with the subject sampled at the current partial.
            final CameraPose from = evaluate(previous, previous.end(), partial);
            pose = from.lerp(pose, smooth((t - current.start()) / current.blendIn()));
        }
        return pose;
    }

    private CameraPose evaluate(final Shot shot, final float t, final float partial) {
        // The max(1, ...) guards zero-length shots. The clamp holds the end pose once t passes
        // end. With start 8, end 28 and t = 18, k is 0.5 before easing.
        final float k = Mth.clamp((t - shot.start()) / Math.max(1F, shot.end() - shot.start()), 0F, 1F);
        return shot.path().pose(this.subject, partial, easeInOut(k));
    }

    static float smooth(final float x) {
        final float c = Mth.clamp(x, 0F, 1F);
        // Smoothstep 3c² - 2c³ on the clamped input, so 0 maps to 0, 0.5 to 0.5 and 1 to 1.
        return c * c * (3F - 2F * c);
    }

    static float easeInOut(final float x) {
        // Cubic ease-in-out. Both halves meet at 0.5 when x = 0.5, and x = 0.25 gives 0.0625.
        return x < 0.5F ? 4F * x * x * x : 1F - (float) Math.pow(-2F * x + 2F, 3) / 2F;
    }
}
