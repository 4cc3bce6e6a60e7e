// Stand-in for Minecraft's VoxelShape: a block-space shape made of boxes.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

import java.util.List;

/**
 * Unlike the game's grid-based shapes, forAllEdges gives all twelve edges of each stored box, so
 * edges of touching or overlapping boxes repeat, and toAabbs returns the unmerged boxes as stored.
 */
public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = boxes;
    }

    /** Each of the twelve edges of every box. */
    public void forAllEdges(EdgeConsumer consumer) {
        for (AABB b : boxes) {
            double[] xs = {b.minX, b.maxX};
            double[] ys = {b.minY, b.maxY};
            double[] zs = {b.minZ, b.maxZ};
            for (double y : ys) for (double z : zs) consumer.consume(b.minX, y, z, b.maxX, y, z);
            for (double x : xs) for (double z : zs) consumer.consume(x, b.minY, z, x, b.maxY, z);
            for (double x : xs) for (double y : ys) consumer.consume(x, y, b.minZ, x, y, b.maxZ);
        }
    }

    @FunctionalInterface
    public interface EdgeConsumer {
        void consume(double x1, double y1, double z1, double x2, double y2, double z2);
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0);
        for (AABB a : boxes) b = b.minmax(a);
        return b;
    }

    public VoxelShape move(double x, double y, double z) {
        return new VoxelShape(boxes.stream().map(b -> b.move(x, y, z)).toList());
    }

    /** The highest coordinate along an axis; empty shapes give negative infinity. */
    public double max(net.minecraft.core.Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) max = Math.max(max, axis == net.minecraft.core.Direction.Axis.X ? b.maxX : axis == net.minecraft.core.Direction.Axis.Y ? b.maxY : b.maxZ);
        return max;
    }
}
