// Stand-in for Minecraft's BedBlock: a bed to sleep in at night, one block here (the game's has a head and a foot half).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class BedBlock extends Block {
    public BedBlock(Properties properties) {
        super(properties);
    }

    /** The server lays the player down at night; by day the player is told that sleep must wait. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS_SERVER;
        if (level.isBrightOutside()) {
            player.displayClientMessage(Component.translatable("block.minecraft.bed.no_sleep"), true);
        } else if (!player.isSleeping()) {
            player.startSleepInBed(pos);
        }
        return InteractionResult.SUCCESS_SERVER;
    }
}
