package com.selvitec.cinematic.client;

import com.selvitec.cinematic.furnace.FurnaceLayout;
import com.selvitec.cinematic.furnace.FurnaceZones;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * How a furnace kind's five zones are drawn and hit: each zone of its {@link FurnaceLayout} moved,
 * resized and pushed off its face, with its own item size. Saved as JSON in the layout profiles.
 */
final class FurnaceAppearance {
    static final FurnaceAppearance VANILLA = new FurnaceAppearance(defaults());

    /** One zone's adjustment: offsets in pixels, sizes in percent, in the editor's field order. */
    record Region(double u, double v, double width, double height, double out, double itemSize,
                  double clickWidth, double clickHeight, double itemU, double itemV) {
        static final Region DEFAULT = new Region(0, 0, 100, 100, 0, 100, 100, 100, 0, 0);

        double itemScale() {
            return itemSize / 100.0;
        }

        double value(int field) {
            return switch (field) {
                case 0 -> u;
                case 1 -> v;
                case 2 -> width;
                case 3 -> height;
                case 4 -> out;
                case 5 -> itemSize;
                case 6 -> clickWidth;
                case 7 -> clickHeight;
                case 8 -> itemU;
                case 9 -> itemV;
                default -> throw new IllegalArgumentException("Furnace field " + field);
            };
        }

        Region with(int field, double value) {
            double[] values = new double[10];
            for (int i = 0; i < 10; i++) values[i] = i == field ? value : value(i);
            return of(values);
        }

        Region blend(Region target, double t) {
            double[] values = new double[10];
            for (int i = 0; i < 10; i++) values[i] = Mth.lerp(t, value(i), target.value(i));
            return of(values);
        }

        private static Region of(double[] v) {
            return new Region(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9]);
        }
    }

    /** Input, fuel, output, cooking gauge, burning gauge. */
    private final Region[] regions;

    private FurnaceAppearance(Region[] regions) {
        this.regions = regions;
    }

    private static Region[] defaults() {
        Region[] regions = new Region[5];
        Arrays.fill(regions, Region.DEFAULT);
        return regions;
    }

    /** A zone's region; a missing one in a saved file reads as unchanged. */
    Region region(int zone) {
        return regions == null || zone >= regions.length || regions[zone] == null ? Region.DEFAULT : regions[zone];
    }

    FurnaceAppearance with(int zone, Region region) {
        Region[] next = new Region[5];
        for (int i = 0; i < 5; i++) next[i] = i == zone ? region : region(i);
        return new FurnaceAppearance(next);
    }

    FurnaceAppearance blend(FurnaceAppearance target, double t) {
        Region[] next = new Region[5];
        for (int i = 0; i < 5; i++) next[i] = region(i).blend(target.region(i), t);
        return new FurnaceAppearance(next);
    }

    static boolean contains(double[] rect, double u, double v) {
        return u >= rect[0] && u <= rect[1] && v >= rect[2] && v <= rect[3];
    }

    FurnaceZones.Face face(FurnaceLayout layout, int zone) {
        return layout.zone(zone).face();
    }

    /**
     * The zone's rectangle {@code u0, u1, v0, v1}: moved by its offsets and resized about its
     * centre, and for clicks resized again by the click size.
     */
    double[] rect(FurnaceLayout layout, int zone, boolean click) {
        FurnaceLayout.Zone base = layout.zone(zone);
        Region r = region(zone);
        double cu = (base.u0() + base.u1()) / 2 + r.u() / 16, cv = (base.v0() + base.v1()) / 2 + r.v() / 16;
        double hu = (base.u1() - base.u0()) / 2 * r.width() / 100, hv = (base.v1() - base.v0()) / 2 * r.height() / 100;
        if (click) {
            hu *= r.clickWidth() / 100;
            hv *= r.clickHeight() / 100;
        }
        return new double[]{cu - hu, cu + hu, cv - hv, cv + hv};
    }

    /** The world centre of a zone, on its face and pushed out with it. */
    Vec3 center(FurnaceLayout layout, BlockPos pos, Direction side, int zone) {
        double[] rect = rect(layout, zone, false);
        return FurnaceZones.point(pos, side, face(layout, zone), (rect[0] + rect[1]) / 2, (rect[2] + rect[3]) / 2,
                region(zone).out() / 16);
    }

    /** Where a glow covers a slot's zone, or null when the glow is on another face. */
    @Nullable double[] glowRect(FurnaceLayout layout, FurnaceLayout.Glow glow, int slot) {
        return glow.face() == face(layout, slot) ? rect(layout, slot, false) : null;
    }

    /**
     * A point of a zone given in its vanilla coordinates, carried along with the zone: moved,
     * stretched about its centre, pushed out, and for an item also shifted by the item offsets.
     */
    Vec3 point(FurnaceLayout layout, BlockPos pos, Direction side, int slot, double u, double v, double out, boolean item) {
        FurnaceLayout.Zone base = layout.zone(slot);
        Region r = region(slot);
        double cu = (base.u0() + base.u1()) / 2, cv = (base.v0() + base.v1()) / 2;
        double pu = cu + r.u() / 16 + (u - cu) * r.width() / 100;
        double pv = cv + r.v() / 16 + (v - cv) * r.height() / 100;
        if (item) {
            pu += r.itemU() / 16;
            pv += r.itemV() / 16;
        }
        return FurnaceZones.point(pos, side, face(layout, slot), pu, pv, out + r.out() / 16);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof FurnaceAppearance that)) return false;
        for (int i = 0; i < 5; i++) if (!region(i).equals(that.region(i))) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        for (int i = 0; i < 5; i++) hash = 31 * hash + region(i).hashCode();
        return hash;
    }
}
