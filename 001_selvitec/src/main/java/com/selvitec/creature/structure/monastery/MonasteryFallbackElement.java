package com.selvitec.creature.structure.monastery;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElementType;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * A marker pool element for the monastery pools. It has zero size, no jigsaw connections
 * and places nothing, so it acts as a terminator. It has no bounding box; the placer must
 * filter it out before the bounding box is asked for.
 */
public final class MonasteryFallbackElement extends StructurePoolElement {

    /**
     * The constructor is private and the codec always yields this object, so every fallback is
     * this one instance and can be compared by identity.
     */
    public static final MonasteryFallbackElement INSTANCE = new MonasteryFallbackElement();
    /**
     * Encodes no fields and always decodes back to INSTANCE.
     */
    public static final MapCodec<MonasteryFallbackElement> CODEC = MapCodec.unit(INSTANCE);

    private MonasteryFallbackElement() {
        // The base constructor needs a projection; nothing is ever placed, so this one has no
        // effect on blocks.
        super(StructureTemplatePool.Projection.TERRAIN_MATCHING);
    }

    @Override
    public Vec3i getSize(StructureTemplateManager structures, Rotation rotation) {
        // Zero size, so the marker takes up no space in the layout.
        return Vec3i.ZERO;
    }

    @Override
    public List<StructureTemplate.JigsawBlockInfo> getShuffledJigsawBlocks(
            StructureTemplateManager structures, BlockPos pos, Rotation rotation, RandomSource random) {
        // A terminator: it links onward to nothing.
        return List.of();
    }

    @Override
    public BoundingBox getBoundingBox(StructureTemplateManager structures, BlockPos pos, Rotation rotation) {
        // The monastery placer is expected to filter this marker out first.
        throw new IllegalStateException("The monastery fallback marker has no bounding box; "
                + "the placer must filter it out first.");
    }

    @Override
    public boolean place(StructureTemplateManager structures, WorldGenLevel level, StructureManager structureManager,
            ChunkGenerator chunkGenerator, BlockPos pos, BlockPos pivot, Rotation rotation, BoundingBox box,
            RandomSource random, LiquidSettings liquid, boolean keepJigsaws) {
        // Place nothing. The segment simply stops here.
        return true;
    }

    @Override
    public StructurePoolElementType<?> getType() {
        return MonasteryRegistry.FALLBACK_ELEMENT;
    }

    @Override
    public String toString() {
        return "Fallback";
    }
}
