/*
 * Supply crate block whose block entity does the work. On the server, a ticker drives the crate's
 * tickTimeline each tick. When a player uses the block, a keypad-locked, never-opened crate sends
 * the code panel and stays shut. Any other crate records the open with openOnce and then shows a
 * SupplyCrateMenu over its contents.
 */
package com.selvitec.airdrop;

import com.mojang.serialization.MapCodec;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class SupplyCrateBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block from its Properties alone, since the block has no fields of
     * its own.
     */
    public static final MapCodec<SupplyCrateBlock> CODEC = simpleCodec(SupplyCrateBlock::new);

    public SupplyCrateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SupplyCrateBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type
    ) {
        // The client gets no ticker, so the ServerLevel cast in the lambda only runs on the
        // server.
        if (level.isClientSide()) return null;
        // createTickerHelper gives a ticker only when the requested type is
        // SUPPLY_CRATE_BLOCK_ENTITY; for any other type it gives null.
        return createTickerHelper(
                type,
                SupplyCrateBlocks.SUPPLY_CRATE_BLOCK_ENTITY,
                (lvl, pos, blockState, crate) -> crate.tickTimeline((ServerLevel) lvl)
        );
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit
    ) {
        // On the client, use returns PASS and leaves the decision to the server.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.PASS;
        // A crate block without its block entity does nothing.
        if (!(level.getBlockEntity(pos) instanceof SupplyCrateBlockEntity crate)) {
            return InteractionResult.PASS;
        }

        // Keypad first: a locked, never-opened crate hands you the code panel instead of
        // the container screen.
        if (crate.isKeypadLocked() && !crate.hasBeenOpened()) {
            // A player who is not a ServerPlayer gets no packet, but the use still counts as
            // SUCCESS.
            if (player instanceof ServerPlayer serverPlayer) {
                ServerPlayNetworking.send(serverPlayer, new KeypadNetwork.OpenKeypad(pos));
            }
            return InteractionResult.SUCCESS;
        }

        // Record the open, then show the contents.
        crate.openOnce(serverLevel);

        if (player instanceof ServerPlayer serverPlayer) {
            // This builds the same menu and title as the keypad's success path in KeypadNetwork,
            // so both routes show the same container.
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, p) ->
                            new SupplyCrateMenu(containerId, inventory, crate.contents()),
                    Component.translatable("container.selvitec.supply_crate")
            ));
        }
        return InteractionResult.SUCCESS;
    }
}
