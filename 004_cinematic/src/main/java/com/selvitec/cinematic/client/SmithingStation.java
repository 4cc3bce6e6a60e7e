/*
 * Lets the player work a smithing table as a 3D surface: the template, base and addition lie on
 * the table top in slots 0 to 2, and the menu's slot 3 holds the result. updateCursor turns the
 * mouse into a target (an item to pick or a slot to place into), and act turns a click into
 * container clicks or starts the forging move. While the move runs, moveTime drives handsOverride,
 * cameraKick, flash, frame and renderScene off one shared timeline in seconds. The forge's
 * one-shot flags and the snapshots in before and after are reset and filled by smith before each
 * run.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.trim.ArmorTrim;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * Smithing-table station surface: template, base and addition lie on the table
 * top. Taking the result plays a forging animation in which the template and the
 * addition are carried onto the base, hammered in and fused into the result,
 * which is then handed over or drawn into the inventory (shift-take).
 */
public final class SmithingStation extends SurfaceStation<SmithingMenu> {

    /**
     * Hand height above the table top and how far the item sits in front of the hand, in blocks;
     * handTarget and heldItemPoint apply ITEM_REACH in opposite directions so the held item lands
     * on the aim point.
     */
    static final double HAND_Y = 0.062;
    static final double ITEM_REACH = 0.075;
    /**
     * Camera offset for the face-down lean: LEAN_BACK out from the table centre along the working
     * side, LEAN_UP above the top.
     */
    static final double LEAN_BACK = 0.7;
    static final double LEAN_UP = 0.62;

    /** Per-slot offsets on the table top. */
    static final double[][] LAYOUT = {{-0.26, -0.12}, {0.0, 0.06}, {0.27, -0.12}};
    /** Laid item sizes per slot (meters). */
    static final float[] SIZES = {0.22f, 0.34f, 0.2f};

    /** Animation length (seconds). */
    public static final double SMITH_LENGTH = 2.6;
    /** Template laid on the base. */
    static final double TEMPLATE_DOWN = 0.38;
    /** Addition picked up / laid on the stack. */
    static final double MATERIAL_UP = 0.50;
    /**
     * Timeline order: template lands at 0.38, addition is lifted from 0.50 and lands at 0.76,
     * first blow at 0.95, peak at 1.35, cooled at 2.15, end at 2.6. The timed methods below take
     * windows between these marks, so the order must hold.
     */
    static final double MATERIAL_DOWN = 0.76;
    /** First hammer impact. */
    static final double PRESS = 0.95;
    /** Peak flash; the inputs have fused into the result. */
    static final double PEAK = 1.35;
    /** Heat gone. */
    static final double COOLED = 2.15;
    /** Base settle heights of the template and the addition on the base. */
    static final double ON_GEAR = 0.025;
    /**
     * With every surface scale at 1, these are exactly the settle heights returned by
     * templateHeight and materialHeight.
     */
    static final double ON_TEMPLATE = 0.041;

    /**
     * Centre of the block's top face: the block position plus half a block in x and z and one
     * block up.
     */
    public final Vec3 top;

    /**
     * NONE means nothing under the cursor; PLACE means a carried stack is over the table; ITEM
     * means an empty hand is over a laid item.
     */
    public enum Target { NONE, PLACE, ITEM }

    public Target target = Target.NONE;
    /**
     * Slot under an empty-handed cursor, or -1; renderScene enlarges it by 6% and tooltip reads
     * it.
     */
    public int hoverSlot = -1;
    /** The slot the carried stack would go into, or -1 if it fits none. */
    private int placeSlot = -1;

    /**
     * Single-item copies of the three inputs and a copy of the result, taken when the forge
     * starts, so the animation still has something to draw after the menu changes.
     */
    private final ItemStack[] before = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private ItemStack after = ItemStack.EMPTY;
    /**
     * True for a shift-take: the result is drawn toward the camera and quick-moved instead of
     * picked up into the hand.
     */
    private boolean toInventory;
    /** The trim's material color, feeding the heat glow and metal flecks. */
    private float[] molten = {1f, 0.55f, 0.2f};
    /**
     * Latches for the one-shot sounds and bursts in frame; smith clears all five so each forge
     * plays them once.
     */
    private boolean templateLaid, materialLaid, pressed, peaked, hissed;

    public SmithingStation(BlockPos pos, Direction side) {
        // The final argument 3 is passed to the surface base class; slots 0 to 2 are the laid
        // inputs here, and slot 3 is only read as the result.
        super(pos, side, SmithingMenu.class, 3);
        top = new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
    }

    @Override public StationKind kind() { return StationKind.SMITHING; }

    @Override public Vec3 center() { return top; }

    @Override public SoundEvent touchSound() { return SoundEvents.METAL_STEP; }

    // ---- geometry -----------------------------------------------------------

    /** A slot's point on the smithing-table top. */
    static Vec3 slotPoint(Vec3 top, Direction side, int slot) {
        // Asks the current smithing layout for the point, so a slot's position follows the layout
        // in effect at call time.
        return SurfaceLayouts.current(StationKind.SMITHING).point(
                StationKind.SMITHING, top, side, slot);
    }

    /** Held-item scale for the slot being placed into, else the hovered one. */
    @Override float heldItemScale() { return heldItemScale(placeSlot >= 0 ? placeSlot : hoverSlot); }

