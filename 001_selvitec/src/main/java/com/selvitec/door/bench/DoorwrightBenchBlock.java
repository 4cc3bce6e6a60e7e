package com.selvitec.door.bench;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The doorwright's bench: its block entity holds the materials and settings, and using it opens the bench menu. */
public class DoorwrightBenchBlock extends Block implements EntityBlock {
    public DoorwrightBenchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DoorwrightBenchBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The server opens the menu; the bench entity is its provider.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof DoorwrightBenchBlockEntity bench) {
            player.openMenu(bench);
        }
        return InteractionResult.SUCCESS;
    }
}
