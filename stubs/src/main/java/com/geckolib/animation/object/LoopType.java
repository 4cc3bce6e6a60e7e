// Stand-in for GeckoLib's LoopType: what an animation stage does when it reaches its end.
package com.geckolib.animation.object;

public interface LoopType {
    LoopType DEFAULT = () -> "default";
    LoopType PLAY_ONCE = () -> "play_once";
    LoopType HOLD_ON_LAST_FRAME = () -> "hold_on_last_frame";
    LoopType LOOP = () -> "loop";

    String name();

    /** Whether the stage starts again after its end. */
    default boolean loops() {
        return this == LOOP;
    }
}