    // ---- walking + face-down lean ------------------------------------------

    @Override
    public List<Vec3> approach(LocalPlayer player) {
        // The standing spot is 0.86 blocks out from the table centre along the working side, at
        // the player's own height; no walk is returned if the player is already within 0.06 blocks
        // of it horizontally.
        Vec3 stand = new Vec3(top.x + side.getStepX() * 0.86, player.getY(),
                top.z + side.getStepZ() * 0.86);
        boolean walk = Math.hypot(stand.x - player.getX(), stand.z - player.getZ()) > 0.06;
        return walk ? List.of(stand) : List.of();
    }

    @Override public boolean worksAtAnAngle() { return true; }

    @Override
    public CameraRig.Pose lean() {
        // Pitch is atan2(0.62, 0.74), about 40 degrees down, so from LEAN_BACK out and LEAN_UP up
        // the view looks slightly past the centre; the yaw faces back across the table.
        Vec3 at = top.add(side().scale(LEAN_BACK)).add(0, LEAN_UP, 0);
        float pitch = (float) Math.toDegrees(Math.atan2(LEAN_UP, LEAN_BACK + 0.04));
        return new CameraRig.Pose(at, side.getOpposite().toYRot(), pitch, 0f);
    }

    @Override public Vec3 rest(boolean right) {
        // Idle hands rest 0.40 out from the centre on the working side, 0.25 to either side, at
        // HAND_Y above the top.
        return top.add(side().scale(0.40)).add(right().scale(right ? 0.25 : -0.25)).add(0, HAND_Y, 0);
    }

    // ---- surface ------------------------------------------------------------

    @Override
    public void updateCursor(boolean overPanel) {
        // The cursor is recomputed from scratch every call; any early return leaves target NONE
        // and both slots at -1.
        clearCursor();
        if (overPanel || gridEditor.editing() || menu() == null || moving()) return;
        // A custom surface layout chooses slots through surfaceSlot; the hit tests further down
        // are used only for the vanilla layout.
        if (!geometry().equals(SurfaceAppearance.VANILLA)) {
            int selected = surfaceSlot(Hands.carried().isEmpty());
            if (selected < 0) return;
            if (Hands.carried().isEmpty()) {
                target = Target.ITEM;
                hoverSlot = selected;
            } else {
                target = Target.PLACE;
                placeSlot = slotFor(Hands.carried(), selected);
            }
            // When the carried stack fits no slot, the hand still aims at the chosen slot so the
            // refusal shows where the player pointed.
            aim = restPoint(placeSlot < 0 ? selected : placeSlot);
            return;
        }
        ItemStack carried = Hands.carried();
        double[] mouse = Picking.mouseGui();
        if (carried.isEmpty()) {
            for (int i = 0; i < 3; i++) {
                // An empty hand picks the first non-empty slot whose rest point lies within 0.42
                // of its laid size under the mouse; for the base that radius is 0.34 × 0.42 ≈
                // 0.14.
                if (!slot(i).isEmpty() && GrindstoneStation.under(
                        mouse, restPoint(i), SIZES[i] * 0.42)) {
                    target = Target.ITEM;
                    hoverSlot = i;
                    aim = restPoint(i);
                    return;
                }
            }
        } else {
            // With a carried stack, the cursor ray is cut with the plane of the table top; hits
            // further than 0.52 from the centre in x or z count as off the table.
            Vec3 hit = Picking.cursorOnPlane(top.y);
            if (hit == null) return;
            Vec3 rel = hit.subtract(top);
            if (Math.abs(rel.x) > 0.52 || Math.abs(rel.z) > 0.52) return;
            int nearest = 0;
            // The nearest rest point wins; slotFor may still redirect the stack to another slot or
            // reject it with -1.
            for (int i = 1; i < 3; i++) {
                if (hit.distanceToSqr(restPoint(i)) < hit.distanceToSqr(restPoint(nearest))) nearest = i;
            }
            target = Target.PLACE;
            placeSlot = slotFor(carried, nearest);
            aim = restPoint(placeSlot < 0 ? nearest : placeSlot);
        }
    }

    @Override
    public void clearCursor() {
        super.clearCursor();
        target = Target.NONE;
        hoverSlot = -1;
        placeSlot = -1;
    }

    @Override
    public Vec3 handTarget(Vec3 aim, Vec3 shoulder, boolean carrying, double tap) {
        // Horizontal unit vector from shoulder to aim; the hand is pulled back along it by
        // ITEM_REACH so the held item, not the palm, reaches the aim.
        Vec3 reach = new Vec3(aim.x - shoulder.x, 0, aim.z - shoulder.z).normalize();
        double hover = carrying ? ITEM_REACH : 0.045;
        // Height above the aim is HAND_Y plus hover, dipped by up to 0.060 while tapping; carrying
        // with tap = 1 gives 0.062 + 0.075 - 0.060 = 0.077.
        return aim.add(0, HAND_Y + hover - 0.060 * tap, 0).subtract(reach.scale(ITEM_REACH));
    }

    @Override
    public Vec3 heldItemPoint(Vec3 hand, Vec3 shoulder) {
        Vec3 reach = new Vec3(hand.x - shoulder.x, 0, hand.z - shoulder.z).normalize();
        // Pushes the item ITEM_REACH forward from the hand and 0.05 down, undoing the pull-back in
        // handTarget.
        return hand.add(reach.scale(ITEM_REACH)).add(0, -0.05, 0);
    }

