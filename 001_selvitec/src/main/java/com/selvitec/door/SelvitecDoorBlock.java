/*
 * Builds every closed and open outline for each half, hinge and facing once, in the constructor,
 * and getShape picks one of them by the OPEN property. Clicks, entity requests and redstone never
 * change OPEN here: they go through lowerEntity to the block entity on the lower tile, which runs
 * the animation and writes OPEN itself. The kind's redstone mode decides which of these triggers
 * can move the door. Only the lower half gets a block entity and a ticker.
 */
package com.selvitec.door;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A two-block door whose opening is animated by the {@link SelvitecDoorBlockEntity}
 * on its lower half. Its {@link SelvitecDoorKind} sets the movement, timing,
 * redstone mode and sounds.
 */
public class SelvitecDoorBlock extends DoorBlock implements EntityBlock, KindedDoor {

	private final SelvitecDoorKind kind;
	/**
	 * Precomputed shapes per {@link DoubleBlockHalf}, per {@link DoorHingeSide},
	 * per facing: the closed and the open box.
	 */
	private final java.util.Map<DoubleBlockHalf,
			java.util.Map<DoorHingeSide, java.util.Map<Direction, VoxelShape[]>>> shapes =
			new java.util.EnumMap<>(DoubleBlockHalf.class);

	public SelvitecDoorBlock(SelvitecDoorKind kind, Properties props) {
		super(kind.blockSet(), props);
		this.kind = kind;
		for (DoubleBlockHalf half : DoubleBlockHalf.values()) {
			java.util.Map<DoorHingeSide, java.util.Map<Direction, VoxelShape[]>> byHinge =
					new java.util.EnumMap<>(DoorHingeSide.class);
			for (DoorHingeSide hinge : DoorHingeSide.values()) {
				java.util.Map<Direction, VoxelShape[]> byFacing =
						new java.util.EnumMap<>(Direction.class);
				for (Direction facing : Direction.Plane.HORIZONTAL) {
					// A null open box means the open door has no shape at all, so it becomes an
					// empty shape rather than a box.
					AABB open = kind.movement().openBox(half);
					byFacing.put(facing, new VoxelShape[]{
							shape(DoorMovement.CLOSED, facing, hinge),
							open == null ? net.minecraft.world.phys.shapes.Shapes.empty()
									: shape(open, facing, hinge)});
				}
				byHinge.put(hinge, byFacing);
			}
			shapes.put(half, byHinge);
		}
	}

	@Override
	public SelvitecDoorKind kind() {
		return this.kind;
	}

	/**
	 * Orients a north-facing box for the given facing; right-hinged doors
	 * mirror the lateral axis.
	 */
	static VoxelShape shape(AABB box, Direction facing, DoorHingeSide hinge) {
		// A right hinge mirrors across x = 0.5; for example, x 0..0.25 becomes 0.75..1.
		double x0 = box.minX, x1 = box.maxX;
		if (hinge == DoorHingeSide.RIGHT) { x0 = 1 - box.maxX; x1 = 1 - box.minX; }
		double z0 = box.minZ, z1 = box.maxZ, y0 = box.minY, y1 = box.maxY;
		// EAST turns (x, z) into (1 - z, x), SOUTH into (1 - x, 1 - z) and WEST into (z, 1 - x);
		// NORTH and any other facing keep the box as given.
		return switch (facing) {
			case EAST -> net.minecraft.world.phys.shapes.Shapes.box(
					1 - z1, y0, x0, 1 - z0, y1, x1);
			case SOUTH -> net.minecraft.world.phys.shapes.Shapes.box(
					1 - x1, y0, 1 - z1, 1 - x0, y1, 1 - z0);
			case WEST -> net.minecraft.world.phys.shapes.Shapes.box(
					z0, y0, 1 - x1, z1, y1, 1 - x0);
			default -> net.minecraft.world.phys.shapes.Shapes.box(x0, y0, z0, x1, y1, z1);
		};
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
								  CollisionContext context) {
		VoxelShape[] pair = this.shapes.get(state.getValue(HALF))
				.get(state.getValue(HINGE)).get(state.getValue(FACING));
		// The entity sets OPEN only when an opening finishes and clears it as soon as a close
		// starts, so the open shape applies only while the door is fully open.
		return state.getValue(OPEN) ? pair[1] : pair[0];
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
											   Player player, BlockHitResult hit) {
		RedstoneMode mode = this.kind.redstone();
		// REDSTONE_ONLY always blocks the hand, and REDSTONE_LOCK blocks it only while this half
		// is marked powered.
		if (mode == RedstoneMode.REDSTONE_ONLY
				|| (mode == RedstoneMode.REDSTONE_LOCK && state.getValue(POWERED))) {
			return InteractionResult.PASS;
		}
		SelvitecDoorBlockEntity door = lowerEntity(level, pos, state);
		if (door != null) {
			// The toggle reads the animation phase, not OPEN, so a click during CLOSING reopens
			// the door from its current progress.
			door.setTargetOpen(!door.phase().opensOrOpen());
		}
		// SUCCESS is returned even when no lower entity is found.
		return InteractionResult.SUCCESS;
	}

	@Override
	public void setOpen(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
		SelvitecDoorBlockEntity door = lowerEntity(level, pos, state);
		if (door != null) {
			door.setTargetOpen(open);
		}
	}

	/** Tracks power at either half and, unless the kind is hand-only, drives the door with it. */
	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block moved,
								   Orientation orientation, boolean movedByPiston) {
		BlockPos other = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
		// Power reaching either half counts as power for the whole door.
		boolean powered = level.hasNeighborSignal(pos) || level.hasNeighborSignal(other);
		// Updates caused by a block of this same type are ignored, and the block is written only
		// when the power state actually changes.
		if (!this.defaultBlockState().is(moved) && powered != state.getValue(POWERED)) {
			level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
			// In HAND_ONLY mode the power bit is still recorded, but the door is not moved.
			if (this.kind.redstone() != RedstoneMode.HAND_ONLY) {
				SelvitecDoorBlockEntity door = lowerEntity(level, pos, state);
				if (door != null) {
					door.setTargetOpen(powered);
				}
			}
		}
	}

	/** Whichever half is clicked, the entity lives on the lower tile. */
	static SelvitecDoorBlockEntity lowerEntity(Level level, BlockPos pos, BlockState state) {
		BlockPos lower = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
		return level.getBlockEntity(lower) instanceof SelvitecDoorBlockEntity door ? door : null;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// The upper half gets no entity; lowerEntity always looks one tile down from it.
		return state.getValue(HALF) == DoubleBlockHalf.LOWER
				? new SelvitecDoorBlockEntity(pos, state) : null;
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
																  BlockEntityType<T> type) {
		// Both the type and the half must match, so a state that has no entity never gets a
		// ticker.
		return type == SelvitecDoors.DOOR_BLOCK_ENTITY && state.getValue(HALF) == DoubleBlockHalf.LOWER
				? (l, p, s, be) -> SelvitecDoorBlockEntity.tick(l, p, s, (SelvitecDoorBlockEntity) be)
				: null;
	}
}
