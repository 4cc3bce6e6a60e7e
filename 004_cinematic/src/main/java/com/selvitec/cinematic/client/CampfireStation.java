package com.selvitec.cinematic.client;

import com.selvitec.cinematic.net.PacketDistributor;
import com.selvitec.cinematic.net.StationActionPayload;
import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipePropertySet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/** Sit before a campfire or soul campfire and work its four cooking slots. Each slot is a layout cell
 *  seeded from the vanilla positions; the layout editor can move and resize them. Placing and taking
 *  are sent to the server as {@link StationActionPayload.Action#CLICK} actions. */
public final class CampfireStation extends ClientStation implements SpatialTarget {

    /**
     * PLACE aims a slot for the carried item, FOOD aims a stack to take.
     */
    public enum Target { NONE, PLACE, FOOD }

    /** How far out from the fire the seat stands, and the seated eye height above it. */
    static final double SEAT = 1.6;
    static final double EYE  = 0.8;

    /** Hand height above the aimed slot, and how far short of it the hand stops. */
    static final double HAND_Y = 0.055;
    static final double ITEM_REACH = 0.07;

    /** The campfire block's centre at its base height. */
    public final Vec3 fire;
    /** Horizontal unit vector from the player towards the campfire. */
    private final Vec3 toward;
    private final Vec3 across;
    /** Where the player sits, out from the fire on the side they approached from. */
    private final Vec3 seat;
    /** The campfire's facing, read once at entry. */
    private final Direction facing;

    public Target target = Target.NONE;
    /** Cooking slot holding food under the cursor, or -1. */
    public int hoverSpot = -1;
    /** Free slot the carried item would be placed on, or -1 when none can take it. */
    private int placeSpot = -1;
    /**
     * 0 upright to 1 fully leaned, eased each frame in renderBody.
     */
    private double leanIn;
    @Nullable
    private double[] lastMouse;
    static final double LEAN_IN = 0.85;

    final SpatialEditor gridEditor = new SpatialEditor(this);

    @Override public SpatialEditor layoutEditor() { return gridEditor; }

    public CampfireStation(BlockPos pos, LocalPlayer player) {
        super(pos, sideOf(pos, player));
        fire = new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        Vec3 out = outward(pos, player);
        toward = out.scale(-1);
        // The horizontal perpendicular of toward: for toward (0, 0, 1), across is (-1, 0, 0).
        across = new Vec3(-toward.z, 0, toward.x);
        // Within 0.6 of the block's base height the seat keeps the player's own y, so standing on
        // a slab or carpet next to the fire doesn't drop the seat to the block's floor.
        double ground = Math.abs(player.getY() - pos.getY()) < 0.6 ? player.getY() : pos.getY();
        Vec3 at = fire.add(out.scale(SEAT));
        seat = new Vec3(at.x, ground, at.z);
        BlockState state = player.level().getBlockState(pos);
        facing = state.hasProperty(CampfireBlock.FACING)
                ? state.getValue(CampfireBlock.FACING) : Direction.NORTH;
    }

    private static Vec3 outward(BlockPos pos, LocalPlayer player) {
        Vec3 out = new Vec3(player.getX() - (pos.getX() + 0.5), 0, player.getZ() - (pos.getZ() + 0.5));
        // Standing within 0.01 of the fire's centre leaves no usable direction, and normalizing it
        // would fail, so the seat goes behind the way the player faces.
        if (out.lengthSqr() < 1.0E-4) out = Scene.yawForward(player.getYRot()).scale(-1);
        return out.normalize();
    }

    /** The side the player stands on, as the nearest horizontal {@link Direction}. */
    private static Direction sideOf(BlockPos pos, LocalPlayer player) {
        Vec3 out = outward(pos, player);
        return Direction.getApproximateNearest(out.x, 0, out.z);
    }

    @Override public StationKind kind() { return StationKind.CAMPFIRE; }
    /** Framing centre: the flames. */
    @Override public Vec3 center() { return fire.add(0, 0.45, 0); }
    @Override public Vec3 forward() { return toward; }
    @Override public Vec3 right() { return across; }
    /** The player's side of the fire. */
    @Override public Vec3 side() { return toward.scale(-1); }
    @Override public SoundEvent touchSound() { return SoundEvents.GRASS_STEP; }
    @Override public BlockPos lightPos() { return BlockPos.containing(seat.add(0, 0.5, 0)); }