    @Override
    protected void act(int button, boolean shift) {
        switch (target) {
            case PLACE -> {
                // A stack that fits no slot is refused without a container click.
                if (placeSlot < 0) { deny(); return; }
                slotClick(placeSlot, button, false);
                // Placement pitch rises with the slot: 1.0, 1.15 and 1.3 for template, base and
                // addition.
                Scene.sound(SoundEvents.CHAIN_PLACE, 0.5f, 1.0f + placeSlot * 0.15f);
            }
            case ITEM -> {
                // A left click on any laid item while a result exists starts the forge; otherwise
                // the hovered slot gets a plain left click, shift passed through.
                if (button == 0 && !slot(3).isEmpty()) smith(shift);
                else slotClick(hoverSlot, 0, shift);
            }
            default -> { }
        }
    }

    private void smith(boolean shift) {
        // Each input is copied as one item because the forge only animates one of each;
        // renderScene draws the remainder on the slots.
        for (int i = 0; i < 3; i++) before[i] = slot(i).copyWithCount(1);
        after = slot(3).copy();
        toInventory = shift;
        // The result's trim colour tints the sparks, motes and glow for this run.
        molten = moltenColor(after);
        hissed = peaked = pressed = materialLaid = templateLaid = false;
        // startMove gets the length, PEAK and a callback; the callback checks slot 3 again when it
        // runs and cancels the move if the result is gone, otherwise it clicks slot 3 with
        // QUICK_MOVE for a shift-take or PICKUP otherwise.
        startMove(SMITH_LENGTH, PEAK, () -> {
            // Read the menu when the click fires; skip the click if the result is gone.
            var menu = menu();
            var mc = Minecraft.getInstance();
            if (slot(3).isEmpty()) { cancelMove(); return; }
            mc.gameMode.handleContainerInput(menu.containerId, 3, 0,
                    toInventory ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, mc.player);
        });
        Scene.sound(SoundEvents.ARMOR_EQUIP_NETHERITE.value(), 0.5f, 1.0f);
    }

    /**
     * The trim material's description color as a normalized tint — the heat glow,
     * motes and sparks take the material's color; orange when there is no trim color.
     */
    static float[] moltenColor(ItemStack result) {
        // Uses the colour of the trim material's description text, scaled so its brightest channel
        // becomes 1; for example 0x336699 gives (0.2, 0.4, 0.6) divided by 0.6 = (0.33, 0.67,
        // 1.0). The 0.05 floor keeps a black colour from dividing by zero, giving (0, 0, 0).
        // Results with no trim or no colour fall back to orange.
        ArmorTrim trim = result.get(DataComponents.TRIM);
        if (trim != null) {
            TextColor col = trim.material().value().description().getStyle().getColor();
            if (col != null) {
                int rgb = col.getValue();
                float r = ((rgb >> 16) & 0xff) / 255f, g = ((rgb >> 8) & 0xff) / 255f, b = (rgb & 0xff) / 255f;
                float max = Math.max(0.05f, Math.max(r, Math.max(g, b)));
                return new float[]{r / max, g / max, b / max};
            }
        }
        return new float[]{1f, 0.5f, 0.16f};
    }

    // ---- animation ----------------------------------------------------------

    /** How far the template and addition have melted into the base. */
    private static double fuse(double t) { return Anim.smoother(Anim.window(t, 1.0, 1.32)); }

    /** Settle height of the template on the base. */
    private double templateHeight() {
        // Each piece's growth beyond its normal size lifts the template by a fraction of it, so
        // pieces enlarged on the surface don't sink into each other; at scale 1 this is just
        // ON_GEAR.
        float baseUp = SIZES[1] * (surfaceScale(1) - 1);
        float tplUp = SIZES[0] * (surfaceScale(0) - 1);
        return ON_GEAR + (baseUp + tplUp) / 32.0;
    }

    /** Settle height of the addition on top of template and base. */
    private double materialHeight() {
        // The template's growth counts double here because the addition rests on top of it; at
        // scale 1 this is just ON_TEMPLATE.
        double baseUp = SIZES[1] * (surfaceScale(1) - 1);
        double tplUp = SIZES[0] * (surfaceScale(0) - 1);
        double matUp = SIZES[2] * (surfaceScale(2) - 1);
        return ON_TEMPLATE + baseUp / 32.0 + tplUp / 16.0 + matUp / 32.0;
    }

    /** Moving-item axis turning from the source slot's rotation to the base slot's. */
    private Vec3 movingAxis(double t, int slot, double from, double to, boolean across) {
        // Eased over the from–to window, the axis turns from the source slot's surface rotation to
        // the base slot's; across picks the table's right axis instead of its outward one.
        double k = Anim.inOutCubic(Anim.window(t, from, to));
        double angle = surfaceRotation(slot) + (surfaceRotation(1) - surfaceRotation(slot)) * k;
        return (across ? right() : side()).yRot((float) Math.toRadians(angle));
    }

