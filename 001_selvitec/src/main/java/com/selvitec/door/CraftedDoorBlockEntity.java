package com.selvitec.door;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * Block entity of a crafted door: its spec, centring and auto-close timer. The update
 * tag sent to clients never carries the real code.
 */
public class CraftedDoorBlockEntity extends SelvitecDoorBlockEntity {
	/** Stand-in code lock sent to clients in place of the real one. */
	static final CraftedDoorSpec.CodeLock HIDDEN = new CraftedDoorSpec.CodeLock("", "");

	/**
	 * A door placed without a spec component keeps this default.
	 */
	private CraftedDoorSpec spec = CraftedDoorSpec.DEFAULT;
	private boolean centred;
	/** Ticks since the door began opening, for auto-close; −1 while closing/shut. */
	private int sinceOpening = -1;
	/** Brute-force throttle: the next game tick a code attempt is accepted. */
	private long nextTry;
	/** Mirror-open in progress — stops partnered doors from echoing into each other. */
	private boolean pairing;

	public CraftedDoorBlockEntity(BlockPos pos, BlockState state) {
		super(SelvitecDoors.CRAFTED_DOOR_BLOCK_ENTITY, pos, state);
	}

	public CraftedDoorSpec spec() {
		return spec;
	}

	public void setSpec(CraftedDoorSpec spec) {
		this.spec = spec;
		setChanged();
	}

	/** Whether the door sits centred between thin neighbours. */
	public boolean centred() {
		return centred;
	}

	void setCentred(boolean centred) {
		// An unchanged value skips the save mark and the client update.
		if (this.centred == centred) return;
		this.centred = centred;
		setChanged();
		if (level != null && !level.isClientSide()) {
			// The update resends the update tag so clients pick up the new centring for shapes.
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
		}
	}

	public boolean locked() {
		// A door counts as locked exactly when its spec holds a code.
		return spec.code().isPresent();
	}

	/** Hinge side, as far as the block state carries one. */
	public boolean hingeLeft() {
		BlockState state = getBlockState();
		// A state without a HINGE property counts as left-hinged.
		return !state.hasProperty(DoorBlock.HINGE) || state.getValue(DoorBlock.HINGE) == DoorHingeSide.LEFT;
	}

	@Override
	protected DoorSound sound() {
		return spec.sound();
	}

	@Override
	public int openingTicks() {
		return spec.openingTicks();
	}

	@Override
	public void setTargetOpen(boolean open) {
		boolean wasOpen = phase().opensOrOpen();
		// partner() demands equal OPEN values, so the partner is resolved before this door's own
		// target changes. During a mirrored call pairing is set, so no partner is looked up.
		CraftedDoorBlockEntity partner = pairing ? null : partner();
		super.setTargetOpen(open);
		// Only a real start of opening resets the timer. Repeated open commands, as a proximity
		// door sends every tick, leave it counting.
		if (open && !wasOpen && phase().opensOrOpen()) sinceOpening = 0;

		if (!pairing && partner != null) {
			// The flag keeps the two from bouncing the command back and forth.
			partner.pairing = true;
			try {
				partner.setTargetOpen(open);
			} finally {
				partner.pairing = false;
			}
		}
	}

	/** The matching double door beside this one — same facing and movement, opposite
	 * hinge, same open state — or null. */
	public CraftedDoorBlockEntity partner() {
		// Only double-door specs ever pair.
		if (!spec.doubleDoor() || level == null) return null;
		BlockState state = getBlockState();
		if (!state.hasProperty(DoorBlock.FACING)) return null;
		Direction facing = state.getValue(DoorBlock.FACING);
		boolean left = hingeLeft();
		// A left-hinged door looks clockwise of its facing for its partner, a right-hinged one
		// counter-clockwise.
		BlockPos sidePos = worldPosition.relative(left ? facing.getClockWise() : facing.getCounterClockWise());
		if (!(level.getBlockEntity(sidePos) instanceof CraftedDoorBlockEntity other)) return null;

		BlockState otherState = other.getBlockState();
		// The check runs both ways, so both specs must be double doors with the same movement.
		return otherState.getValue(DoorBlock.FACING) == facing
				&& other.hingeLeft() != left
				&& other.spec.movement() == spec.movement()
				&& other.spec.doubleDoor()
				&& otherState.getValue(DoorBlock.OPEN) == state.getValue(DoorBlock.OPEN)
				? other : null;
	}

