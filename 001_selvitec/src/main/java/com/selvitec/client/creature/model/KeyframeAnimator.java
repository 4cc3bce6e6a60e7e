package com.selvitec.client.creature.model;

import com.selvitec.creature.AnimatedSelvitecCreature;
import com.selvitec.creature.anim.CreatureAnimation;

/**
 * Tells a box model where its creature is in its keyframed animation this frame: which one plays,
 * and how far through it is, smoothed between ticks.
 */
public final class KeyframeAnimator {
    private CreatureAnimation animation;
    private float time;

    private KeyframeAnimator() {
    }

    public static KeyframeAnimator create() {
        return new KeyframeAnimator();
    }

    public void update(AnimatedSelvitecCreature creature, CreatureAnimation animation, int tick, float partialTick) {
        this.animation = animation;
        this.time = animation == null ? 0F : tick + partialTick;
    }

    public boolean isPlaying(CreatureAnimation animation) {
        return this.animation == animation && animation != null;
    }

    /** Ticks into {@code animation}, or 0 while another plays. */
    public float time(CreatureAnimation animation) {
        return isPlaying(animation) ? time : 0F;
    }

    /** 0 to 1 through {@code animation}, or 0 while another plays. */
    public float progress(CreatureAnimation animation) {
        return isPlaying(animation) ? Math.min(1F, time / Math.max(1, animation.getDuration())) : 0F;
    }

    /**
     * A bump that rises from 0 at {@code from} to 1 at {@code peak} and falls back to 0 at
     * {@code to}, in ticks of {@code animation}; 0 outside it.
     */
    public float pulse(CreatureAnimation animation, float from, float peak, float to) {
        float t = time(animation);
        if (!isPlaying(animation) || t <= from || t >= to) return 0F;
        return t < peak ? (t - from) / (peak - from) : (to - t) / (to - peak);
    }
}
