/*
 * A structure processor that treats purpur stairs in a template as markers. Each marker becomes
 * red terracotta, and a 4-by-7 facade of dark oak and deepslate pieces is written straight into
 * the chunk in front of it. The facade's direction comes from the marker stair's facing, turned by
 * the placement rotation. A random source tied to the marker position picks the deepslate stair
 * variants. Cells already holding a solid block, or standing on certain wooden floors, are
 * skipped.
 */
package com.selvitec.creature.structure.monastery.processor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class MonasteryBaseDecoProcessor implements StructureProcessor {
    public static final MonasteryBaseDecoProcessor INSTANCE = new MonasteryBaseDecoProcessor();
    /**
     * The processor has no settings, so the unit codec always decodes to the shared INSTANCE.
     */
    public static final MapCodec<MonasteryBaseDecoProcessor> CODEC = MapCodec.unit(INSTANCE);

    private MonasteryBaseDecoProcessor() {
    }

    private static final BlockState RED_TERRACOTTA = BuiltInRegistries.BLOCK.getValue(Identifier.parse("minecraft:red_terracotta")).defaultBlockState();
    private static final BlockState TRAPDOOR_BOTTOM = Blocks.DARK_OAK_TRAPDOOR.defaultBlockState();
    private static final BlockState TRAPDOOR_TOP = Blocks.DARK_OAK_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.HALF, Half.TOP);
    private static final BlockState SLAB_BOTTOM = Blocks.DARK_OAK_SLAB.defaultBlockState();
    private static final BlockState SLAB_TOP = Blocks.DARK_OAK_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP);
    /**
     * Wooden stairs are upside down, which is what Half.TOP sets on a stair.
     */
    private static final BlockState WOOD_STAIRS = Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.HALF, Half.TOP);
    private static final BlockState WALL = Blocks.DEEPSLATE_BRICK_WALL.defaultBlockState();
    private static final BlockState BUTTON = Blocks.DARK_OAK_BUTTON.defaultBlockState();
    private static final BlockState STONE_STAIRS = Blocks.COBBLED_DEEPSLATE_STAIRS.defaultBlockState();

    // Rows from top to bottom, columns across the facade; null leaves the spot untouched.
    private static final BlockState[][] DECO = new BlockState[][]{
            {TRAPDOOR_BOTTOM, SLAB_BOTTOM, TRAPDOOR_BOTTOM, SLAB_BOTTOM, TRAPDOOR_BOTTOM, SLAB_BOTTOM, TRAPDOOR_BOTTOM},
            {WOOD_STAIRS, TRAPDOOR_TOP, SLAB_TOP, TRAPDOOR_TOP, SLAB_TOP, TRAPDOOR_TOP, WOOD_STAIRS},
            {WALL, BUTTON, null, null, null, BUTTON, WALL},
            {WALL, STONE_STAIRS, STONE_STAIRS, STONE_STAIRS, STONE_STAIRS, STONE_STAIRS, WALL}
    };


    @Override
    public StructureTemplate.StructureBlockInfo processBlock(
            LevelReader level,
            BlockPos piecePos,
            BlockPos pieceBottomCenter,
            BlockPos unused,
            StructureTemplate.StructureBlockInfo blockInfo,
            StructurePlaceSettings settings
    ) {
        // Only purpur stair markers are handled; every other template block passes through
        // unchanged.
        if (!blockInfo.state().is(Blocks.PURPUR_STAIRS)) {
            return blockInfo;
        }

        // A marker outside the chunk being generated is returned as it is, and no facade is
        // written for it there.
        if (!MonasteryProcessors.belongsToThisChunk(level, blockInfo.pos())) {
            return blockInfo;
        }

        // The facade extends in the opposite direction to the way the marker stair faces; the
        // placement rotation is applied so the facade turns with the piece.
        Direction facing = blockInfo.state().getValue(StairBlock.FACING).getOpposite();
        facing = settings.getRotation().rotate(facing);

        // One random source for the marker position drives every stair choice in the loop, in row
        // order.
        RandomSource blockRandom = settings.getRandom(blockInfo.pos());
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 7; x++) {
                BlockState state = DECO[y][x];

                if (state == null) {
                    continue;
                }

                // Each cobbled stair cell draws its own variant, so a row can mix cobbled and
                // polished stairs.
                if (state.getBlock() == Blocks.COBBLED_DEEPSLATE_STAIRS) {
                    state = chooseRandomStair(blockRandom);
                }

                // Column x - 3 runs from -3 to +3 along the clockwise side, centring column 3 on
                // the marker. Row 1 - y puts row 0 one block above the marker and row 3 two blocks
                // below. For example, x = 0, y = 3 lands one block ahead, three blocks
                // counterclockwise and two blocks down.
                BlockPos targetPos = blockInfo.pos().relative(facing);
                targetPos = targetPos.relative(facing.getClockWise(), x - 3);
                targetPos = targetPos.relative(Direction.UP, 1 - y);

                // Existing solid terrain or building is never overwritten.
                if (level.getBlockState(targetPos).isSolid()) {
                    continue;
                }

                // Cells resting on dark oak planks, stripped birch logs or birch planks are left
                // empty.
                BlockState floor = level.getBlockState(targetPos.below());
                if (floor.is(Blocks.DARK_OAK_PLANKS) || floor.is(Blocks.STRIPPED_BIRCH_LOG) || floor.is(Blocks.BIRCH_PLANKS)) {
                    continue;
                }

                // Stairs are turned to face back toward the marker, while trapdoors and buttons
                // face outward. Slabs and walls have no FACING property and are left as they are.
                if (state.hasProperty(HorizontalDirectionalBlock.FACING)) {
                    state = state.setValue(
                            HorizontalDirectionalBlock.FACING,
                            state.getBlock() instanceof StairBlock
                                    ? facing.getOpposite()
                                    : facing
                    );
                }

                // The block is written directly into the chunk, outside the template's own
                // placement.
                MonasteryProcessors.writeQuietly(level, targetPos, state);
            }
        }

        // The marker itself becomes red terracotta, keeping its block entity data.
        return new StructureTemplate.StructureBlockInfo(blockInfo.pos(), RED_TERRACOTTA, blockInfo.nbt());
    }

    /**
     * A roll above 0.7 gives polished stairs, so about 30% of stair cells are polished and the
     * rest cobbled.
     */
    static BlockState chooseRandomStair(RandomSource random) {
        float v = random.nextFloat();

        return v > 0.7F
                ? Blocks.POLISHED_DEEPSLATE_STAIRS.defaultBlockState()
                : Blocks.COBBLED_DEEPSLATE_STAIRS.defaultBlockState();
    }

    @Override
    public MapCodec<? extends StructureProcessor> codec() {
        return CODEC;
    }
}
