/*
 * Tavern door that only a walking entity can move: it keeps the base door's two halves but has no
 * collision and ignores empty-hand use. On the server, an entity standing in a closed door makes
 * it swing away. The outline is a 1/16-thick panel that stops a quarter block short at the bottom
 * and top of the two-block opening.
 */
package com.selvitec.door;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Tavern (saloon-style) door.
 *
 * <p>Has no collision and cannot be opened by hand: while closed, it swings
 * away from the side an entity walks into it from.
 */
public class TavernDoorBlock extends SelvitecDoorBlock {

    public TavernDoorBlock(SelvitecDoorKind kind, BlockBehaviour.Properties props) {
        super(kind, props);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        boolean lower = state.getValue(HALF) == DoubleBlockHalf.LOWER;
        // The lower half spans 0.25 to 1 and the upper half 0 to 0.75, so together the panel
        // covers heights 0.25 to 1.75 of the two-block door.
        AABB panel = lower ? new AABB(0, 0.25, 7.5 / 16, 1, 1, 8.5 / 16)
                           : new AABB(0, 0.0, 7.5 / 16, 1, 0.75, 8.5 / 16);
        return SelvitecDoorBlock.shape(panel, state.getValue(FACING), DoorHingeSide.LEFT);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // With no collision, entities can walk into the block, which is what lets entityInside
        // fire.
        return Shapes.empty();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // PASS leaves empty-hand use to other handlers, so a player cannot toggle this door by
        // clicking it.
        return InteractionResult.PASS;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier eff, boolean inside) {
        if (level.isClientSide()) return;
        SelvitecDoorBlockEntity be = lowerEntity(level, pos, state);
        // Entities inside a door whose phase is not CLOSED cause nothing.
        if (be == null || be.phase() != DoorPhase.CLOSED) return;
        Direction facing = state.getValue(FACING);
        double x = entity.getX() - (pos.getX() + 0.5);
        double z = entity.getZ() - (pos.getZ() + 0.5);
        // Dot product of the entity's offset from the block centre with the facing vector: a
        // positive value means the entity is on the side the door faces. For an east-facing door,
        // an entity 0.8 into the block gives 0.3, so swing gets true.
        double side = x * facing.getStepX() + z * facing.getStepZ();
        be.swing(side > 0);
    }
}
