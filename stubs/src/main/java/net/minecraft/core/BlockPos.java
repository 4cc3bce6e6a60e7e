// Stand-in for Minecraft's BlockPos: the integer position of a block, with a mutable variant.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    public static final Codec<BlockPos> CODEC = Codec.INT.listOf().comapFlatMap(
            l -> l.size() == 3 ? com.mojang.serialization.DataResult.success(new BlockPos(l.get(0), l.get(1), l.get(2)))
                    : com.mojang.serialization.DataResult.error(() -> "BlockPos needs 3 ints: " + l),
            p -> List.of(p.getX(), p.getY(), p.getZ()));
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of(
            (buf, pos) -> buf.writeLong(pos.asLong()), buf -> BlockPos.of(buf.readLong()));

    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i v) {
        this(v.getX(), v.getY(), v.getZ());
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public static BlockPos containing(Vec3 v) {
        return containing(v.x, v.y, v.z);
    }

    /** Packs x and z into 26 bits each and y into 12, as the game does. */
    public static long asLong(int x, int y, int z) {
        return ((long) x & ((1L << XZ_BITS) - 1)) << (XZ_BITS + Y_BITS)
                | ((long) z & ((1L << XZ_BITS) - 1)) << Y_BITS
                | ((long) y & ((1L << Y_BITS) - 1));
    }

    public static BlockPos of(long packed) {
        int x = (int) (packed << 0 >> (XZ_BITS + Y_BITS));
        int z = (int) (packed << XZ_BITS >> (XZ_BITS + Y_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        return new BlockPos(x, y, z);
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    public static BlockPos min(BlockPos a, BlockPos b) {
        return new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
    }

    public static BlockPos max(BlockPos a, BlockPos b) {
        return new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    /** Every position in the box between two corners, inclusive. */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        // This stub builds a list of separate immutable positions up front. Minecraft's
        // betweenClosed yields them lazily through one reused mutable position, so a caller there
        // must call immutable() before storing any of them; here storing them directly also works.
        return betweenClosedStream(a, b).toList();
    }

    public static Stream<BlockPos> betweenClosedStream(BlockPos a, BlockPos b) {
        BlockPos lo = min(a, b), hi = max(a, b);
        List<BlockPos> out = new ArrayList<>();
        for (int y = lo.getY(); y <= hi.getY(); y++)
            for (int z = lo.getZ(); z <= hi.getZ(); z++)
                for (int x = lo.getX(); x <= hi.getX(); x++)
                    out.add(new BlockPos(x, y, z));
        return out.stream();
    }

    public static Stream<BlockPos> betweenClosedStream(net.minecraft.world.phys.AABB box) {
        return betweenClosedStream(containing(box.minX, box.minY, box.minZ), containing(box.maxX, box.maxY, box.maxZ));
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos offset(Vec3i v) {
        return offset(v.getX(), v.getY(), v.getZ());
    }

    public BlockPos subtract(Vec3i v) {
        return offset(-v.getX(), -v.getY(), -v.getZ());
    }

    public BlockPos multiply(int f) {
        return new BlockPos(getX() * f, getY() * f, getZ() * f);
    }

    public BlockPos relative(Direction d) {
        return offset(d.getStepX(), d.getStepY(), d.getStepZ());
    }

    public BlockPos relative(Direction d, int n) {
        return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n);
    }

    public BlockPos above() {
        return offset(0, 1, 0);
    }

    public BlockPos above(int n) {
        return offset(0, n, 0);
    }

    public BlockPos below() {
        return offset(0, -1, 0);
    }

    public BlockPos below(int n) {
        return offset(0, -n, 0);
    }

    public BlockPos north() {
        return offset(0, 0, -1);
    }

    public BlockPos south() {
        return offset(0, 0, 1);
    }

    public BlockPos east() {
        return offset(1, 0, 0);
    }

    public BlockPos west() {
        return offset(-1, 0, 0);
    }

    public BlockPos north(int n) {
        return offset(0, 0, -n);
    }

    public BlockPos south(int n) {
        return offset(0, 0, n);
    }

    public BlockPos east(int n) {
        return offset(n, 0, 0);
    }

    public BlockPos west(int n) {
        return offset(-n, 0, 0);
    }

    public BlockPos atY(int y) {
        return new BlockPos(getX(), y, getZ());
    }

    public Vec3 getCenter() {
        return Vec3.atCenterOf(this);
    }

    public Vec3 getBottomCenter() {
        return Vec3.atBottomCenterOf(this);
    }

    public boolean closerToCenterThan(net.minecraft.core.Position pos, double distance) {
        return getCenter().distanceToSqr(pos.x(), pos.y(), pos.z()) < distance * distance;
    }

    public BlockPos immutable() {
        return this;
    }

    public MutableBlockPos mutable() {
        return new MutableBlockPos(getX(), getY(), getZ());
    }

    /** A position that can be moved in place, for loops over many blocks. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos(double x, double y, double z) {
            this(Mth.floor(x), Mth.floor(y), Mth.floor(z));
        }

        public MutableBlockPos set(int nx, int ny, int nz) {
            x = nx;
            y = ny;
            z = nz;
            return this;
        }

        public MutableBlockPos set(double nx, double ny, double nz) {
            return set(Mth.floor(nx), Mth.floor(ny), Mth.floor(nz));
        }

        public MutableBlockPos set(Vec3i v) {
            return set(v.getX(), v.getY(), v.getZ());
        }

        public MutableBlockPos setWithOffset(Vec3i v, int dx, int dy, int dz) {
            return set(v.getX() + dx, v.getY() + dy, v.getZ() + dz);
        }

        public MutableBlockPos setWithOffset(Vec3i v, Direction d) {
            return setWithOffset(v, d.getStepX(), d.getStepY(), d.getStepZ());
        }

        public MutableBlockPos move(Direction d) {
            return move(d, 1);
        }

        public MutableBlockPos move(Direction d, int n) {
            return set(x + d.getStepX() * n, y + d.getStepY() * n, z + d.getStepZ() * n);
        }

        public MutableBlockPos move(int dx, int dy, int dz) {
            return set(x + dx, y + dy, z + dz);
        }

        public MutableBlockPos setX(int nx) {
            x = nx;
            return this;
        }

        public MutableBlockPos setY(int ny) {
            y = ny;
            return this;
        }

        public MutableBlockPos setZ(int nz) {
            z = nz;
            return this;
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(x, y, z);
        }
    }

    public String toShortString() {
        return getX() + ", " + getY() + ", " + getZ();
    }

    /** Squared distance from this block's centre to a point. */
    public double distToCenterSqr(net.minecraft.core.Position point) {
        double dx = getX() + 0.5 - point.x(), dy = getY() + 0.5 - point.y(), dz = getZ() + 0.5 - point.z();
        return dx * dx + dy * dy + dz * dz;
    }

    public static Stream<BlockPos> betweenClosedStream(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        return betweenClosedStream(new BlockPos(minX, minY, minZ), new BlockPos(maxX, maxY, maxZ));
    }

    public double distToCenterSqr(double x, double y, double z) {
        double dx = getX() + 0.5 - x, dy = getY() + 0.5 - y, dz = getZ() + 0.5 - z;
        return dx * dx + dy * dy + dz * dz;
    }
}
