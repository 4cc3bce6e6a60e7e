// Stand-in for Minecraft's Shapes: makes and joins voxel shapes.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the game, or concatenates boxes without merging overlaps, and box lacks the game's
 * min-above-max check and flat-box empty result.
 */
public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private static final VoxelShape EMPTY = new VoxelShape(List.of());

    private Shapes() {
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    /** A box with no volume makes the empty shape, as in the game. */
    public static VoxelShape create(AABB box) {
        if (box.getXsize() <= 0 || box.getYsize() <= 0 || box.getZsize() <= 0) return EMPTY;
        return new VoxelShape(List.of(box));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> all = new ArrayList<>(first.toAabbs());
        for (VoxelShape s : others) all.addAll(s.toAabbs());
        return new VoxelShape(List.copyOf(all));
    }
}