    /** The vanilla position of cooking slot {@code j} on a campfire with the given facing. */
    static Vec3 vanillaSpot(BlockPos pos, Direction facing, int j) {
        // Turned 90° about X this becomes (-0.3125, 0, -0.3125), a horizontal corner offset that
        // the Y turn then rotates.
        Vector3f v = new Vector3f(-0.3125f, -0.3125f, 0);
        Axis.XP.rotationDegrees(90.0f).transform(v);
        // Slot j turns with the campfire's facing, so a slot's index names the same stack
        // whichever way the block was placed; j must be 0 to 3.
        Direction d = Direction.from2DDataValue((j + facing.get2DDataValue()) % 4);
        Axis.YP.rotationDegrees(-d.toYRot()).transform(v);
        return new Vec3(pos.getX() + 0.5 + v.x, pos.getY() + 0.44921875 + v.y, pos.getZ() + 0.5 + v.z);
    }

    /** A slot's world position under the current campfire layout. */
    static Vec3 spot(BlockPos pos, Direction facing, int j) {
        return SpatialLayouts.current(StationKind.CAMPFIRE).point(
                RemainingLayouts.frame(StationKind.CAMPFIRE, pos, facing), j);
    }

    Vec3 spot(int j) { return spot(pos, facing, j); }

    /** The four stacks on the campfire; empty if the block entity is gone. */
    private List<ItemStack> food() {
        var mc = Minecraft.getInstance();
        return mc.level != null && mc.level.getBlockEntity(pos) instanceof CampfireBlockEntity be
                ? be.getItems() : List.of();
    }

    @Override public List<Vec3> approach(LocalPlayer player) {
        // Walk straight to the seat unless already on it.
        return Math.hypot(seat.x - player.getX(), seat.z - player.getZ()) > 0.06 ? List.of(seat) : List.of();
    }

