package com.selvitec.door;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * State and ticker of a Selvitec door, hatch or gate: the animation
 * {@link DoorPhase} and its progress, the frame block and a few per-instance
 * settings. The kind is read from the block through {@link KindedDoor}; a
 * block without a kind never moves.
 */
public class SelvitecDoorBlockEntity extends BlockEntity {

	private DoorPhase phase = DoorPhase.CLOSED;
	private int ticksInPhase;
	private boolean reverse;
	/** Stored redstone flag, set through {@link #setPowered(boolean)} and persisted. */
	private boolean powered;
	/**
	 * Per-instance override of the kind's opening duration. {@code 0} means "use
	 * the kind default"; a positive value overrides {@link #openingTicks()}.
	 */
	private int openingTicksOverride;
	private BlockState frame;

	public SelvitecDoorBlockEntity(BlockPos pos, BlockState state) {
		this(SelvitecDoors.DOOR_BLOCK_ENTITY, pos, state);
	}

	protected SelvitecDoorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	/** The current lifecycle phase. */
	public DoorPhase phase() {
		return this.phase;
	}

	/** Whether the current swing was started reversed. */
	public boolean reverse() {
		return this.reverse;
	}

	/**
	 * Ticks a full opening or closing takes: the per-instance override when set,
	 * else the kind's value (1 without a kind); always at least 1 so progress
	 * never divides by zero.
	 */
	public int openingTicks() {
		SelvitecDoorKind kind = kind();
		// A zero or negative override falls back to the kind. Example: override 0 with a kind
		// value of 0 gives max(1, 0) = 1.
		return this.openingTicksOverride > 0 ? this.openingTicksOverride
				: (kind == null ? 1 : Math.max(1, kind.openingTicks()));
	}

	/** Sets the opening duration override; {@code 0} falls back to the kind's value. */
	public void setOpeningTicks(int ticks) {
		this.openingTicksOverride = ticks;
		setChanged();
	}

	/** The frame block state, quartz when none is set. */
	public BlockState frame() {
		return this.frame != null ? this.frame : Blocks.QUARTZ_BLOCK.defaultBlockState();
	}

	/** Sets the frame block state. */
	public void setFrame(BlockState frameBlock) {
		this.frame = frameBlock;
		setChanged();
	}

	/** The stored redstone flag. */
	public boolean powered() {
		return this.powered;
	}

	/** Sets the stored redstone flag. */
	public void setPowered(boolean powered) {
		this.powered = powered;
		setChanged();
	}

	/**
	 * Starts opening a closed door, recording whether the swing runs reversed.
	 * Does nothing unless the door is CLOSED.
	 */
	public void swing(boolean reverse) {
		if (this.phase == DoorPhase.CLOSED) {
			this.reverse = reverse;
			setTargetOpen(true);
		}
	}

	/** The block's kind, or {@code null} when the block carries none (never moves). */
	protected SelvitecDoorKind kind() {
		return getBlockState().getBlock() instanceof KindedDoor door ? door.kind() : null;
	}

	/** How far open the door is, 0..1, at {@code partialTick}. */
	public float progress(float partialTick) {
		// Example: with 20 opening ticks, 5 ticks in and partial 0.5, t = 5.5 / 20 = 0.275. The
		// clamp holds t at 1 while the client keeps counting past the end.
		float t = Math.min(1.0F, (this.ticksInPhase + partialTick) / openingTicks());
		return switch (this.phase) {
			case CLOSED -> 0.0F;
			case OPENING -> t;
			case OPEN -> 1.0F;
			case CLOSING -> 1.0F - t;
		};
	}

	/**
	 * Requests the door opening or closing. Server only; a no-op for a
	 * door without a kind.
	 */
	public void setTargetOpen(boolean open) {
		if (this.level == null || this.level.isClientSide()) {
			return;
		}
		SelvitecDoorKind kind = kind();
		// A request matching the current direction is dropped, so repeated clicks or signals do
		// not restart the animation.
		if (kind == null || open == this.phase.opensOrOpen()) {
			return;
		}
		// A swinging kind falls shut by itself at the end of its swing, so close
		// requests are ignored.
		if (!open && kind.swing()) {
			return;
		}
		// A reversal mid-swing keeps the door where it is. Example: with 20 ticks, closing at
		// progress 0.75 becomes opening with ticksInPhase = round(0.75 * 20) = 15, so 5 ticks
		// remain.
		int total = openingTicks();
		float now = progress(0.0F);
		if (open) {
			this.phase = DoorPhase.OPENING;
			this.ticksInPhase = Math.round(now * total); // continue from current progress
		} else {
			this.phase = DoorPhase.CLOSING;
			this.ticksInPhase = Math.round((1.0F - now) * total);
			setOpenState(false); // the open bit clears as the close starts
		}
		play(open ? sound().opening() : sound().closing());
		this.level.gameEvent(null, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE,
				this.worldPosition);
		sync();
	}

