/*
 * Consumable item that turns a spell cloth block, or the air beside the clicked face, into a
 * fae-marked arcane circle. useOn picks the target position on the server and spends one essence.
 * drawFayCircle then hands a task to the server executor. That task rechecks the spot, places the
 * circle and tags its block entity with the shared faeID. It also switches on magic for the
 * placing player and syncs that to their client.
 */
package com.selvitec.arcana.item;

import com.selvitec.arcana.advancements.ModTriggers;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.util.Utils;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class FaeEssence extends ItemBase
{

    /**
     * Fixed caster UUID written into every circle this item draws, so all fae circles share one
     * caster id.
     */
    public static UUID faeID = UUID.fromString("64422db4-221d-425a-8d2b-27922662f22e");

    public FaeEssence() {
        super("fae_essence");
    }

    public InteractionResult useOn(UseOnContext ctx) {
        Level worldIn = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        Direction facing = ctx.getClickedFace();
        Player player = ctx.getPlayer();
        InteractionHand hand = ctx.getHand();
        if (!worldIn.isClientSide()) {
            // Target for the air case is the block next to the clicked face; clicking the top face
            // of a block at y=64 targets y=65.
            BlockPos placeHere = pos.relative(facing);
            worldIn.getBlockState(placeHere);
            BlockState pbs = worldIn.getBlockState(pos);
            // Cloth is tested first, so clicking a cloth converts the cloth itself rather than the
            // space beside it.
            if(pbs.getBlock() == ModBlocks.spellClothBlock.get()) {
                drawFayCircle(worldIn, player, pos);
                ItemStack stack = player.getItemInHand(hand);
                // Shrinks only while the hand still holds fae essence, spending one essence per
                // circle.
                if (stack.getItem() instanceof FaeEssence) stack.shrink(1);
                return InteractionResult.SUCCESS;
            }
            if (Utils.isBlockAir(worldIn, placeHere)) {
                drawFayCircle(worldIn, player, placeHere);
                ItemStack stack = player.getItemInHand(hand);
                if (stack.getItem() instanceof FaeEssence) stack.shrink(1);
                return InteractionResult.SUCCESS;
            }
            // Neither cloth nor air: nothing is drawn and the stack is kept.
            return InteractionResult.FAIL;
        }
        // The client reports SUCCESS without acting; the server branch above does the work.
        return InteractionResult.SUCCESS;
    }

    /**
     * Casts the level to ServerLevel and passes the work to the server executor; the cloth-or-air
     * test is repeated inside the task before anything is placed.
     */
    public void drawFayCircle(Level world, Player player, BlockPos placeHere) {
        if(!world.isClientSide()) {
            ((ServerLevel)world).getServer().execute(new Runnable() {

                public void run() {
                    if (Utils.isBlockAir(world, placeHere) || world.getBlockState(placeHere).getBlock() == ModBlocks.spellClothBlock.get()) {
                        // The cloth flag must be read before setBlockAndUpdate replaces the block;
                        // read afterwards, it would always be false.
                        boolean clothFlag = world.getBlockState(placeHere).getBlock() == ModBlocks.spellClothBlock.get();
                        world.setBlockAndUpdate(placeHere, ModBlocks.arcane_circle.get().defaultBlockState());
                        BlockEntity te = world.getBlockEntity(placeHere);
                        // The caster, cloth and fay fields are set only when the new block
                        // actually produced an ArcaneCircleTileEntity.
                        if (te instanceof ArcaneCircleTileEntity) {
                            ((ArcaneCircleTileEntity) te).setCasterUUID(faeID);
                            ((ArcaneCircleTileEntity) te).setCloth(clothFlag);
                            ((ArcaneCircleTileEntity) te).setFay(true);

                        }
                        // When a player is present and has arcana data, magic is enabled, the
                        // advancement trigger fires and the client copy is refreshed. With no
                        // arcana record, all three are skipped.
                        if (player != null) {
                            final IArcana arcana = Utils.getPlayerArcana(player);
                            if (arcana != null) {
                                arcana.setHasMagic(true);
                                ModTriggers.SelvitecArcana.get().trigger((ServerPlayer) player);
                                PlayerManaManager.updateClientArcana((ServerPlayer) player, arcana);
                            }

                        }
                    }
                }
            });
        }
    }
}
