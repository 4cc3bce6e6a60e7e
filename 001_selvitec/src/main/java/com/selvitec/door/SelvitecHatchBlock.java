/*
 * Gives a trapdoor-style hatch the vanilla trapdoor states, with hand use and redstone routed to
 * the SelvitecDoorBlockEntity on the same tile, which animates it and writes OPEN. Its closed and
 * open outlines are built once for each half and facing: the bottom-hatch box is flipped for TOP
 * hatches and then rotated through SelvitecDoorBlock.shape.
 */
package com.selvitec.door;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A trapdoor-style hatch whose opening is animated by its
 * {@link SelvitecDoorBlockEntity}, keeping the vanilla trapdoor block states.
 */
public class SelvitecHatchBlock extends TrapDoorBlock implements EntityBlock, KindedDoor {

	/** Hatch thickness in blocks. */
	public static final float THICKNESS = 0.1875f; // 3px
	/** The closed hatch box, lying on the bottom of the block. */
	public static final AABB CLOSED =
			new AABB(0.0, 0.0, 0.0, 1.0, THICKNESS, 1.0);

	private final SelvitecDoorKind kind;
	private final java.util.Map<Half, java.util.Map<Direction, VoxelShape[]>> shapes =
			new java.util.EnumMap<>(Half.class);

	public SelvitecHatchBlock(SelvitecDoorKind kind, Properties props) {
		super(kind.blockSet(), props);
		this.kind = kind;
		// A hatch has no door half, so the open box is asked for with null and computed once for
		// all halves and facings.
		AABB open = kind.movement().openBox(null);
		for (Half half : Half.values()) {
			java.util.Map<Direction, VoxelShape[]> byFacing = new java.util.EnumMap<>(Direction.class);
			for (Direction facing : Direction.Plane.HORIZONTAL) {
				byFacing.put(facing,
						new VoxelShape[]{
								shape(CLOSED, facing, half),
								open == null ? net.minecraft.world.phys.shapes.Shapes.empty()
										: shape(open, facing, half)});
			}
			shapes.put(half, byFacing);
		}
	}

	@Override
	public SelvitecDoorKind kind() {
		return this.kind;
	}

	/** Orients a bottom-hatch box for a half and facing; top hatches are flipped vertically and laterally. */
	static VoxelShape shape(AABB b, Direction facing, Half half) {
		if (half == Half.TOP) {
			// Flipping y and x moves the box to the top of the block; the closed box's y 0..0.1875
			// becomes 0.8125..1.
			b = new AABB(1 - b.maxX, 1 - b.maxY, b.minZ, 1 - b.minX, 1 - b.minY, b.maxZ);
		}
		// A LEFT hinge keeps x unmirrored, so only the facing rotation is applied.
		return SelvitecDoorBlock.shape(b, facing, DoorHingeSide.LEFT);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
								  CollisionContext context) {
		VoxelShape[] pair = this.shapes.get(state.getValue(HALF))
				.get(state.getValue(FACING));
		// OPEN is true only once an opening has finished, so a moving hatch keeps its closed
		// shape.
		return state.getValue(OPEN) ? pair[1] : pair[0];
	}

	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
											   Player player, BlockHitResult hit) {
		RedstoneMode mode = this.kind.redstone();
		// This uses the same hand gating as the door: REDSTONE_ONLY always passes, and
		// REDSTONE_LOCK passes while the hatch is powered.
		if (mode == RedstoneMode.REDSTONE_ONLY
				|| (mode == RedstoneMode.REDSTONE_LOCK && state.getValue(POWERED))) {
			return InteractionResult.PASS;
		}
		if (level.getBlockEntity(pos) instanceof SelvitecDoorBlockEntity door) {
			// Toggling by phase lets a click reverse a swing that is still moving.
			door.setTargetOpen(!door.phase().opensOrOpen());
		}
		return InteractionResult.SUCCESS;
	}

	/** Tracks neighbor power and, unless the kind is hand-only, drives the hatch with it. */
	protected void neighborChanged(BlockState state, Level level, BlockPos pos,
								   Block moved, Orientation orientation, boolean movedByPiston) {
		if (level.isClientSide()) {
			return;
		}
		// Unlike the two-block door, only this single tile's neighbors are checked for a signal.
		boolean powered = level.hasNeighborSignal(pos);
		// An unchanged signal returns early, so repeated neighbor updates neither rewrite the
		// block nor send new requests.
		if (powered == state.getValue(POWERED)) {
			return;
		}
		level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
		// In HAND_ONLY mode the power bit is still stored, but the hatch is not moved.
		if (this.kind.redstone() != RedstoneMode.HAND_ONLY
				&& level.getBlockEntity(pos) instanceof SelvitecDoorBlockEntity door) {
			door.setTargetOpen(powered);
		}
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// Each hatch tile gets its own entity, since a hatch is a single block.
		return new SelvitecDoorBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
																  BlockEntityType<T> type) {
		// The ticker is attached only to the shared door entity type and drives the same animation
		// as the doors.
		return type == SelvitecDoors.DOOR_BLOCK_ENTITY
				? (l, p, s, be) -> SelvitecDoorBlockEntity.tick(l, p, s, (SelvitecDoorBlockEntity) be)
				: null;
	}
}
