package com.selvitec.cinematic.client;

import com.selvitec.cinematic.furnace.FurnaceLayout;
import com.selvitec.cinematic.furnace.FurnaceZones;
import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/// Draws the items held in each tracked furnace on the beds its layout defines, and, while the furnace
/// is lit, the glow over its openings. Where things go comes from the current appearance of the
/// furnace's station kind.
public final class FurnaceRenderer {
    /// Furnaces farther than this (squared distance to the block center) are skipped.
    private static final double MAX_DISTANCE_SQR = 48 * 48;
    /**
     * Slot indices whose glow rects are drawn for each glow kind.
     */
    private static final int[] FUEL_GLOW = {1};
    private static final int[] INPUT_GLOW = {0};
    private static final int[] COOKING_GLOW = {0, 2};

    private FurnaceRenderer() {}

    public static void renderAll(PoseStack pose, MultiBufferSource buffers, Vec3 cam, Frustum frustum,
                                 ClientLevel level) {
        FurnaceStation mine = Scene.station(FurnaceStation.class);
        for (Map.Entry<BlockPos, ClientFurnaces.Entry> entry : ClientFurnaces.FURNACES.entrySet()) {
            BlockPos pos = entry.getKey();
            if (pos.distToCenterSqr(cam) > MAX_DISTANCE_SQR) continue;

            BlockState state = level.getBlockState(pos);
            StationKind kind = StationKind.of(state);
            FurnaceLayout layout = kind == null ? null : FurnaceLayout.of(kind);
            if (layout == null) continue; // the block is no longer a furnace with a known layout
            FurnaceAppearance look = FurnaceLayouts.current(kind);

            /// Culled by the block's box, inflated further for non-vanilla appearances.
            if (!frustum.isVisible(new AABB(pos).inflate(look.equals(FurnaceAppearance.VANILLA) ? 0.2 : 0.6)))
                continue;

            Direction home = state.getValue(AbstractFurnaceBlock.FACING);
            Vec3 center = FurnaceZones.point(pos, home, 0.5, 0.5, 0.0);
            // The front is seen only when the camera is on the facing side of the plane through
            // the front centre.
            boolean frontSeen = cam.subtract(center)
                .dot(Vec3.atLowerCornerOf(home.getUnitVec3i())) > 0;
            boolean topSeen = cam.y > pos.getY() + 1;

            boolean lit = state.getValue(AbstractFurnaceBlock.LIT);
            int light = LightCoordsUtil.getLightCoords(level, pos.relative(home));
            // A lit furnace forces block light to 15 and keeps the sampled sky light. Light is
            // sampled in the cell in front of the face.
            int inside = lit ? LightCoordsUtil.pack(15, LightCoordsUtil.sky(light)) : light;

            ClientFurnaces.Entry items = entry.getValue();
            for (FurnaceLayout.Bed b : layout.beds) {
                boolean onAFace = b.face() == FurnaceZones.Face.FRONT ? frontSeen : topSeen;
                if (!onAFace) continue;
                // Slot 2 uses the outside light even when the furnace is lit.
                drawBed(pose, buffers, cam, pos, home, items, layout, look, b,
                    b.slot() == 2 ? light : inside);
            }

            if (lit) {
                // Only the furnace whose station is in use has real progress. The others glow at a
                // fixed 0.5.
                double cook = mine != null && mine.pos.equals(pos) ? mine.cook() : 0.5;
                drawGlow(pose, buffers, cam, pos, home, layout, look, cook, frontSeen, topSeen);
            }
        }
    }

    /// One bed's stack: up to a few copies spread along the bed's u range, sliding in briefly after
    /// the item lands. Rendering each copy is {@link ItemPlacer}'s business.
    private static void drawBed(PoseStack pose, MultiBufferSource buffers, Vec3 cam, BlockPos pos,
                                Direction home, ClientFurnaces.Entry items, FurnaceLayout layout,
                                FurnaceAppearance look, FurnaceLayout.Bed b, int light) {
        ItemStack stack = items.items[b.slot()];
        if (stack.isEmpty()) return;

        // Copy count grows with the stack and is capped by the bed: 1 item gives 1 copy, 2–8 give
        // 2, 9–31 give 3, and 32 or more give 4. For example, 16 items on a bed with maxCopies 2
        // give 2 copies.
        int copies = Math.min(b.maxCopies(),
            stack.getCount() >= 32 ? 4 : stack.getCount() >= 9 ? 3 : stack.getCount() >= 2 ? 2 : 1);

        double age = Scene.clock() - items.landedAt[b.slot()];
        // settle falls from 1 to 0 over the first 0.3 seconds after landing, pushing each copy
        // 0.06 outward at first. A negative age counts as settled.
        double settle = age >= 0 && age < 0.3 ? 1 - Anim.outCubic(age / 0.3) : 0;

        // The seed is fixed per furnace and slot, so the jitter stays the same from frame to
        // frame.
        long seed = pos.asLong() * 131L + b.slot() * 977L;
        for (int i = 0; i < copies; i++) {
            // Copies sit at the centres of equal slices of [u0, u1]. For example, u0=0, u1=1 and 2
            // copies give u = 0.25 and 0.75.
            double u = copies == 1
                ? (b.u0() + b.u1()) / 2
                : b.u0() + (b.u1() - b.u0()) * (i + 0.5) / copies;
            /// Front beds stack copies slightly upward and jitter them in depth; top beds jitter
            /// them along v instead.
            double nudge = ((seed >> (i * 5) & 7) / 7.0 - 0.5);
            Vec3 start;
            if (b.face() == FurnaceZones.Face.FRONT)
                start = look.point(layout, pos, home, b.slot(), u,
                    b.floor() + 0.002 + i * 0.0015, -b.depth() + nudge * 0.02 + 0.06 * settle, true);
            else
                start = look.point(layout, pos, home, b.slot(), u,
                    b.floor() + nudge * 0.08, -b.depth() + 0.06 * settle, true);
            ItemPlacer.renderOne(pose, buffers, cam, stack, start, home, seed + i * 31L,
                0.95f * (float) look.region(b.slot()).itemScale(), b.tilt(), light);
        }
    }

