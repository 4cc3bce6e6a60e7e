// Stand-in for Minecraft's DedicatedServer: a server run on its own (the stand-in runs the integrated one, never this).
package net.minecraft.server.dedicated;

public class DedicatedServer extends net.minecraft.server.MinecraftServer {
    private boolean allowFlight;

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
    }

    public boolean isFlightAllowed() {
        return allowFlight;
    }
}