    /**
     * Three chained blends: lift 0.10 between 0.06 and 0.24 s, swing over the base between 0.14
     * and 0.30 s, drop with ease-in between 0.28 and 0.38 s. The windows overlap so each leg
     * starts before the last ends, with no stop.
     */
    private Vec3 templatePos(double t) {
        Vec3 from = restPoint(0).add(0, 0.004, 0);               // template slot top
        Vec3 over = restPoint(1).add(0, 0.14, 0);
        double height = templateHeight();
        Vec3 on = restPoint(1).add(0, height, 0);                // settled on the base

        Vec3 at = Anim.lerp(from, from.add(0, 0.10, 0), Anim.inOutCubic(Anim.window(t, 0.06, 0.24)));
        at = Anim.lerp(at, over, Anim.inOutCubic(Anim.window(t, 0.14, 0.30)));
        at = Anim.lerp(at, on, Anim.inCubic(Anim.window(t, 0.28, TEMPLATE_DOWN)));

        // It sinks into the base as the pieces fuse.
        double sink = (height - 0.006) * fuse(t);
        return at.add(0, -sink - 0.004 * Anim.hump(Anim.window(t, PRESS, PRESS + 0.12)), 0);
    }

    private Vec3 materialPos(double t) {
        // Same three legs as the template between 0.46 and 0.76 s, offset 0.012 to the base's
        // right so the addition doesn't sit exactly over the template.
        Vec3 from = restPoint(2).add(0, 0.004, 0);               // addition slot top
        double height = materialHeight();
        Vec3 over = restPoint(1).add(0, 0.17, 0).add(surfaceRight(1).scale(0.012));
        Vec3 on = restPoint(1).add(0, height, 0).add(surfaceRight(1).scale(0.012));

        Vec3 at = Anim.lerp(from, from.add(0, 0.10, 0), Anim.inOutCubic(Anim.window(t, 0.46, 0.58)));
        at = Anim.lerp(at, over, Anim.inOutCubic(Anim.window(t, 0.52, 0.70)));
        at = Anim.lerp(at, on, Anim.inCubic(Anim.window(t, 0.67, MATERIAL_DOWN)));

        // Fully fused, the addition ends 0.008 above the base point, just over the template's
        // 0.006, and dips 0.006 at the blow.
        double sink = (height - 0.008) * fuse(t);
        return at.add(0, -sink - 0.006 * Anim.hump(Anim.window(t, PRESS, PRESS + 0.12)), 0);
    }

    /**
     * laidYaw must equal the yaw drawLaid gives the slot (-12 for the template, 18 for the
     * addition) so the piece doesn't jump when it leaves its slot; the yaw then eases to stackYaw
     * on the base.
     */
    private Quaternionf turn(double t, float laidYaw, float stackYaw, double from, double to,
                             int slot) {
        double k = Anim.inOutCubic(Anim.window(t, from, to));
        laidYaw += surfaceRotation(slot);
        stackYaw += surfaceRotation(1);
        return ItemPlacer.lying(ItemPlacer.awayYaw(side) + (float) (laidYaw + (stackYaw - laidYaw) * k), 0);
    }

    /** Heat rises from the addition landing to the peak, then cools away. */
    private double heat(double t) {
        // The product is 0 before the addition lands, 1 exactly at PEAK, and falls back to 0 by
        // COOLED.
        double on = Anim.smoother(Anim.window(t, MATERIAL_DOWN, PEAK));
        double off = Anim.smoother(Anim.window(t, PEAK, COOLED));
        return on * (1 - off);
    }

    /**
     * The result's position — rising from the table to the hand, or drawn toward
     * the camera for a shift-take into the inventory.
     */
    private Vec3 resultPos(double t, Camera camera) {
        Vec3 at = restPoint(1);
        if (toInventory) {
            // A shift-take pulls the result toward a point 0.55 above the camera and 0.60 ahead of
            // it, speeding up through the last stretch of the move.
            Vec3 drawer = camera.position().add(0, 0.55, 0).add(Scene.yawForward(camera.yRot()).scale(0.60));
            return Anim.lerp(at, drawer, Anim.inCubic(Anim.window(t, COOLED + 0.05, SMITH_LENGTH)));
        }
        // Otherwise the result eases toward where the right hand holds an item, from COOLED + 0.12
        // to the end.
        Vec3 held = heldItemPoint(Hands.position(true), Hands.shoulder(true, camera.position(), camera.yRot()));
        return Anim.lerp(at, held, Anim.inOutCubic(Anim.window(t, COOLED + 0.12, SMITH_LENGTH)));
    }

