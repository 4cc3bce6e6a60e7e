// Stand-in for GeckoLib's RawAnimation: an ordered list of named animation stages with their loop types.
package com.geckolib.animation;

import com.geckolib.animation.object.LoopType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        return then(animationName, LoopType.DEFAULT);
    }

    public RawAnimation thenLoop(String animationName) {
        return then(animationName, LoopType.LOOP);
    }

    public RawAnimation thenPlayAndHold(String animationName) {
        return then(animationName, LoopType.HOLD_ON_LAST_FRAME);
    }

    public RawAnimation thenWait(int ticks) {
        stages.add(new Stage(Stage.WAIT, LoopType.PLAY_ONCE, ticks));
        return this;
    }

    public RawAnimation then(String animationName, LoopType loopType) {
        stages.add(new Stage(animationName, loopType, 0));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return stages;
    }

    public int getStageCount() {
        return stages.size();
    }

    public boolean hasStages() {
        return !stages.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof RawAnimation r && stages.equals(r.stages);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stages);
    }

    @Override
    public String toString() {
        return "RawAnimation" + stages;
    }

    /** One stage: an animation name (or a wait), its loop type and, for a wait, its length. */
    public record Stage(String animationName, LoopType loopType, int additionalTicks) {
        public static final String WAIT = "internal.wait";
    }
}
