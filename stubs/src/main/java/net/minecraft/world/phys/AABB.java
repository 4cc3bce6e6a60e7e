// Stand-in for Minecraft's AABB: an axis-aligned box of doubles, with intersection and ray clipping.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import java.util.Optional;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    public static AABB ofSize(Vec3 center, double xs, double ys, double zs) {
        return new AABB(center.x - xs / 2, center.y - ys / 2, center.z - zs / 2,
                center.x + xs / 2, center.y + ys / 2, center.z + zs / 2);
    }

    public static AABB unitCubeFromLowerCorner(Vec3 v) {
        return new AABB(v.x, v.y, v.z, v.x + 1, v.y + 1, v.z + 1);
    }

    public AABB inflate(double v) {
        return inflate(v, v, v);
    }

    public AABB inflate(double x, double y, double z) {
        return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB deflate(double v) {
        return inflate(-v);
    }

    public AABB move(double x, double y, double z) {
        return new AABB(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB move(Vec3 v) {
        return move(v.x, v.y, v.z);
    }

    /** Grows the box in the direction of the vector. */
    public AABB expandTowards(double x, double y, double z) {
        return new AABB(x < 0 ? minX + x : minX, y < 0 ? minY + y : minY, z < 0 ? minZ + z : minZ,
                x > 0 ? maxX + x : maxX, y > 0 ? maxY + y : maxY, z > 0 ? maxZ + z : maxZ);
    }

    public AABB expandTowards(Vec3 v) {
        return expandTowards(v.x, v.y, v.z);
    }

    public AABB contract(double x, double y, double z) {
        return new AABB(x < 0 ? minX - x : minX, y < 0 ? minY - y : minY, z < 0 ? minZ - z : minZ,
                x > 0 ? maxX - x : maxX, y > 0 ? maxY - y : maxY, z > 0 ? maxZ - z : maxZ);
    }

    public AABB minmax(AABB o) {
        return new AABB(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ),
                Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
    }

    public boolean intersects(AABB o) {
        return intersects(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ);
    }

    public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
        return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1;
    }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public boolean contains(Vec3 v) {
        return contains(v.x, v.y, v.z);
    }

    public double getXsize() {
        return maxX - minX;
    }

    public double getYsize() {
        return maxY - minY;
    }

    public double getZsize() {
        return maxZ - minZ;
    }

    public double getSize() {
        return (getXsize() + getYsize() + getZsize()) / 3.0;
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
    }

    public Vec3 getBottomCenter() {
        return new Vec3((minX + maxX) / 2, minY, (minZ + maxZ) / 2);
    }

    public Vec3 getMinPosition() {
        return new Vec3(minX, minY, minZ);
    }

    public Vec3 getMaxPosition() {
        return new Vec3(maxX, maxY, maxZ);
    }

    public boolean isInfinite() {
        return Double.isInfinite(minX) || Double.isInfinite(minY) || Double.isInfinite(minZ)
                || Double.isInfinite(maxX) || Double.isInfinite(maxY) || Double.isInfinite(maxZ);
    }

    public double distanceToSqr(Vec3 v) {
        double dx = Math.max(Math.max(minX - v.x, v.x - maxX), 0);
        double dy = Math.max(Math.max(minY - v.y, v.y - maxY), 0);
        double dz = Math.max(Math.max(minZ - v.z, v.z - maxZ), 0);
        return dx * dx + dy * dy + dz * dz;
    }

    /** Where the segment from to first enters this box, if it does. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        ClipHit hit = clipWithFace(from, to);
        return hit == null ? Optional.empty() : Optional.of(hit.point());
    }

    /** The entry point and face of a segment into this box (slab method), or null. */
    public ClipHit clipWithFace(Vec3 from, Vec3 to) {
        double t0 = 0, t1 = 1;
        Direction face = null;
        double[] o = {from.x, from.y, from.z};
        double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] lo = {minX, minY, minZ};
        double[] hi = {maxX, maxY, maxZ};
        Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (o[i] < lo[i] || o[i] > hi[i]) return null;
                continue;
            }
            double ta = (lo[i] - o[i]) / d[i], tb = (hi[i] - o[i]) / d[i];
            Direction fa = faces[i][0], fb = faces[i][1];
            if (ta > tb) {
                double t = ta; ta = tb; tb = t;
                Direction f = fa; fa = fb; fb = f;
            }
            if (ta > t0) {
                t0 = ta;
                face = fa;
            }
            t1 = Math.min(t1, tb);
            if (t0 > t1) return null;
        }
        // A segment that starts inside the box, or on the face it leaves through, hits in this
        // stub at its start with fraction 0; the game's AABB.clip finds no entry face there and
        // gives empty.
        if (face == null) {
            // The segment starts inside the box.
            return new ClipHit(from, Direction.getApproximateNearest(-d[0], -d[1], -d[2]), 0);
        }
        // As in the game, a segment that only reaches the box at its very end does not hit it.
        if (t0 >= 1.0) return null;
        return new ClipHit(from.add(new Vec3(d[0], d[1], d[2]).scale(t0)), face, t0);
    }

    /** The result of {@link #clipWithFace}: the point, the face entered and the fraction of the segment. */
    public record ClipHit(Vec3 point, Direction face, double fraction) {
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }

    public AABB setMinX(double v) { return new AABB(v, minY, minZ, maxX, maxY, maxZ); }
    public AABB setMinY(double v) { return new AABB(minX, v, minZ, maxX, maxY, maxZ); }
    public AABB setMinZ(double v) { return new AABB(minX, minY, v, maxX, maxY, maxZ); }
    public AABB setMaxX(double v) { return new AABB(minX, minY, minZ, v, maxY, maxZ); }
    public AABB setMaxY(double v) { return new AABB(minX, minY, minZ, maxX, v, maxZ); }
    public AABB setMaxZ(double v) { return new AABB(minX, minY, minZ, maxX, maxY, v); }

    public AABB move(net.minecraft.core.BlockPos pos) {
        return move(pos.getX(), pos.getY(), pos.getZ());
    }
}
