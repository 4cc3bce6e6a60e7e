// Stand-in for Minecraft's Direction: the six block faces, with their axes and steps.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, Axis.Y, AxisDirection.NEGATIVE, 0, -1, 0),
    UP(1, 0, -1, Axis.Y, AxisDirection.POSITIVE, 0, 1, 0),
    NORTH(2, 3, 2, Axis.Z, AxisDirection.NEGATIVE, 0, 0, -1),
    SOUTH(3, 2, 0, Axis.Z, AxisDirection.POSITIVE, 0, 0, 1),
    WEST(4, 5, 1, Axis.X, AxisDirection.NEGATIVE, -1, 0, 0),
    EAST(5, 4, 3, Axis.X, AxisDirection.POSITIVE, 1, 0, 0);

    public static final Codec<Direction> CODEC = Codec.STRING.xmap(Direction::byName, Direction::getSerializedName);
    public static final StreamCodec<ByteBuf, Direction> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(i -> values()[i], Direction::ordinal);

    private final int data3d;
    private final int opposite;
    private final int data2d;
    private final Axis axis;
    private final AxisDirection axisDirection;
    private final Vec3i normal;

    Direction(int data3d, int opposite, int data2d, Axis axis, AxisDirection axisDirection, int x, int y, int z) {
        this.data3d = data3d;
        this.opposite = opposite;
        this.data2d = data2d;
        this.axis = axis;
        this.axisDirection = axisDirection;
        this.normal = new Vec3i(x, y, z);
    }

    public static Direction byName(String name) {
        for (Direction d : values()) if (d.getSerializedName().equals(name)) return d;
        return null;
    }

    public static Direction from3DDataValue(int v) {
        // A negative value wraps with floorMod here, so -1 gives EAST. Minecraft takes the
        // absolute value of the remainder, so -1 gives UP there.
        return values()[Math.floorMod(v, 6)];
    }

    public static Direction from2DDataValue(int v) {
        // Negative values wrap with floorMod, so -1 gives 3, which is EAST. Minecraft takes the
        // absolute value of the remainder, so -1 gives 1, which is WEST there.
        for (Direction d : values()) if (d.data2d == Math.floorMod(v, 4)) return d;
        return NORTH;
    }

    public static Direction fromYRot(double yRot) {
        return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection dir) {
        for (Direction d : values()) if (d.axis == axis && d.axisDirection == dir) return d;
        throw new IllegalArgumentException(axis + " " + dir);
    }

    /** The face whose normal is closest to the given vector. */
    public static Direction getApproximateNearest(double x, double y, double z) {
        Direction best = NORTH;
        // The starting best is negative infinity, so a zero vector, where every dot product is 0,
        // picks the first face, DOWN. Minecraft starts from the smallest positive float and keeps
        // NORTH for a zero vector.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public static Direction getApproximateNearest(Vec3 v) {
        return getApproximateNearest(v.x, v.y, v.z);
    }

    public int get3DDataValue() {
        return data3d;
    }

    public int get2DDataValue() {
        return data2d;
    }

    public Direction getOpposite() {
        return values()[opposite];
    }

    public Axis getAxis() {
        return axis;
    }

    public AxisDirection getAxisDirection() {
        return axisDirection;
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public Vec3i getUnitVec3i() {
        return normal;
    }

    public Vec3 getUnitVec3() {
        return new Vec3(getStepX(), getStepY(), getStepZ());
    }

    public float toYRot() {
        return (data2d & 3) * 90;
    }

    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String getSerializedName() {
        return getName();
    }

    /** The three axes. */
    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X, Y, Z;

        public double choose(double x, double y, double z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        public int choose(int x, int y, int z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        public boolean isHorizontal() {
            return this != Y;
        }

        public boolean isVertical() {
            return this == Y;
        }

        @Override
        public boolean test(Direction d) {
            return d != null && d.getAxis() == this;
        }

        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }

        @Override
        public String getSerializedName() {
            return getName();
        }
    }

    /** Whether a face points along or against its axis. */
    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) {
            this.step = step;
        }

        public int getStep() {
            return step;
        }

        public AxisDirection opposite() {
            return this == POSITIVE ? NEGATIVE : POSITIVE;
        }
    }

    /** The horizontal or vertical faces. */
    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);

        private final List<Direction> faces;

        Plane(Direction... faces) {
            this.faces = List.of(faces);
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }

        @Override
        public boolean test(Direction d) {
            return d != null && faces.contains(d);
        }

        public java.util.stream.Stream<Direction> stream() {
            return faces.stream();
        }

        public Direction getRandomDirection(net.minecraft.util.RandomSource random) {
            return faces.get(random.nextInt(faces.size()));
        }
    }
}
