// Stand-in for Minecraft's DeltaTracker: the fraction of a tick between frames; frames are not run, so it reads whole ticks.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = paused -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
