// Stand-in for Minecraft's FramerateLimitTracker: lowers the frame rate when the player is idle; input resets the idle clock.
package net.minecraft.client;

public class FramerateLimitTracker {
    private long latestInputTime = System.currentTimeMillis();

    public void onInputReceived() {
        latestInputTime = System.currentTimeMillis();
    }
}
