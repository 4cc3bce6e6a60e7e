/*
 * Draws the two mana circuit block items by building a temporary block entity at the origin and
 * submitting it through the inherited submitBlockEntity. extractArgument marks the stack
 * renderable only for those two blocks and sets colorIndex to 1 for the magitech variant. submit
 * uses that index to choose which block entity to build.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.tile.circuits.ManaCircuitMagitechTileEntity;
import com.selvitec.arcana.tile.circuits.ManaCircuitTileEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

public class ManaCircuitItemStackRenderer extends BlockEntityItemStackRenderer<BlockEntity> {
    public ManaCircuitItemStackRenderer(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityModelSet entityModelSet) {
        super(blockEntityRenderDispatcher, entityModelSet);
    }

    /**
     * Block.byItem maps the stack's item to its block. Any other block, including the one returned
     * for a non-block item, gives false.
     */
    protected boolean shouldRender(ItemStack itemStackIn){
        Block stackBlock = Block.byItem(itemStackIn.getItem());
        return stackBlock == ModBlocks.manaCircuitBlock.get() || stackBlock == ModBlocks.manaCircuitMagitechBlock.get();
    }

    @Override
    protected BlockEntity createBlockEntity() {
        // The default is the plain circuit in its block's default state, at a fixed origin
        // position.
        return new ManaCircuitTileEntity(new BlockPos(0, 0, 0), ModBlocks.manaCircuitBlock.get().defaultBlockState());
    }

    @Override
    public @Nullable MagicalItemRenderState extractArgument(ItemStack stack) {
        MagicalItemRenderState state = new MagicalItemRenderState();
        Block stackBlock = Block.byItem(stack.getItem());
        state.render = stackBlock == ModBlocks.manaCircuitBlock.get() || stackBlock == ModBlocks.manaCircuitMagitechBlock.get();
        if (stackBlock == ModBlocks.manaCircuitMagitechBlock.get())
            state.colorIndex = 1;

        return state;
    }

    @Override
    public void submit(@Nullable MagicalItemRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
        if(state != null && state.render) {
            if(state.colorIndex == 1) {
                // A new block entity is built on every submit call, and nothing from the stack is
                // copied into it.
                BlockEntity mt = new ManaCircuitMagitechTileEntity(new BlockPos(0, 0, 0), ModBlocks.manaCircuitMagitechBlock.get().defaultBlockState());
                submitBlockEntity(mt, poseStack, submitNodeCollector);
            } else {
                ManaCircuitTileEntity te = new ManaCircuitTileEntity(new BlockPos(0, 0, 0), ModBlocks.manaCircuitBlock.get().defaultBlockState());
                // The plain circuit is set to off, zero mana and no owner before drawing, so its
                // look does not depend on the stack.
                te.setOn(false);
                te.setMana(0);
                te.setOwnerUUID(null);
                submitBlockEntity(te, poseStack, submitNodeCollector);
            }
        }
    }

}
