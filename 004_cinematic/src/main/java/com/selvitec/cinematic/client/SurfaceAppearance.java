package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;

import java.util.Arrays;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Where the items lie on a tabletop station (smithing, cartography): each slot's vanilla spot,
 * moved, raised, turned and resized. Saved as JSON in the layout profiles.
 */
final class SurfaceAppearance {
    static final SurfaceAppearance VANILLA = new SurfaceAppearance(defaults());

    /** Half the clickable size of each slot at scale 1, across and along: map, addition; template, base, addition. */
    private static final double[][] CARTOGRAPHY_HALF = {{0.26, 0.26}, {0.12, 0.12}};
    private static final double[][] SMITHING_HALF = {{0.0924, 0.0924}, {0.1428, 0.1428}, {0.084, 0.084}};

    /** One slot's adjustment: x across and z out in pixels, height in pixels, turn in degrees, sizes in percent. */
    record Region(double x, double z, double height, double rotation, double itemSize, double width, double depth) {
        static final Region DEFAULT = new Region(0, 0, 0, 0, 100, 100, 100);

        double itemScale() {
            return itemSize / 100.0;
        }

        double value(int field) {
            return switch (field) {
                case 0 -> x;
                case 1 -> z;
                case 2 -> height;
                case 3 -> rotation;
                case 4 -> itemSize;
                case 5 -> width;
                case 6 -> depth;
                default -> throw new IllegalArgumentException("Surface field " + field);
            };
        }

        Region with(int field, double value) {
            double[] v = new double[7];
            for (int i = 0; i < 7; i++) v[i] = i == field ? value : value(i);
            return new Region(v[0], v[1], v[2], v[3], v[4], v[5], v[6]);
        }

        Region blend(Region target, double t) {
            double[] v = new double[7];
            for (int i = 0; i < 7; i++) v[i] = Mth.lerp(t, value(i), target.value(i));
            return new Region(v[0], v[1], v[2], v[3], v[4], v[5], v[6]);
        }
    }

    private final Region[] regions;

    private SurfaceAppearance(Region[] regions) {
        this.regions = regions;
    }

    private static Region[] defaults() {
        Region[] regions = new Region[3];
        Arrays.fill(regions, Region.DEFAULT);
        return regions;
    }

    static int count(StationKind kind) {
        return kind == StationKind.SMITHING ? 3 : 2;
    }

    /** The vanilla spot of a slot, across and out from the top's centre, as the station lays it out. */
    private static double[] spot(StationKind kind, int slot) {
        return kind == StationKind.SMITHING ? SmithingStation.LAYOUT[slot] : CartographyStation.LAYOUT[slot];
    }

    Region region(int slot) {
        return regions == null || slot >= regions.length || regions[slot] == null ? Region.DEFAULT : regions[slot];
    }

    SurfaceAppearance with(int slot, Region region) {
        Region[] next = new Region[3];
        for (int i = 0; i < 3; i++) next[i] = i == slot ? region : region(i);
        return new SurfaceAppearance(next);
    }

    SurfaceAppearance blend(SurfaceAppearance target, double t) {
        Region[] next = new Region[3];
        for (int i = 0; i < 3; i++) next[i] = region(i).blend(target.region(i), t);
        return new SurfaceAppearance(next);
    }

    private static Vec3 right(Direction side) {
        return Vec3.atLowerCornerOf(side.getOpposite().getClockWise().getUnitVec3i());
    }

    /** Where the slot's item rests, on the top around {@code center}. */
    Vec3 point(StationKind kind, Vec3 center, Direction side, int slot) {
        double[] at = spot(kind, slot);
        Region r = region(slot);
        return center.add(right(side).scale(at[0] + r.x() / 16)).add(Vec3.atLowerCornerOf(side.getUnitVec3i())
                .scale(at[1] + r.z() / 16)).add(0, r.height() / 16, 0);
    }

    /** The slot's across ({@code horizontal}) or outward axis, turned with it about the vertical. */
    Vec3 axis(Direction side, int slot, boolean horizontal) {
        Vec3 axis = horizontal ? right(side) : Vec3.atLowerCornerOf(side.getUnitVec3i());
        double a = Math.toRadians(region(slot).rotation());
        return new Vec3(axis.x * Math.cos(a) + axis.z * Math.sin(a), 0, -axis.x * Math.sin(a) + axis.z * Math.cos(a));
    }

    /** Whether a point on the slot's plane falls inside its clickable rectangle. */
    boolean contains(StationKind kind, Vec3 center, Direction side, int slot, Vec3 hit) {
        Region r = region(slot);
        double[] half = (kind == StationKind.SMITHING ? SMITHING_HALF : CARTOGRAPHY_HALF)[slot];
        Vec3 offset = hit.subtract(point(kind, center, side, slot));
        return Math.abs(offset.dot(axis(side, slot, true))) <= half[0] * r.itemScale() * r.width() / 100
                && Math.abs(offset.dot(axis(side, slot, false))) <= half[1] * r.itemScale() * r.depth() / 100;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SurfaceAppearance that)) return false;
        for (int i = 0; i < 3; i++) if (!region(i).equals(that.region(i))) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        for (int i = 0; i < 3; i++) hash = 31 * hash + region(i).hashCode();
        return hash;
    }
}