    /// The flickering glow of a lit furnace over each visible glow area of its layout, brighter
    /// with the cooking progress of the furnace being used.
    private static void drawGlow(PoseStack pose, MultiBufferSource buffers, Vec3 cam, BlockPos pos,
                                 Direction home, FurnaceLayout layout, FurnaceAppearance look,
                                 double cook, boolean frontSeen, boolean topSeen) {
        // The phase offset comes from the low 8 bits of the position, so neighbouring furnaces do
        // not flicker in step.
        double t = Scene.clock() + (pos.asLong() & 0xFF) * 0.37;
        // flicker stays within 0.64..1.0.
        double flicker = 0.82 + 0.10 * Math.sin(t * 11.3) + 0.08 * Math.sin(t * 23.1 + 1.3);

        VertexConsumer v = buffers.getBuffer(RenderTypes.lightning());
        for (FurnaceLayout.Glow g : layout.glows) {
            if (g.face() == FurnaceZones.Face.FRONT ? !frontSeen : !topSeen) continue;

            /// Fire glows over the fuel region; other front glows cover the input and output regions
            /// unless the appearance is vanilla, and top glows only the input region.
            int[] slots = g.fire() ? FUEL_GLOW
                : g.face() != FurnaceZones.Face.TOP && !look.equals(FurnaceAppearance.VANILLA)
                ? COOKING_GLOW
                : INPUT_GLOW;
            for (int slot : slots) {
                double[] rect = look.glowRect(layout, g, slot);
                if (rect == null) continue;
                // The lift of 0.003 plus the region's out (in sixteenths of a block) keeps the
                // glow in front of the surface.
                double pop = 0.003 + look.region(slot).out() / 16.0;

                if (g.fire()) {
                    double f = flicker * 120;
                    FurnaceStation.quad(pose, v, cam, pos, home, g.face(), rect, pop,
                        rgb(f, 0.42, 0.1), rgb(f * 0.25, 0.35, 0.08), 0xff);
                } else if (g.face() == FurnaceZones.Face.TOP) {
                    /// A radial pool centered on the rect that fades out toward its rim.
                    double f = flicker * (130 + 90 * cook);
                    Vec3 mouth = FurnaceZones.top(pos, home,
                        (rect[0] + rect[1]) / 2, (rect[2] + rect[3]) / 2, pop);
                    // The pool's radius is 0.72 times the rect's u width.
                    radial(pose, v, cam, mouth, (rect[1] - rect[0]) * 0.72,
                        rgb(f, 0.45, 0.12));
                } else {
                    double f = flicker * (35 + 70 * cook);
                    FurnaceStation.quad(pose, v, cam, pos, home, g.face(), rect, pop,
                        rgb(f, 0.5, 0.16), rgb(f * 0.08, 0.5, 0.16), 0xff);
                }
            }
        }
    }

    private static void radial(PoseStack pose, VertexConsumer v, Vec3 cam, Vec3 at, double size,
                               int[] rgb) {
        Matrix4f mat = pose.last().pose();
        int n = 24;
        float x = (float) (at.x - cam.x);
        float y = (float) (at.y - cam.y);
        float z = (float) (at.z - cam.z);
        for (int i = 0; i < n; i++) {
            double a0 = Math.PI * 2 * i / n, a1 = Math.PI * 2 * (i + 1) / n;
            float x0 = x + (float) (Math.cos(a0) * size), z0 = z + (float) (Math.sin(a0) * size);
            float x1 = x + (float) (Math.cos(a1) * size), z1 = z + (float) (Math.sin(a1) * size);
            // Each segment is a quad whose centre vertex is repeated, which makes a triangle. The
            // rim is black with alpha 0, so the colour fades outward.
            v.addVertex(mat, x, y, z).setColor(rgb[0], rgb[1], rgb[2], 0xff);
            v.addVertex(mat, x0, y, z0).setColor(0, 0, 0, 0);
            v.addVertex(mat, x1, y, z1).setColor(0, 0, 0, 0);
            /// Each segment is emitted in both windings so the disc shows from either side.
            v.addVertex(mat, x, y, z).setColor(rgb[0], rgb[1], rgb[2], 0xff);
            v.addVertex(mat, x, y, z).setColor(rgb[0], rgb[1], rgb[2], 0xff);
            v.addVertex(mat, x1, y, z1).setColor(0, 0, 0, 0);
            v.addVertex(mat, x0, y, z0).setColor(0, 0, 0, 0);
            v.addVertex(mat, x, y, z).setColor(rgb[0], rgb[1], rgb[2], 0xff);
        }
    }

    private static int[] rgb(double intensity, double w, double b) {
        // Channels are truncated, not clamped. Callers keep intensity within 0..255: at most 120,
        // 220 and 105 here.
        return new int[]{(int) intensity, (int) (intensity * w), (int) (intensity * b)};
    }
}
