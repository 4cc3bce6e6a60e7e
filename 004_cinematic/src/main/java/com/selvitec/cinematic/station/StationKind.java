package com.selvitec.cinematic.station;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.FrontAndTop;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.LoomBlock;
import net.minecraft.world.level.block.StonecutterBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

/**
 * Every way the camera offers to work a block. One kind per vanilla surface.
 */
public enum StationKind {
    TABLE,
    FURNACE,
    SMOKER,
    BLAST_FURNACE,
    ENCHANTING,
    ANVIL,
    GRINDSTONE,
    SMITHING,
    STONECUTTER,
    LOOM,
    CARTOGRAPHY,
    BREWING,
    CRAFTER,
    CAMPFIRE,
    LECTERN,
    BEACON,
    JUKEBOX,
    CHISELED_BOOKSHELF;

    /** The four horizontal sides. */
    private static final List<Direction> ANY_SIDE = List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);

    @Nullable
    public static StationKind of(BlockState state) {
        if (state.is(Blocks.CRAFTING_TABLE)) return TABLE;
        if (state.is(Blocks.FURNACE)) return FURNACE;
        if (state.is(Blocks.SMOKER)) return SMOKER;
        if (state.is(Blocks.BLAST_FURNACE)) return BLAST_FURNACE;
        if (state.is(Blocks.ENCHANTING_TABLE)) return ENCHANTING;
        // Every anvil, by block tag.
        if (state.is(BlockTags.ANVIL)) return ANVIL;
        if (state.is(Blocks.GRINDSTONE)) return GRINDSTONE;
        if (state.is(Blocks.SMITHING_TABLE)) return SMITHING;
        if (state.is(Blocks.STONECUTTER)) return STONECUTTER;
        if (state.is(Blocks.LOOM)) return LOOM;
        if (state.is(Blocks.CARTOGRAPHY_TABLE)) return CARTOGRAPHY;
        if (state.is(Blocks.BREWING_STAND)) return BREWING;
        if (state.is(Blocks.CRAFTER)) return CRAFTER;
        if (state.is(BlockTags.CAMPFIRES)) return CAMPFIRE;
        if (state.is(Blocks.LECTERN)) return LECTERN;
        if (state.is(Blocks.BEACON)) return BEACON;
        if (state.is(Blocks.JUKEBOX)) return JUKEBOX;
        if (state.is(Blocks.CHISELED_BOOKSHELF)) return CHISELED_BOOKSHELF;
        return null;
    }

    public boolean matches(BlockState state) {
        // A non-station block gives null and so never matches.
        return of(state) == this;
    }

    /** Furnace, smoker or blast furnace. */
    public boolean isFurnace() {
        return this == FURNACE || this == SMOKER || this == BLAST_FURNACE;
    }

    /** Everything worked through a vanilla menu. */
    public boolean usesMenu() {
        // TABLE, the furnaces, CAMPFIRE, JUKEBOX and CHISELED_BOOKSHELF answer false.
        return switch (this) {
            case ENCHANTING, ANVIL, GRINDSTONE, SMITHING, STONECUTTER, LOOM, CARTOGRAPHY, BREWING, CRAFTER,
                    LECTERN, BEACON -> true;
            default -> false;
        };
    }

    /** Campfires do not start a station on use. */
    public boolean startsOnUse() {
        return this != CAMPFIRE;
    }

    /** The sides the station can be worked from. */
    public List<Direction> sides(BlockState state) {
        return switch (this) {
            // Only the facing front.
            case FURNACE, SMOKER, BLAST_FURNACE -> List.of(state.getValue(AbstractFurnaceBlock.FACING));
            // The two anvil surfaces sit to either side, never where the face points.
            case ANVIL -> {
                Direction facing = state.getValue(AnvilBlock.FACING);
                yield List.of(facing.getClockWise(), facing.getCounterClockWise());
            }
            // Both faces.
            case GRINDSTONE -> {
                Direction facing = state.getValue(GrindstoneBlock.FACING);
                yield List.of(facing, facing.getOpposite());
            }
            case STONECUTTER -> {
                Direction facing = state.getValue(StonecutterBlock.FACING);
                yield List.of(facing, facing.getOpposite());
            }
            case LOOM -> List.of(state.getValue(LoomBlock.FACING));
            // The crafter grid is whatever the top points out of, so four sides or none.
            case CRAFTER -> {
                Direction grid = state.getValue(BlockStateProperties.ORIENTATION).top();
                // Top UP puts the grid on top, so every horizontal side works. Top DOWN gives no
                // side, which makes usable false. Any other top gives that one side.
                yield grid == Direction.UP ? ANY_SIDE : grid == Direction.DOWN ? List.of() : List.of(grid);
            }
            case LECTERN -> List.of(state.getValue(LecternBlock.FACING));
            // East and west only.
            case JUKEBOX -> List.of(Direction.EAST, Direction.WEST);
            // The six slots are on the front face only.
            case CHISELED_BOOKSHELF -> List.of(state.getValue(HorizontalDirectionalBlock.FACING));
            // TABLE, ENCHANTING, SMITHING, CARTOGRAPHY, BREWING, CAMPFIRE and BEACON.
            default -> ANY_SIDE;
        };
    }

    /**
     * Whether this one block is worth opening at all: a lectern needs a book, and there
     * must be at least one side to work it from.
     */
    public boolean usable(BlockGetter level, BlockPos pos, BlockState state) {
        if (this == LECTERN && !state.getValue(LecternBlock.HAS_BOOK)) return false;
        // An empty side list, as for a crafter facing down, makes the block unusable.
        return !sides(state).isEmpty();
    }

    /**
     * A chiseled bookshelf is only used from its front face; every other kind from any face.
     */
    public boolean usedOn(BlockState state, Direction face) {
        return this != CHISELED_BOOKSHELF || face == state.getValue(HorizontalDirectionalBlock.FACING);
    }

    /**
     * Whether a player can stand at the position: a floor no higher than 0.2 and nothing
     * solid in the block above.
     */
    public static boolean roomAt(BlockGetter level, BlockPos stand) {
        // The floor's collision top must be at most 0.2: air and carpet (0.0625) pass, a slab
        // (0.5) fails. The head block must have no collision shape at all, so even a fence fails.
        return level.getBlockState(stand).getCollisionShape(level, stand).max(Direction.Axis.Y) <= 0.2
                && level.getBlockState(stand.above()).getCollisionShape(level, stand.above()).isEmpty();
    }
}
