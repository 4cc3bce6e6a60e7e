// Stand-in for Minecraft's BeaconBlock: the beacon and its block entity's menu.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * No ticker override here; the game's beacon ticks its block entity.
 */
public class BeaconBlock extends BaseEntityBlock {
    public BeaconBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BeaconBlockEntity(pos, state);
    }
}
