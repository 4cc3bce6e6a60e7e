package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * Where a station's items sit in space: each slot's vanilla spot in its {@link Frame}, moved along
 * the frame's axes, turned about its normal and resized, first all together (part -1) and then
 * one by one (parts 0 to 8). Saved as JSON in the layout profiles.
 */
final class SpatialAppearance {
    static final SpatialAppearance VANILLA = new SpatialAppearance(defaults());
    /** Part -1 moves the whole layout, parts 0 to 8 one slot each. */
    private static final int PARTS = 10;

    /** One part's adjustment: offsets in pixels along right, up and normal, a turn in degrees, sizes in percent. */
    record Region(double x, double y, double z, double rotation, double scale, double width, double height) {
        static final Region DEFAULT = new Region(0, 0, 0, 0, 100, 100, 100);

        double value(int field) {
            return switch (field) {
                case 0 -> x;
                case 1 -> y;
                case 2 -> z;
                case 3 -> rotation;
                case 4 -> scale;
                case 5 -> width;
                case 6 -> height;
                default -> throw new IllegalArgumentException("Spatial field " + field);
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

    private SpatialAppearance(Region[] regions) {
        this.regions = regions;
    }

    private static Region[] defaults() {
        Region[] regions = new Region[PARTS];
        Arrays.fill(regions, Region.DEFAULT);
        return regions;
    }

    /** How many slots a kind lays out. */
    static int count(StationKind kind) {
        return switch (kind) {
            case CRAFTER -> 9;
            case CHISELED_BOOKSHELF -> 6;
            case BREWING -> 5;
            case BEACON -> 8;
            case CAMPFIRE -> 4;
            case LOOM, ANVIL, GRINDSTONE -> 3;
            case ENCHANTING, STONECUTTER -> 2;
            default -> 1;
        };
    }

    /** Part -1 is the whole layout. */
    Region region(int part) {
        int i = part + 1;
        return regions == null || i < 0 || i >= regions.length || regions[i] == null ? Region.DEFAULT : regions[i];
    }

    SpatialAppearance with(int part, Region region) {
        Region[] next = new Region[PARTS];
        for (int i = 0; i < PARTS; i++) next[i] = i == part + 1 ? region : region(i - 1);
        return new SpatialAppearance(next);
    }

    SpatialAppearance blend(SpatialAppearance target, double t) {
        Region[] next = new Region[PARTS];
        for (int i = 0; i < PARTS; i++) next[i] = region(i - 1).blend(target.region(i - 1), t);
        return new SpatialAppearance(next);
    }

    /** The slot's turn about the frame normal in degrees, the whole layout's included. */
    double rotation(int slot) {
        return region(-1).rotation() + region(slot).rotation();
    }

    /** The slot's size as a factor, the whole layout's included. */
    float scale(int slot) {
        return (float) (region(-1).scale() / 100 * region(slot).scale() / 100);
    }

    /** Where the slot's item sits. */
    Vec3 point(Frame frame, int slot) {
        Region all = region(-1), one = region(slot);
        // The whole layout turns and scales about the frame's origin, then each part moves on its own.
        Vec3 rel = turn(frame.base(slot).subtract(frame.origin()), frame.normal(), all.rotation()).scale(all.scale() / 100);
        return frame.origin().add(rel).add(frame.offset(all)).add(frame.offset(one));
    }

    /** The slot's across ({@code horizontal}) or up axis, turned with it about the frame normal. */
    Vec3 axis(Frame frame, int slot, boolean horizontal) {
        return turn(horizontal ? frame.right() : frame.up(), frame.normal(), rotation(slot));
    }

    /** Half the slot's clickable size, across and up. */
    double[] half(Frame frame, int slot) {
        double[] base = frame.half(slot);
        return new double[]{base[0] * scale(slot) * region(slot).width() / 100, base[1] * scale(slot) * region(slot).height() / 100};
    }

    /** Rodrigues' rotation of {@code v} about the unit {@code axis}, {@code degrees} counterclockwise seen from its tip. */
    private static Vec3 turn(Vec3 v, Vec3 axis, double degrees) {
        if (degrees == 0) return v;
        double a = Math.toRadians(degrees), cos = Math.cos(a), sin = Math.sin(a);
        return v.scale(cos).add(axis.cross(v).scale(sin)).add(axis.scale(axis.dot(v) * (1 - cos)));
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SpatialAppearance that)) return false;
        for (int i = -1; i < PARTS - 1; i++) if (!region(i).equals(that.region(i))) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        for (int i = -1; i < PARTS - 1; i++) hash = 31 * hash + region(i).hashCode();
        return hash;
    }

