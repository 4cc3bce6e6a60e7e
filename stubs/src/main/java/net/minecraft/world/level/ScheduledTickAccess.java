// Stand-in for Minecraft's ScheduledTickAccess: where a block asks for a tick later; the stand-in's level has no tick schedule for it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

public interface ScheduledTickAccess {
    default void scheduleTick(BlockPos pos, Block block, int delay) {
    }
}
