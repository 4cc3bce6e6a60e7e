package com.selvitec.creature.anim;

/**
 * A timer between 0 and a duration that is stepped up or down each tick, for fades and blends
 * that must ease in and out.
 */
public class ControlledAnimation {
    private final int duration;
    private int timer;
    private int prevTimer;

    public ControlledAnimation(int duration) {
        this.duration = duration;
    }

    public void setTimer(int time) {
        prevTimer = timer;
        timer = Math.max(0, Math.min(duration, time));
    }

    public void increaseTimer() {
        setTimer(timer + 1);
    }

    public void decreaseTimer() {
        setTimer(timer - 1);
    }

    public int getTimer() {
        return timer;
    }

    public int getPrevTimer() {
        return prevTimer;
    }

    /** 0 at the start, 1 at the full duration. */
    public float getAnimationFraction() {
        return duration <= 0 ? 0F : timer / (float) duration;
    }
}