    /**
     * Returns right and left hand positions, or null when no move runs. Each phase weight rises
     * and falls over its own window, and the phases are applied in turn, so where windows overlap
     * the hands blend between poses.
     */
    @Override
    public @Nullable Vec3[] handsOverride() {
        double t = moveTime();
        if (t < 0) return null;
        // Both hands start from rest; each phase below blends toward its pose and back.
        Vec3 r = rest(true), l = rest(false);

        // Place the template — its slot rotation tilts the carry.
        double carry = Anim.inOutCubic(Anim.window(t, 0.0, 0.12)) * (1 - Anim.inOutCubic(Anim.window(t, TEMPLATE_DOWN, 0.48)));
        // Hands grip the template 0.09 to either side along its turning across axis, scaled with
        // the template, and 0.04 outward.
        Vec3 template = templatePos(Math.max(t, 0.06));
        Vec3 across = movingAxis(t, 0, 0.14, TEMPLATE_DOWN, true);
        Vec3 out = movingAxis(t, 0, 0.14, TEMPLATE_DOWN, false);
        r = Anim.lerp(r, template.add(across.scale(0.09 * surfaceScale(0))).add(out.scale(0.04)).add(0, HAND_Y, 0), carry);
        l = Anim.lerp(l, template.add(across.scale(-0.09 * surfaceScale(0))).add(out.scale(0.04)).add(0, HAND_Y, 0), carry);

        // Place the addition on the growing stack.
        double fetch = Anim.inOutCubic(Anim.window(t, MATERIAL_UP - 0.10, MATERIAL_UP - 0.03))
                * (1 - Anim.inOutCubic(Anim.window(t, MATERIAL_DOWN, MATERIAL_DOWN + 0.08)));
        // Only the right hand fetches the addition, from 0.40 s until shortly after it lands; it
        // grips 0.075 out along the turning axis.
        Vec3 addition = materialPos(t).add(movingAxis(t, 2, MATERIAL_UP, MATERIAL_DOWN, false)
                .scale(0.075)).add(0, HAND_Y, 0);
        r = Anim.lerp(r, addition, fetch);
        // Off-hand steadies the base meanwhile.
        double steady = Anim.inOutCubic(Anim.window(t, TEMPLATE_DOWN, MATERIAL_UP))
                * (1 - Anim.inOutCubic(Anim.window(t, MATERIAL_DOWN, MATERIAL_DOWN + 0.14)));
        var base = restPoint(1);
        // The left hand holds the base 0.14 to its left and 0.05 out, a little above hand height,
        // from when the template lands until after the addition lands.
        l = Anim.lerp(l, base.add(surfaceRight(1).scale(-0.14 * surfaceScale(1))).add(surfaceOut(1).scale(0.05)).add(0, HAND_Y + 0.012, 0), steady);

        // Hammering — both hands press down on the worked piece.
        double press = Anim.inOutCubic(Anim.window(t, MATERIAL_DOWN + 0.02, PRESS - 0.03))
                * (1 - Anim.inOutCubic(Anim.window(t, PRESS + 0.16, PRESS + 0.34)));
        // Both hands press 0.07 to either side of the base, and the hump lowers them 0.03 around
        // the blow.
        var stack = base.add(surfaceOut(1).scale(0.03)).add(0,
                HAND_Y + 0.05 - 0.03 * Anim.hump(Anim.window(t, PRESS - 0.07, PRESS + 0.15)), 0);
        r = Anim.lerp(r, stack.add(surfaceRight(1).scale(0.07 * surfaceScale(1))), press);
        l = Anim.lerp(l, stack.add(surfaceRight(1).scale(-0.07 * surfaceScale(1))), press);

        // The hands back off as the piece cools, then the result is taken —
        // into the hand, or drawn for a shift-take into the inventory.
        double away = Anim.hump(Anim.window(t, PEAK - 0.15, COOLED - 0.10));
        // The hump rises and falls between 0.15 s before the peak and just before COOLED, pulling
        // both hands back 0.06 and up 0.04 and returning them.
        r = r.add(side().scale(0.06 * away)).add(0, 0.040 * away, 0);
        l = l.add(side().scale(0.06 * away)).add(0, 0.040 * away, 0);
        if (t > COOLED - 0.10) {
            // The right hand reaches the result, then returns to rest, 0.05 higher for a handover
            // so it stays under the rising result.
            Vec3 grab = base.add(0, HAND_Y + 0.02, 0).add(surfaceOut(1).scale(ITEM_REACH));
            double take = Anim.inOutCubic(Anim.window(t, COOLED - 0.10, COOLED + 0.12));
            Vec3 end = rest(true).add(0, toInventory ? 0 : 0.05, 0);
            r = Anim.lerp(r, grab, take);
            r = Anim.lerp(r, end, Anim.inOutCubic(Anim.window(t, COOLED + 0.12, SMITH_LENGTH)));
        }
        return new Vec3[]{r, l};
    }

    /** A kick at the first hammer blow and another at the peak. */
    @Override
    public double cameraKick() {
        double t = moveTime();
        if (t < 0) return 0;
        // Each impulse is zero until its time, jumps to its full size and decays: at PRESS the
        // kick is 0.35; at PEAK the first has decayed to 0.35·e^-5.6 ≈ 0.001, so about 0.30 comes
        // from the second.
        return 0.35 * Math.exp(-Math.max(0, t - PRESS) * 14) * (t >= PRESS ? 1 : 0)
             + 0.30 * Math.exp(-Math.max(0, t - PEAK) * 9) * (t >= PEAK ? 1 : 0);
    }

    // ---- the heat -----------------------------------------------------------

    /** Screen flash decaying from the peak. */
    @Override public double flash() {
        double t = moveTime();
        // 0.20 at the peak, decaying with rate 7: 0.1 s later it is 0.20·e^-0.7 ≈ 0.10.
        return t < PEAK ? 0 : 0.20 * Math.exp(-(t - PEAK) * 7);
    }

    @Override public int flashColor() { return 0xFFE8C8; }

