package com.selvitec.cinematic.furnace;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Coordinates on a furnace's worked faces. On the front, {@code u} runs across from the worker's
 * left (0) to right (1) and {@code v} up from the block's base; on the top, {@code u} runs the same
 * way and {@code v} from the front edge (0) to the back. {@code out} pushes off the face.
 */
public final class FurnaceZones {
    /** The two faces a furnace is worked on. */
    public enum Face { FRONT, TOP }

    private FurnaceZones() {}

    /** A point on the front face that looks toward {@code side}. */
    public static Vec3 point(BlockPos pos, Direction side, double u, double v, double out) {
        Vec3 normal = Vec3.atLowerCornerOf(side.getUnitVec3i());
        return Vec3.atCenterOf(pos).add(normal.scale(0.5 + out)).add(right(side).scale(u - 0.5)).add(0, v - 0.5, 0);
    }

    public static Vec3 point(BlockPos pos, Direction side, Face face, double u, double v, double out) {
        return face == Face.FRONT ? point(pos, side, u, v, out) : top(pos, side, u, v, out);
    }

    /** A point on the top face, {@code out} above it. */
    public static Vec3 top(BlockPos pos, Direction side, double u, double v, double out) {
        Vec3 normal = Vec3.atLowerCornerOf(side.getUnitVec3i());
        return Vec3.atCenterOf(pos).add(0, 0.5 + out, 0).add(right(side).scale(u - 0.5)).add(normal.scale(0.5 - v));
    }

    /** The worker's right when facing the front that looks toward {@code side}. */
    private static Vec3 right(Direction side) {
        return Vec3.atLowerCornerOf(side.getOpposite().getClockWise().getUnitVec3i());
    }
}
