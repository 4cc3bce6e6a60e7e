// Stand-in for Minecraft's WorldClock: a clock a dimension keeps time by (the overworld's day clock).
package net.minecraft.world.clock;

import net.minecraft.core.Holder;

public final class WorldClock {
    /** The overworld's day clock, the only one the stand-in has. */
    public static final Holder<WorldClock> OVERWORLD = Holder.direct(new WorldClock());
}
