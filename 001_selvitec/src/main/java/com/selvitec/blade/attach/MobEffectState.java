package com.selvitec.blade.attach;

/**
 * Transient blade effects on a living entity: until which game time it stays stunned.
 */
public class MobEffectState {
    private long stunTimeout = -1;

    public long getStunTimeout() { return stunTimeout; }
    public void setStunTimeout(long stunTimeout) { this.stunTimeout = stunTimeout; }

    public boolean isStunned(long time) {
        return time < stunTimeout;
    }
}
