/*
 * Base for scrolls that, used on a block face, place an arcane circle block in the space next to
 * it and set up its tile entity. Subclasses only choose the circle by overriding getBoundaryBlock.
 * useOn leads to boundaryScrollUse, which checks the binding with matchCaster, checks the target
 * is air and consumes the scroll; drawBoundary then queues the placement on the server thread. The
 * held-use path of SpellScroll is switched off: use no longer starts a hold and both useAction
 * overloads do nothing.
 */
package com.selvitec.arcana.item.spells.boundary;

import com.selvitec.arcana.block.BlockBase;
import com.selvitec.arcana.block.spells.ArcaneCircleRecipeRegistrar;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.FaeEssence;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.boundary.BoundaryArcaneCircleTileEntity;
import com.selvitec.arcana.util.UnorderedList;
import com.selvitec.arcana.util.Utils;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BoundarySpellScroll extends SpellScroll {

    public BoundarySpellScroll(String boundaryName){
        super("boundary_"+boundaryName);
    }

    @Override
    public int getInitialManaCost(){
        return 0;
    }

    /**
     * Returning null makes drawBoundary place nothing; subclasses supply the circle block.
     */
    public BlockBase getBoundaryBlock(){return null;}

    public void useAction(ItemStack stack, Level worldIn, LivingEntity entityLiving){
    }

    @Override
    public void useAction(ItemStack stack, Level worldIn, LivingEntity entityLiving, boolean consume){
    }

        @Override
        public InteractionResult use(Level worldIn, Player playerIn, InteractionHand handIn) {
            // Returns success without starting to use the item, so right-clicking air neither
            // charges nor casts.
            return InteractionResult.SUCCESS;
        }

        @Override
        public InteractionResult useOn(UseOnContext ctx){
            ItemStack stack = ctx.getPlayer().getItemInHand(ctx.getHand());
            return this.boundaryScrollUse(ctx.getPlayer(), ctx.getLevel(), stack, ctx.getClickedPos(), ctx.getClickedFace(), true);
        }

        public InteractionResult boundaryScrollUse(Player player, Level worldIn, ItemStack stack, BlockPos pos, Direction facing, boolean consume){
            // The client just reports success; all checks and placement happen on the server. A
            // failed binding check also returns success and leaves the stack untouched.
            if(worldIn.isClientSide()){return InteractionResult.SUCCESS;}
            ScrollArcana scrollArcana = Utils.getScrollArcana(stack);
            if (matchCaster(player, scrollArcana)) {
                // The circle goes into the block next to the clicked face, e.g. clicking the top
                // of a block at y=64 targets y=65.
                BlockPos placeHere = pos.relative(facing);

                if (!Utils.isBlockAir(worldIn, placeHere)) {
                    return InteractionResult.FAIL;
                }

                drawBoundary(worldIn, placeHere, scrollArcana, player);
                // The scroll is used up here, before the queued placement runs, so this does not
                // wait on the later air check.
                if ((!player.isCreative() || MTConfig.CREATIVE_MODE_SPELLS) && stack.getItem() instanceof BoundarySpellScroll && consume) {
                    stack.shrink(1);
                }
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.SUCCESS;
        }

        public void drawBoundary(Level world, BlockPos placeHere, ScrollArcana arcana, Player player) {

        if(!world.isClientSide()) {
        // Placement is deferred to the server thread
        ((ServerLevel) world).getServer().execute(new Runnable() {
            @Override
            public void run() {
                // Air is checked again because the target can change between queuing and running.
                if(BoundarySpellScroll.this.getBoundaryBlock() != null && Utils.isBlockAir(world, placeHere)){
                        world.setBlockAndUpdate(placeHere, BoundarySpellScroll.this.getBoundaryBlock().defaultBlockState());
                    BlockEntity te = world.getBlockEntity(placeHere);

                    UnorderedList catalysts = null;
                    // Scans every recipe and keeps the last one whose result is this circle block;
                    // its ingredients become the circle's catalysts.
                    for(UnorderedList recipe : ArcaneCircleRecipeRegistrar.recipes.keySet()){
                        if(ArcaneCircleRecipeRegistrar.recipes.get(recipe)==BoundarySpellScroll.this.getBoundaryBlock()){
                            catalysts = recipe;
                        }
                    }
                    if (te instanceof ArcaneCircleTileEntity && catalysts != null && arcana != null) {
                        // An empty or all-zero caster UUID falls back to the placing player's
                        // UUID, so the circle belongs to whoever drew it.
                        UUID casterUUID = arcana.getCasterUUID().isEmpty() ? null : arcana.getCasterUUID().get();
                        if ((casterUUID == null || casterUUID.equals(new UUID(0, 0))) && player != null) {
                            casterUUID = player.getUUID();
                        }
                        ((ArcaneCircleTileEntity) te).setCasterUUID(casterUUID);
                        ((ArcaneCircleTileEntity) te).setCloth(false);
                        ((ArcaneCircleTileEntity) te).setFay(casterUUID.equals(FaeEssence.faeID));
                        ((ArcaneCircleTileEntity) te).setCatalysts(catalysts);
                    }

                    // Toggles the boundary once for the placing player, and only when a player is
                    // known.
                    if (te instanceof BoundaryArcaneCircleTileEntity && player != null) {
                        ((BoundaryArcaneCircleTileEntity) te).toggle(player);
                    }

                }
            }
        });
    }

    }

}