    /**
     * The space a station's slots are laid out in: an origin, the axes across, up and out of the
     * surface, each slot's vanilla spot and half size, and for a crafter the face its grid is on.
     */
    record Frame(Vec3 origin, Vec3 right, Vec3 up, Vec3 normal, List<Vec3> bases, List<double[]> halves, Direction grid) {
        /**
         * The frame of a kind's block worked from {@code side}; {@code normal} is the surface the
         * items lie on (up for tops, the facing for a bookshelf).
         */
        static Frame of(StationKind kind, BlockPos pos, Direction side, Direction normal) {
            Vec3 center = Vec3.atCenterOf(pos);
            return switch (kind) {
                case CRAFTER -> {
                    Direction grid = crafterGrid(pos);
                    yield at(kind, center.add(unit(grid).scale(0.5)), side, grid, pos);
                }
                case CHISELED_BOOKSHELF -> at(kind, center, side, normal, pos);
                case GRINDSTONE -> {
                    BlockState state = state(pos);
                    Vec3 wheel = state != null && state.is(Blocks.GRINDSTONE) ? GrindstoneStation.wheelCenter(pos, state)
                            : center.add(0, 0.125, 0);
                    yield at(kind, wheel.add(0, GrindstoneStation.HALF, 0), side, Direction.UP, pos);
                }
                case CAMPFIRE -> {
                    // The cooking spots turn with the fire's own facing, whichever side it is worked from.
                    BlockState state = state(pos);
                    yield at(kind, Vec3.atBottomCenterOf(pos), state != null && state.hasProperty(CampfireBlock.FACING)
                            ? state.getValue(CampfireBlock.FACING) : side, Direction.UP, pos);
                }
                case STONECUTTER -> at(kind, center.add(0, 0.0625, 0), side, Direction.UP, pos);
                case BREWING, LECTERN -> at(kind, Vec3.atBottomCenterOf(pos), side, Direction.UP, pos);
                default -> at(kind, center.add(0, 0.5, 0), side, Direction.UP, pos);
            };
        }

