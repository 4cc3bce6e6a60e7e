package com.selvitec.cinematic.client;

import com.selvitec.cinematic.furnace.FurnaceLayout;
import com.selvitec.cinematic.furnace.FurnaceZones;
import com.selvitec.cinematic.net.PacketDistributor;
import com.selvitec.cinematic.net.StationActionPayload;
import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Every furnace-family block. Its {@link #layout} says which faces hold which
 * zones; how the cabinet is drawn is {@link #geometry}, the saved appearance for
 * this kind of block.
 *
 * <p>{@link #applyState} takes the server's counters and {@link #tick} runs the
 * burn down locally between syncs.
 */
public final class FurnaceStation extends ClientStation {
        /** A stove leans forward over its mouth and works from the front face. */
    private static final Staging LOW = new Staging(
            true, 0.90, 0.50, 0.10, 0.44, -3.5F, 32.0F,
            FurnaceZones.Face.FRONT, 0.20, 0.09, 0.360);
        /** A blast furnace is worked standing, with the hands resting on its top. */
    private static final Staging TALL = new Staging(
            false, 0.70, 1.15, 0.08, 0.97, -2.0F, 45.0F,
            FurnaceZones.Face.TOP, 0.15, 0.13, 0.060);

    static final double ITEM_REACH = 0.07;
    static final double HAND_Y = 0.062;

    private final StationKind kind;
    /** Which cabinet faces have what. */
    public final FurnaceLayout layout;
    /** Transient state for the full-screen front-face layout editor. */
    final FurnaceGridEditor gridEditor;
    private final Staging staging;

    /** The zone under the aim, or -1 - drives the highlight and the click. */
    public int hoverZone = -1;
    /** Which face the aim is on when it picked one. */
    private FurnaceZones.Face aimFace = FurnaceZones.Face.FRONT;

    private int litTime;
    private int litDuration;
    private int cookingProgress;
    private int cookingTotalTime;

    /** Hand rest on the top face while the player stands above a low cabinet. */
    private static final double SUNK_REST_U = 0.18;
    private static final double SUNK_REST_V = 0.14;
    private static final double SUNK_REST_OUT = 0.06;

    public FurnaceStation(BlockPos pos, Direction side, StationKind kind) {
        super(pos, side);
        this.kind = kind;
        this.layout = FurnaceLayout.of(kind);
        // Only the blast furnace works standing; every other kind uses the low staging.
        this.staging = kind == StationKind.BLAST_FURNACE ? TALL : LOW;
        this.gridEditor = new FurnaceGridEditor(this);
    }

    @Override public StationKind kind() { return kind; }

    /** The saved appearance for this kind of block. */
    FurnaceAppearance geometry() {
        return FurnaceLayouts.current(kind);
    }

    /** A cabinet being edited is not being served from, whatever it shows. */
    @Override
    public boolean busy() {
        return gridEditor.editing();
    }

    /** The inventory is hidden while the grid editor is visible. */
    @Override
    public boolean showsInventory() {
        return !gridEditor.visible();
    }

    @Override public void beforeFrame() { gridEditor.frame(); }
    @Override public void onEnd() { gridEditor.cancel(); }
    /**
     * With a custom appearance the three item zones are sampled too, nudged just
     * off their faces.
     */
    @Override
    public List<Vec3> workSamples() {
        // The vanilla appearance uses only the base samples, without the item zone points.
        if (geometry().equals(FurnaceAppearance.VANILLA)) return super.workSamples();
        List<Vec3> points = new ArrayList<>(super.workSamples());
        for (int i = 0; i < 3; i++) {
            Vec3 normal = geometry().face(layout, i) == FurnaceZones.Face.TOP
                    ? new Vec3(0, 0.04, 0)
                    : side().scale(0.04);
            points.add(geometry().center(layout, pos, side, i).add(normal));
        }
        return points;
    }

    private String key() {
        return kind.name().toLowerCase(java.util.Locale.ROOT);
    }

    @Override
    public Vec3 center() {
        return FurnaceZones.point(pos, side, 0.5, 0.5, 0.00);
    }

    @Override
    public BlockPos lightPos() {
        // The block in front of the face.
        return pos.relative(side);
    }

    @Override
    public SoundEvent touchSound() {
        return kind == StationKind.BLAST_FURNACE ? SoundEvents.METAL_STEP : SoundEvents.STONE_STEP;
    }

    @Override
    public boolean stillThere(Level level) {
        // Turning the block so it no longer faces this side ends the station, even though the
        // block is still there.
        return super.stillThere(level)
                && level.getBlockState(pos).getValue(net.minecraft.world.level.block.AbstractFurnaceBlock.FACING) == side;
    }

    /**
     * The path follows the block's own facing: go round to the face's side if
     * needed, step out in front of it, then walk in.
     */
    @Override
    public List<Vec3> approach(net.minecraft.client.player.LocalPlayer player) {
        Vec3 middle = new Vec3(pos.getX() + 0.5, player.getY(), pos.getZ() + 0.5);
        Vec3 out = side();
        Vec3 across = right();
        Vec3 rel = player.position().subtract(middle);
        double ahead = rel.dot(out);
        double aside = rel.dot(across);
        List<Vec3> path = new ArrayList<>();
        // From beside or behind the block, go round on the player's side to the
        // front first so the path does not cut through the cabinet.
        if (ahead < 0.45) {
            // Round on the player's own side; a player exactly on the centre line goes round on
            // the right.
            double sign = aside >= 0 ? 1 : -1;
            // From behind, an extra waypoint 1.15 to the side clears the cabinet before turning to
            // the front corner.
            if (ahead < -0.45) {
                path.add(middle.add(across.scale(sign * 1.15)));
            }
            path.add(middle.add(across.scale(sign * 1.10)).add(out.scale(1.00)));
        }
        // The last point always stands 0.92 in front of the face, whatever route led there.
        path.add(middle.add(out.scale(0.92)));
        return path;
    }

    @Override public boolean crouches() { return staging.crouch(); }
    @Override public boolean workOnTop() { return false; }
    @Override public float bodyPitch() { return staging.bodyPitch(); }
    @Override public boolean worksAtAnAngle() { return true; }

    /**
     * Eye offset along the face's own axes, looking at the front face's centre
     * line.
     */
    @Override
    public CameraRig.Pose lean() {
        Vec3 face = center();
        Vec3 eye = face.add(side().scale(staging.out())).add(0, staging.up(), 0).add(right().scale(staging.side()));
        Vec3 look = FurnaceZones.point(pos, side, 0.5, staging.lookV(), 0.0).subtract(eye);
        // Uses Minecraft's yaw convention, atan2(-x, z). Pitch is negated because a positive pitch
        // looks down.
        float yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(look.y, Math.hypot(look.x, look.z)));
        return new CameraRig.Pose(eye, yaw, pitch, staging.roll());
    }

    /**
     * Hands rest on the staging's rest face, except that a front-working cabinet
     * moves them onto its top while the player stands above it.
     */
    @Override
    public Vec3 rest(boolean right) {
        // Only a front-resting staging moves to the top, so the blast furnace's TALL staging is
        // never affected by the player's height.
        if (staging.restFace() == FurnaceZones.Face.FRONT && sunk()) {
            Vec3 at = FurnaceZones.point(pos, side,
                    FurnaceZones.Face.TOP, right ? 1.0 - SUNK_REST_U : SUNK_REST_U, SUNK_REST_V, SUNK_REST_OUT);
            // The rest point is lifted by HAND_Y less its own out offset, so on the top the hand
            // ends up at HAND_Y instead of at the out distance.
            return at.add(0, HAND_Y - SUNK_REST_OUT, 0);
        }
        // The right hand mirrors u: a restU of 0.20 puts the left hand at 0.20 and the right at
        // 0.80.
        double u = right ? 1.0 - staging.restU() : staging.restU();
        Vec3 at = FurnaceZones.point(pos, side, staging.restFace(), u, staging.restV(), staging.restOut());
        return staging.restFace() == FurnaceZones.Face.TOP
                ? at.add(0, HAND_Y - staging.restOut(), 0)
                : at;
    }

    private boolean sunk() {
        var player = Minecraft.getInstance().player;
        // The player counts as standing above once their feet are at least 0.8 of a block above
        // the cabinet's base.
        return player != null && player.getY() >= pos.getY() + 0.8;
    }

    @Override
    public void updateCursor(boolean overPanel) {
        // Both are cleared on every call, so a frame with no hit leaves nothing aimed.
        hoverZone = -1;
        aim = null;
        double[] mouse = Picking.mouseGui();
        if (overPanel || gridEditor.over(mouse[0], mouse[1])) {
            // The panel or the editor has the cursor; nothing is aimed at.
        } else if (!geometry().equals(FurnaceAppearance.VANILLA)) {
            ZoneHit hit = zoneHit(false);
            if (hit != null) {
                hoverZone = hit.index();
                aimFace = geometry().face(layout, hoverZone);
                FurnaceAppearance.Region region = geometry().region(hoverZone);
                Vec3 vertical = aimFace == FurnaceZones.Face.FRONT
                        ? new Vec3(0, 1, 0)
                        : side().scale(-1);
                // Region item offsets are in sixteenths of a block. On the top face, "up" in the
                // region maps to -side(), away from the front, so it matches v growing toward the
                // back.
                aim = hit.world()
                        .add(right().scale(region.itemU() / 16.0))
                        .add(vertical.scale(region.itemV() / 16.0));
            }
        } else {
            // The body is not a plane. The mouth and the top are, and which of
            // them you are pointing at changes where the hand goes.
            Vec3 camera = Picking.camera();
            double bestDistance = Double.MAX_VALUE;

            Vec3 face = center();
            Vec3 hit = Picking.cursorOnPlane(face, side());
            if (hit != null) {
                double u = hit.subtract(face).dot(right()) + 0.5;
                double v = hit.y - pos.getY();
                // The front accepts the cursor up to 0.08 beyond its edges and the top accepts it
                // up to 0.05, so the hand does not drop out at a slot's rim.
                if (u > -0.08 && u < 1.08 && v > -0.08 && v < 1.08) {
                    bestDistance = hit.distanceToSqr(camera);
                    pick(FurnaceZones.Face.FRONT, u, v);
                }
            }
            // The top only wins when its hit is nearer than the front's.
            if (layout.usesTop()) {
                Vec3 topCenter = FurnaceZones.top(pos, side, 0.5, 0.5, 0.0);
                Vec3 above = Picking.cursorOnPlane(topCenter, new Vec3(0, 1, 0));
                // If the front was missed, bestDistance is still MAX_VALUE and any hit on the top
                // plane can win. If the front was hit, the top must be nearer to replace it.
                if (above != null && above.distanceToSqr(camera) < bestDistance) {
                    Vec3 rel = above.subtract(topCenter);
                    double u = rel.dot(right()) + 0.5;
                    double v = 0.5 - rel.dot(side());
                    if (u > -0.05 && u < 1.05 && v > -0.05 && v < 1.05) {
                        pick(FurnaceZones.Face.TOP, u, v);
                    }
                }
            }
        }
    }

    /**
     * The hand is clamped to 0.08..0.92 across and 0.05..0.95 up, so it stays on the face even
     * when the zone lookup finds no slot.
     */
    private void pick(FurnaceZones.Face face, double u, double v) {
        aimFace = face;
        hoverZone = layout.zoneAt(face, u, v);
        // The hand follows the cursor even off a slot, clamped onto the face.
        aim = FurnaceZones.point(pos, side, face, Mth.clamp(u, 0.08, 0.92), Mth.clamp(v, 0.05, 0.95), 0.0);
    }

    /** The nearest zone under the cursor; the editor also tests the two gauge zones. */
    ZoneHit zoneHit(boolean editor) {
        FurnaceAppearance geometry = geometry();
        ZoneHit best = null;
        double distance = Double.MAX_VALUE;
        // Zones 0 to 2 hold items and 3 and 4 are the cook and burn gauges. Only the editor
        // hit-tests the gauges. Among several hits, the one nearest the camera wins by squared
        // distance.
        for (int i = 0; i < (editor ? 5 : 3); i++) {
            FurnaceZones.Face face = geometry.face(layout, i);
            Vec3 normal = face == FurnaceZones.Face.FRONT ? side() : new Vec3(0, 1, 0);
            double out = geometry.region(i).out() / 16.0;
            Vec3 middle = FurnaceZones.point(pos, side, face, 0.5, 0.5, out);
            Vec3 hit = Picking.cursorOnPlane(middle, normal);
            if (hit == null) continue;
            Vec3 rel = hit.subtract(middle);
            double u = rel.dot(right()) + 0.5;
            // On the front, v is height above the block's base. On the top, v is 0 at the front
            // edge and grows toward the back, because side() points out of the front face.
            double v = face == FurnaceZones.Face.FRONT
                    ? hit.y - pos.getY()
                    : 0.5 - rel.dot(side());
            double d = hit.distanceToSqr(Picking.camera());
            // The rect tested here is chosen by the editor flag, so the editor and normal play can
            // hit-test different rectangles for the same zone.
            if (d < distance && FurnaceAppearance.contains(geometry.rect(layout, i, !editor), u, v)) {
                distance = d;
                best = new ZoneHit(i, hit);
            }
        }
        return best;
    }

    @Override
    public void clearCursor() {
        super.clearCursor();
        hoverZone = -1;
    }

    /**
     * Hovers the hand just off the aimed point, higher while carrying; a tap
     * pushes it toward the face.
     */
    @Override
    public Vec3 handTarget(Vec3 aim, Vec3 shoulder, boolean carrying, double tap) {
        if (aimFace == FurnaceZones.Face.TOP) {
            // The reach is flattened to horizontal so that pulling the hand back does not change
            // its height above the top.
            Vec3 reach = new Vec3(aim.x - shoulder.x, 0.0, aim.z - shoulder.z).normalize();
            double hover = carrying ? 0.075 : 0.045;
            // On the top, a tap lowers the hand by ITEM_REACH. Carrying at a tap of 1 it sits
            // 0.062 + 0.075 - 0.07 = 0.067 above the aim.
            return aim.add(0.0, HAND_Y + hover - ITEM_REACH * tap, 0.0)
                    .subtract(reach.scale(ITEM_REACH));
        }
        Vec3 reach = aim.subtract(shoulder).normalize();
        double hover = carrying ? 0.11 : 0.075;
        // A tap moves the hand from its hover distance toward the face by up to 0.18. Carrying at
        // a tap of 1, this is 0.11 - 0.18 = -0.07, just behind the face plane.
        return aim.add(side().scale(hover - 0.18 * tap))
                .subtract(reach.scale(ITEM_REACH))
                .add(0, ITEM_REACH / 2.0, 0);
    }

    /** The held item sits a little past and below the hand. */
    @Override
    public Vec3 heldItemPoint(Vec3 hand, Vec3 shoulder) {
        if (aimFace == FurnaceZones.Face.TOP) {
            Vec3 reach = new Vec3(hand.x - shoulder.x, 0.0, hand.z - shoulder.z).normalize();
            return hand.add(reach.scale(ITEM_REACH)).add(0.0, -0.05, 0.0);
        }
        Vec3 reach = hand.subtract(shoulder).normalize();
        return hand.add(reach.scale(ITEM_REACH)).add(0, -0.045, 0);
    }

    @Override public float heldItemTilt() { return 10.0f; }

    /** The hovered region's item scale, or 1 with no zone under the aim. */
    float heldItemScale() {
        return hoverZone < 0 ? 1.0f : (float) geometry().region(hoverZone).itemScale();
    }

    @Override
    public void click(int button, boolean shift) {
        if (hoverZone < 0) return;
        Hands.tap();
        PacketDistributor.sendToServer(new StationActionPayload(
                pos, kind, StationActionPayload.Action.CLICK,
                hoverZone, button, shift, 0));
    }

    /**
     * Whether this zone can take this stack at all. A refusal here is what lets
     * the tooltip say why.
     */
    private boolean accepts(int zone, ItemStack carried) {
        // An empty hand is accepted everywhere, so clicking to take something out is never
        // refused. Zone 0 and the gauges take anything here; cookability is only reported, not
        // refused.
        if (carried.isEmpty()) return true;
        return switch (zone) {
            case 1 -> carried.has(DataComponents.COOKING_FUEL);
            // The output zone only takes more of exactly what it already holds. Over an empty
            // output any carried stack fails this test, so the tooltip reports no room.
            case 2 -> ItemStack.isSameItemSameComponents(
                    carried, ClientFurnaces.item(pos, 2));
            default -> true;
        };
    }

    /** Whether the stack is an input of this cabinet's recipe type. */
    private boolean cookable(ItemStack stack) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        var type = layout.recipeType;
        // Smelting and smoking map to their own input sets; every other recipe type is tested
        // against the blast furnace set.
        return mc.level != null && mc.level.recipeAccess()
                .propertySet(type == net.minecraft.world.item.crafting.RecipeType.SMELTING
                        ? net.minecraft.world.item.crafting.RecipePropertySet.FURNACE_INPUT
                        : type == net.minecraft.world.item.crafting.RecipeType.SMOKING
                                ? net.minecraft.world.item.crafting.RecipePropertySet.SMOKER_INPUT
                                : net.minecraft.world.item.crafting.RecipePropertySet.BLAST_FURNACE_INPUT)
                .test(stack);
    }

    // -- Server animation data ----------------------------------------------

    public void applyState(com.selvitec.cinematic.net.FurnaceStatePayload state) {
        this.litTime = state.litTime();
        this.litDuration = state.litDuration();
        this.cookingProgress = state.cookingProgress();
        this.cookingTotalTime = state.cookingTotalTime();
    }

    @Override
    public void tick() {
        if (litTime > 0) {
            litTime--;
            // Advance the cooking bar locally while the input slot holds
            // something; the next sync corrects any drift.
            if (!ClientFurnaces.item(pos, 0).isEmpty()
                    && cookingTotalTime > 0) {
                // Local ticking stops one short of the total, so the bar never shows a finished
                // cook on its own. The server's next sync decides when the cook completes. With a
                // total of 200 the bar holds at 199/200 = 0.995.
                cookingProgress = Math.min(cookingTotalTime - 1, cookingProgress + 1);
            }
        }
    }

    /** Fuel remaining as a fraction. */
    public double burn() {
        // No burn is reported while litDuration is 0, which avoids dividing by zero. The clamp
        // covers litTime being greater than litDuration.
        return litTime > 0 && litDuration > 0 ? Mth.clamp((double) litTime / litDuration, 0.0, 1.0) : 0.0;
    }

    /** Cook progress as a fraction. */
    public double cook() {
        // A missing or zero total reads as no progress rather than dividing by zero.
        return cookingTotalTime <= 0 ? 0.0 : Mth.clamp((double) cookingProgress / cookingTotalTime, 0.0, 1.0);
    }

    // -- Rendering ----------------------------------------------------------

    @Override
    public void renderWorld(PoseStack pose, MultiBufferSource buffers, Vec3 camera, int light) {
        FurnaceAppearance geometry = geometry();
        VertexConsumer glow = buffers.getBuffer(RenderTypes.lightning());
        double flicker = 0.9 + 0.1 * Math.sin(Scene.clock() * 9.0);

        // As the editor's amount rises, both gauges ease to fixed fills of 0.7 and 0.5, so their
        // strips stay visible while being laid out.
        gauge(pose, glow, camera, geometry.rect(layout, 3, false),
                Mth.lerp(gridEditor.amount(), cook(), 0.7), new int[]{255, 196, 90}, flicker,
                geometry.region(3).out() / 16.0);
        gauge(pose, glow, camera, geometry.rect(layout, 4, false),
                Mth.lerp(gridEditor.amount(), burn(), 0.5), new int[]{255, 92, 30}, flicker,
                geometry.region(4).out() / 16.0);
        gridEditor.renderWorld(pose, buffers, camera, light);

        // The zone under the aim glows when the carried stack would fit, and
        // goes red when it will not.
        if (gridEditor.visible()) return;
        FurnaceLayout.Zone zone = hoverZone < 0 ? null : layout.zone(hoverZone);
        if (zone != null) {
            boolean ok = accepts(hoverZone, Hands.carried());
            int[] tint = ok ? new int[]{255, 236, 200} : new int[]{255, 70, 60};
            // The highlight sits 0.004 beyond the zone's own out offset so it covers the zone
            // surface, and it is drawn one-sided.
            quad(pose, buffers.getBuffer(Fx.HIGHLIGHT), camera, pos, side, zone.face(),
                    geometry.rect(layout, hoverZone, false), 0.004 + geometry.region(hoverZone).out() / 16.0, tint, tint, 44,
                    false);
        }
    }

    /** One gauge: a dark track, and a brighter fill growing along u, drawn
     *  slightly further out than the track. */
    private void gauge(PoseStack pose, VertexConsumer glow, Vec3 camera, double[] strip,
            double fill, int[] rgb, double flicker, double out) {
        // The track is 12% of the gauge colour. The fill is 75% times a flicker of 0.8 to 1.0.
        int[] ember = {(int) (rgb[0] * 0.12), (int) (rgb[1] * 0.12), (int) (rgb[2] * 0.12)};
        // The track sits 0.003 out and the fill 0.0035, so the fill always draws in front of its
        // track.
        quad(pose, glow, camera, pos, side, FurnaceZones.Face.FRONT, strip, out + 0.003, ember, ember, 255);
        // Near-empty fills are skipped rather than drawn as a sliver.
        if (fill > 0.001) {
            int[] hot = {(int) (rgb[0] * 0.75 * flicker), (int) (rgb[1] * 0.75 * flicker), (int) (rgb[2] * 0.75 * flicker)};
            // The fill grows from u0 in proportion: a strip from u 0.2 to 0.8 at fill 0.5 ends at
            // u 0.5.
            quad(pose, glow, camera, pos, side, FurnaceZones.Face.FRONT,
                    new double[]{strip[0], strip[0] + (strip[1] - strip[0]) * fill, strip[2], strip[3]},
                    out + 0.0035, hot, hot, 255);
        }
    }

    /**
     * One double-sided quad on a face of the block, {@code rect} being
     * {@code {u0, u1, v0, v1}}, pushed {@code out} from the face.
     *
     * <p>Corners are {@code (u0, v0), (u1, v0), (u1, v1), (u0, v1)}; the first two
     * take the {@code near} colour, the others the {@code far} one.
     */
    static void quad(PoseStack pose, VertexConsumer buffer, Vec3 camera, BlockPos pos, Direction side,
            FurnaceZones.Face face, double[] rect, double out, int[] near, int[] far, int alpha) {
        quad(pose, buffer, camera, pos, side, face, rect, out, near, far, alpha, true);
    }

    static void quad(PoseStack pose, VertexConsumer buffer, Vec3 camera, BlockPos pos, Direction side,
            FurnaceZones.Face face, double[] rect, double out, int[] near, int[] far, int alpha,
            boolean doubleSided) {
        Matrix4f m = pose.last().pose();
        Vec3[] corners = {
                FurnaceZones.point(pos, side, face, rect[0], rect[2], out),
                FurnaceZones.point(pos, side, face, rect[1], rect[2], out),
                FurnaceZones.point(pos, side, face, rect[1], rect[3], out),
                FurnaceZones.point(pos, side, face, rect[0], rect[3], out)
        };
        // A double-sided quad is emitted in both windings.
        int[][] orders = doubleSided ? BOTH_WAYS : ONE_WAY;
        // The reversed order flips the winding, so the quad shows from either side under back-face
        // culling.
        for (int[] order : orders) {
            for (int i : order) {
                Vec3 c = corners[i];
                // Corners 0 and 1 lie on v0, so the colour runs from near at v0 to far at v1.
                int[] rgb = i < 2 ? near : far;
                // Positions are made relative to the camera before the float cast, which keeps
                // precision far from the world origin.
                buffer.addVertex(m, (float) (c.x - camera.x), (float) (c.y - camera.y), (float) (c.z - camera.z))
                        .setColor(rgb[0], rgb[1], rgb[2], alpha);
            }
        }
    }

    private static final int[][] BOTH_WAYS = {{0, 1, 2, 3}, {3, 2, 1, 0}};
    private static final int[][] ONE_WAY = {{0, 1, 2, 3}};

    @Override
    public @Nullable List<Component> tooltip(ItemStack carried) {
        double[] mouse = Picking.mouseGui();
        List<Component> editorTip = gridEditor.tooltip(mouse[0], mouse[1]);
        // The editor's tooltip comes first. While editing, nothing else is shown, even when the
        // editor has no tip.
        if (editorTip != null || gridEditor.editing()) return editorTip;
        if (hoverZone < 0) return null;
        List<Component> lines = new ArrayList<>();
        lines.add(net.minecraft.network.chat.Component
                .translatable("selvitec.cinematic." + key() + ".zone." + hoverZone)
                .withStyle(ChatFormatting.GOLD));

        if (!carried.isEmpty()) {
            if (!accepts(hoverZone, carried)) {
                lines.add(net.minecraft.network.chat.Component
                        .translatable(hoverZone == 1
                                ? "selvitec.cinematic.furnace.not_fuel"
                                : "selvitec.cinematic.furnace.no_room")
                        .withStyle(ChatFormatting.RED));
                return lines;
            }
            // The input zone explains when the carried stack cannot be cooked here.
            if (hoverZone == 0 && !cookable(carried)) {
                lines.add(net.minecraft.network.chat.Component
                        .translatable("selvitec.cinematic." + key() + ".not_cookable")
                        .withStyle(ChatFormatting.YELLOW));
                return lines;
            }
            // A stack that fits and can cook gets no tooltip.
            return null;
        }

        // Empty hand: say what the zone holds, and how far along its work is.
        ItemStack stack = ClientFurnaces.item(pos, hoverZone);
        if (stack.isEmpty()) {
            lines.add(net.minecraft.network.chat.Component
                    .translatable("selvitec.cinematic." + key() + ".empty." + hoverZone)
                    .withStyle(ChatFormatting.GRAY));
        } else lines.add(stack.getHoverName().copy().append(" \u00d7" + stack.getCount()));
        // Progress is shown only for the input zone and only once some cooking has happened, as a
        // rounded percent.
        if (hoverZone == 0 && cook() > 0.0) {
            lines.add(net.minecraft.network.chat.Component
                    .translatable("selvitec.cinematic." + key() + ".progress", Math.round(cook() * 100))
                    .withStyle(ChatFormatting.GRAY));
        } else if (hoverZone == 1 && litTime > 0) {
            // Rounds the remaining ticks up to whole seconds at 20 ticks a second: 1 tick shows 1,
            // 20 shows 1 and 21 shows 2. It never shows 0 while the fuel still burns.
            lines.add(net.minecraft.network.chat.Component
                    .translatable("selvitec.cinematic.furnace.burning", (litTime + 19) / 20)
                    .withStyle(ChatFormatting.GRAY));
        } else if (hoverZone == 2 && !stack.isEmpty()) {
            lines.add(net.minecraft.network.chat.Component
                    .translatable("selvitec.cinematic.furnace.take")
                    .withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    @Override
    public net.minecraft.network.chat.Component hint() {
        return gridEditor.editing()
                ? TableGridEditor.text("hint")
                : net.minecraft.network.chat.Component.translatable("selvitec.cinematic.hint." + key());
    }

    @Override
    public void renderScreen(GuiGraphicsExtractor graphics, Font font, float alpha) {
        gridEditor.render(graphics, font, alpha);
    }
    /** Camera and hand placement for one kind of cabinet. */
    private record Staging(
            boolean crouch,
            double out,
            double up,
            double side,
            double lookV,
            float roll,
            float bodyPitch,
            FurnaceZones.Face restFace,
            double restU,
            double restV,
            double restOut) {}

    /** The zone under the cursor and the world point where it was hit. */
    record ZoneHit(int index, Vec3 world) {}
}
