// Stand-in for Minecraft's ServerClockManager: the server's clocks; the overworld clock is the overworld's day time.
package net.minecraft.world.clock;

import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;

public final class ServerClockManager {
    private final MinecraftServer server;

    public ServerClockManager(MinecraftServer server) {
        this.server = server;
    }

    /** One clock's state. */
    public record Instance(long totalTicks) {
    }

    public Instance getInstance(Holder<WorldClock> clock) {
        return new Instance(server.overworld().getDayTime());
    }

    public void setTotalTicks(Holder<WorldClock> clock, long ticks) {
        server.overworld().setDayTime(ticks);
    }
}
