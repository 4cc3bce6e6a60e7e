// Stand-in for Minecraft's TicketType: a kind of chunk-loading ticket, with how long it lasts and what it keeps going.
package net.minecraft.server.level;

public record TicketType(long timeout, int flags) {
    public static final int FLAG_PERSIST = 1;
    public static final int FLAG_LOADING = 2;
    public static final int FLAG_SIMULATION = 4;
    public static final int FLAG_KEEP_DIMENSION_ACTIVE = 8;
    public static final int FLAG_CAN_EXPIRE_IF_UNLOADED = 16;

    public static final TicketType FORCED = new TicketType(0L, FLAG_PERSIST | FLAG_LOADING | FLAG_SIMULATION | FLAG_KEEP_DIMENSION_ACTIVE);

    public boolean persist() {
        return (flags & FLAG_PERSIST) != 0;
    }

    public boolean doesLoad() {
        return (flags & FLAG_LOADING) != 0;
    }

    public boolean doesSimulate() {
        return (flags & FLAG_SIMULATION) != 0;
    }
}
