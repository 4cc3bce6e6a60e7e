package com.selvitec.avatar.animation;

import com.selvitec.avatar.model.SelvitecModelPart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An animation as {@link AnimationPlayer} applies it: its channels per model part, where it is in
 * time, and how strongly and over what it applies.
 */
public class Animation {
    /** Seconds per game tick. */
    private static final float TICK_SECONDS = 0.05F;

    public enum PlayState {
        STOPPED,
        PLAYING,
        PAUSED
    }

    /** The keyframes of one transform of one part. */
    public record AnimationChannel(TransformType type, Keyframe[] keyframes) {
    }

    public final String name;
    public final int priority;
    public final List<Map.Entry<SelvitecModelPart, List<AnimationChannel>>> animationParts = new ArrayList<>();
    public PlayState playState = PlayState.STOPPED;
    public float frameTime;
    public float blend = 1;
    private final boolean overrideRot;
    private final boolean overridePos;
    private final boolean overrideScale;

    public Animation(String name, int priority, boolean overrideRot, boolean overridePos, boolean overrideScale) {
        this.name = name;
        this.priority = priority;
        this.overrideRot = overrideRot;
        this.overridePos = overridePos;
        this.overrideScale = overrideScale;
    }

    /** One tick further on. */
    public void tick() {
        frameTime += TICK_SECONDS;
    }

    public boolean getOverrideRot() {
        return overrideRot;
    }

    public boolean getOverridePos() {
        return overridePos;
    }

    public boolean getOverrideScale() {
        return overrideScale;
    }
}
