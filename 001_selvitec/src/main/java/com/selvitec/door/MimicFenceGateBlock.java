package com.selvitec.door;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A fence gate whose opening is animated by its {@link SelvitecDoorBlockEntity}.
 * A neighboring gate of the same block, side by side on the same axis, opens
 * and closes together with a clicked one.
 */
public class MimicFenceGateBlock extends FenceGateBlock implements EntityBlock, KindedDoor {

	private final SelvitecDoorKind kind;

	public MimicFenceGateBlock(SelvitecDoorKind kind, Properties props) {
		// OAK is passed to the vanilla gate whatever the kind, and the kind's blockSet is not
		// used.
		super(WoodType.OAK, props);
		this.kind = kind;
	}

	@Override
	public SelvitecDoorKind kind() {
		return this.kind;
	}

	/**
	 * The neighboring gate of this block to either side of the facing whose
	 * facing shares the same axis, or {@code null}.
	 */
	private BlockPos partner(Level level, BlockPos pos, BlockState state) {
		Direction facing = state.getValue(FACING);
		// Clockwise is checked first, so when there are gates on both sides only that one is
		// paired. The axis test accepts a partner facing the opposite way, as a gate turned toward
		// a player does.
		for (Direction side : new Direction[]{facing.getClockWise(), facing.getCounterClockWise()}) {
			BlockState nb = level.getBlockState(pos.relative(side));
			if (nb.is(this) && nb.getValue(FACING).getAxis() == facing.getAxis()) {
				return pos.relative(side);
			}
		}
		return null;
	}

	/** Opens or closes one gate tile. */
	private void move(Level level, BlockPos pos, boolean open, Player turn) {
		BlockState state = level.getBlockState(pos);
		// A gate opened by a player facing it turns to the player's direction,
		// so it swings away from them.
		if (open && turn != null
				&& state.getValue(FACING) == turn.getDirection().getOpposite()) {
			level.setBlock(pos, state.setValue(FACING, turn.getDirection()),
					Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
		}
		if (level.getBlockEntity(pos) instanceof SelvitecDoorBlockEntity be) {
			be.setTargetOpen(open);
		}
	}

	/** Toggles the clicked gate and its partner. */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
											   Player player, BlockHitResult hit) {
		if (level.getBlockEntity(pos) instanceof SelvitecDoorBlockEntity be) {
			// The target comes from the clicked gate alone. The partner is sent the same target
			// whatever its own phase, and it turns toward the same player.
			boolean opening = !be.phase().opensOrOpen();
			move(level, pos, opening, player);
			BlockPos partner = partner(level, pos, state);
			if (partner != null) {
				// The partner follows the clicked gate's direction.
				move(level, partner, opening, player);
			}
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.PASS;
	}

	/** Neighbor power opens the gate, loss of power closes it. */
	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos pos,
								   Block moved, Orientation orientation, boolean movedByPiston) {
		if (level.isClientSide()) {
			return;
		}
		// Power moves only this gate, not its partner. No player is given, so the facing does not
		// turn. The kind's redstone mode is not checked here or on clicks.
		boolean powered = level.hasNeighborSignal(pos);
		if (powered != state.getValue(POWERED)) {
			level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
			move(level, pos, powered, null);
		}
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new SelvitecDoorBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
																  BlockEntityType<T> type) {
		return type == SelvitecDoors.DOOR_BLOCK_ENTITY
				? (l, p, s, be) -> SelvitecDoorBlockEntity.tick(l, p, s, (SelvitecDoorBlockEntity) be)
				: null;
	}
}
