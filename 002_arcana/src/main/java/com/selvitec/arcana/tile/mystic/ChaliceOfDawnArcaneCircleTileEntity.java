/*
 * An arcane circle block entity that gives its scroll like the others and can also gather the
 * positions of linked chalice circles. buildNetwork hands the search to NodeNetworkUtil, passing
 * its own position and level, and reports the resulting set of block positions through a callback
 * rather than a return value.
 */
package com.selvitec.arcana.tile.mystic;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.ScrollGiver;
import com.selvitec.arcana.util.NodeNetworkUtil;

import java.util.HashSet;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChaliceOfDawnArcaneCircleTileEntity extends ArcaneCircleTileEntity implements ScrollGiver{

    private int nearby = 1;
    private double random = 0;

    /**
     * Passes the chalice_of_dawn type with the given position and state to the base class.
     */
    public ChaliceOfDawnArcaneCircleTileEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModTileEntities.chalice_of_dawn.get(), pPos, pBlockState);

    }

    /**
     * Returns a fresh one-scroll stack on each call.
     */
    public ItemStack getItemToGive() {
        return new ItemStack(ModItems.chaliceOfDawnScroll.get());
    }

    /**
     * Callers receive the found positions only through the callback. Nothing is returned directly.
     */
    public void buildNetwork(UUID casterUUID,Consumer<HashSet<BlockPos>> callback) {
        // With no caster the callback is never invoked, so a caller must not depend on it firing.
        if(casterUUID == null) return;
        // Read from config on each call, so a changed distance applies to the next build.
        int networkGoal = MTConfig.HEAVENS_CUP_NETWORK_DISTANCE;
        // The filter accepts only chalice circles whose caster UUID equals the given one. A
        // chalice with a different caster, or any other block entity type, is never added.
        NodeNetworkUtil.buildNetworkIterative(casterUUID,
                null,
                null,
                this.worldPosition,
                this.level,
                networkGoal,
                MTConfig.HEAVENS_CUP_BATCH_SIZE, entity ->
                        entity instanceof ChaliceOfDawnArcaneCircleTileEntity node &&
                                casterUUID.equals(node.getCasterUUID()),
                callback
        );
    }
    
}