    /**
     * Each one-shot fires on the first frame at or past its time and latches, so a slow frame that
     * jumps past the mark still plays it once.
     */
    @Override
    void frame() {
        super.frame();
        double t = moveTime();
        if (t < 0) return;
        double dt = Scene.frameDt;
        var gear = restPoint(1);

        if (!templateLaid && t >= TEMPLATE_DOWN) {
            templateLaid = true;
            Scene.sound(SoundEvents.CHAIN_PLACE, 0.5f, 1.1f);
        }
        if (!materialLaid && t >= MATERIAL_DOWN) {
            materialLaid = true;
            Scene.sound(SoundEvents.CHAIN_PLACE, 0.5f, 1.45f);
        }
        if (!pressed && t >= PRESS) {
            pressed = true;
            Scene.sound(SoundEvents.SMITHING_TABLE_USE, 0.6f, 0.9f);
            Fx.motes(gear.add(0, 0.05, 0), 0.08, 10, 0.6f, 0.85f, 1.0f, 0.1);
        }

        // Hammer strokes throw hot metal sparks off the top; before the blows
        // the heating stack gives off occasional motes.
        if (t >= PRESS && t < PEAK) {
            // Spark count grows with frame time; adding a random 0..1 before rounding gives short
            // frames an occasional extra spark instead of none.
            int drops = (int) Math.round(dt * 40 + Fx.RANDOM.nextDouble());
            for (int i = 0; i < drops; i++) {
                double a = Fx.RANDOM.nextDouble() * Math.PI * 2;
                var edge = gear.add(Math.cos(a) * 0.10, 0.04, Math.sin(a) * 0.10);
                // Each spark starts 0.10 from the base centre and flies outward in the same
                // direction at 0.25, with 0.10 upward.
                var v = new Vec3(Math.cos(a) * 0.25, 0.10, Math.sin(a) * 0.25);
                float k = 0.9f + 0.1f * Fx.RANDOM.nextFloat();
                Fx.spark(edge, v, 0.18 + Fx.RANDOM.nextDouble() * 0.08, 0.009f,
                        molten[0] * k, molten[1] * k, molten[2] * k, 2.4, 0.04);
            }
            // Between the blow and the peak, orange motes appear with a per-frame chance of dt ×
            // 24; before the blow the chance is dt × 14 and the motes take the trim tint.
            if (Fx.RANDOM.nextDouble() < dt * 24) {
                Fx.motes(gear.add(0, 0.05, 0), 0.08, 1, 1f, 0.55f, 0.20f, 0.25);
            }
        } else if (t >= MATERIAL_DOWN && t < PRESS && Fx.RANDOM.nextDouble() < dt * 14) {
            Fx.motes(gear.add(0, 0.05, 0), 0.07, 1, molten[0], molten[1] * 0.7f, molten[2] * 0.4f, 0.15);
        }

        // The peak — a burst of molten motes and sparks.
        if (!peaked && t >= PEAK) {
            peaked = true;
            Fx.motes(gear.add(0, 0.04, 0), 0.10, 18, molten[0], molten[1], molten[2], 0.25);
            Fx.blowSparks(gear.add(0, 0.03, 0), 10, 1.4);
        }
        if (!hissed && t >= PEAK + 0.08) {
            hissed = true;
            Scene.sound(SoundEvents.LAVA_EXTINGUISH, 0.4f, 1.1f);
        }
        // Cooling steam, thinning out.
        if (t >= PEAK + 0.05 && t < COOLED - 0.20) {
            // Steam rate starts at 70 and falls as t nears 0.20 s before COOLED, where the steam
            // stops.
            double rate = 70 * (1 - Anim.window(t, PEAK, COOLED - 0.20));
            Fx.steam(gear.add(0, 0.03, 0), 0.07, (int) Math.round(dt * rate + Fx.RANDOM.nextDouble()));
        }
    }

    // ---- the scene ----------------------------------------------------------

