// Stand-in for Minecraft's Vec3: an immutable 3D vector of doubles.
package net.minecraft.world.phys;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;

import java.util.List;

/**
 * Only part of the game's Vec3: the vector math shown matches it, but many of its methods, among
 * them the Vec2 overload of directionFromRotation, are absent from this stub.
 */
public class Vec3 implements net.minecraft.core.Position {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public static final Codec<Vec3> CODEC = Codec.DOUBLE.listOf().comapFlatMap(
            l -> l.size() == 3 ? com.mojang.serialization.DataResult.success(new Vec3(l.get(0), l.get(1), l.get(2)))
                    : com.mojang.serialization.DataResult.error(() -> "Vec3 needs 3 numbers: " + l),
            v -> List.of(v.x, v.y, v.z));
    public static final StreamCodec<ByteBuf, Vec3> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, Vec3::x, ByteBufCodecs.DOUBLE, Vec3::y, ByteBufCodecs.DOUBLE, Vec3::z, Vec3::new);

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3(org.joml.Vector3f v) {
        this(v.x, v.y, v.z);
    }

    public static Vec3 atLowerCornerOf(Vec3i pos) {
        return new Vec3(pos.getX(), pos.getY(), pos.getZ());
    }

    public static Vec3 atCenterOf(Vec3i pos) {
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    public static Vec3 atBottomCenterOf(Vec3i pos) {
        return new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
    }

    /** The unit look vector for a pitch (xRot) and yaw (yRot) in degrees. */
    public static Vec3 directionFromRotation(float xRot, float yRot) {
        float cy = Mth.cos(-yRot * Mth.DEG_TO_RAD - Mth.PI);
        float sy = Mth.sin(-yRot * Mth.DEG_TO_RAD - Mth.PI);
        float cx = -Mth.cos(-xRot * Mth.DEG_TO_RAD);
        float sx = Mth.sin(-xRot * Mth.DEG_TO_RAD);
        return new Vec3(sy * cx, sx, cy * cx);
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    public double z() {
        return z;
    }

    public Vec3 add(Vec3 o) {
        return new Vec3(x + o.x, y + o.y, z + o.z);
    }

    public Vec3 add(double dx, double dy, double dz) {
        return new Vec3(x + dx, y + dy, z + dz);
    }

    /** The vector from this point to another. */
    public Vec3 vectorTo(Vec3 o) {
        return new Vec3(o.x - x, o.y - y, o.z - z);
    }

    public Vec3 subtract(Vec3 o) {
        return new Vec3(x - o.x, y - o.y, z - o.z);
    }

    public Vec3 subtract(double dx, double dy, double dz) {
        return new Vec3(x - dx, y - dy, z - dz);
    }

    public Vec3 scale(double f) {
        return new Vec3(x * f, y * f, z * f);
    }

    public Vec3 multiply(double fx, double fy, double fz) {
        return new Vec3(x * fx, y * fy, z * fz);
    }

    public Vec3 multiply(Vec3 o) {
        return multiply(o.x, o.y, o.z);
    }

    public Vec3 reverse() {
        return scale(-1);
    }

    public double dot(Vec3 o) {
        return x * o.x + y * o.y + z * o.z;
    }

    public Vec3 cross(Vec3 o) {
        return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
    }

    public double length() {
        return Math.sqrt(lengthSqr());
    }

    public double lengthSqr() {
        return x * x + y * y + z * z;
    }

    public double horizontalDistance() {
        return Math.sqrt(x * x + z * z);
    }

    public double horizontalDistanceSqr() {
        return x * x + z * z;
    }

    public Vec3 normalize() {
        double len = length();
        return len < 1.0E-5 ? ZERO : new Vec3(x / len, y / len, z / len);
    }

    public double distanceTo(Vec3 o) {
        return Math.sqrt(distanceToSqr(o));
    }

    public double distanceToSqr(Vec3 o) {
        return distanceToSqr(o.x, o.y, o.z);
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vec3 lerp(Vec3 to, double t) {
        return new Vec3(Mth.lerp(t, x, to.x), Mth.lerp(t, y, to.y), Mth.lerp(t, z, to.z));
    }

    public Vec3 xRot(float angle) {
        float c = Mth.cos(angle), s = Mth.sin(angle);
        return new Vec3(x, y * c + z * s, z * c - y * s);
    }

    public Vec3 yRot(float angle) {
        float c = Mth.cos(angle), s = Mth.sin(angle);
        return new Vec3(x * c + z * s, y, z * c - x * s);
    }

    public Vec3 zRot(float angle) {
        float c = Mth.cos(angle), s = Mth.sin(angle);
        return new Vec3(x * c + y * s, y * c - x * s, z);
    }

    public Vec3 with(Direction.Axis axis, double value) {
        return switch (axis) {
            case X -> new Vec3(value, y, z);
            case Y -> new Vec3(x, value, z);
            case Z -> new Vec3(x, y, value);
        };
    }

    public double get(Direction.Axis axis) {
        return axis.choose(x, y, z);
    }

    public org.joml.Vector3f toVector3f() {
        return new org.joml.Vector3f((float) x, (float) y, (float) z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }

    public Vec3(org.joml.Vector3fc v) {
        this(v.x(), v.y(), v.z());
    }
}
