// Stand-in for Minecraft's StructurePoolElement: one choice of a template pool: its size, jigsaws, box and placement.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import java.util.List;

public abstract class StructurePoolElement {
    /** An element as data: {"element_type": its element type's id, ...the fields that type's codec reads}. */
    public static final Codec<StructurePoolElement> CODEC = Identifier.CODEC.dispatch("element_type",
            e -> BuiltInRegistries.STRUCTURE_POOL_ELEMENT.getKey(e.getType()),
            id -> BuiltInRegistries.STRUCTURE_POOL_ELEMENT.getOptional(id).map(StructurePoolElementType::codec).orElse(null));

    private volatile StructureTemplatePool.Projection projection;

    protected StructurePoolElement(StructureTemplatePool.Projection projection) {
        this.projection = projection;
    }

    protected static <E extends StructurePoolElement> RecordCodecBuilder<E, StructureTemplatePool.Projection> projectionCodec() {
        return StructureTemplatePool.Projection.CODEC.fieldOf("projection").forGetter(StructurePoolElement::getProjection);
    }

    public abstract Vec3i getSize(StructureTemplateManager structures, Rotation rotation);

    public abstract List<StructureTemplate.JigsawBlockInfo> getShuffledJigsawBlocks(StructureTemplateManager structures, BlockPos pos,
                                                                                    Rotation rotation, RandomSource random);

    public abstract BoundingBox getBoundingBox(StructureTemplateManager structures, BlockPos pos, Rotation rotation);

    public abstract boolean place(StructureTemplateManager structures, WorldGenLevel level, StructureManager structureManager,
                                  ChunkGenerator chunkGenerator, BlockPos pos, BlockPos pivot, Rotation rotation, BoundingBox box,
                                  RandomSource random, LiquidSettings liquid, boolean keepJigsaws);

    public abstract StructurePoolElementType<?> getType();

    public StructureTemplatePool.Projection getProjection() {
        return projection;
    }

    public StructurePoolElement setProjection(StructureTemplatePool.Projection projection) {
        this.projection = projection;
        return this;
    }

    public int getGroundLevelDelta() {
        return 1;
    }
}