	@Override
	protected void beforeTick(Level level) {
		if (level.isClientSide()) return;
		if (phase().opensOrOpen()) sinceOpening++;
		else sinceOpening = -1;

		// A proximity door answers the player directly; a pair acts as one, so either
		// half's sensor serves both.
		if (spec.proximity() && (playerNear() || partnerHasPlayerNear())) {
			// While a player is near, auto-close is skipped but the timer keeps running, so the
			// door can close on the first tick after the player leaves.
			setTargetOpen(true);
		} else if (spec.autoCloseTicks() > 0 && sinceOpening > spec.autoCloseTicks()) {
			setTargetOpen(false);
		}
	}

	private boolean partnerHasPlayerNear() {
		CraftedDoorBlockEntity partner = partner();
		return partner != null && partner.playerNear();
	}

	/** A non-spectator player within two blocks in front of or behind the door. */
	boolean playerNear() {
		Direction facing = getBlockState().getValue(DoorBlock.FACING);
		// North-space box one block wide, two high (both halves), from two blocks in front to two
		// behind, moved to the lower half's position.
		AABB zone = CraftedDoorBlock.turn(new AABB(0, 0, -2, 1, 2, 3), facing).move(worldPosition);
		return !level.getEntitiesOfClass(Player.class, zone, player -> !player.isSpectator()).isEmpty();
	}

	/** Checks a code entry, at most one try per 10 ticks; a match toggles the door. Returns whether the code was accepted. */
	public boolean enterCode(Player player, String entry) {
		var code = spec.code();
		long now = level.getGameTime();
		// Unlocked doors and throttled tries return false without moving the throttle.
		if (code.isEmpty() || now < nextTry) return false;
		// The 10-tick wait starts before the match check, so wrong and right entries both wait.
		nextTry = now + 10;
		if (!code.get().matches(entry)) return false;
		setTargetOpen(!phase().opensOrOpen());
		return true;
	}

	// --- persistence & sync -----------------------------------------------------------

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// A missing or undecodable spec falls back to the default.
		spec = input.read("spec", CraftedDoorSpec.CODEC).orElse(CraftedDoorSpec.DEFAULT);
		centred = input.getBooleanOr("centred", false);
		sinceOpening = input.getIntOr("since_opening", -1);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.store("spec", CraftedDoorSpec.CODEC, spec);
		output.putBoolean("centred", centred);
		output.putInt("since_opening", sinceOpening);
	}

	/** Locked doors sync a spec whose code is replaced by {@link #HIDDEN}. */
	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = super.getUpdateTag(registries);
		if (locked()) {
			// Every field but the code is copied, so clients still render and animate the door
			// correctly.
			CraftedDoorSpec shown = new CraftedDoorSpec(spec.movement(), spec.sound(), spec.openingTicks(),
					spec.autoCloseTicks(), spec.doubleDoor(), spec.proximity(), spec.redstone(),
					Optional.of(HIDDEN), spec.frame(), spec.top(), spec.bottom());
			CraftedDoorSpec.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), shown)
					.ifSuccess(encoded -> tag.put("spec", encoded));
		}
		return tag;
	}

	// --- picking the door up keeps its settings ---------------------------------------

	@Override
	protected void applyImplicitComponents(DataComponentGetter components) {
		super.applyImplicitComponents(components);
		CraftedDoorSpec fromItem = components.get(SelvitecDoors.CRAFTED_DOOR_SPEC);
		// A stack without the component leaves the current spec untouched.
		if (fromItem != null) spec = fromItem;
	}

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		super.collectImplicitComponents(components);
		// The full spec, code included, goes to the item components.
		components.set(SelvitecDoors.CRAFTED_DOOR_SPEC, spec);
	}

	@Override
	public void removeComponentsFromTag(ValueOutput output) {
		super.removeComponentsFromTag(output);
		// The spec travels as a component, so it is dropped from the tag to avoid storing it
		// twice.
		output.discard("spec");
	}
}
