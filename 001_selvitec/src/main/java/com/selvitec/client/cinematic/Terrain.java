package com.selvitec.client.cinematic;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Keeps cutscene cameras out of the ground. */
public final class Terrain {
    private Terrain() {
    }

    /** The point raised, where needed, to at least {@code clearance} above the loaded terrain under it. */
    public static Vec3 above(final Vec3 point, final double clearance) {
        final ClientLevel level = Minecraft.getInstance().level;
        final int x = (int) Math.floor(point.x), z = (int) Math.floor(point.z);
        // Unloaded columns give no height, so the point is left where it is.
        if (level == null || !level.hasChunk(x >> 4, z >> 4)) return point;
        final double floor = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) + clearance;
        return point.y >= floor ? point : new Vec3(point.x, floor, point.z);
    }
}