        /** The frame of a kind around a given origin, as the grindstone takes it from its wheel. */
        static Frame at(StationKind kind, Vec3 origin, Direction side, Direction normal, BlockPos pos) {
            Vec3 n = unit(normal);
            Vec3 right = normal.getAxis().isVertical() ? unit(side.getOpposite().getClockWise()) : unit(normal.getCounterClockWise());
            Vec3 up = normal.getAxis().isVertical() ? unit(side).scale(-1) : new Vec3(0, 1, 0);
            if (kind == StationKind.LECTERN) {
                // The book lies on the stand's slope, tilted 22.5 degrees toward the reader.
                Vec3 facing = unit(side);
                double c = Math.cos(Math.toRadians(22.5)), s = Math.sin(Math.toRadians(22.5));
                up = new Vec3(0, s, 0).subtract(facing.scale(c));
                n = new Vec3(0, c, 0).add(facing.scale(s));
            }
            List<Vec3> bases = new ArrayList<>();
            List<double[]> halves = new ArrayList<>();
            Vec3 upAxis = up;
            Layout out = (a, b, h, hw, hh) -> {
                bases.add(origin.add(right.scale(a)).add(upAxis.scale(b)).add(unitOrZero(normal, kind).scale(h)));
                halves.add(new double[]{hw, hh});
            };
            switch (kind) {
                case CRAFTER -> {
                    for (int row = 0; row < 3; row++) for (int col = 0; col < 3; col++) out.add((col - 1) * 0.25, (1 - row) * 0.25, 0, 0.11, 0.11);
                }
                case CHISELED_BOOKSHELF -> {
                    for (int[] r : ShelfBooks.SPINES) {
                        Vec3 at = ShelfBooks.face(pos, normal, (r[0] + r[2]) / 2.0, (r[1] + r[3]) / 2.0, 0);
                        bases.add(at);
                        halves.add(new double[]{(r[2] - r[0]) / 32.0, (r[3] - r[1]) / 32.0});
                    }
                }
                case BREWING -> {
                    // Three bottles round the rod, the ingredient on top, the blaze powder at the foot.
                    for (double deg : new double[]{180, 300, 60}) {
                        double a = Math.toRadians(deg);
                        out.add(Math.cos(a) * 0.26, Math.sin(a) * 0.26, 0.3, 0.09, 0.14);
                    }
                    out.add(0, 0, 0.9, 0.08, 0.08);
                    out.add(-0.22, -0.22, 0.08, 0.08, 0.08);
                }
                case LOOM -> {
                    out.add(0, 0.05, 0, 0.2, 0.3);
                    out.add(-0.32, -0.22, 0, 0.08, 0.08);
                    out.add(0.32, -0.22, 0, 0.08, 0.08);
                }
                case ENCHANTING -> {
                    out.add(0, 0, 0.35, 0.1, 0.1);
                    out.add(0.26, -0.3, -0.25, 0.08, 0.08);
                }
                case ANVIL, GRINDSTONE -> {
                    double across = kind == StationKind.ANVIL ? 0.22 : 0.12, back = kind == StationKind.ANVIL ? 0 : -0.1;
                    out.add(-across, back, 0, 0.1, 0.1);
                    out.add(across, back, 0, 0.1, 0.1);
                    out.add(0, 0, 0, 0.1, 0.1);
                }
                case STONECUTTER -> {
                    out.add(-0.2, 0, 0, 0.1, 0.1);
                    out.add(0.2, 0, 0, 0.1, 0.1);
                }
                case CAMPFIRE -> {
                    for (int j = 0; j < 4; j++) {
                        bases.add(CampfireStation.vanillaSpot(pos, side, j));
                        halves.add(new double[]{0.1, 0.1});
                    }
                }
                case LECTERN -> {
                    Vec3 facing = unit(side);
                    bases.add(origin.add(0, 0.9975, 0).add(facing.scale(0.104375)).add(n.scale(0.012)));
                    halves.add(new double[]{0.41, 0.27});
                }
                case BEACON -> {
                    out.add(0, -0.27, 0.05, 0.08, 0.08);
                    // The powers in an arc above the glass, facing the player.
                    for (int i = 0; i < 7; i++) out.add((i - 3) * 0.16, -0.1, 0.42 + 0.04 * Math.abs(i - 3), 0.07, 0.07);
                }
                default -> out.add(0, 0, 0.02, 0.2, 0.2);
            }
            return new Frame(origin, right, up, n, List.copyOf(bases), List.copyOf(halves), normal);
        }

        Vec3 base(int slot) {
            return bases.get(Math.max(0, Math.min(bases.size() - 1, slot)));
        }

        double[] half(int slot) {
            return halves.get(Math.max(0, Math.min(halves.size() - 1, slot)));
        }

        /** A region's offset, from pixels along the axes to a world vector. */
        Vec3 offset(Region region) {
            return right.scale(region.x() / 16).add(up.scale(region.y() / 16)).add(normal.scale(region.z() / 16));
        }

        private interface Layout {
            void add(double across, double along, double out, double halfWidth, double halfHeight);
        }

        private static Vec3 unit(Direction direction) {
            return Vec3.atLowerCornerOf(direction.getUnitVec3i());
        }

        /** Tops lay items out by height; a face-mounted frame offsets them out of the face. */
        private static Vec3 unitOrZero(Direction normal, StationKind kind) {
            return kind == StationKind.LECTERN ? Vec3.ZERO : unit(normal);
        }

        private static BlockState state(BlockPos pos) {
            var level = Minecraft.getInstance().level;
            return level == null ? null : level.getBlockState(pos);
        }

        /** The face a crafter's grid looks out of; the top when it cannot be told. */
        private static Direction crafterGrid(BlockPos pos) {
            BlockState state = state(pos);
            if (state == null || !state.hasProperty(BlockStateProperties.ORIENTATION)) return Direction.UP;
            return state.getValue(BlockStateProperties.ORIENTATION).top();
        }
    }
}
