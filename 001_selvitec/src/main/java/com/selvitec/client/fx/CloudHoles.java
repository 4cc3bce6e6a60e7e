package com.selvitec.client.fx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The holes a spell tears in the clouds. Each hole drifts with the clouds, widens, and
 * closes again after a while; positions and times are in cloud-table units and ticks.
 */
public final class CloudHoles {

    /** How long a hole sits before it closes, in ticks. */
    private static final long OPEN = 3600;
    /**
     * Closing runs after OPEN, so a hole is gone at age 5400.
     */
    private static final long CLOSE = 1800;
    /** Drift in cloud-table units per tick. */
    private static final double DRIFT = 0.03;
    private static final int MAX = 8;

    private record Hole(double x, double z, long born, long ring, double radius, float seed) {}

    /**
     * Starting far back makes the first check due at once.
     */
    private static long lastRebuild = -1000;
    private static final List<Hole> HOLES = new ArrayList<>();

    private CloudHoles() {}

    /**
     * Tears a hole, in table units.
     *
     * {@code ring} is the age in ticks at which the hole starts tearing out towards
     * {@code radius}. The oldest holes are dropped past {@code MAX}.
     */
    public static void hole(Vec3 at, long gameTime, long ring, double radius, float seed) {
        HOLES.add(new Hole(at.x, at.z, gameTime, ring, radius, seed));
        while (HOLES.size() > MAX) HOLES.remove(0);
    }

    public static void clear() {
        HOLES.clear();
    }

    /**
     * Whether the cloud mesh must be rebuilt now: whenever a hole was dropped, every tick
     * while any hole is still widening, and every ten ticks while one is closing.
     */
    public static boolean rebuild(long gameTime) {
        if (HOLES.isEmpty()) return false;
        int before = HOLES.size();
        // Drop holes that have fully closed, and holes from the future after the clock went back.
        HOLES.removeIf(h -> gameTime - h.born > OPEN + CLOSE || gameTime < h.born - 200);
        long every = Long.MAX_VALUE;
        for (var h : HOLES) {
            long age = gameTime - h.born;
            // Rebuilds run every tick until 80 ticks past ring, which covers the 70-tick tear, and
            // every 10 ticks once closing. A steady hole needs none.
            every = Math.min(every, age < h.ring + 80 ? 1
                    : age > OPEN ? 10 : Long.MAX_VALUE);
        }
        boolean due = HOLES.size() != before
                || every != Long.MAX_VALUE && (gameTime - lastRebuild >= every || gameTime < lastRebuild);
        if (due) lastRebuild = gameTime;
        return due;
    }

    public static boolean any() {
        return !HOLES.isEmpty();
    }

    /**
     * Whether the point {@code (x, z)} of the cloud table is cleared by any hole at time
     * {@code now}.
     */
    public static boolean cleared(double x, double z, double now) {
        for (var h : HOLES) {
            double age = now - h.born;
            // A hole not yet born at this time clears nothing.
            if (age < 0) continue;
            // Closing scales the edge from 1 down to 0 over CLOSE ticks.
            double close = age > OPEN ? 1 - Mth.clamp((age - OPEN) / CLOSE, 0.0, 1.0) : 1;
            // Where the hole's centre has drifted to since it was torn.
            double cx = x + age * DRIFT - h.x, cz = z - h.z;
            double r = Math.sqrt(cx * cx + cz * cz);
            // A small bite opens at once; after the ring delay the hole tears out to its full radius.
            double punched = 30 * Mth.clamp(age / 3, 0.0, 1.0);
            double torn = age > h.ring ? h.radius * Math.pow(
                    Mth.clamp((age - h.ring) / 70, 0.0, 1.0), 0.55) : 0;
            double edge = Math.max(punched, torn) * close;
            // Angular noise roughens the rim, more so as the hole grows.
            double a = Math.atan2(cz, cx);
            // Nine sectors per radian, each pushed up to ±9 units. This is scaled down to nothing
            // for small holes and applies in full from an edge of 80.
            edge += (hash(Math.floor(a * 9) + h.seed * 7.0) - 0.5) * 18
                    * Mth.clamp(edge / 80, 0.0, 1.0);
            if (r < edge) return true;
        }
        return false;
    }

    /** A pseudo-random value in [0, 1) for {@code p}. */
    private static double hash(double p) {
        double x = Math.sin(p * 127.1 + 311.7) * 43758.5453;
        return x - Math.floor(x);
    }
}