	/** The kind's sounds, or silence when there is no kind or it has none. */
	protected DoorSound sound() {
		SelvitecDoorKind kind = kind();
		return kind == null || kind.sound() == null ? DoorSound.SILENT : kind.sound();
	}

	private void play(SoundEvent sound) {
		if (sound != null && this.level != null && !this.level.isClientSide()) {
			// Pitch falls between 0.9 and 1.0.
			this.level.playSound(null, this.worldPosition, sound, SoundSource.BLOCKS, 1.0F,
					this.level.getRandom().nextFloat() * 0.1F + 0.9F);
		}
	}

	/** Sets the block's open property, writing the block only when it changes. */
	private void setOpenState(boolean open) {
		BlockState state = getBlockState();
		if (state.getValue(BlockStateProperties.OPEN) != open) {
			// Only clients are updated; neighbors are not notified.
			this.level.setBlock(this.worldPosition, state.setValue(BlockStateProperties.OPEN, open),
					Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
		}
	}

	/** Marks the entity changed and pushes it to clients. */
	private void sync() {
		setChanged();
		// Old and new state are the same. The call only gets the entity data, built by
		// getUpdatePacket, sent to clients.
		this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), 3);
	}

	/** Hook run at the start of every tick; does nothing here. */
	protected void beforeTick(Level level) {
	}

	/**
	 * Runs on client and server so the animation advances on both; only the
	 * server ends a phase.
	 */
	public static void tick(Level level, BlockPos pos, BlockState state, SelvitecDoorBlockEntity door) {
		door.beforeTick(level);
		if (door.phase == DoorPhase.OPEN || door.phase == DoorPhase.CLOSED) {
			return;
		}
		// The count runs on both sides so clients animate. Only the server ends the phase below,
		// and its sync corrects the client's count.
		door.ticksInPhase++;
		SelvitecDoorKind kind = door.kind();
		if (kind == null || door.ticksInPhase < door.openingTicks() || level.isClientSide()) {
			return;
		}
		// A swinging kind never reaches OPEN: the end of its opening drops straight to CLOSED, so
		// its OPEN property is never set.
		boolean opened = door.phase == DoorPhase.OPENING && !kind.swing();
		door.phase = opened ? DoorPhase.OPEN : DoorPhase.CLOSED;
		door.ticksInPhase = 0;
		// OPEN is set only once the opening has finished, matching the clear at the start of
		// closing.
		if (opened) {
			door.setOpenState(true);
		} else if (door.phase == DoorPhase.CLOSED) {
			door.play(door.sound().closed());
		}
		door.sync();
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// The phase is saved by ordinal, so reordering the DoorPhase constants changes what saved
		// doors load as.
		this.phase = DoorPhase.byOrdinal(input.getIntOr("phase", 0));
		this.ticksInPhase = input.getIntOr("ticks_in_phase", 0);
		this.reverse = input.getBooleanOr("reverse", false);
		this.powered = input.getBooleanOr("powered", false);
		this.openingTicksOverride = input.getIntOr("opening_ticks", 0);
		// A missing frame stays null, so frame() returns quartz and nothing is written back on
		// save.
		this.frame = input.read("frame", BlockState.CODEC).orElse(null);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("phase", this.phase.ordinal());
		output.putInt("ticks_in_phase", this.ticksInPhase);
		output.putBoolean("reverse", this.reverse);
		output.putBoolean("powered", this.powered);
		output.putInt("opening_ticks", this.openingTicksOverride);
		if (this.frame != null) {
			output.store("frame", BlockState.CODEC, this.frame);
		}
	}

	/** Takes the frame from the {@link SelvitecDoors#DOOR_FRAME} component when present. */
	@Override
	protected void applyImplicitComponents(DataComponentGetter components) {
		super.applyImplicitComponents(components);
		BlockState fromItem = components.get(SelvitecDoors.DOOR_FRAME);
		if (fromItem != null) {
			this.frame = fromItem;
		}
	}

	/** Writes the frame to the {@link SelvitecDoors#DOOR_FRAME} component when set. */
	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		super.collectImplicitComponents(components);
		if (this.frame != null) {
			components.set(SelvitecDoors.DOOR_FRAME, this.frame);
		}
	}

	/** The frame is carried by its component, so it is dropped from the tag. */
	@Override
	public void removeComponentsFromTag(ValueOutput output) {
		super.removeComponentsFromTag(output);
		output.discard("frame");
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Clients receive the full saved state, phase and tick count included, so their animation
		// starts from the server's position.
		return saveCustomOnly(registries);
	}
}
