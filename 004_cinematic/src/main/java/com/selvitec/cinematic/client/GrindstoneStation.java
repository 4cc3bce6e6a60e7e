/*
 * Runs a client-side, animated view of a grindstone menu. It picks the input slot or item under
 * the cursor, clicks menu slots, and on a grind plays a timed move. In that move the hands carry
 * the inputs onto a turning wheel, sparks fly, and the result is lifted off toward the inventory
 * or the hand. grind snapshots the inputs and result before the move starts, and those snapshots
 * drive the effects, hand paths and drawing for the rest of the move. All motion keys off moveTime
 * on one timeline: reach until 0.28, lift onto the rim until CONTACT, strokes until LET_GO, then
 * lift and hand-off until GRIND_LENGTH. The static helpers take wheel and side as arguments, so
 * drawOnlooker and onlookerFx replay the same paths for another player's grind.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class GrindstoneStation extends MenuStation<GrindstoneMenu> implements SpatialTarget  {

    /**
     * Layout editor for this station; beforeFrame, renderWorld, renderScreen, tooltip, busy,
     * showsInventory and onEnd all forward to it.
     */
    final SpatialEditor gridEditor = new SpatialEditor(this);

    @Override
    public SpatialEditor layoutEditor() {
        return gridEditor;
    }

    /**
     * Wheel extents in blocks: HALF is the half-size along the side and up axes, and WIDTH is the
     * half-width along the player's right, as drawRim uses them.
     */
    static final double HALF = 0.375, WIDTH = 0.25;
    static final double HAND_Y = 0.062, ITEM_REACH = 0.07, SLOT_SIDE = 0.10;
    static final float ITEM_SIZE = 0.30f, TOOL_TURN = -45f;
    static final float SLANT = 25f;
    /**
     * Timeline marks in moveTime units: items touch the rim at CONTACT, the second item and
     * enchantments are gone at CLEAN_AT, the result leaves the rim at LET_GO, and the move ends at
     * GRIND_LENGTH. STROKE is half the period of the sideways sawing.
     */
    public static final double GRIND_LENGTH = 2.4;
    static final double CONTACT = 0.60, STROKE = 0.433;
    static final double CLEAN_AT = 1.5;
    static final double LET_GO = 1.9;

    /**
     * Both points are fixed at construction; stillThere recomputes the wheel centre from the live
     * block state and compares it against wheel.
     */
    public final Vec3 wheel, top;

    /**
     * Set by updateCursor and reset by clearCursor; act and tooltip branch on it.
     */
    public Target target = Target.NONE;
    public int hoverSlot = -1;
    /**
     * A negative value while target is PLACE marks a refused placement: act denies it, the disc in
     * renderWorld turns reddish and the tooltip shows the refusal line.
     */
    private int placeSlot = -1;

    /**
     * spin is a 0 to 1 wheel speed factor; run is the accumulated rim texture scroll in texels,
     * fed to drawRim.
     */
    private double spin, run;

    /**
     * Copies taken when a grind starts, so the animation keeps showing the inputs even after the
     * menu's slots change.
     */
    private final ItemStack[] before = {ItemStack.EMPTY, ItemStack.EMPTY};
    private ItemStack after = ItemStack.EMPTY;
    private boolean toInventory;
    private boolean stripping;

    public GrindstoneStation(BlockPos pos, Direction side, BlockState state) {
        super(pos, side, GrindstoneMenu.class, 2);
        this.wheel = wheelCenter(pos, state);
        this.top = wheel.add(0, HALF, 0);
    }

    @Override
    public StationKind kind() {
        return StationKind.GRINDSTONE;
    }

    @Override
    public Vec3 center() {
        return top;
    }

    @Override
    public SoundEvent touchSound() {
        return SoundEvents.STONE_STEP;
    }

    @Override
    public BlockPos lightPos() {
        return pos;
    }

    /// Centre of the wheel, shifted toward the face the block is attached to.
    static Vec3 wheelCenter(BlockPos pos, BlockState state) {
        // Example: a floor grindstone at y=64 has its block centre at y=64.5, so its wheel centre
        // sits at y=64.625.
        var c = Vec3.atCenterOf(pos);
        return switch (state.getValue(GrindstoneBlock.FACE)) {
            case FLOOR -> c.add(0, 0.125, 0);
            case CEILING -> c.add(0, -0.125, 0);
            // For WALL only, the shift follows FACING, so wheel and top move sideways with the
            // block's orientation.
            case WALL -> c.add(Vec3.atLowerCornerOf(state.getValue(GrindstoneBlock.FACING).getUnitVec3i()).scale(0.125));
        };
    }

    /// The player's right, facing the wheel from the given side.
    static Vec3 rightOf(Direction side) {
        // Example: side NORTH gives opposite SOUTH, whose clockwise turn is WEST, so the right
        // vector is (-1, 0, 0).
        return Vec3.atLowerCornerOf(side.getOpposite().getClockWise().getUnitVec3i());
    }

    /// Where an item in the given slot rests.
    static Vec3 restPoint(Vec3 wheel, Direction side, int slot) {
        return RemainingLayouts.point(StationKind.GRINDSTONE, wheel.add(0, HALF, 0), side, slot);
    }

    @Override
    protected Vec3 restPoint(int slot) {
        // denyShake adds a sideways offset along the player's right, so a denied action jiggles
        // the resting items.
        return restPoint(wheel, side, slot).add(right().scale(denyShake()));
    }

    /// Stand in front of the wheel rather than the block centre.
    @Override
    public List<Vec3> approach(LocalPlayer player) {
        // The stand point is 0.9 out from the wheel along the side, at the player's own height.
        var stand = new Vec3(wheel.x + side.getStepX() * 0.9, player.getY(), wheel.z + side.getStepZ() * 0.9);
        // When the player is already within 0.06 horizontally, the empty list means no walk is
        // needed.
        return Math.hypot(stand.x - player.getX(), stand.z - player.getZ()) > 0.06 ? List.of(stand) : List.of();
    }

    @Override
    public boolean worksAtAnAngle() {
        return true;
    }

    /// Looks slightly down at the wheel from just in front of it.
    @Override
    public CameraRig.Pose lean() {
        var eye = wheel.add(side().scale(0.95)).add(0, 1.0, 0);
        var look = wheel.add(0, 0.32, 0).subtract(eye);
        // Yaw uses atan2(-x, z), which matches the game's yaw convention; pitch is negated so that
        // looking down gives a positive angle.
        float yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(look.y, Math.hypot(look.x, look.z)));
        return new CameraRig.Pose(eye, yaw, pitch, -1.5f);
    }

    @Override
    public double leanFov() {
        return 64;
    }

    /// Bend over the wheel.
    @Override
    public float bodyPitch() {
        return 40;
    }

    @Override
    public Vec3 rest(boolean right) {
        // Hand rest points are 0.31 to either side of the wheel, nudged SLOT_SIDE toward the
        // player and placed just under the top surface.
        return wheel.add(right().scale(right ? 0.31 : -0.31)).add(side().scale(SLOT_SIDE)).add(0, 0.2495, 0);
    }

    @Override
    public void updateCursor(boolean overPanel) {
        // Clearing first means every early return below leaves no stale target behind.
        clearCursor();
        var menu = menu();
        if (overPanel || menu == null || moving()) return;

        var carried = Hands.carried();
        // With a custom layout, picking goes through layoutPick instead of screen-space hit tests;
        // only picks 0 and 1 are input slots.
        if (!geometry().equals(SpatialAppearance.VANILLA)) {
            int picked = layoutPick();
            if (picked < 0 || picked >= 2) return;
            if (!carried.isEmpty()) {
                target = Target.PLACE;
                // slotFor may return a negative slot for an item it will not accept; the aim still
                // marks the picked rest point.
                placeSlot = slotFor(carried, picked);
                aim = restPoint(picked);
            } else if (!slot(picked).isEmpty()) {
                target = Target.ITEM;
                hoverSlot = picked;
                aim = restPoint(picked);
            }
            return;
        }
        double[] mouse = Picking.mouseGui();

        if (carried.isEmpty()) {
            // The filled slots are tested in order, so slot 0 wins when both hit circles contain
            // the mouse.
            for (int i = 0; i < 2; i++) if (!slot(i).isEmpty() && under(mouse, restPoint(i), 0.13)) {
                target = Target.ITEM;
                hoverSlot = i;
                aim = restPoint(i);
                return;
            }
        } else {
            if (overWheel()) {
                target = Target.PLACE;
                // Slot 1 is chosen only when slot 0 is filled and slot 1 empty; every other case
                // targets slot 0.
                placeSlot = slotFor(carried, !slot(0).isEmpty() && slot(1).isEmpty() ? 1 : 0);
                // A refused placement still aims at slot 0's rest point, so the red disc has
                // somewhere to show.
                aim = restPoint(placeSlot < 0 ? 0 : placeSlot);
            }
        }
    }

    /// Whether the cursor is over the wheel's top or its front face.
    private boolean overWheel() {
        Vec3 hit;
        // First tests the horizontal plane through the wheel top: 0.33 across and 0.435 along the
        // side.
        if ((hit = Picking.cursorOnPlane(top.y)) != null) {
            var rel = hit.subtract(top);
            if (Math.abs(rel.dot(right())) < 0.33 && Math.abs(rel.dot(side())) < 0.435) return true;
        }
        // Then tests the vertical front face, which is HALF out toward the player, within the
        // wheel's full height.
        var front = wheel.add(side().scale(HALF));
        return (hit = Picking.cursorOnPlane(front, side())) != null
                && Math.abs(hit.subtract(front).dot(right())) < 0.33
                && Math.abs(hit.y - wheel.y) < HALF;
    }

    static boolean under(double[] mouse, Vec3 center, double radius) {
        var at = Picking.toGui(center);
        // Projecting a point radius above the centre turns the world radius into a GUI radius that
        // shrinks with distance.
        var edge = Picking.toGui(center.add(0, radius, 0));
        // If either point cannot be projected, nothing counts as under the mouse.
        if (at == null || edge == null) return false;
        // The hit circle never gets smaller than 9 GUI pixels, so distant items stay clickable.
        double r = Math.max(9, Math.hypot(at[0] - edge[0], at[1] - edge[1]));
        return Math.hypot(mouse[0] - at[0], mouse[1] - at[1]) < r;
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
        // Reach is the horizontal direction from the shoulder to the aim, so the hand stops
        // ITEM_REACH short of the item.
        var reach = new Vec3(aim.x - shoulder.x, 0, aim.z - shoulder.z).normalize();
        double hover = carrying ? 0.075 : 0.045;
        // A carrying hand hovers 0.075 above HAND_Y and an empty one 0.045; a full tap (1) lowers
        // it by 0.06.
        return aim.add(0, HAND_Y + hover - 0.06 * tap, 0).subtract(reach.scale(ITEM_REACH));
    }

    @Override
    public Vec3 heldItemPoint(Vec3 hand, Vec3 shoulder) {
        var reach = new Vec3(hand.x - shoulder.x, 0, hand.z - shoulder.z).normalize();
        // Undoes the reach offset of handTarget and drops 0.05, putting the held item back at the
        // aim point the hand was placed for.
        return hand.add(reach.scale(ITEM_REACH)).add(0, -0.05, 0);
    }

    @Override
    protected void act(int button, boolean shift) {
        switch (target) {
            case PLACE -> {
                // A refused placement clicks nothing and only plays the deny feedback.
                if (placeSlot < 0) { deny(); return; }
                slotClick(placeSlot, button, false);
                Scene.sound(SoundEvents.STONE_PLACE, 0.5f, 1.3f);
            }
            case ITEM -> {
                // A left click on an input starts the grind only when the result slot 2 holds
                // something; otherwise the hovered slot is clicked as normal.
                if (button == 0 && !slot(2).isEmpty()) grind(shift);
                else slotClick(hoverSlot, 0, shift);
            }
        }
    }

    private void grind(boolean shift) {
        // The copies are taken before startMove, so they hold the stacks as they were when the
        // grind was clicked.
        before[0] = slot(0).copy();
        before[1] = slot(1).copy();
        after = slot(2).copy();
        toInventory = shift;
        stripping = removesEnchantments(before[0]) || removesEnchantments(before[1]);

        // The callback sends the real take-result click; if the result is gone by then, the move
        // is cancelled instead.
        startMove(GRIND_LENGTH, CONTACT, () -> {
            if (slot(2).isEmpty()) {
                cancelMove();
                return;
            }
            var menu = (GrindstoneMenu) menu();
            var mc = Minecraft.getInstance();

            // Clicks result slot 2 with button 0; shift quick-moves it to the inventory, otherwise
            // it is picked up onto the cursor.
            mc.gameMode.handleContainerInput(menu.containerId, 2, 0, toInventory ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, mc.player);
        });
        showMove(shift);
        Scene.sound(SoundEvents.STONE_HIT, 0.5f, 0.8f);
    }

    static boolean removesEnchantments(ItemStack stack) {
        for (var holder : EnchantmentHelper.getEnchantmentsForCrafting(stack).keySet()) {
            // Curses alone do not count, so an item carrying only curses does not get the
            // stripping effects or tooltip line.
            if (!holder.is(EnchantmentTags.CURSE)) return true;
        }
        return false;
    }

    static double stroke(double t) {
        // s runs 0 to 1 across CONTACT..LET_GO; fade eases the sawing in and out at each end of
        // that span.
        double s = Anim.window(t, CONTACT, LET_GO);
        double fade = Anim.smoother(s * 8) * Anim.smoother((1 - s) * 8);
        // Amplitude 0.075 with a half period of STROKE. Example: at t = 0.6 + 0.2165 the sine is
        // 1, giving 0.075 times fade.
        return 0.075 * Math.sin(Math.PI * (t - CONTACT) / STROKE) * fade;
    }

    /// Direction the item points, toward the wheel and slanted by SLANT.
    private Vec3 blade(int k) {
        return blade(side, k);
    }

    static Vec3 blade(Direction side, int k) {
        double angle = Math.toRadians(SLANT);
        // Points into the wheel, tilted SLANT degrees toward the left for item 0 and the right for
        // item 1, then turned by the layout's rotation for that slot.
        return Vec3.atLowerCornerOf(side.getUnitVec3i()).scale(-Math.cos(angle))
                .add(rightOf(side).scale(k == 0 ? -Math.sin(angle) : Math.sin(angle)))
                .yRot((float) Math.toRadians(RemainingLayouts.rotation(StationKind.GRINDSTONE, k)));
    }

    /// Front edge on the rim.
    static Vec3 bite(Vec3 wheel, Direction side, int k, double t) {
        // The contact point is ITEM_REACH ahead of the item centre along the blade, held at a
        // height just below layout point 2.
        var at = heldPos(wheel, side, k, t).add(blade(side, k).scale(ITEM_REACH));
        var rest = RemainingLayouts.point(StationKind.GRINDSTONE, wheel.add(0, HALF, 0), side, 2);
        return new Vec3(at.x, rest.y - 0.026, at.z);
    }

    private Vec3 heldPos(int k, double t) {
        return heldPos(wheel, side, k, t);
    }

    /// The item on its way down onto the rim, moving with the stroke.
    static Vec3 heldPos(Vec3 wheel, Direction side, int k, double t) {
        // The two items start 0.08 to opposite sides and saw in mirror image.
        double sideways = (k == 0 ? 0.08 : -0.08) + stroke(t) * (k == 0 ? 1 : -1);
        var layout = SpatialLayouts.current(StationKind.GRINDSTONE);
        var frame = RemainingLayouts.frameAt(StationKind.GRINDSTONE, wheel.add(0, HALF, 0), side);
        var grinding = layout.point(frame, 2).add(layout.axis(frame, 2, true).scale(sideways));
        var lying = restPoint(wheel, side, k).add(0, 0.008, 0);
        // lift goes 0 to 1 between t = 0.28 and CONTACT, moving the item from its resting spot to
        // the grinding point.
        double lift = Anim.inOutCubic(Anim.window(t, 0.28, CONTACT));
        // The hump adds up to 0.09 of arc in the middle of the lift.
        var at = Anim.lerp(lying, grinding, lift).add(0, 0.09 * Anim.hump(lift), 0);
        // Each stroke presses the item down by up to 0.008, but only from CONTACT to t = 0.7.
        return at.add(0, -0.008 * Math.abs(Math.sin(Math.PI * (t - CONTACT) / STROKE)) * Anim.window(t, CONTACT, 0.7), 0);
    }

    /// Turns the item from its resting angle to the slant on the rim.
    static float heldYaw(Direction side, int k, double t) {
        double lift = Anim.inOutCubic(Anim.window(t, 0.28, CONTACT));
        float lying = k == 0 ? -8 : 8;
        float slant = k == 0 ? SLANT : -SLANT;
        // The resting ±8 degrees turns into ±SLANT as the item is lifted, on top of the same base
        // yaw drawLying uses.
        return ItemPlacer.awayYaw(side) + TOOL_TURN + RemainingLayouts.rotation(StationKind.GRINDSTONE, k) + (float) (lying + (slant - lying) * lift);
    }

    /// Tilt as the item is lifted onto the rim.
    static float heldTilt(double t) {
        return (float) (-9 * Anim.inOutCubic(Anim.window(t, 0.28, CONTACT)));
    }

    @Nullable
    @Override
    public Vec3[] handsOverride() {
        // A negative moveTime means no move is running, so the default hand placement applies.
        double t = moveTime();
        if (t < 0) return null;

        Vec3 grip;
        if (t < LET_GO) {
            // The right hand eases from its rest onto item 0's grip over 0.28, then follows the
            // item through the strokes.
            grip = Anim.lerp(rest(true), handle(0, heldPos(0, t)), Anim.inOutCubic(Anim.window(t, 0, 0.28)));
        } else {
            // After LET_GO the grip rises to just in front of the lifted point within 0.3, then
            // returns to rest until GRIND_LENGTH.
            var up = Anim.lerp(handle(0, heldPos(0, LET_GO)), lifted().add(side().scale(0.1)).add(0, 0.0372, 0),
                    Anim.inOutCubic(Anim.window(t, LET_GO, LET_GO + 0.3)));
            // After a pickup the hand ends 0.05 higher than its rest, while a quick move returns
            // it to rest exactly.
            var end = rest(true).add(0, toInventory ? 0 : 0.05, 0);
            grip = Anim.lerp(up, end, Anim.inOutCubic(Anim.window(t, LET_GO + 0.3, GRIND_LENGTH)));
        }

        Vec3 left;
        if (!before[1].isEmpty()) {
            // With two inputs, the left hand takes the second item by t = 0.33 and lets go between
            // CLEAN_AT and 1.8.
            double hold = Anim.inOutCubic(Anim.window(t, 0.05, 0.33)) * (1 - Anim.inOutCubic(Anim.window(t, CLEAN_AT, 1.8)));
            left = Anim.lerp(rest(false), handle(1, heldPos(1, Math.min(t, CLEAN_AT))), hold);
        } else {
            // With one input, the left hand presses down in time with the strokes and eases 0.02
            // toward the player.
            double bear = Math.abs(Math.sin(Math.PI * (t - CONTACT) / STROKE)) * Anim.window(t, CONTACT, 0.7) * (1 - Anim.window(t, LET_GO - 0.1, LET_GO));
            left = rest(false).add(0, -0.008 * bear, 0).add(side().scale(-0.02 * Anim.window(t, 0.1, 0.4)));
        }
        return new Vec3[] {grip, left};
    }

    /// Camera shake while the item is on the wheel.
    @Override
    public double cameraKick() {
        double t = moveTime();
        // Rises to 0.13 over roughly t = 0.55 to 0.75 and falls away between 1.75 and 2.0.
        return t < 0 ? 0 : 0.13 * Anim.window(t, CONTACT - 0.05, 0.75) * (1 - Anim.window(t, 1.75, 2.0));
    }

    private Vec3 handle(int k, Vec3 item) {
        // The grip sits 0.13 back along the blade, scaled by the layout's size for that slot; the
        // same 0.0372 lift is used for the lifted grip point.
        return item.subtract(blade(k).scale(0.13 * geometry().scale(k))).add(0, 0.0372, 0);
    }

    /// Point above the wheel the finished item is lifted to.
    private Vec3 lifted() {
        return lifted(wheel, side);
    }

    static Vec3 lifted(Vec3 wheel, Direction side) {
        // 0.3 out toward the player, 0.06 to the right and 0.25 above the wheel top.
        return wheel.add(0, HALF, 0).add(Vec3.atLowerCornerOf(side.getUnitVec3i()).scale(0.3))
                .add(rightOf(side).scale(0.06)).add(0, 0.25, 0);
    }

    /// Path of the finished item off the wheel, into the inventory or the hand.
    private Vec3 inspectPos(double t, Camera camera) {
        double lift = Anim.inOutCubic(Anim.window(t, LET_GO, LET_GO + 0.3));
        var at = Anim.lerp(heldPos(0, LET_GO), lifted(), lift);
        if (toInventory) {
            // The drawer point is 0.55 above the camera and 0.6 ahead along its yaw; the item
            // speeds toward it from t = 2.12.
            var drawer = camera.position().add(0, 0.55, 0).add(Scene.yawForward(camera.yRot()).scale(0.6));
            return Anim.lerp(at, drawer, Anim.inCubic(Anim.window(t, 2.12, GRIND_LENGTH)));
        }
        var hand = Hands.position(true);
        // Without shift, the item ends where heldItemPoint would put it for the current right
        // hand.
        var held = heldItemPoint(hand, Hands.shoulder(true, camera.position(), camera.yRot()));
        return Anim.lerp(at, held, Anim.inOutCubic(Anim.window(t, LET_GO + 0.3, GRIND_LENGTH)));
    }

    @Override
    public void tick() {
        double t = moveTime();
        // Grinding sounds play only while items are on the rim.
        if (t < CONTACT || t >= LET_GO) return;
        var player = Minecraft.getInstance().player;
        // One sound every 9 player ticks, with the pitch varied between 1.25 and 1.45.
        if (player.tickCount % 9 == 0) {
            Scene.sound(SoundEvents.GRINDSTONE_USE, 0.25f, 1.25f + Fx.RANDOM.nextFloat() * 0.2f);
        }
    }

    @Override
    void frame() {
        super.frame();
        double t = moveTime();
        double dt = Scene.frameDt;
        // The wheel is driven until t = 2.0, slightly past the end of the strokes.
        boolean driven = t >= 0 && t < 2.0;
        // Spin is eased toward 1 at rate 1/0.2 while driven and toward 0 at rate 1.3 otherwise, so
        // the wheel spins up fast and coasts down.
        spin = driven ? Anim.approach(spin, 1, 1 / 0.2, dt) : Anim.approach(spin, 0, 1.3, dt);
        // At full spin the rim scrolls 70 texels per unit of frame time.
        run -= spin * 70 * dt;
        if (t >= 0) grindFx(wheel, side, !before[1].isEmpty(), stripping, t, dt);
    }

    /// Sparks at each item's edge, and flakes and motes while enchantments come off.
    static void grindFx(Vec3 wheel, Direction side, boolean two, boolean stripping, double t, double dt) {
        if (t < CONTACT || t >= LET_GO) return;
        // The random term varies the spark count from frame to frame. Example: dt = 1/60 gives
        // 2.67 plus a value in [0, 1), which rounds to 3 or 4.
        int count = (int) Math.round(dt * 160 + Fx.RANDOM.nextDouble());
        Vec3 lean = Vec3.atLowerCornerOf(side.getUnitVec3i()).scale(-0.55);
        Fx.fountain(bite(wheel, side, 0, t), lean, rightOf(side), count, 2.2);
        // The second item throws sparks only until CLEAN_AT, when it has merged away.
        if (two && t < CLEAN_AT) Fx.fountain(bite(wheel, side, 1, t), lean, rightOf(side), count, 2.2);

        if (stripping && t < 1.6) {
            Vec3 steel = heldPos(wheel, side, 0, t).add(blade(side, 0).scale(0.04)).add(0, 0.02, 0);
            Fx.flakes(steel, 0.06, (int) Math.round(dt * 34 + Fx.RANDOM.nextDouble() * 0.6));
        }
        // True on just the frame whose step crosses CLEAN_AT, so the burst and its sounds fire
        // once per grind.
        if (stripping && t - dt < CLEAN_AT && t >= CLEAN_AT) {
            Vec3 at = heldPos(wheel, side, 0, t);
            Fx.flakes(at, 0.1, 30);
            Fx.motes(at, 0.06, 12, 0.85f, 0.55f, 1f, 0.2);
            sound(at, SoundEvents.BEACON_DEACTIVATE, 0.35f, 1.7f);
            sound(at, SoundEvents.AMETHYST_CLUSTER_BREAK, 0.4f, 1.4f);
        }
    }

    private static void sound(Vec3 at, SoundEvent sound, float volume, float pitch) {
        var mc = Minecraft.getInstance();
        // Sounds are skipped when no level is loaded.
        if (mc.level != null) mc.level.playLocalSound(at.x, at.y, at.z, sound, SoundSource.BLOCKS, volume, pitch, false);
    }

    @Override
    public void renderScene(PoseStack pose, MultiBufferSource buffers, Camera camera, int light) {
        var cam = camera.position();
        // The animated rim is drawn only while the wheel still turns visibly.
        if (spin > 0.01) {
            drawRim(pose, buffers, cam, wheel, side, run, LightCoordsUtil.getLightCoords(Minecraft.getInstance().level, pos));
        }
        if (outro()) {
            drawLeaving(pose, buffers, camera, light);
            return;
        }

        double t = moveTime();
        for (int i = 0; i < 2; i++) {
            // While a move runs, slots that had a snapshot are left to drawMove so they are not
            // drawn twice.
            if (t >= 0 && !before[i].isEmpty()) continue;
            var stack = slot(i);
            if (stack.isEmpty()) continue;
            // The hovered item is drawn 8 percent larger.
            drawLying(pose, buffers, cam, stack, restPoint(i), side, i, i == hoverSlot ? 1.08f : 1f, light);
        }

        if (t >= 0) drawMove(pose, buffers, camera, t, light);
    }

    private void drawMove(PoseStack pose, MultiBufferSource buffers, Camera camera, double t, int light) {
        if (t < LET_GO) drawGrinding(pose, buffers, camera, wheel, side, before[0], before[1], after, stripping, t, light);
        else {
            double k = Anim.window(t, LET_GO, GRIND_LENGTH);
            // Going to the inventory, the item shrinks to 20 percent over the last part of the
            // hand-off; otherwise it eases to 0.205, the size for the held position.
            float size = (float) (toInventory ? ITEM_SIZE * (1 - 0.8 * Anim.inCubic(Anim.window(k, 0.4, 1))) : ITEM_SIZE + (0.205f - ITEM_SIZE) * Anim.window(k, 0.6, 1));
            ItemStack shown = after;
            drawLifted(pose, buffers, camera.position(), side, shown, inspectPos(t, camera), t, size, light);
        }
    }

    /// The grind itself: the items on the rim, the fading enchantment glow and the spark at the edge.
    static void drawGrinding(PoseStack pose, MultiBufferSource buffers, Camera camera, Vec3 wheel, Direction side, ItemStack first, ItemStack second, ItemStack after, boolean stripping, double t, int light) {
        var cam = camera.position();
        // While stripping and before CLEAN_AT the original first item is shown; otherwise the
        // result is shown.
        boolean clean = !stripping || t >= CLEAN_AT;
        ItemStack shown = !clean && (second.isEmpty() || !(t >= CLEAN_AT)) ? first : after;
        Vec3 at = heldPos(wheel, side, 0, t);
        ItemPlacer.drawOriented(pose, buffers, cam, shown, at, ItemPlacer.lying(heldYaw(side, 0, t), heldTilt(t)), ITEM_SIZE * RemainingLayouts.scale(StationKind.GRINDSTONE, 0), light);

        if (stripping && t >= 0.5 && t < 1.55) {
            // The glow dims linearly from 0.35 at CONTACT to nothing at CLEAN_AT.
            double left = 1 - Anim.window(t, CONTACT, CLEAN_AT);
            var g = (float) (0.35 * left);
            EnchantFx.billboard(pose, buffers, camera, at.add(0, 0.02, 0), 0.17, Scene.clock() * 0.6, EnchantFx.GLOW, 0.65f * g, 0.35f * g, 1f * g);
        }
        if (!second.isEmpty() && t < CLEAN_AT) {
            ItemPlacer.drawOriented(pose, buffers, cam, second, heldPos(wheel, side, 1, t), ItemPlacer.lying(heldYaw(side, 1, t), heldTilt(t)), ITEM_SIZE * RemainingLayouts.scale(StationKind.GRINDSTONE, 1), light);
        } else if (!second.isEmpty() && t < CLEAN_AT + 0.25) {
            double k = Anim.inCubic(Anim.window(t, CLEAN_AT, CLEAN_AT + 0.25));
            var from = heldPos(wheel, side, 1, CLEAN_AT);
            var place = heldPos(wheel, side, 0, t);
            ItemPlacer.drawOriented(pose, buffers, cam, second, Anim.lerp(from, place, k), ItemPlacer.lying(heldYaw(side, 1, t), heldTilt(t)), (float) (ITEM_SIZE *  RemainingLayouts.scale(StationKind.GRINDSTONE, 1) *(1 - k)), light);
        }
        if(t >= CONTACT && t < LET_GO) {
            // The spark glow at the contact point flickers between 0.3 and 0.8 brightness.
            float b = (float) (0.55 + 0.25 * Math.sin(Scene.clock() * 40));
            EnchantFx.billboard(pose, buffers, camera, bite(wheel, side, 0, t).add(0, 0.008, 0), 0.05, 0, EnchantFx.GLOW, b, b * 0.6f, b * 0.25f);
        }
    }

    static void drawLifted(PoseStack pose, MultiBufferSource buffers, Vec3 cam, Direction side, ItemStack after, Vec3 at, double t, float size, int light) {
        size *= RemainingLayouts.scale(StationKind.GRINDSTONE, 0);
        double k = Anim.window(t, LET_GO, GRIND_LENGTH);
        // The tilt starts at the grinding tilt, swings up toward 60 degrees and back, then adds 18
        // degrees near the end.
        float tilt = (float) (heldTilt(LET_GO) + (60 - heldTilt(LET_GO)) * Anim.hump(Math.min(1, k * 1.25)) + 18 * Anim.window(k, 0.8, 1));
        float from = heldYaw(side, 0, LET_GO);
        // The yaw returns to awayYaw over the second half, with a wobble of up to 25 degrees in
        // the middle.
        float turn = (float) (from + (ItemPlacer.awayYaw(side) - from) * Anim.inOutCubic(Anim.window(k, 0.5, 1)) + 25 * Math.sin(k * Math.PI));
        ItemPlacer.drawOriented(pose, buffers, cam, after, at, ItemPlacer.lying(turn, tilt), size, light);
    }

    static void drawLying(PoseStack pose, MultiBufferSource buffers, Vec3 cam, ItemStack stack, Vec3 at, Direction side, int slot, float scale, int light) {
        float yaw = ItemPlacer.awayYaw(side) + TOOL_TURN + (slot == 0 ? -8 : 8) + RemainingLayouts.rotation(StationKind.GRINDSTONE, slot);
        boolean block = ItemPlacer.isBlock(stack);
        // Blocks are drawn at 0.16 and raised by half their size so they sit on the wheel.
        float size = (block ? 0.16f : ITEM_SIZE) * scale * RemainingLayouts.scale(StationKind.GRINDSTONE, slot);
        // Flat items are stacked 0.003 higher for slot 1, so two overlapping items stay visibly
        // layered.
        var center = at.add(0, block ? size / 2 : 0.004 + slot * 0.003, 0);
        ItemPlacer.drawOriented(pose, buffers, cam, stack, center, ItemPlacer.lying(yaw, 0), size, light);
    }

    /// Draws the four faces around the turning rim, scrolling the texture by the given texel offset.
    static void drawRim(PoseStack pose, MultiBufferSource buffers, Vec3 cam, Vec3 wheel, Direction side, double texels, int light) {
        var sprite = Fx.sprite("block/grindstone_round");
        var vc = Fx.atlas(buffers);
        // h puts each face 0.0025 outside the wheel's half-extent.
        double h = HALF + 0.0025;
        var up = new Vec3(0, 1, 0);
        var out = Vec3.atLowerCornerOf(side.getUnitVec3i());
        var right = rightOf(side).scale(WIDTH);
        // Each face: start corner, direction along the rim, outward normal.
        Vec3[][] faces = {
                {wheel.add(up.scale(h)).subtract(out.scale(HALF)), out, up},
                {wheel.add(out.scale(h)).add(up.scale(HALF)), up.scale(-1), out},
                {wheel.subtract(up.scale(h)).add(out.scale(HALF)), out.scale(-1), up.scale(-1)},
                {wheel.subtract(out.scale(h)).subtract(up.scale(HALF)), up, out.scale(-1)},
        };
        // Wraps the offset into [0, 12) even for negative input. Example: -5 % 12 is -5, plus 12
        // gives 7, and 7 % 12 is 7.
        double offset = ((texels % 12) + 12) % 12;
        for (var face : faces) {
            // Each face is 0.75 long and shows 12 texels, split where the texture wraps. Example:
            // offset 3 gives split 0.5625, which carries texels 3 to 12; the rest carries 0 to 3.
            double split = (12 - offset) / 12 * 0.75;
            rimQuad(pose, vc, cam, right, face[0], face[1], face[2], 0, split, offset, 12, sprite, light);
            rimQuad(pose, vc, cam, right, face[0], face[1], face[2], split, 0.75, 0, offset, sprite, light);
        }
    }

    private static void rimQuad(PoseStack pose, VertexConsumer vc, Vec3 cam, Vec3 across,
                                Vec3 start, Vec3 run, Vec3 normal, double from, double to, double v0, double v1, TextureAtlasSprite sprite, int light) {
        // With offset 0 the second quad has zero length and is skipped.
        if (to - from < 1e-4) return;
        var a = start.add(run.scale(from));
        var b = start.add(run.scale(to));
        var p = new Vec3[] {a.subtract(across), a.add(across), b.add(across), b.subtract(across)};

        var uv = new float[][] {{0f, (float) v0}, {8f, (float) v0}, {8f, (float) v1}, {0f, (float) v1}};
        // When across × run points against the normal, the vertex order (and the matching UVs) is
        // reversed so the quad still faces outward.
        boolean flip = across.cross(run).dot(normal) < 0;
        for (int j = 0; j < 4; j++) {
            int i = flip ? 3 - j : j;
            var q = p[i].subtract(cam);
            vc.addVertex(pose.last(), (float) q.x, (float) q.y, (float) q.z).setColor(255, 255, 255, 255)
                    .setUv(sprite.getU(uv[i][0] / 16), sprite.getV(uv[i][1] / 16))
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                    .setNormal(pose.last(), (float) normal.x, (float) normal.y, (float) normal.z);
        }
    }

    @Override
    public void renderWorld(PoseStack pose, MultiBufferSource buffers, Vec3 camera, int light) {
        gridEditor.renderWorld(pose, buffers, camera, light);
        // The placement disc shows only while a placement is targeted.
        if (target != Target.PLACE || aim == null) return;
        float p = (float) (0.18 + 0.06 * Math.sin(Scene.clock() * 5));
        boolean ok = placeSlot >= 0;
        // The disc pulses between 0.12 and 0.24 brightness; a refused slot drops its green and
        // blue to 0.2 of that, turning it red.
        EnchantFx.disc(pose, buffers, camera, aim.add(0, 0.004, 0), 0.12, 0, EnchantFx.GLOW, p, ok ? p * 0.8f : p * 0.2f, ok ? p * 0.55f : p * 0.2f);
    }

    /// Draws the menu's input items lying on the wheel.
    static void drawContents(PoseStack pose, MultiBufferSource buffers, Vec3 cam, BlockPos pos, BlockState state, Direction side, List<ItemStack> items, int light) {
        var wheel = wheelCenter(pos, state);
        // Only the first two items are drawn, as inputs; any further entries are ignored.
        for (int i = 0; i < Math.min(2, items.size()); i++) {
            if (!items.get(i).isEmpty()) {
                drawLying(pose, buffers, cam, items.get(i), restPoint(wheel, side, i), side, i, 1, light);
            }
        }
    }

    /// Another player's grind, drawn with the same motions.
    static void drawOnlooker(PoseStack pose, MultiBufferSource buffers, Camera camera, BlockPos pos, BlockState state, ClientMenus.Entry entry, double t, int light) {
        var wheel = wheelCenter(pos, state);
        ItemStack first = entry.moved(0), second = entry.moved(1);

        if (t < LET_GO) {
            // The stripping flag is recomputed from the onlooker's moved stacks, since there is no
            // grind snapshot for another player.
            drawGrinding(pose, buffers, camera, wheel, entry.side, first, second, entry.moveResult, removesEnchantments(first) || removesEnchantments(second), t, light);
        } else {
            var up = Anim.lerp(heldPos(wheel, entry.side, 0, LET_GO), lifted(wheel, entry.side),
                    Anim.inOutCubic(Anim.window(t, LET_GO, LET_GO + 0.3)));
            // The result is lifted as in the local move, then pulled toward entry.taker from t =
            // 2.12 while shrinking to 20 percent.
            double out = Anim.inCubic(Anim.window(t, 2.12, GRIND_LENGTH));
            var taker = entry.taker(lifted(wheel, entry.side).add(Vec3.atLowerCornerOf(entry.side.getUnitVec3i()).scale(0.60)));
            var at = Anim.lerp(up, taker, out);
            drawLifted(pose, buffers, camera.position(), entry.side, entry.moveResult, at, t, (float) (ITEM_SIZE * (1 - 0.8 * out)), light);
        }
    }

    static void onlookerFx(BlockPos pos, BlockState state, ClientMenus.Entry entry, double t, double dt) {
        boolean driven = t >= 0 && t < 2.0;
        // Keeps the wheel speed per entry with the same easing as frame, so each watched
        // grindstone spins up and down on its own.
        entry.spin = driven ? Anim.approach(entry.spin, 1, 1 / 0.2, dt) : Anim.approach(entry.spin, 0, 1.3, dt);
        entry.run -= entry.spin * 70 * dt;

        // Effects stop once the move is past GRIND_LENGTH.
        if (t < 0 || t > GRIND_LENGTH) return;
        var wheel = wheelCenter(pos, state);
        ItemStack first = entry.moved(0), second = entry.moved(1);
        grindFx(wheel, entry.side, !second.isEmpty(), removesEnchantments(first) || removesEnchantments(second), t, dt);
        // Sounds when (t − 0.6) / 0.45 crosses a whole number, which gives one sound every 0.45
        // while items are on the rim.
        if (t >= CONTACT && t < LET_GO && Math.floor((t - 0.6) / 0.45) != Math.floor((t - dt - 0.6) / 0.45)) {
            sound(wheel, SoundEvents.GRINDSTONE_USE, 0.25f, 1.25f + Fx.RANDOM.nextFloat() * 0.2f);
        }
    }

    public static float armSway(double t) {
        // At most 0.075 × 2.4 = 0.18.
        return (float) (stroke(t) * 2.4);
    }

    @Nullable
    @Override
    public List<Component> tooltip(ItemStack carried) {
        double[] pointer = Picking.mouseGui();
        // A tooltip from the layout editor takes precedence over everything else.
        var editorTip = gridEditor.tooltip(pointer[0], pointer[1]);
        if(editorTip!=null) return editorTip;

        var mc = Minecraft.getInstance();
        if (target == Target.PLACE) {
            // A placement that is accepted shows no tooltip; only a refusal is explained.
            return placeSlot < 0 ? List.of(Component.translatable("selvitec.cinematic.grindstone.refuse").withStyle(ChatFormatting.RED)) : null;
        }
        if (target == Target.ITEM && carried.isEmpty()) {
            var lines = new ArrayList<>(Screen.getTooltipFromItem(mc, slot(hoverSlot)));
            var result = slot(2);
            if (!result.isEmpty()) {
                lines.add(Component.empty());
                boolean strips = removesEnchantments(slot(0)) || removesEnchantments(slot(1));
                // Merging is noted only when both inputs are filled.
                boolean merges = !slot(0).isEmpty() && !slot(1).isEmpty();
                if (strips) lines.add(Component.translatable("selvitec.cinematic.grindstone.strips").withStyle(ChatFormatting.LIGHT_PURPLE));
                if (merges) lines.add(Component.translatable("selvitec.cinematic.grindstone.merges").withStyle(ChatFormatting.GRAY));
                lines.add(Component.translatable("selvitec.cinematic.grindstone.grind").withStyle(ChatFormatting.GOLD));
            } else {
                lines.add(Component.translatable("selvitec.cinematic.grindstone.take").withStyle(ChatFormatting.GRAY));
            }
            return lines;
        }
        return null;
    }

    @Override
    public Component hint() {
        return Component.translatable("selvitec.cinematic.hint.grindstone");
    }

    @Override
    public boolean stillThere(Level level) {
        // A change that moves the wheel centre by more than 0.001, such as a floor grindstone
        // swapped for a ceiling one, ends the station even if the block is still there.
        return super.stillThere(level) && wheelCenter(pos, level.getBlockState(pos)).distanceToSqr(wheel) < 1.0e-6;
    }

    @Override
    public void onEnd() {
        // The editor is cancelled before the base class ends the station.
        gridEditor.cancel();
        super.onEnd();
    }

    @Override
    public boolean showsInventory(){
        return !gridEditor.visible();
    }

    public enum Target {
        NONE, PLACE, ITEM
    }

    @Override
    public void beforeFrame() {
        gridEditor.frame();
    }

    @Override
    public boolean busy() {
        return super.busy() || gridEditor.editing();
    }

    @Override
    public void renderScreen(GuiGraphicsExtractor g, Font font, float alpha) {
        gridEditor.render(g, font, alpha);
    }

    @Override
    public java.util.List<Vec3> workSamples() {
        return RemainingLayouts.samples(this, super.workSamples());
    }

    @Override
    public float layoutHeldScale() {
        // The held item is scaled by the layout size of whichever slot is being targeted, or 1
        // when there is none.
        int slot = target == Target.PLACE ? placeSlot : hoverSlot;
        return slot < 0 ? 1f : geometry().scale(slot);
    }
}
