/*
 * Glass-like block whose block entity stores mana that a player charges by using it with an empty
 * hand. All the work is in chargeCircuitBlock, which is public and static so
 * ManaCircuitMagitechBlock can reuse it. On the server it first claims an unowned or fae-owned
 * circuit for the clicking player. Then exactly one branch runs: sneaking toggles the circuit on
 * or off, the owner holding fae essence toggles its fae flag, and anything else moves mana from
 * the player into the circuit. Each branch that changes the block entity ends with sendUpdates.
 */
package com.selvitec.arcana.block.circuits;

import com.selvitec.arcana.block.BlockTileEntity;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.item.FaeEssence;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.tile.circuits.ManaCircuitTileEntity;
import com.selvitec.arcana.util.Utils;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

public class ManaCircuitBlock extends BlockTileEntity<ManaCircuitTileEntity> {

    public static final AABB boundingBox = new AABB(0, 0, 0, 1, 1, 1);;
    public static final AABB boundingBoxE = new AABB(0, 0, 0, 0, 0, 0);;

    public ManaCircuitBlock() {
        // Copies every glass property; noOcclusion keeps this block from hiding the faces of
        // neighbouring blocks.
        super( BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS).noOcclusion(),"mana_circuit");
    }

    @Override
    public Class<ManaCircuitTileEntity> getTileEntityClass() {
        return ManaCircuitTileEntity.class;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new ManaCircuitTileEntity(blockPos, blockState);
    }
    @Override
    public InteractionResult useWithoutItem(BlockState state, Level worldIn, BlockPos pos, Player playerIn, BlockHitResult res)
    {
        // chargeCircuitBlock returns true on both sides, so this always reports SUCCESS.
        return chargeCircuitBlock(worldIn, pos, playerIn) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
    }
    public static boolean chargeCircuitBlock(Level worldIn, BlockPos pos, Player playerIn) {
        // Only the server changes state, so nothing is applied twice.
        if (!worldIn.isClientSide()) {
            if(worldIn.getBlockEntity(pos) instanceof ManaCircuitTileEntity te){
                // A circuit with no owner, or one owned by the shared fae ID, goes to whoever
                // clicks it, and the owner check further down then passes for that player.
                if (te.getOwnerUUID()==null || te.getOwnerUUID().equals(FaeEssence.faeID)) {
                    te.setOwnerUUID(playerIn.getUUID());
                }
                // Sneaking is checked before the held item, so a sneaking player holding fae
                // essence toggles the on state and not the fae flag.
                if(playerIn.isDiscrete()) {
                    te.setOn(!te.isOn());
                    te.sendUpdates();
                }else if(playerIn !=null&& playerIn.getMainHandItem().getItem() instanceof FaeEssence){
                    // Only the owner may flip the fae flag; anyone else holding fae essence
                    // changes nothing.
                    if (playerIn.getUUID().equals(te.getOwnerUUID())) {
                        te.setFae(!te.getFae());
                        te.sendUpdates();
                    }
                }else {
                    IArcana arcana = Utils.getPlayerArcana(playerIn);
                    // A player with no arcana data charges nothing, and no update is sent.
                    if (arcana != null) {

                        double chargeRate = arcana.getChargeRate();
                        int scalingMaxMana = arcana.getScalingMaxMana();
                        // The charge offered is the scaling maximum times the charge rate, rounded
                        // up; for example, 200 at a rate of 0.05 gives 10.
                        int charge = (int) Math.ceil(scalingMaxMana * chargeRate);

                        int stored = te.getMana();

                        final int MAX_MANA = te.getMaxMana();
                        if (stored < MAX_MANA) {
                            // Caps the offer at the room that is left; with 95 of 100 stored, an
                            // offer of 10 becomes 5.
                            charge = Math.min(charge, (MAX_MANA-stored));

                            // The amount PlayerManaManager returns replaces the request, so the
                            // circuit gains only what that call reports.
                            charge = PlayerManaManager.chargeCircuit(playerIn, charge);

                            te.setMana(stored + charge);

                        }
                        stored = te.getMana();
                        // Clamps stored mana to the maximum, including for a circuit that was
                        // already over it before this click.
                        if (stored >= MAX_MANA) {
                            te.setMana(MAX_MANA);
                        }
                        te.sendUpdates();
                    }
                }

            }
            return true;
        }
        return true;
    }



}
