// Stand-in for Minecraft's StructurePiece: one placed part of a structure with its box; places its blocks chunk by chunk.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    protected final StructurePieceType type;
    protected int genDepth;
    protected BoundingBox boundingBox;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getIntOr("GD", 0), new BoundingBox(tag.getIntOr("BB0", 0), tag.getIntOr("BB1", 0), tag.getIntOr("BB2", 0),
                tag.getIntOr("BB3", 0), tag.getIntOr("BB4", 0), tag.getIntOr("BB5", 0)));
    }

    /**
     * The box goes out as six ints, BB0 to BB5, with no "id" or orientation entry. Minecraft's
     * piece writes its type id under "id", the box as one "BB" int array and its orientation under
     * "O".
     */
    public final CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("GD", genDepth);
        tag.putInt("BB0", boundingBox.minX());
        tag.putInt("BB1", boundingBox.minY());
        tag.putInt("BB2", boundingBox.minZ());
        tag.putInt("BB3", boundingBox.maxX());
        tag.putInt("BB4", boundingBox.maxY());
        tag.putInt("BB5", boundingBox.maxZ());
        addAdditionalSaveData(context, tag);
        return tag;
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                     RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot);

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public StructurePieceType getType() {
        return type;
    }

    public int getGenDepth() {
        return genDepth;
    }

    public void move(int dx, int dy, int dz) {
        boundingBox.move(dx, dy, dz);
    }

    /** Places a block at absolute coordinates when they lie inside the chunk's box. */
    protected void placeBlock(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox box) {
        // Minecraft's piece first maps piece-local coordinates through its orientation, mirror and
        // rotation, and turns the state as well. Here neither the coordinates nor the state are
        // changed.
        BlockPos pos = new BlockPos(x, y, z);
        if (box.isInside(pos)) level.setBlock(pos, state, 2);
    }
}
