/*
 * Directional variant of the mana circuit that records two facings when placed and otherwise acts
 * like ManaCircuitBlock. Its state holds FACING, the face that was clicked, which can be any of
 * six directions, and FACING_HORIZ, the placer's horizontal direction. createBlockStateDefinition
 * must register both so that the setValue calls in getStateForPlacement work. Using it with an
 * empty hand goes to ManaCircuitBlock.chargeCircuitBlock, so claiming, toggling and charging
 * follow the same rules.
 */
package com.selvitec.arcana.block.circuits;

import com.selvitec.arcana.block.BlockTileEntity;
import com.selvitec.arcana.tile.circuits.ManaCircuitMagitechTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

public class ManaCircuitMagitechBlock extends BlockTileEntity<ManaCircuitMagitechTileEntity> {

    public static final AABB boundingBox = new AABB(0, 0, 0, 1, 1, 1);
    /**
     * Stored under the state property name "opposite" and holds the clicked face during placement.
     */
    public static final EnumProperty<Direction> FACING = EnumProperty.create("opposite", Direction.class);

    /**
     * Reuses the vanilla horizontal FACING property, which limits it to the four horizontal
     * directions.
     */
    private static final EnumProperty<Direction> FACING_HORIZ = HorizontalDirectionalBlock.FACING;

    public ManaCircuitMagitechBlock() {
        // Unlike the plain circuit, this one keeps the glass properties without noOcclusion.
        super( BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS),"mana_circuit_magitech");
    }

    @Override
    public Class<ManaCircuitMagitechTileEntity> getTileEntityClass() {
        return ManaCircuitMagitechTileEntity.class;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new ManaCircuitMagitechTileEntity(blockPos, blockState);
    }
    @Override
    public InteractionResult useWithoutItem(BlockState state, Level worldIn, BlockPos pos, Player playerIn, BlockHitResult result)
    {
        return ManaCircuitBlock.chargeCircuitBlock(worldIn, pos, playerIn) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
    }


    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Clicking the top of a block while looking north gives FACING=up and FACING_HORIZ=north.
        return super.getStateForPlacement(ctx).setValue(FACING, ctx.getClickedFace()).setValue(FACING_HORIZ, ctx.getHorizontalDirection());
    }


    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be added here, because setValue throws for a property the state
        // does not define.
        builder.add(FACING, FACING_HORIZ);
    }

}