    @Override
    public void renderScene(PoseStack pose, MultiBufferSource buffers, Camera camera, int light) {
        // Three modes: the outro drawing, the idle table with the hovered item enlarged, and the
        // forge, where the timeline decides which pieces and effects are drawn.
        var cam = camera.position();

        if (outro()) {
            drawLeaving(pose, buffers, camera, light);
            return;
        }

        double t = moveTime();
        if (t < 0) {
            for (int i = 0; i < 3; i++) {
                drawLaid(pose, buffers, cam, slot(i), restPoint(i), side, i,
                        (i == hoverSlot ? 1.06f : 1f) * surfaceScale(i), light,
                        surfaceRotation(i));
            }
            return;
        }

        // Remaining template and addition stay on their slots; one of each is in motion until the peak.
        for (int i = 0; i < 3; i++) {
            ItemStack rest = slot(i);
            // Until the peak one template and one addition are drawn in motion, so one fewer is
            // left on the slot; the base slot is skipped because its piece is drawn below.
            int left = t < PEAK ? rest.getCount() - 1 : rest.getCount();
            if (i != 1 && left > 0) {
                drawLaid(pose, buffers, cam, rest.copyWithCount(left), restPoint(i), side, i, surfaceScale(i),
                        light, surfaceRotation(i));
            }
        }

        double heat = heat(t);
        // At the peak the base snapshot is swapped for the result snapshot, and the piece follows
        // resultPos from then on.
        ItemStack gear = t < PEAK ? before[1] : after;
        Vec3 at = t < PEAK ? restPoint(1).add(0, 0.004, 0) : resultPos(t, camera).add(0, 0.004, 0);
        // For a handover, after COOLED the size eases to 0.205 between COOLED + 0.10 and COOLED +
        // 0.45; a shift-take instead shrinks it by up to 85% as it is drawn away.
        float size = (t < COOLED || toInventory)
                ? SIZES[1] * surfaceScale(1)
                : (float) (SIZES[1] * surfaceScale(1)
                + (0.205 - SIZES[1] * surfaceScale(1)) * Anim.window(t, COOLED + 0.10, COOLED + 0.45));
        if (toInventory) size *= (float) (1 - 0.85 * Anim.inCubic(Anim.window(t, COOLED + 0.05, SMITH_LENGTH)));
        float tilt = (float) (25 * Anim.window(t, COOLED, COOLED + 0.45)); // upright for the handover

        // The base piece, and after the peak the result.
        ItemPlacer.drawOriented(pose, buffers, cam, gear, at, ItemPlacer.lying(ItemPlacer.awayYaw(side) + surfaceRotation(1), tilt), size, light);

        double left = 1 - fuse(t);
        // The moving pieces shrink toward 55% and 50% of their size while fusing and stop being
        // drawn at the peak or once less than 2% of them remains.
        if (left > 0.02 && t < PEAK) {
            // Template and addition shrink away as they fuse into the piece.
            ItemPlacer.drawOriented(pose, buffers, cam, before[0], templatePos(t),
                    turn(t, -12f, 0f, 0.14, TEMPLATE_DOWN, 0), (float) (SIZES[0] * surfaceScale(0) * (0.55 + 0.45 * left)), light);
            ItemPlacer.drawOriented(pose, buffers, cam, before[2], materialPos(t),
                    turn(t, 18f, 8f, MATERIAL_UP, MATERIAL_DOWN, 2), (float) (SIZES[2] * surfaceScale(2) * (0.5 + 0.5 * left)), light);

            // The trim's color glows around the addition as it fades out.
            float glow = (float) (Anim.smoother(Anim.window(t, MATERIAL_DOWN - 0.10, PRESS)) * left);
            if (glow > 0.01) {
                float k = glow * (float) (0.85 + 0.15 * Math.sin(Scene.clock() * 13));
                EnchantFx.billboard(pose, buffers, camera, materialPos(t).add(0, 0.02, 0), 0.12,
                        Scene.clock(), EnchantFx.GLOW, molten[0] * k, molten[1] * 0.75f * k, molten[2] * 0.55f * k);
            }
        }

        // Heat glow over the base: a billboard above it and a disc on the table top,
        // whitening toward the peak.
        if (heat > 0.01) {
            float h = (float) heat;
            float white = (float) Anim.smoother(Anim.window(t, PRESS, PEAK));
            float flicker = (float) (0.92 + 0.08 * Math.sin(Scene.clock() * 17));
            // Red follows heat; green and blue rise as the piece whitens toward the peak: at heat
            // 1 and full whitening the colour is about (1, 0.90, 0.68), and the table disc below
            // takes 70% of it.
            float r = h * flicker, g = (0.30f + 0.60f * white) * h * flicker, b = (0.08f + 0.60f * white * white) * h * flicker;
            EnchantFx.billboard(pose, buffers, camera, restPoint(1).add(0, 0.05, 0),
                    0.17 + 0.08 * h, Scene.clock() * 0.3, EnchantFx.GLOW, r, g, b);
            EnchantFx.disc(pose, buffers, cam, restPoint(1).add(0, 0.003, 0), 0.20, 0,
                    EnchantFx.GLOW, r * 0.7f, g * 0.7f, b * 0.7f);
        }

        // Brief flash on the table at the first blow.
        if (t >= PRESS - 0.02 && t < PEAK) {
            // The flash begins 0.02 s before the blow, so the exponent is briefly negative and k
            // starts slightly above 0.6, then decays until the peak.
            float k = (float) Math.exp(-(t - PRESS) * 7) * 0.6f;
            EnchantFx.disc(pose, buffers, cam, restPoint(1).add(0, 0.004, 0), 0.20, 0,
                    EnchantFx.GLOW, 0.6f * k, 0.85f * k, 1.0f * k);
        }
    }

    /** Draws the three inputs on a table at their layout regions. */
    static void drawContents(PoseStack pose, MultiBufferSource buffers, Vec3 cam,
                             BlockPos pos, Direction side, List<ItemStack> items, int light) {
        // Static drawing for a table given only its position, side and items: each piece takes its
        // region's scale and rotation from the current layout, and only the first three items are
        // drawn.
        Vec3 top = new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
        for (int i = 0; i < Math.min(3, items.size()); i++) {
            drawLaid(pose, buffers, cam, items.get(i), slotPoint(top, side, i), side, i,
                (float) SurfaceLayouts.current(StationKind.SMITHING).region(i).itemScale(), light,
                (float) SurfaceLayouts.current(StationKind.SMITHING).region(i).rotation());
        }
    }

    /**
     * Overload for callers without a surface rotation; it passes rotation 0.
     */
    static void drawLaid(PoseStack pose, MultiBufferSource buffers, Vec3 cam, ItemStack stack,
                         Vec3 at, Direction side, int slot, float scale, int light) {
        drawLaid(pose, buffers, cam, stack, at, side, slot, scale, light, 0);
    }

