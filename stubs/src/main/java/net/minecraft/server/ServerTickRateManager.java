// Stand-in for Minecraft's ServerTickRateManager: the server's ticks per second, and whether it sprints or is frozen.
// The stand-in's ticks are driven by calls, not by a clock, so the rate is kept but changes nothing.
package net.minecraft.server;

public class ServerTickRateManager {
    private float tickrate = 20.0F;
    private boolean frozen;
    private boolean sprinting;

    public float tickrate() {
        return tickrate;
    }

    public void setTickRate(float rate) {
        this.tickrate = Math.max(rate, 1.0F);
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean isSprinting() {
        return sprinting;
    }
}