    /** Seated eye looking down at the flames, leaning in by {@link #leanIn}. */
    @Override public CameraRig.Pose lean() {
        // Unleaned, the eye sits 0.05 back from the seat at 0.8 up. Fully leaned it is 0.8 towards
        // the fire and 0.1 lower.
        Vec3 eye = seat.add(0, EYE - 0.1 * leanIn, 0).add(toward.scale(-0.05 + LEAN_IN * leanIn));
        Vec3 look = fire.add(0, 0.18, 0).subtract(eye);
        // Minecraft's yaw and pitch: looking along +Z gives yaw 0, and a negative pitch looks up.
        float yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(look.y, Math.hypot(look.x, look.z)));
        return new CameraRig.Pose(eye, yaw, pitch, 0);
    }

    @Override public double leanFov() { return 68; }

    @Override public boolean workable(Vec3 feet) {
        // Worked only from within 0.3 of the seat and with feet within 0.6 of the fire's base.
        return Math.hypot(feet.x - seat.x, feet.z - seat.z) < 0.3
            && Math.abs(feet.y - fire.y) < 0.6;
    }

    /** No view gate: picking runs on the GUI plane. */
    @Override public boolean inFront(Vec3 feet) { return true; }

    @Override public boolean crouchesFor(double cameraHeight) { return false; }

    /** Runs the same reach plan the settle uses, so a rejection is known before starting. */
    static boolean sittable(LocalPlayer player, BlockPos pos) {
        // The station built here is only for the check and is then dropped.
        return Reach.plan(new CampfireStation(pos, player), player).scene();
    }

    @Override public double maxReach() { return 1.0; }

    @Override public float bodyPitch() { return 22.0f; }

    /** 0 standing, 1 seated, eased over the intro and outro. */
    private double seated() {
        return switch (Scene.phase) {
            // The sit eases in over 40%–95% of the intro and out over the first 45% of the outro.
            case INTRO -> Anim.smoother(Anim.window(Scene.introProgress(), 0.40, 0.95));
            case ACTIVE -> 1.0;
            case OUTRO -> 1.0 - Anim.smoother(Anim.window(Scene.time / Scene.OUTRO_LENGTH, 0, 0.45));
            default -> 0.0;
        };
    }

    /** A point in the sitter's frame off {@code base}: forward, out along {@link #across}, and up. */
    private Vec3 at(Vec3 base, double fwd, double right, double up) {
        return base.add(toward.scale(fwd)).add(across.scale(right)).add(0, up, 0);
    }

    /** Seated knee positions; the hands rest on them too. */
    private Vec3 kneeRight() { return at(seat, 0.36, 0.17, 0.46); }
    private Vec3 kneeLeft()  { return at(seat, 0.45, -0.13, 0.13); }

    /** Where each hand rests: on or beside its knee. */
    @Override public Vec3 rest(boolean right) {
        return right ? kneeRight().add(toward.scale(0.02)).add(0, 0.075, 0)
                     : kneeLeft().add(toward.scale(-0.08)).add(0, 0.085, 0);
    }

    @Override public void renderBody(PoseStack pose, MultiBufferSource buffers,
                                     Vec3 camera, int light) {
        var mc = Minecraft.getInstance();
        var player = mc.player;
        if (player == null) return;

        // Lean in when the aimed point is far from the seat.
        double want = Scene.phase == Scene.Phase.ACTIVE && aim != null
            ? Anim.clamp01((Math.hypot(aim.x - seat.x, aim.z - seat.z) - 1.15) / 0.7) : 0;
        // Leans in faster than it settles back.
        leanIn = Anim.approach(leanIn, want, want > leanIn ? 5.0 : 3.0, Scene.frameDt);

        double s = seated();
        // Standing fully: no legs and no sparks are drawn.
        if (s <= 0.001) return;

        Vec3 feet = player.getPosition(mc.getDeltaTracker().getGameTimeDeltaPartialTick(false));
        // The body slides from under the live feet, at seat height, onto the seat as it sits.
        Vec3 base = Anim.lerp(new Vec3(feet.x, seat.y, feet.z), seat, s);

        for (boolean right : new boolean[]{true, false}) {
            double r = right ? 1 : -1;
            Vec3 standHip  = at(base, 0, 0.12 * r, 0.75);
            Vec3 standKnee = at(base, 0, 0.12 * r, 0.38);
            Vec3 standFoot = at(base, 0, 0.12 * r, 0.02);
            // Seated legs: right knee raised, left leg lying low.
            Vec3 hip  = right ? at(seat, -0.02, 0.1, 0.14) : at(seat, 0, -0.10, 0.12);
            Vec3 knee = right ? kneeRight() : kneeLeft();
            Vec3 foot = right ? at(seat, 0.56, 0.15, 0.05)  : at(seat, 0.70, -0.15, 0.07);
            LegMesh.draw(pose, buffers, camera, player, right,
                    Anim.lerp(standHip, hip, s), Anim.lerp(standKnee, knee, s), Anim.lerp(standFoot, foot, s),
                    across.scale(r), light);
        }

        // Sparks off a lit fire, blue for a soul campfire.
        if (Scene.phase == Scene.Phase.ACTIVE && lit() && Fx.RANDOM.nextDouble() < Scene.frameDt * 5) {
            if (soul()) Fx.motes(fire.add(0, 0.45, 0), 0.18, 1, 0.25f, 0.85f, 1f, 0.45);
            else Fx.motes(fire.add(0, 0.45, 0), 0.18, 1, 1f, 0.55f, 0.2f, 0.45);
        }
    }

    private boolean soul() {
        var mc = Minecraft.getInstance();
        return mc.level != null && mc.level.getBlockState(pos).is(Blocks.SOUL_CAMPFIRE);
    }

    private boolean lit() {
        var mc = Minecraft.getInstance();
        var st = mc.level == null ? null : mc.level.getBlockState(pos);
        return st != null && st.hasProperty(CampfireBlock.LIT) && st.getValue(CampfireBlock.LIT);
    }

    /** Resolves what the cursor points at: food to take with an empty hand, or a free slot for the
     *  carried item. A still mouse keeps the previous target. */
    @Override public void updateCursor(boolean overPanel) {
        int was = hoverSpot;
        int previousPlace = placeSpot;
        // Cleared first, so every early return below leaves no target.
        clearCursor();
        double[] mouse = Picking.mouseGui();
        // Exact comparison with last frame's pointer; lastMouse is saved before the panel check so
        // the next frame compares against this one.
        boolean still = lastMouse != null && lastMouse[0] == mouse[0] && lastMouse[1] == mouse[1];
        lastMouse = mouse;
        if (overPanel) return;
        List<ItemStack> food = food();
        // No block entity, no slots.
        if (food.size() < 4) return;
        ItemStack carried = Hands.carried();

        // Edited layout: pick through the layout cells.
        if (!geometry().equals(SpatialAppearance.VANILLA)) {
            // Keep the previous slot while the mouse is still or still over it.
            int picked = layoutPick();
            // An empty hand keeps its food slot while the mouse is still or within the scaled
            // radius. A carried item keeps its slot only while still, and since previousPlace is
            // -1 for an unplaceable aim, such an aim is picked again each frame.
            if (carried.isEmpty() && was >= 0 && !food.get(was).isEmpty()
                    && (still || GrindstoneStation.under(mouse, spot(was), 0.25 * geometry().scale(was)))) picked = was;
            else if (!carried.isEmpty() && previousPlace >= 0 && still) picked = previousPlace;
            if (picked < 0) return;
            if (carried.isEmpty() && !food.get(picked).isEmpty()) {
                target = Target.FOOD; hoverSpot = picked; aim = spot(picked);
            } else if (!carried.isEmpty()) {
                // The slot stays aimed even when it can't take the item; placeSpot says whether it can.
                target = Target.PLACE;
                var mc = Minecraft.getInstance();
                // Also needs the block entity, besides the campfire recipe input set.
                boolean cookable = mc.level.getBlockEntity(pos) instanceof CampfireBlockEntity be
                    && mc.level.recipeAccess().propertySet(RecipePropertySet.CAMPFIRE_INPUT).test(carried);
                placeSpot = cookable && food.get(picked).isEmpty() ? picked : -1;
                aim = spot(picked);
            }
            return;
        }

        if (carried.isEmpty()) {
            // The previous slot first (k = -1) with a wider radius, then each slot in turn.
            for (int k = -1; k < 4; k++) {
                int j = k < 0 ? was : k;
                if (j >= 0 && !food.get(j).isEmpty()
                        && (k < 0 && still || GrindstoneStation.under(mouse, spot(j), k < 0 ? 0.25 : 0.1))) {
                    target = Target.FOOD; hoverSpot = j; aim = spot(j); return;
                }
            }
            return;
        }
        // Carrying: cast the cursor onto the slots' plane and take the nearest free slot.
        Vec3 hit = Picking.cursorOnPlane(spot(0).y);
        // Hits more than 0.6 from the fire's centre aim at nothing.
        if (hit == null || Math.hypot(hit.x - fire.x, hit.z - fire.z) > 0.6) return;
        target = Target.PLACE;
        var mc = Minecraft.getInstance();
        boolean cookable = mc.level.recipeAccess().propertySet(RecipePropertySet.CAMPFIRE_INPUT).test(carried);
        double best = Double.MAX_VALUE;
        // An uncookable item skips the loop, so placeSpot stays -1 and the aim falls on the raw
        // hit, shown as the dim disc and the red tooltip.
        for (int j = 0; j < 4 && cookable; j++) {
            double d = hit.distanceToSqr(spot(j));
            // Strict less-than keeps the lower index on a tie.
            if (!food.get(j).isEmpty() || d >= best) continue;
            best = d;
            placeSpot = j;
        }
        aim = placeSpot >= 0 ? spot(placeSpot) : hit;
    }

    @Override public void clearCursor() {
        super.clearCursor();
        target = Target.NONE;
        hoverSpot = -1;
        placeSpot = -1;
    }

    /** Hand just above and short of the aimed slot, dipping on a tap. */
    @Override public Vec3 handTarget(Vec3 aim, Vec3 shoulder, boolean carrying, double tap) {
        Vec3 reach = new Vec3(aim.x - shoulder.x, 0, aim.z - shoulder.z).normalize();
        double hover = carrying ? 0.08 : 0.05;
        // Carrying with no tap, the hand is 0.135 above the slot and 0.07 short of it; a full tap
        // lowers it by 0.06.
        return aim.add(0, HAND_Y + hover - 0.06 * tap, 0).subtract(reach.scale(ITEM_REACH));
    }

    /** A held item sits just beyond the hand. */
    @Override public Vec3 heldItemPoint(Vec3 hand, Vec3 shoulder) {
        Vec3 reach = new Vec3(hand.x - shoulder.x, 0, hand.z - shoulder.z).normalize();
        // Moving out by ITEM_REACH undoes handTarget's stop-short, so the held item lands roughly
        // over the aimed slot.
        return hand.add(reach.scale(ITEM_REACH)).add(0, -0.043, 0);
    }

    @Override public void click(int button, boolean shift) {
        // Only a slot that can actually be taken from or placed on is sent.
        int index = target == Target.FOOD ? hoverSpot : target == Target.PLACE ? placeSpot : -1;
        if (index < 0) return;
        Hands.tap();
        PacketDistributor.sendToServer(new StationActionPayload(pos, StationKind.CAMPFIRE,
            StationActionPayload.Action.CLICK, index, button, shift, sideDirection().get2DDataValue()));
        Scene.sound(target == Target.FOOD ? SoundEvents.ITEM_PICKUP : SoundEvents.WOOD_PLACE,
            0.4f, target == Target.FOOD ? 1.4f : 1.2f);
    }

    @Override public void renderWorld(PoseStack pose, MultiBufferSource buffers,
                                      Vec3 camera, int light) {
        gridEditor.renderWorld(pose, buffers, camera, light);
        if (aim == null || target == Target.NONE) return;
        // The glow pulses between 0.13 and 0.27.
        float p = (float) (0.20 + 0.07 * Math.sin(Scene.clock() * 5));
        // Warm for a takeable or placeable slot, dim grey otherwise.
        boolean ok = target == Target.FOOD || placeSpot >= 0;
        EnchantFx.disc(pose, buffers, camera, aim.add(0, 0.02, 0), 0.14, 0, EnchantFx.GLOW,
            p, ok ? p * 0.75f : p * 0.2f, ok ? p * 0.4f : p * 0.2f);
    }

    @Override @Nullable public List<Component> tooltip(ItemStack carried) {
        // The layout editor's tooltip wins while it has one.
        var pointer = Picking.mouseGui();
        var layout = gridEditor.tooltip(pointer[0], pointer[1]);
        if (layout != null) return layout;

        if (target == Target.FOOD) {
            var lines = new ArrayList<>(Screen.getTooltipFromItem(
                Minecraft.getInstance(), food().get(hoverSpot)));
            lines.add(Component.translatable("selvitec.cinematic.campfire.take")
                .withStyle(ChatFormatting.GRAY));
            return lines;
        }
        if (target != Target.PLACE) return null;
        // A placeable slot needs no tooltip.
        if (placeSpot >= 0) return null;
        // Aimed but unplaceable: either no free slot, or the item can't be cooked.
        var mc = Minecraft.getInstance();
        boolean cookable = mc.level.recipeAccess().propertySet(RecipePropertySet.CAMPFIRE_INPUT).test(carried);
        return List.of(Component.translatable(cookable
            ? "selvitec.cinematic.campfire.full"
            : "selvitec.cinematic.campfire.not_food")
            .withStyle(ChatFormatting.RED));
    }

    @Override public Component hint() {
        return Component.translatable("selvitec.cinematic.hint.campfire");
    }

    /** The station lasts as long as the block is still a campfire. */
    @Override public boolean stillThere(Level level) { return kind().matches(level.getBlockState(pos)); }

    @Override public void beforeFrame() {
        gridEditor.frame();
    }

    /** Unsaved layout edits are dropped on exit. */
    @Override public void onEnd() { gridEditor.cancel(); super.onEnd(); }

    @Override public boolean busy() { return super.busy() || gridEditor.editing(); }

    /** The inventory is hidden while the layout editor is shown. */
    @Override public boolean showsInventory() { return !gridEditor.visible(); }

    @Override public void renderScreen(GuiGraphicsExtractor g, Font font, float alpha) {
        gridEditor.render(g, font, alpha);
    }

    @Override public List<Vec3> workSamples() {
        return RemainingLayouts.samples(this, super.workSamples());
    }

    /** Held-item scale from the layout slot being aimed at. */
    @Override public float layoutHeldScale() {
        int slot = target == Target.FOOD ? hoverSpot : target == Target.PLACE ? placeSpot : -1;
        // Nothing aimed keeps the held item at full scale.
        return slot < 0 ? 1 : geometry().scale(slot);
    }
}