    static void drawLaid(PoseStack pose, MultiBufferSource buffers, Vec3 cam, ItemStack stack,
                         Vec3 at, Direction side, int slot, float scale, int light,
                         float rotation) {
        // Block items use a fixed 0.13 size and are raised by half of it so they stand on the top;
        // flat items lie 0.004 above it. Slot yaw offsets (-12, 0, 18 degrees) fan the pieces
        // apart.
        if (stack.isEmpty()) return;
        boolean block = ItemPlacer.isBlock(stack);
        float size = (block ? 0.13f : SIZES[slot]) * scale;
        float yaw = ItemPlacer.awayYaw(side) + rotation
                + (slot == 0 ? -12f : slot == 2 ? 18f : 0f);
        ItemPlacer.drawOriented(pose, buffers, cam, stack, at.add(0, block ? size / 2f : 0.004, 0),
                ItemPlacer.lying(yaw, 0), size, light);
        // A second copy, shifted and turned 25 degrees, suggests a stack of more than one; blocks
        // never get it.
        if (stack.getCount() > 1 && !block) {
            ItemPlacer.drawOriented(pose, buffers, cam, stack, at.add(0.02, 0.011, -0.015),
                    ItemPlacer.lying(yaw + 25f, 0), size, light);
        }
    }

    /** Effects for a smithing watched from outside: a burst of motes, then steam. */
    static void onlookerFx(BlockPos pos, Direction side, double age, double dt) {
        // The burst fires only while age lies in the first 1.5 frame lengths, so it plays about
        // once; steam follows until age 0.8 s.
        var gear = slotPoint(new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5), side, 1);
        if (age >= 0 && age < dt * 1.5) {
            Fx.motes(gear.add(0, 0.04, 0), 0.10, 14, 1f, 0.6f, 0.25f, 0.25);
        }
        if (age < 0.8) Fx.steam(gear.add(0, 0.03, 0), 0.07, (int) Math.round(dt * 50 + Fx.RANDOM.nextDouble()));
    }

    // ---- world overlay (placement targets) ----------------------------------

    @Override
    public void renderWorld(PoseStack pose, MultiBufferSource buffers, Vec3 camera, int light) {
        // Placement discs are drawn only while placing and while the grid editor is hidden: the
        // chosen slot pulses, empty slots glow faintly, and filled slots other than the chosen one
        // get nothing.
        gridEditor.renderWorld(pose, buffers, camera, light);
        if (gridEditor.visible() || target != Target.PLACE) return;
        double clock = Scene.clock();
        for (int i = 0; i < 3; i++) {
            boolean dest = i == placeSlot;
            if (!dest && !slot(i).isEmpty()) continue;
            float p = dest ? (float) (0.20 + 0.07 * Math.sin(clock * 5)) : 0.05f;
            EnchantFx.disc(pose, buffers, camera, restPoint(i).add(0, 0.003, 0),
                    SIZES[i] * 0.55 * surfaceScale(i), 0, EnchantFx.GLOW, p, p * 0.8f, p * 0.6f);
        }
        // A red disc marks the aim when the carried stack fits no slot.
        if (placeSlot < 0 && aim != null) {
            float p = (float) (0.20 + 0.06 * Math.sin(clock * 5));
            EnchantFx.disc(pose, buffers, camera, aim.add(0, 0.004, 0), 0.12, 0,
                    EnchantFx.GLOW, p, p * 0.2f, p * 0.2f);
        }
    }

    // ---- the tooltip --------------------------------------------------------

    private static final String[] SLOT_KEYS = {"template", "base", "addition"};

    /**
     * Grid-editor tips come first; while editing, its result is returned even when null.
     */
    @Override
    public @Nullable List<Component> tooltip(ItemStack carried) {
        double[] mouse = Picking.mouseGui();
        List<Component> editorTip = gridEditor.tooltip(mouse[0], mouse[1]);
        if (editorTip != null || gridEditor.editing()) return editorTip;
        var mc = Minecraft.getInstance();
        if (target == Target.PLACE) {
            // Placing shows the slot's role by name, or a red refusal when nothing fits.
            return placeSlot < 0
                    ? List.of(Component.translatable("selvitec.cinematic.smithing.refuse")
                            .withStyle(ChatFormatting.RED))
                    : List.of(Component.translatable("selvitec.cinematic.smithing.slot."
                            + SLOT_KEYS[placeSlot]).withStyle(ChatFormatting.GRAY));
        }
        if (target != Target.ITEM) return null;

        // Over an item: the item's own tooltip, a blank line, then either the result's name and
        // the forge prompt, or one line for each empty input followed by a plain take prompt.
        List<Component> lines = new ArrayList<>(Screen.getTooltipFromItem(mc, slot(hoverSlot)));
        lines.add(Component.empty());
        ItemStack result = slot(3);
        if (!result.isEmpty()) {
            lines.add(Component.translatable("selvitec.cinematic.smithing.result",
                    result.getHoverName()).withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("selvitec.cinematic.smithing.smith").withStyle(ChatFormatting.GOLD));
        } else {
            for (int i = 0; i < 3; i++) {
                if (!slot(i).isEmpty()) continue;
                lines.add(Component.translatable("selvitec.cinematic.smithing.missing." + SLOT_KEYS[i])
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
            lines.add(Component.translatable("selvitec.cinematic.smithing.take").withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    @Override
    public Component hint() {
        // While the grid editor is open, its hint replaces the smithing hint.
        return gridEditor.editing() ? SurfaceEditor.text("hint")
                : Component.translatable("selvitec.cinematic.hint.smithing");
    }
}
