// Stand-in for Minecraft's PoolElementStructurePiece: a structure piece placed from a jigsaw pool element.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class PoolElementStructurePiece extends StructurePiece {
    protected final StructurePoolElement element;
    protected BlockPos position;
    private final int groundLevelDelta;
    protected final Rotation rotation;
    private final LiquidSettings liquidSettings;
    private final StructureTemplateManager structureTemplateManager;

    public PoolElementStructurePiece(StructureTemplateManager structureTemplateManager, StructurePoolElement element, BlockPos position,
                                     int groundLevelDelta, Rotation rotation, BoundingBox boundingBox, LiquidSettings liquidSettings) {
        super(StructurePieceType.JIGSAW, 0, boundingBox);
        this.structureTemplateManager = structureTemplateManager;
        this.element = element;
        this.position = position;
        this.groundLevelDelta = groundLevelDelta;
        this.rotation = rotation;
        this.liquidSettings = liquidSettings;
    }

    /** Loading a saved jigsaw piece needs the element codecs; the stand-in keeps only its box and position. */
    public PoolElementStructurePiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(StructurePieceType.JIGSAW, tag);
        this.structureTemplateManager = context.structureTemplateManager();
        this.element = null;
        this.position = new BlockPos(tag.getIntOr("PosX", 0), tag.getIntOr("PosY", 0), tag.getIntOr("PosZ", 0));
        this.groundLevelDelta = tag.getIntOr("ground_level_delta", 1);
        this.rotation = Rotation.valueOf(tag.getStringOr("rotation", "NONE"));
        // Liquid settings are fixed here, while Minecraft's piece reads them back from the saved
        // tag.
        this.liquidSettings = LiquidSettings.IGNORE_WATERLOGGING;
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        // Writes only position, ground level delta and rotation. Minecraft's piece also saves the
        // pool element, its junctions and its liquid settings.
        tag.putInt("PosX", position.getX());
        tag.putInt("PosY", position.getY());
        tag.putInt("PosZ", position.getZ());
        tag.putInt("ground_level_delta", groundLevelDelta);
        tag.putString("rotation", rotation.name());
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random,
                            BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        if (element != null) {
            element.place(structureTemplateManager, level, structureManager, generator, position, pivot, rotation, box, random,
                    liquidSettings, false);
        }
    }

    @Override
    public void move(int dx, int dy, int dz) {
        super.move(dx, dy, dz);
        position = position.offset(dx, dy, dz);
    }

    public StructurePoolElement getElement() { return element; }
    public BlockPos getPosition() { return position; }
    public Rotation getRotation() { return rotation; }
    public int getGroundLevelDelta() { return groundLevelDelta; }

    @Override
    public String toString() {
        return "PoolElementStructurePiece[" + element + " at " + position + "]";
    }
}
