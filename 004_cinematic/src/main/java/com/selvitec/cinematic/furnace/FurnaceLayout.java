package com.selvitec.cinematic.furnace;

import com.selvitec.cinematic.furnace.FurnaceZones.Face;
import com.selvitec.cinematic.station.StationKind;

import java.util.List;

import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeType;

import org.jetbrains.annotations.Nullable;

/**
 * Which face of a furnace-family block holds what: the three item zones (input, fuel, output) and
 * the two gauges (cooking, burning), the beds the items lie on, and where the fire glows.
 */
public final class FurnaceLayout {
    /** Where one slot's items lie: across {@code u0..u1}, at {@code floor}, {@code depth} into the block. */
    public record Bed(Face face, int slot, double u0, double u1, double floor, double depth, int maxCopies, float tilt) {}

    /** A glowing area; {@code fire} is the firebox, anything else the cooking chamber. */
    public record Glow(Face face, boolean fire) {}

    /** A clickable or gauge zone and its rectangle {@code u0, u1, v0, v1} on its face. */
    public record Zone(Face face, double u0, double u1, double v0, double v1) {
        public double[] rect() {
            return new double[]{u0, u1, v0, v1};
        }
    }

    /** Gauges sit on the front of every kind: the cooking bar above the mouth, the burn bar above the firebox. */
    private static final Zone COOKING = new Zone(Face.FRONT, 0.22, 0.78, 0.80, 0.86);
    private static final Zone BURNING = new Zone(Face.FRONT, 0.25, 0.75, 0.40, 0.45);
    private static final Zone FIREBOX = new Zone(Face.FRONT, 0.25, 0.75, 0.12, 0.38);
    private static final Bed FUEL = new Bed(Face.FRONT, 1, 0.30, 0.70, 0.14, 0.30, 4, 0f);

    /** A furnace or smoker: both chambers side by side in the mouth, the fire below. */
    private static final List<Zone> STOVE = List.of(new Zone(Face.FRONT, 0.22, 0.50, 0.50, 0.75), FIREBOX,
            new Zone(Face.FRONT, 0.50, 0.78, 0.50, 0.75), COOKING, BURNING);
    private static final List<Bed> STOVE_BEDS = List.of(new Bed(Face.FRONT, 0, 0.26, 0.46, 0.51, 0.30, 3, 0f), FUEL,
            new Bed(Face.FRONT, 2, 0.54, 0.74, 0.51, 0.30, 3, 0f));

    private static final FurnaceLayout FURNACE = new FurnaceLayout(STOVE, STOVE_BEDS,
            List.of(new Glow(Face.FRONT, true), new Glow(Face.FRONT, false)), RecipeType.SMELTING);
    private static final FurnaceLayout SMOKER = new FurnaceLayout(STOVE, STOVE_BEDS,
            List.of(new Glow(Face.FRONT, true), new Glow(Face.FRONT, false)), RecipeType.SMOKING);
    /** A blast furnace is charged from the top and tapped at the front. */
    private static final FurnaceLayout BLAST = new FurnaceLayout(
            List.of(new Zone(Face.TOP, 0.20, 0.80, 0.20, 0.80), FIREBOX, new Zone(Face.FRONT, 0.25, 0.75, 0.50, 0.75),
                    COOKING, BURNING),
            List.of(new Bed(Face.TOP, 0, 0.30, 0.70, 0.50, 0.0, 4, 0f), FUEL,
                    new Bed(Face.FRONT, 2, 0.30, 0.70, 0.51, 0.30, 3, 0f)),
            List.of(new Glow(Face.FRONT, true), new Glow(Face.TOP, false)), RecipeType.BLASTING);

    public final List<Bed> beds;
    public final List<Glow> glows;
    public final RecipeType<? extends AbstractCookingRecipe> recipeType;
    private final List<Zone> zones;

    private FurnaceLayout(List<Zone> zones, List<Bed> beds, List<Glow> glows,
                          RecipeType<? extends AbstractCookingRecipe> recipeType) {
        this.zones = zones;
        this.beds = beds;
        this.glows = glows;
        this.recipeType = recipeType;
    }

    /** The layout of a furnace kind, null for any other kind. */
    public static @Nullable FurnaceLayout of(StationKind kind) {
        return switch (kind) {
            case FURNACE -> FURNACE;
            case SMOKER -> SMOKER;
            case BLAST_FURNACE -> BLAST;
            default -> null;
        };
    }

    /** Whether any item zone lies on the top. */
    public boolean usesTop() {
        for (int i = 0; i < FurnaceWatch.SLOTS; i++) if (zones.get(i).face() == Face.TOP) return true;
        return false;
    }

    /** The item zone (0 input, 1 fuel, 2 output) under a point of a face, -1 for none. */
    public int zoneAt(Face face, double u, double v) {
        for (int i = 0; i < FurnaceWatch.SLOTS; i++) {
            Zone zone = zones.get(i);
            if (zone.face() == face && u >= zone.u0() && u <= zone.u1() && v >= zone.v0() && v <= zone.v1()) return i;
        }
        return -1;
    }

    /** Zones 0 to 2 hold items, 3 and 4 are the cooking and burning gauges. */
    public Zone zone(int index) {
        return zones.get(index);
    }
}
