// Stand-in for Minecraft's StructureTemplate: a saved block arrangement with its jigsaw blocks; the stand-in's templates are empty unless filled.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

import java.util.ArrayList;
import java.util.List;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private final List<JigsawBlockInfo> jigsaws = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    public Vec3i getSize() {
        return size;
    }

    public void setSize(Vec3i size) {
        this.size = size;
    }

    public List<StructureBlockInfo> blocks() {
        return blocks;
    }

    public List<JigsawBlockInfo> jigsaws() {
        return jigsaws;
    }

    public Vec3i getSize(Rotation rotation) {
        return rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90
                ? new Vec3i(size.getZ(), size.getY(), size.getX()) : size;
    }

    public BoundingBox getBoundingBox(BlockPos pos, Rotation rotation) {
        Vec3i s = getSize(rotation);
        return new BoundingBox(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + Math.max(0, s.getX() - 1),
                pos.getY() + Math.max(0, s.getY() - 1), pos.getZ() + Math.max(0, s.getZ() - 1));
    }

    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos pos) {
        // Ignores mirror and pivot and always grows from pos toward positive x, y and z; the game
        // turns and mirrors the box about the pivot, so it can extend to negative x or z.
        return getBoundingBox(pos, settings.getRotation());
    }

    /** A template block: where, what state, and its block entity data. */
    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }

    /** A jigsaw block of a template: its block, name, pool and target. */
    public record JigsawBlockInfo(StructureBlockInfo info, Identifier name, ResourceKey<StructureTemplatePool> pool,
                                  Identifier target, int placementPriority, int selectionPriority) {
    }
}
