// Stand-in for Minecraft's DimensionType: a dimension's height, ceiling and clock.
package net.minecraft.world.level.dimension;

import net.minecraft.core.Holder;
import net.minecraft.world.clock.WorldClock;

import java.util.Optional;

public record DimensionType(int minY, int height, int logicalHeight, boolean hasCeiling, Optional<Holder<WorldClock>> defaultClock) {
    /** The overworld's kind: y -64 to 319, open sky, the day clock. */
    public static final DimensionType OVERWORLD = new DimensionType(-64, 384, 384, false, Optional.of(WorldClock.OVERWORLD));
}
