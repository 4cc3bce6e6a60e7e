/*
 * Runs a two-block-high door whose settings (movement, timings, redstone mode, code, double-door
 * pairing) live in the lower half's block entity, which both halves reach through lower(). Outline
 * and collision shapes come from the movement, half, hinge, open flag, centring and facing, and
 * are cached under one packed integer key. Hand use, outside callers and neighbour redstone all
 * end in setTargetOpen on that entity, after the lock and the redstone mode have had their say.
 * Neighbour changes and placement also recompute centring for the door and its partner. Placement
 * sets LIGHT from the item's spec, and a pick-block copy gets the spec back only while the door is
 * unlocked.
 */
package com.selvitec.door;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The crafted door. Its movement, sound, timings, redstone mode and code come from the
 * {@link CraftedDoorSpec} held by the lower half's block entity; the light level is a
 * block state property.
 */
public class CraftedDoorBlock extends DoorBlock implements EntityBlock, KindedDoor {
	/**
	 * Ranges over 0 to 15; the constructor feeds it to lightLevel, so the emitted light always
	 * follows this state value.
	 */
	public static final IntegerProperty LIGHT = IntegerProperty.create("light", 0, 15);
	/**
	 * One kind object shared by every crafted door and handed out by kind().
	 */
	public static final SelvitecDoorKind KIND = new SelvitecDoorKind(
			"crafted_door", null, 6, RedstoneMode.STANDARD, DoorSound.SILENT, BlockSetType.OAK, false);

	/** Client hook that opens the code pad for a locked door at the given position. */
	public static Consumer<BlockPos> padOpener = pos -> {};

	/**
	 * Filled lazily by shape(), and no entry is ever removed. The key space is bounded: movements
	 * × 16 flag combinations × 4 facings × 2, one entry per combination actually seen.
	 */
	private final Map<Integer, VoxelShape> shapes = new ConcurrentHashMap<>();

	public CraftedDoorBlock(BlockBehaviour.Properties props) {
		super(BlockSetType.OAK, props.lightLevel(state -> state.getValue(LIGHT)));
		// LIGHT starts at 0, so a door that never got a spec emits no light.
		registerDefaultState(defaultBlockState().setValue(LIGHT, 0));
	}

	@Override public SelvitecDoorKind kind() { return KIND; }

	@Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		// Appended after the vanilla door properties that super registers.
		builder.add(new Property[]{LIGHT});
	}

	/** Rotates a north-facing box into {@code facing} space. */
	static AABB turn(AABB box, Direction facing) {
		// Mirrors coordinates about 1 so the box stays inside the unit block. For example, a north
		// slab with z from 0 to 0.1875 becomes, under EAST, x from 0.8125 to 1. NORTH, UP and DOWN
		// return the box unchanged.
		return switch (facing) {
			case EAST -> new AABB(1 - box.maxZ, box.minY, box.minX, 1 - box.minZ, box.maxY, box.maxX);
			case SOUTH -> new AABB(1 - box.maxX, box.minY, 1 - box.maxZ, 1 - box.minX, box.maxY, 1 - box.minZ);
			case WEST -> new AABB(box.minZ, box.minY, 1 - box.maxX, box.maxZ, box.maxY, 1 - box.minX);
			default -> box;
		};
	}

	/** The lower half's block entity — only the lower half has one, so every half looks it up here. */
	static CraftedDoorBlockEntity lower(BlockGetter level, BlockPos pos, BlockState state) {
		// Returns null when the block below holds no crafted door entity; every caller checks for
		// this.
		BlockPos lower = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
		return level.getBlockEntity(lower) instanceof CraftedDoorBlockEntity door ? door : null;
	}

	private VoxelShape shape(BlockState state, BlockGetter level, BlockPos pos, boolean collision) {
		CraftedDoorBlockEntity door = lower(level, pos, state);
		// Without an entity, the shape falls back to a rotating, uncentred door so it can still be
		// built.
		CraftedMovement movement = door != null ? door.spec().movement() : CraftedMovement.ROTATING_DOOR;
		boolean centred = door != null && door.centred(), upper = state.getValue(HALF) == DoubleBlockHalf.UPPER;
		boolean left = state.getValue(HINGE) == DoorHingeSide.LEFT, open = state.getValue(OPEN);
		Direction facing = state.getValue(FACING);

		// Mixed-radix packing: each flag takes one binary digit, facing 0 to 3 takes the next
		// digit, and the collision bit takes the last. Because every field fits its slot, two
		// distinct combinations never share a key. Example: ordinal 1, upper, right hinge, open,
		// not centred, facing value 3, collision: ((((1·2+1)·2+0)·2+1)·2+0)·8 + 3·2 + 1 = 215.
		int key = ((((movement.ordinal() * 2 + (upper ? 1 : 0)) * 2 + (left ? 1 : 0)) * 2
				+ (open ? 1 : 0)) * 2 + (centred ? 1 : 0)) * 8 + facing.get2DDataValue() * 2 + (collision ? 1 : 0);
		return shapes.computeIfAbsent(key, ignored -> {
			// An open movement may have no box for this half, leaving it empty.
			AABB box = open ? movement.openBox(upper, left, false, collision) : DoorMovement.CLOSED;
			if (box == null) return Shapes.empty();
			if (centred) {
				// Centred doors sit in the middle of the block instead of at its edge.
				box = box.move(0, 0, -0.40625);
			}
			// The centring shift runs first, in north-facing space, so the rotation carries it
			// toward the middle for every facing.
			AABB turned = turn(box, facing);
			return Shapes.box(turned.minX, turned.minY, turned.minZ,
					turned.maxX, turned.maxY, turned.maxZ);
		});
	}

	/**
	 * Passes false and getCollisionShape passes true, so openBox may return a different box for
	 * each. The low bit of the key caches them apart.
	 */
	@Override protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
		return shape(s, l, p, false);
	}

	@Override protected VoxelShape getCollisionShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
		return shape(s, l, p, true);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
			BlockHitResult hit) {
		CraftedDoorBlockEntity door = lower(level, pos, state);
		// With no entity, the click is still consumed as SUCCESS.
		if (door == null) return InteractionResult.SUCCESS;
		// A locked door that is already open skips the pad and falls through, so it can be shut by
		// hand if the mode allows.
		if (door.locked() && !state.getValue(OPEN)) {
			// A closed locked door opens the code pad on the client instead of toggling.
			if (level.isClientSide()) padOpener.accept(door.getBlockPos());
			return InteractionResult.SUCCESS;
		}
		if (!answersHand(door, state)) return InteractionResult.PASS;
		// Toggles from the phase rather than the OPEN property, so clicking a door mid-opening
		// reverses it. Only the server moves the door.
		if (!level.isClientSide()) door.setTargetOpen(!door.phase().opensOrOpen());
		return InteractionResult.SUCCESS;
	}

	/**
	 * REDSTONE_ONLY never answers a hand, and REDSTONE_LOCK answers only while neither this half
	 * nor the partner door is powered. Every other mode answers.
	 */
	private boolean answersHand(CraftedDoorBlockEntity door, BlockState state) {
		RedstoneMode redstone = door.spec().redstone();
		if (redstone == RedstoneMode.REDSTONE_ONLY) return false;
		if (redstone == RedstoneMode.REDSTONE_LOCK) {
			CraftedDoorBlockEntity partner = door.partner();
			boolean partnerPowered = partner != null && partner.getBlockState().getValue(POWERED);
			return !state.getValue(POWERED) && !partnerPowered;
		}
		return true;
	}

	/** Opens or closes the door from outside, if it is unlocked and its mode answers a hand. */
	public void setOpen(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
		CraftedDoorBlockEntity door = lower(level, pos, state);
		if (door == null || door.locked() || !answersHand(door, state)) return;
		if (open != door.phase().opensOrOpen()) door.setTargetOpen(open);
	}

	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block,
			Orientation orientation, boolean movedByPiston) {
		CraftedDoorBlockEntity door = lower(level, pos, state);
		// Centring is rechecked on every neighbour change, because a fence or pane beside the door
		// may just have been placed or removed.
		if (door != null && !level.isClientSide()) updateCentred(level, door);
		BlockPos otherPos = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
		// Power counts at either half, so both halves agree on POWERED.
		boolean powered = level.hasNeighborSignal(pos) || level.hasNeighborSignal(otherPos);
		// Returns early when the changing block is this door itself, or when the power level is
		// unchanged, so the setBlock below cannot loop.
		if (defaultBlockState().is(block) || powered == state.getValue(POWERED)) return;
		level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
		if (door == null) return;
		RedstoneMode mode = door.spec().redstone();
		// Under REDSTONE_LOCK, power only blocks hand use (see answersHand); under HAND_ONLY or a
		// lock, it never moves the door.
		if (door.locked() || mode == RedstoneMode.HAND_ONLY || mode == RedstoneMode.REDSTONE_LOCK) return;

		if (powered) {
			door.setTargetOpen(true);
		} else {
			CraftedDoorBlockEntity partner = door.partner();
			boolean partnerPowered = partner != null && partner.getBlockState().getValue(POWERED);
			// A pair stays open while either door is powered, and closes only when both have lost
			// power.
			if (!partnerPowered) door.setTargetOpen(false);
		}
	}

	// --- centring: doors between thin neighbours ---------------------------------------

	public void updateCentred(Level level, CraftedDoorBlockEntity door) {
		// A door and its partner share one result, so a pair shifts together even when only one
		// has a thin neighbour.
		boolean centred = besideCentring(level, door);
		CraftedDoorBlockEntity partner = door.partner();
		if (partner != null) {
			centred |= besideCentring(level, partner);
			partner.setCentred(centred);
		}
		door.setCentred(centred);
	}

	/** Whether either side neighbour of the door is a centring block. */
	private boolean besideCentring(Level level, CraftedDoorBlockEntity door) {
		// Clockwise of the facing runs along the door plane, so only the blocks to the left and
		// right are checked, not those in front or behind.
		Direction side = door.getBlockState().getValue(FACING).getClockWise();
		return centring(level.getBlockState(door.getBlockPos().relative(side)))
				|| centring(level.getBlockState(door.getBlockPos().relative(side.getOpposite())));
	}

	/** Thin blocks that make a door next to them sit centred. */
	static boolean centring(BlockState neighbor) {
		return neighbor.is(Blocks.IRON_BARS) || neighbor.is(BlockTags.WOODEN_FENCES)
				|| neighbor.is(BlockTags.WALLS) || neighbor.getBlock() instanceof StainedGlassPaneBlock
				|| neighbor.is(Blocks.GLASS_PANE);
	}

	// --- the spec rides the item into the block entity, and back again ---------------

	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer,
			ItemStack stack) {
		CraftedDoorSpec spec = stack.getOrDefault(SelvitecDoors.CRAFTED_DOOR_SPEC, CraftedDoorSpec.DEFAULT);
		BlockState lit = state.setValue(LIGHT, spec.lightEmission());
		// Sets the light before super runs, so the upper half that vanilla copies from this state
		// carries the same LIGHT.
		level.setBlock(pos, lit, Block.UPDATE_ALL);
		super.setPlacedBy(level, pos, lit, placer, stack);
		// Centring runs only on the server, and only once the lower half's entity exists at pos.
		if (!level.isClientSide() && level.getBlockEntity(pos) instanceof CraftedDoorBlockEntity door) {
			updateCentred(level, door);
		}
	}

	@Override
	protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean withData) {
		ItemStack stack = super.getCloneItemStack(level, pos, state, withData);
		// Locked doors are never a copy source — a creative middle-click must not read a code.
		CraftedDoorBlockEntity door = lower(level, pos, state);
		// The stack gets the spec only when the door is unlocked, so a locked door's clone carries
		// no code.
		if (door != null && !door.locked()) stack.set(SelvitecDoors.CRAFTED_DOOR_SPEC, door.spec());
		return stack;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// Only the lower half has an entity; the upper half returns null.
		return state.getValue(HALF) == DoubleBlockHalf.LOWER ? new CraftedDoorBlockEntity(pos, state) : null;
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
			BlockEntityType<T> type) {
		// A ticker is built only for the lower half with the crafted entity type; the entity is
		// cast to the shared base class's static tick.
		return type == SelvitecDoors.CRAFTED_DOOR_BLOCK_ENTITY && state.getValue(HALF) == DoubleBlockHalf.LOWER
				? (lvl, pos, st, be) -> SelvitecDoorBlockEntity.tick(lvl, pos, st, ((SelvitecDoorBlockEntity) be))
				: null;
	}
}
