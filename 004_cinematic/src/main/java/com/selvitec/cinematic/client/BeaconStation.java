/*
 * Runs a beacon's menu as a 3D scene. powers() builds the list of effect points from the vanilla
 * effect tiers. updateCursor picks a power, the filled payment slot or the top drop area, and act
 * sends clicks to choose, to a slot click or to light. The primary and secondary effects are
 * copied from the menu once, on the first tick. After that they are changed only locally and reach
 * the server in a ServerboundSetBeaconPacket when the lighting move reaches BURST. moveTime()
 * drives the hands, the camera pull, the sinking payment, the flying powers and the burst.
 * renderScreen draws the icons that the latest renderWorld collected.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.Cinematic;
import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSetBeaconPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.ARGB;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.inventory.BeaconMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3fc;

/**
 * The beacon station: the powers float as points around the core, the payment hovers over the slot,
 * and lighting the beacon plays a burst of sparks, rings and rays while the camera pulls back.
 */
public final class BeaconStation extends MenuStation<BeaconMenu> implements SpatialTarget {

    /**
     * Times in seconds measured against moveTime(). LIGHT_LENGTH is the whole lighting move passed
     * to startMove, and BURST is the move time when its callback fires the burst. ITEM_REACH is
     * how far ahead of the hand a held item sits.
     */
    static final double HAND_Y = 0.06, ITEM_REACH = 0.07, LIGHT_LENGTH = 3.0, BURST = 0.62;
    public static final Identifier RING =
            Cinematic.id("textures/fx/ring.png"),
            RAY = Cinematic.id("textures/fx/ray.png");

    /**
     * The layout editor for this station. It is driven from beforeFrame, onEnd, busy,
     * showsInventory, tooltip, renderWorld and renderScreen.
     */
    final SpatialEditor gridEditor = new SpatialEditor(this);

    /**
     * What the cursor is over: a power point, the filled payment point, or the drop area used
     * while an item is carried and the slot is empty.
     */
    public enum Target { NONE, POWER, PAYMENT, TOP }

    public Target target = Target.NONE;
    /**
     * Index into the current powers() list, or -1 when no power is hovered.
     */
    public int hoverPower = -1;

    /** The chosen primary/secondary, read off the menu on the first tick and kept client-side. */
    @Nullable private Holder<MobEffect> primary, secondary;
    /**
     * Set on the first tick with a menu, so later ticks never overwrite local choices with the
     * menu's values.
     */
    private boolean chosenRead;
    /**
     * Cleared and refilled by every renderWorld call, then projected and drawn by renderScreen.
     */
    private final List<Icon> icons = new ArrayList<>();
    /**
     * The previous tick's hoverPower, so the hover chime plays only when the hover moves onto a
     * different power.
     */
    private int lastHover = -1;
    /**
     * Clock time of the last burst. Starting at -10 keeps the flash (0.6 s), kick (1.2 s) and
     * burst drawing (2.4 s) windows closed while the clock is non-negative.
     */
    private double burstAt = -10;
    /**
     * Fixed from the primary when lighting starts, so the build-up, burst and flash keep one
     * colour even if the choice changes.
     */
    private float[] burstColor = {1, 0.95f, 0.7f};
    /**
     * A copy of the payment taken when lighting starts; it is what renderScene draws sinking into
     * the core before BURST.
     */
    private ItemStack lightingWith = ItemStack.EMPTY;
    /**
     * Camera pull-back, eased toward the target computed in frame(); it widens lean() and
     * leanFov() and frees the camera.
     */
    private double pull;
    private final Vec3 core, top;

    public BeaconStation(BlockPos pos, Direction front) {
        super(pos, front, BeaconMenu.class, 1);
        // core is the block centre; top is 0.5 above it, the centre of the top face, and serves as
        // center().
        this.core = Vec3.atCenterOf(pos);
        this.top = core.add(0, 0.5, 0);
    }

    @Override public StationKind kind() { return StationKind.BEACON; }
    @Override public Vec3 center() { return top; }
    @Override public SoundEvent touchSound() { return SoundEvents.GLASS_STEP; }

    /**
     * With no menu this returns 0, so open() is false for every power and ready() is false.
     */
    private int levels() { var m = menu(); return m == null ? 0 : m.getLevels(); }
    private ItemStack payment() { return slot(0); }

    /** Every offered effect with its tier; tier 4 ends with the primary's upgrade. */
    private List<Power> powers() {
        // Tiers 0 to 2 give primary entries and tier 3 gives plain secondary entries. A last
        // upgrade entry for the primary is added only while a primary is set. Its index is the
        // highest, so earlier indices stay put when it appears or disappears.
        var list = new ArrayList<Power>();
        for (int t = 0; t < 3; t++) for (var e : BeaconBlockEntity.BEACON_EFFECTS.get(t)) list.add(new Power(e, t, false, false));
        for (var e : BeaconBlockEntity.BEACON_EFFECTS.get(3)) list.add(new Power(e, 3, true, false));
        if (primary != null) list.add(new Power(primary, 3, true, true));
        return list;
    }

    /**
     * Tier t needs more than t pyramid levels: tier 0 needs 1 level and the tier-3 secondaries
     * need 4.
     */
    private boolean open(Power p) { return p.tier() < levels(); }

    private boolean chosen(Power p) {
        // A secondary entry matches only if its upgrade flag agrees with whether the secondary
        // equals the primary. With primary and secondary both A, the upgrade entry for A counts as
        // chosen and any plain tier-3 entry does not.
        return p.secondary() ? p.effect().equals(secondary) && p.upgrade() == p.effect().equals(primary)
                : p.effect().equals(primary);
    }

    /** Whether the menu currently reports this effect as set. */
    private boolean active(Power p) {
        // Same rule as chosen(), but against the values the menu reports rather than the local
        // choice.
        var m = menu();
        if (m == null) return false;
        return p.secondary()
                ? p.effect().equals(m.getSecondaryEffect()) && p.upgrade() == p.effect().equals(m.getPrimaryEffect())
                : p.effect().equals(m.getPrimaryEffect());
    }

    /**
     * Lighting needs a locally chosen primary, at least one pyramid level and an item in the
     * payment slot.
     */
    private boolean ready() { return primary != null && levels() > 0 && !payment().isEmpty(); }

    /** Power points sit on the layout after the payment point; each bobs on its own clock. */
    Vec3 powerPos(int slot) {
        // Layout slot 0 is the payment, so power i uses slot i+1. The 1.7 phase step per slot
        // keeps neighbouring points from bobbing in step, with a 0.012 block amplitude.
        return layoutPoint(slot + 1).add(0, 0.012 * Math.sin(Scene.clock() * 1.4 + slot * 1.7), 0);
    }

    /** The payment point, bobbing gently over the slot. */
    Vec3 paymentPos() { return layoutPoint(0).add(0, 0.012 * Math.sin(Scene.clock() * 1.9), 0); }

    /** The point on the beam axis level with the given point. */
    private Vec3 beamAt(Vec3 at) { return new Vec3(core.x, at.y, core.z); }

    /**
     * Every slot rests at the payment point, whatever its index.
     */
    @Override protected Vec3 restPoint(int slot) { return paymentPos(); }

    /** The player stands just in front of the beacon; no walk if already there. */
    @Override public List<Vec3> approach(LocalPlayer player) {
        // The spot is 1.05 blocks out along the front, at the player's own height. Being within
        // 0.06 blocks horizontally counts as arrived and returns an empty path.
        var at = new Vec3(core.x + side.getStepX() * 1.05, player.getY(), core.z + side.getStepZ() * 1.05);
        boolean walk = Math.hypot(at.x - player.getX(), at.z - player.getZ()) > 0.06;
        return walk ? List.of(at) : List.of();
    }

    // ─── camera ──────────────────────────────────────────────────────────────

    @Override public CameraRig.Pose lean() {
        // As pull goes from 0 to 1, the eye moves from 1.5 to 3.2 blocks out and from 0.62 to 2.12
        // above the top face. The look point drops from 0.42 above the top to 0.43 below it.
        double out = 1.5 + 1.7 * pull, up = 0.62 + 1.5 * pull;
        var eye = top.add(side().scale(out)).add(0, up, 0);
        var look = top.add(0, 0.42 - 0.85 * pull, 0).subtract(eye);
        // Yaw and pitch follow Minecraft's convention, where pitch is positive when looking down,
        // hence the negated elevation.
        float yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(look.y, Math.hypot(look.x, look.z)));
        return new CameraRig.Pose(eye, yaw, pitch, 0);
    }

    /**
     * 60 degrees at rest, widening to 68 at full pull.
     */
    @Override public double leanFov() { return 60 + 8 * pull; }
    @Override public boolean freeCamera() { return pull > 0.01; }

    @Override public float bodyPitch() { return 10f; }

    /** Resting hands in front of the beacon, one to each side. */
    @Override public Vec3 rest(boolean main) {
        // Hands sit 0.86 blocks in front of the top, 0.32 to either side and 0.1 below it.
        return top.add(side().scale(0.86)).add(right().scale(main ? 0.32 : -0.32)).add(0, -0.1, 0);
    }

    // ─── input ───────────────────────────────────────────────────────────────

    @Override public void updateCursor(boolean overPanel) {
        // Clearing first means every early return below leaves no stale target or hover.
        clearCursor();
        if (overPanel || menu() == null || moving()) return;
        var mouse = Picking.mouseGui();
        var carried = Hands.carried();
        var powers = powers();
        if (!geometry().equals(SpatialAppearance.VANILLA)) {
            // custom geometries pick through the layout instead of the screen-space hitboxes
            int slot = layoutPick();
            // Power slots respond only to an empty hand. A slot number outside 0..powers.size()
            // leaves the cleared cursor in place.
            if (slot > 0 && slot <= powers.size() && carried.isEmpty()) {
                target = Target.POWER;
                hoverPower = slot - 1;
                aim = powerPos(hoverPower);
            } else if (slot == 0) {
                // Slot 0 gives PAYMENT when filled, TOP when empty and an item is carried, and
                // NONE with an empty hand, though aim is still set to the payment point.
                target = payment().isEmpty() ? carried.isEmpty() ? Target.NONE : Target.TOP : Target.PAYMENT;
                aim = paymentPos();
            }
            return;
        }
        // Screen-space path: powers are tested in list order within 0.12 and the first hit wins,
        // and only with an empty hand.
        if (carried.isEmpty()) for (int i = 0; i < powers.size(); i++) {
            if (GrindstoneStation.under(mouse, powerPos(i), 0.12)) { target = Target.POWER; hoverPower = i; aim = powerPos(i); return; }
        }
        // The filled payment uses a 0.10 radius. Otherwise a carried item gets a wider 0.32 radius
        // around a point just above the top, aiming at the payment point.
        if (!payment().isEmpty() && GrindstoneStation.under(mouse, paymentPos(), 0.10)) {
            target = Target.PAYMENT; aim = paymentPos();
        } else if (!carried.isEmpty() && GrindstoneStation.under(mouse, top.add(0, 0.05, 0), 0.32)) {
            target = Target.TOP; aim = paymentPos();
        }
    }

    @Override public void clearCursor() { super.clearCursor(); target = Target.NONE; hoverPower = -1; }

    /** The hand stops short of the aim: farthest for powers, closest when carrying an item. */
    @Override public Vec3 handTarget(Vec3 aim, Vec3 eye, boolean main, double press) {
        var dir = aim.subtract(eye).normalize();
        // Stop short by 0.42 for powers, 0.05 for the main hand and 0.10 for the off hand. press
        // shortens this, so a power at press 1 stops 0.37 short; the hand then drops 0.03.
        double short$ = target == Target.POWER ? 0.42 : main ? 0.05 : 0.10;
        return aim.subtract(dir.scale(short$ - 0.05 * press)).add(0, -0.03, 0);
    }

    /** The held item sits a little ahead of and below the hand. */
    @Override public Vec3 heldItemPoint(Vec3 hand, Vec3 eye) {
        // The offset is horizontal only: 0.07 ahead of the hand in its facing and 0.04 below.
        var facing = new Vec3(hand.x - eye.x, 0, hand.z - eye.z).normalize();
        return hand.add(facing.scale(ITEM_REACH)).add(0, -0.039999999999999994, 0);
    }

    // ─── the sequences ───────────────────────────────────────────────────────

    @Override @Nullable public Vec3[] handsOverride() {
        double t = moveTime();
        // A negative move time means no lighting move, so normal hand control applies.
        if (t < 0) return null;
        // up grows over the window 0..BURST. away grows over BURST-0.05..0.87 and shrinks again
        // over 2.45..LIGHT_LENGTH, so the hands come back before the move ends.
        double up = Anim.inOutSine(Anim.window(t, 0, BURST));
        double away = Anim.smoother(Anim.window(t, BURST - 0.05, 0.87))
                * (1 - Anim.smoother(Anim.window(t, 2.45, LIGHT_LENGTH)));
        var cam = Picking.camera();
        float yaw = CameraRig.last() != null ? CameraRig.last().yaw() : 0;
        var out = new Vec3[2];
        for (int i = 0; i < 2; i++) { // both hands rise, then drop out of view while the burst plays
            boolean main = i == 0;
            var rest = rest(main);
            var gesture = rest.add(side().scale(-0.12)).add(right().scale(main ? -0.06 : 0.06)).add(0, 0.16, 0);
            // The rise toward the gesture is scaled by 1 - away. At away = 1 the hand sits fully
            // at the hidden pose, whatever up is.
            out[i] = Anim.lerp(Anim.lerp(rest, gesture, up * (1 - away)), Hands.hidden(main, cam, yaw), away);
        }
        return out;
    }

    @Override public double handsStiffness() { return 22; }

    @Override protected void act(int button, boolean shift) {
        switch (target) {
            // choose only changes local state; nothing reaches the server until light() sends the
            // packet.
            case POWER -> choose(hoverPower);
            case PAYMENT -> {
                // a plain left click with empty hands lights the beacon; anything else works the slot
                if (button == 0 && !shift && Hands.carried().isEmpty() && ready()) light();
                else slotClick(0, 0, false);
            }
            case TOP -> {
                // Anything that is not a beacon payment item is refused without touching the slot.
                if (!Hands.carried().is(ItemTags.BEACON_PAYMENT_ITEMS)) { deny(); return; }
                slotClick(0, 1, false); // right-click: a single item into the slot
                Scene.sound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.6f, 1.2f);
            }
            default -> {}
        }
    }

    /**
     * Ignores indices outside the list. A power whose tier is not open is refused with deny() and
     * leaves the choice unchanged.
     */
    private void choose(int slot) {
        var powers = powers();
        if (slot < 0 || slot >= powers.size()) return;
        var p = powers.get(slot);
        if (!open(p)) { deny(); return; }
        // Picking the upgrade entry sets the secondary to the primary, which is what makes
        // chosen() report it.
        if (p.secondary()) secondary = p.effect();
        else { // an upgraded primary keeps its upgrade on the new primary
            // The upgrade is checked before the primary changes. For example, primary and
            // secondary both A, then choosing B, gives primary and secondary both B.
            boolean upgraded = secondary != null && secondary.equals(primary);
            primary = p.effect();
            if (upgraded) secondary = primary;
        }
        Scene.sound(SoundEvents.BEACON_POWER_SELECT, 0.35f, 1.6f);
        // The chime rises 0.15 in pitch per tier.
        Scene.sound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.5f, 1.4f + p.tier() * 0.15f);
        float[] col = color(p.effect());
        Fx.motes(powerPos(slot), 0.06, 10, col[0], col[1], col[2], 0.15);
    }

    /** Starts the lighting move; when it reaches the burst the choice is sent to the server. */
    private void light() {
        // The choice is captured now, so picks made during the move do not change what is sent.
        // The secondary is dropped below 4 levels.
        var first = primary;
        var second = levels() >= 4 ? secondary : null;
        lightingWith = payment().copy();
        burstColor = color(primary);
        Scene.sound(SoundEvents.BEACON_AMBIENT, 1f, 1.4f);
        Scene.sound(SoundEvents.AMETHYST_BLOCK_RESONATE, 0.9f, 0.8f);
        // The callback runs when the move reaches BURST; it sends the choice and starts the burst
        // clock.
        startMove(LIGHT_LENGTH, BURST, () -> {
            var conn = Minecraft.getInstance().getConnection();
            // With no connection no packet goes out, but the burst still plays locally.
            if (conn != null) conn.send(new ServerboundSetBeaconPacket(
                    Optional.ofNullable(first), Optional.ofNullable(second)));
            burstAt = Scene.clock();
            burst(core, burstColor, levels());
            Scene.sound(SoundEvents.BEACON_ACTIVATE, 1f, 1.1f);
            Scene.sound(SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, 0.6f, 0.8f);
            Scene.sound(SoundEvents.AMETHYST_BLOCK_CHIME, 1f, 0.6f);
        });
    }

    /** Three spark groups: a ring thrown out of the glass, a column shot upward and motes rising
     *  around the pyramid, more with more levels. Shared with the onlooker burst. */
    static void burst(Vec3 core, float[] c, int levels) {
        // 170 outward sparks. Before normalising, the vertical part lies between -0.15 and 0.6, so
        // most fly out and upward. Each colour is pushed toward white by a random 0 to 60 percent.
        for (int i = 0; i < 170; i++) {
            double a = Fx.RANDOM.nextDouble() * Math.PI * 2, y = -0.15 + Fx.RANDOM.nextDouble() * 0.75;
            var dir = new Vec3(Math.cos(a), y, Math.sin(a)).normalize();
            double speed = 2.5 + Fx.RANDOM.nextDouble() * 4.5;
            float w = Fx.RANDOM.nextFloat() * 0.6f;
            Fx.spark(core.add(dir.scale(0.3)), dir.scale(speed), 0.55 + Fx.RANDOM.nextDouble() * 0.7,
                    0.012f + Fx.RANDOM.nextFloat() * 0.01f, c[0] + (1 - c[0]) * w, c[1] + (1 - c[1]) * w,
                    c[2] + (1 - c[2]) * w, 1.2, 0.05);
        }
        // Slow-falling sparks launched upward at 4 to 13 blocks per second from just above the
        // core.
        for (int i = 0; i < 70; i++) { // the column thrown up out of the glass
            var from = core.add(Fx.RANDOM.nextGaussian() * 0.12, 0.4, Fx.RANDOM.nextGaussian() * 0.12);
            Fx.spark(from, new Vec3(Fx.RANDOM.nextGaussian() * 0.15, 4 + Fx.RANDOM.nextDouble() * 9,
                            Fx.RANDOM.nextGaussian() * 0.15), 1.2 + Fx.RANDOM.nextDouble() * 0.8,
                    0.02f + Fx.RANDOM.nextFloat() * 0.02f, c[0], c[1], c[2], -2, 0.07);
        }
        // The count grows with levels: 4 levels give 120 motes. They are spread up to 2.3 + levels
        // blocks out and down to about 0.8 blocks per level below the core.
        for (int i = 0; i < 40 + 20 * levels; i++) { // motes rising around the pyramid
            double a = Fx.RANDOM.nextDouble() * Math.PI * 2, r = 0.8 + Fx.RANDOM.nextDouble() * (1.5 + levels);
            var at = core.add(Math.cos(a) * r, -Fx.RANDOM.nextDouble() * levels * 0.8 + 0.2, Math.sin(a) * r);
            Fx.spark(at, new Vec3(0, 0.15 + Fx.RANDOM.nextDouble() * 0.3, 0), 1.2 + Fx.RANDOM.nextDouble() * 1.4,
                    0.015f + Fx.RANDOM.nextFloat() * 0.02f, c[0], c[1], c[2], -0.1, 0);
        }
    }

    /**
     * Only records the time and plays a sound; no state is rolled back.
     */
    @Override protected void deny() { denyAt = Scene.clock(); Scene.sound(SoundEvents.BEACON_DEACTIVATE, 0.3f, 1.6f); }

    // ─── presentation ────────────────────────────────────────────────────────

    /** The effect's colour, unpacked and pushed to full value. */
    static float[] color(@Nullable Holder<MobEffect> e) {
        // A null effect uses a fixed warm colour. Otherwise the packed RGB is split into channels.
        int rgb = e == null ? 0xFFF2B0 : e.value().getColor();
        float r = ((rgb >> 16) & 0xFF) / 255f, g = ((rgb >> 8) & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;
        // Dividing by the brightest channel makes it 1, so 0x336699 becomes (0.33, 0.67, 1). The
        // 0.1 floor avoids dividing by zero for black.
        float m = Math.max(0.1f, Math.max(r, Math.max(g, b)));
        return new float[] {r / m, g / m, b / m};
    }

    @Override public double cameraKick() {
        // Takes the larger of two kicks: a gentle rise to 0.25 during the build-up, and exp(-3.2
        // d) after the burst, which is 1 at d = 0 and cut off after 1.2 s.
        double d = Scene.clock() - burstAt;
        double t = moveTime();
        double breathe = t >= 0 && t < BURST ? 0.25 * Anim.smoother(t / BURST) : 0;
        return Math.max(breathe, d >= 0 && d < 1.2 ? Math.exp(-d * 3.2) : 0);
    }

    @Override public double flash() {
        // Peaks at 0.32 when the burst fires and falls off quadratically to 0 at 0.6 s; at d = 0.3
        // it is 0.08.
        double d = Scene.clock() - burstAt;
        return d >= 0 && d < 0.6 ? Math.pow(1 - d / 0.6, 2) * 0.32 : 0;
    }

    /** The burst colour, floored so the flash never goes fully saturated. */
    @Override public int flashColor() {
        // Each channel maps to 0.6 + 0.4 c, so a channel of 0 gives 153 and a channel of 1 gives
        // 255.
        int r = Math.round(255 * (0.6f + 0.4f * burstColor[0]));
        int g = Math.round(255 * (0.6f + 0.4f * burstColor[1]));
        int b = Math.round(255 * (0.6f + 0.4f * burstColor[2]));
        return r << 16 | g << 8 | b;
    }

    @Override public void tick() {
        var m = menu();
        if (m == null) return;
        // Seeds the local choice from the menu once; later ticks leave the local choice alone.
        if (!chosenRead) { chosenRead = true; primary = m.getPrimaryEffect(); secondary = m.getSecondaryEffect(); }
        // The chime plays only on a change to a real power, with pitch rising 0.06 per index.
        if (hoverPower != lastHover && hoverPower >= 0)
            Scene.sound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.25f, 1.7f + hoverPower * 0.06f);
        lastHover = hoverPower;

        // Every fourth player tick the filled payment sheds one mote: in the primary's colour when
        // lighting is possible, warm otherwise.
        if (!payment().isEmpty() && Minecraft.getInstance().player.tickCount % 4 == 0) {
            float[] c = ready() ? color(primary) : new float[] {1, 0.9f, 0.6f};
            Fx.motes(paymentPos(), 0.06, 1, c[0], c[1], c[2], 0.1);
        }
    }

    @Override void frame() {
        super.frame();
        double t = moveTime();
        // The target pull rises over BURST-0.05..1.07 and falls over 1.8..2.65, then pull is eased
        // toward it at rate 5 per second of frame time.
        double want = t < 0 ? 0
                : Anim.smoother(Anim.window(t, BURST - 0.05, 1.07)) * (1 - Anim.smoother(Anim.window(t, 1.8, 2.65)));
        pull = Anim.approach(pull, want, 5.0, Scene.frameDt);
        // while the light builds, motes are drawn inward into the glass
        if (t >= 0 && t < BURST && Fx.RANDOM.nextDouble() < Scene.frameDt * 40) {
            var dir = new Vec3(Fx.RANDOM.nextGaussian(), Fx.RANDOM.nextGaussian() * 0.6, Fx.RANDOM.nextGaussian()).normalize();
            double life = 0.35 + Fx.RANDOM.nextDouble() * 0.2, from = 0.7 + Fx.RANDOM.nextDouble() * 0.4;
            Fx.spark(core.add(dir.scale(from)), dir.scale(-from / life * 1.5), life,
                    0.012f + Fx.RANDOM.nextFloat() * 0.01f, burstColor[0], burstColor[1], burstColor[2], 0, 0.04);
        }
    }

    @Override
    public void renderScene(PoseStack pose, MultiBufferSource buffers, Camera camera, int light) {
        var cam = camera.position();
        double clock = Scene.clock(), t = moveTime();
        if (outro()) { drawLeaving(pose, buffers, camera, light); }
        else {
            // the payment hovers over the slot; while lighting it sinks into the core, spinning up and shrinking
            var pay = t >= 0 && t < BURST ? lightingWith : payment();
            if (!pay.isEmpty()) {
                // draw grows over 0.05..BURST. The item moves from the payment point to just in
                // front of and above the core, spins faster by 1500 draw squared and shrinks to 30
                // percent of its size.
                double draw = t >= 0 ? Anim.inCubic(Anim.window(t, 0.05, BURST)) : 0;
                var at = Anim.lerp(paymentPos(), core.add(side().scale(0.1)).add(0, 0.1, 0), draw);
                float spin = (float) (clock * 50 + (t >= 0 ? 1500 * draw * draw : 0));
                float glow = (float) (0.22 + 0.5 * draw);
                // Warm while lighting is not possible and no move is running; otherwise the burst
                // or preview colour.
                float[] col = !ready() && !(t >= 0) ? new float[] {1, 0.85f, 0.5f} : burstColor(t);
                EnchantFx.billboard(pose, buffers, camera, at, 0.14 + 0.1 * draw, clock * 0.5, EnchantFx.GLOW,
                        col[0] * glow, col[1] * glow, col[2] * glow);
                EnchantStation.drawFloating(pose, buffers, cam, pay, at, spin + (float) geometry().rotation(0),
                        (float) (0.26 * geometry().scale(0) * (1 - 0.7 * draw)));
            }
        }

        // an empty slot shows a soft breathing ring, brighter when a payment item is carried;
        // it fades in with the intro and out with the outro
        double presence = Scene.phase == Scene.Phase.INTRO ? Anim.smoother(Anim.window(Scene.introProgress(), 0.4, 1.0))
                : outro() ? 1 - Anim.smoother(Scene.time / 0.5) : 1;
        // The empty-slot ring shows only while the slot is empty and no lighting move is running.
        if (presence > 0.01 && payment().isEmpty() && t < 0) {
            // Alpha breathes between 0.16 and 0.28 times presence, and is 1.8 times stronger while
            // a beacon payment item is carried.
            float a = (float) ((0.22 + 0.06 * Math.sin(clock * 2.0)) * presence
                    * (Hands.carried().is(ItemTags.BEACON_PAYMENT_ITEMS) ? 1.8 : 1.0));
            EnchantFx.disc(pose, buffers, cam, top.add(side().scale(0.27)).add(0, 0.004, 0),
                    0.17, clock * 0.4, RING, a, a * 0.85f, a * 0.55f);
        }

        // Runs in every phase, including the outro, so a burst already under way keeps drawing.
        drawLight(pose, buffers, camera);
    }

    /**
     * During a move the captured colour is used; otherwise the live primary, so the preview
     * follows each new choice.
     */
    private float[] burstColor(double t) { return t >= 0 ? burstColor : color(primary); }

    /** The glow building in the core while lighting, then the burst once it fires. */
    private void drawLight(PoseStack pose, MultiBufferSource buffers, Camera camera) {
        var cam = camera.position();
        double clock = Scene.clock(), t = moveTime();
        float[] c = burstColor;
        // Before BURST a core glow builds up to 0.6 of full colour.
        if (t >= 0 && t < BURST) {
            float build = (float) (0.6 * Anim.smoother(t / BURST));
            EnchantFx.billboard(pose, buffers, camera, core, 0.5 + 0.3 * build, clock, EnchantFx.GLOW,
                    c[0] * build, c[1] * build, c[2] * build);
        }
        double d = clock - burstAt;
        // The burst is drawn for 2.4 seconds after it fires.
        if (d < 0 || d > 2.4) return;
        drawBurst(pose, buffers, camera, core, d, c, levels());
    }

    /** The burst frame at age d: the core flare, rings down the pyramid, a fan of rays and a beam
     *  upward. Shared with the onlooker effect. */
    static void drawBurst(PoseStack pose, MultiBufferSource buffers, Camera camera,
                          Vec3 core, double d, float[] c, int levels) {
        var cam = camera.position();
        // the core flare
        float flare = (float) Math.exp(-d * 2.5);
        // The flare decays as exp(-2.5 d) over a fixed 0.3 base size.
        EnchantFx.billboard(pose, buffers, camera, core, 0.9 * flare + 0.3, d, EnchantFx.GLOW,
                c[0] * flare, c[1] * flare, c[2] * flare);
        // expanding rings, one per pyramid level, each a little later and lower
        int rings = Math.max(1, levels);
        for (int k = 0; k <= rings; k++) {
            double rd = d - k * 0.09;
            if (rd < 0 || rd > 1.2) continue;
            double r = 0.4 + k + 4.5 * Anim.outCubic(rd / 1.2);
            float a = (float) ((1 - Anim.smoother(rd / 1.2)) * (k == 0 ? 1.0 : 0.7));
            // floated slightly above the level's top face
            var at = new Vec3(core.x, core.y - 0.5 - k + 0.02, core.z);
            EnchantFx.disc(pose, buffers, cam, at, r, d * 0.3, RING, c[0] * a, c[1] * a, c[2] * a);
        }
        // a fan of rays racing out, and a vertical beam from the glass
        double t = Anim.outCubic(Anim.window(d, 0, 0.55));
        float fade = (float) (1 - Anim.smoother(Anim.window(d, 0.2, 1.3)));
        if (fade > 0.01) {
            var vc = buffers.getBuffer(Fx.glow(RAY));
            for (int i = 0; i < 24; i++) {
                // 24 rays at 15 degree steps with a small fixed jitter. The modular terms give
                // repeatable variety in length, width and tilt.
                double a = i * Math.PI / 12 + 0.13 * Math.sin(i * 3.7);
                double len = (1.4 + 1.2 * ((i * 7 % 5) / 4.0)) * (0.3 + 2.6 * t);
                double w = 0.12 + 0.08 * ((i * 3 % 4) / 3.0);
                var dir = new Vec3(Math.cos(a), 0.1 + 0.08 * (i * 5 % 3), Math.sin(a)).normalize();
                float br = 0.45f;
                ray(pose, vc, cam, core.add(dir.scale(0.3)), dir, len, w,
                        (c[0] + (1 - c[0]) * br) * fade, (c[1] + (1 - c[1]) * br) * fade, (c[2] + (1 - c[2]) * br) * fade);
            }
        }
        // The beams fade in over 0.12 s and out over 0.4..2.4 s.
        float col = (float) (Anim.smoother(Anim.window(d, 0, 0.12))
                * (1 - Anim.smoother(Anim.window(d, 0.4, 2.4))));
        if (col > 0.01) {
            // A wide tinted beam spinning one way, and a thin white core spinning the other, 48
            // blocks tall.
            EnchantFx.beam(pose, buffers, cam, core.add(0, 0.3, 0), 48, 0.5 + 0.9 * col, d * 2, c[0] * col, c[1] * col, c[2] * col);
            EnchantFx.beam(pose, buffers, cam, core.add(0, 0.3, 0), 48, 0.22, -d * 3, col, col, col);
        }

    }

    /** One tinted ray: a camera-facing quad from hub to tip, drawn from both sides. */
    private static void ray(PoseStack pose, VertexConsumer vc, Vec3 cam, Vec3 from, Vec3 dir, double len,
                            double w, float r, float g, float b) {
        // perp is perpendicular to both the ray and the line of sight, so the quad turns about its
        // own axis to face the camera.
        var perp = dir.cross(from.subtract(cam)).normalize().scale(w / 2);
        var to = from.add(dir.scale(len));
        var c = new Vec3[] {from.subtract(perp), to.subtract(perp), to.add(perp), from.add(perp)};
        float[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        int ri = ch(r), gi = ch(g), bi = ch(b);
        // Both windings are emitted, so the quad shows from either side.
        for (int[] order : new int[][] {{0, 1, 2, 3}, {3, 2, 1, 0}}) for (int i : order) {
            var p = c[i].subtract(cam);
            vc.addVertex(pose.last(), (float) p.x, (float) p.y, (float) p.z).setColor(ri, gi, bi, 255)
              .setUv(uv[i][0], uv[i][1]).setOverlay(OverlayTexture.NO_OVERLAY)
              .setLight(LightCoordsUtil.FULL_BRIGHT).setNormal(pose.last(), 0, 1, 0);
        }
    }

    /**
     * Converts a 0..1 channel to 0..255, clamping overbright or negative values.
     */
    private static int ch(float v) { return Math.max(0, Math.min(255, Math.round(v * 255))); }

    @Override
    public void renderWorld(PoseStack pose, MultiBufferSource buffers, Vec3 camera, int light) {
        // The editor draws even when the menu is gone.
        gridEditor.renderWorld(pose, buffers, camera, light);
        var m = menu();
        if (m == null) return;
        var cam = Minecraft.getInstance().gameRenderer.mainCamera();
        // Rebuilt every call, so renderScreen only draws icons for the powers drawn this time.
        icons.clear();
        double clock = Scene.clock(), t = moveTime();
        // pop overshoots by the 1.4 factor in the first 0.5 s of the scene, then settles at 1.
        double pop = Anim.outBack(Anim.window(Scene.time, 0, 0.5), 1.4);
        var powers = powers();
        for (int i = 0; i < powers.size(); i++) {
            var p = powers.get(i);
            boolean pick = chosen(p);
            // while lighting, chosen powers fly into the top of the beacon; the rest dim in place
            double fly = t >= 0 && pick ? Anim.inOutCubic(Anim.window(t, 0.1, BURST)) : 0;
            // Unchosen points dim to 30 percent early in the move and return between 1.8 and 3.0
            // s. Chosen points fly to just above the top and are skipped once the flight is
            // complete.
            double fade = t >= 0 && !pick
                    ? 1 - 0.7 * Anim.smoother(Anim.window(t, 0, 0.4)) * (1 - Anim.smoother(Anim.window(t, 1.8, 3.0)))
                    : 1;
            if (fly >= 0.999) continue;
            var at = Anim.lerp(powerPos(i), top.add(0, 0.2, 0), fly);
            drawPower(pose, buffers, cam, p, at, (float) (pop * (1 - 0.6 * fly) * fade),
                    i == hoverPower, pick, active(p), open(p));
        }

        // the drop target on top: warm when the carried item is a valid payment, red otherwise
        if (target == Target.TOP && aim != null) {
            boolean ok = Hands.carried().is(ItemTags.BEACON_PAYMENT_ITEMS);
            float a = (float) (0.25 + 0.08 * Math.sin(clock * 5));
            EnchantFx.disc(pose, buffers, camera, top.add(side().scale(0.27)).add(0, 0.006, 0),
                    0.2, -clock, RING, a, ok ? a * 0.85f : a * 0.2f, ok ? a * 0.5f : a * 0.2f);
        }

    }

    private void drawPower(PoseStack pose, MultiBufferSource buffers, Camera camera, Power p, Vec3 at,
                           float pop, boolean hovered, boolean chosen, boolean on, boolean open) {
        if (pop <= 0.01f) return;
        double clock = Scene.clock();
        // indexOf uses record equality. The upgrade entry differs from the plain tier-3 entries in
        // its flags, so it finds its own slot.
        int slot = powers().indexOf(p) + 1; // +1: slot 0 is the payment point
        float[] c = color(p.effect());
        // Locked points sit at 0.14. Open ones are 1.0 when chosen, 0.85 when hovered, 0.65 when
        // the menu has them active, and 0.45 otherwise.
        float a = open ? chosen ? 1.0f : hovered ? 0.85f : on ? 0.65f : 0.45f : 0.14f;
        a *= pop;
        double size = 0.10 * geometry().scale(slot) * pop * (hovered && open ? 1.15 : 1) * (chosen ? 1.1 : 1);
        Fx.shade(pose, buffers, camera, at, size * 1.4, 0.75f * pop);
        // a thin ray from a chosen point to the beam axis
        if (chosen) {
            // The ray runs horizontally from the point to the beam axis at the same height.
            Vec3 from = beamAt(at), to = from.subtract(at);
            ray(pose, buffers.getBuffer(Fx.glow(RAY)), camera.position(), at, to.normalize(), to.length(),
                    0.05, c[0] * 0.6f * pop, c[1] * 0.6f * pop, c[2] * 0.6f * pop);
        }
        EnchantFx.billboard(pose, buffers, camera, at, size * 2.0, 0, EnchantFx.GLOW,
                c[0] * a * 0.35f, c[1] * a * 0.35f, c[2] * a * 0.35f);
        // the ring under the icon turns, faster when chosen; alternate tiers turn the other way
        double spin = clock * (chosen ? 1.2 : 0.35) * (p.tier() % 2 == 0 ? 1 : -1)
                + Math.toRadians(geometry().rotation(slot));
        // A chosen point swaps its ring for a filled circle.
        EnchantFx.billboard(pose, buffers, camera, at, size * 1.3, spin,
                chosen ? EnchantFx.CIRCLE : RING, c[0] * a, c[1] * a, c[2] * a);

        // Open plain entries get no label and the upgrade gets "II". Locked entries show their
        // tier in Roman numerals, with tier 3 rewritten from "IIII" to "IV".
        String label = open && !p.upgrade() ? "" : p.upgrade() ? "II"
                : "I".repeat(p.tier() + 1).replace("IIII", "IV");
        icons.add(new Icon(Labels.effectSprite(p.effect()), at, size * 0.7,
                open ? 1.0f : 0.35f, pop, label, !open ? 0x9A9AA6 : 0xFFF2C0, at.add(0, -size * 1.62, 0),
                (float) geometry().rotation(slot)));

        // Chosen points shed about six sparks per second from their rim.
        if (chosen && Fx.RANDOM.nextDouble() < Scene.frameDt * 6) {
            double ang = Fx.RANDOM.nextDouble() * Math.PI * 2;
            Fx.spark(at.add(Math.cos(ang) * size, Math.sin(ang) * size, 0), new Vec3(0, 0.05, 0), 0.6,
                    0.008f, c[0], c[1], c[2], -0.05, 0);
        }
    }

    /** Draws the power icons and their tier labels on screen, projected from the world points and
     *  scaled by the projected size of one block. */
    @Override
    public void renderScreen(GuiGraphicsExtractor g, Font font, float alpha) {
        // Icons appear only in the active phase, not during the intro or outro.
        if (Scene.phase != Scene.Phase.ACTIVE) return;
        var up0 = Minecraft.getInstance().gameRenderer.mainCamera().upVector();
        var up = new Vec3(up0.x(), up0.y(), up0.z());
        for (var icon : icons) {
            var px = Picking.toGui(icon.at());
            var pxUp = Picking.toGui(icon.at().add(up.scale(icon.half())));
            if (px == null || pxUp == null) continue;
            // perBlock is the on-screen pixel length of one block at the icon, found by projecting
            // a point half a size along the camera's up vector.
            double perBlock = Math.hypot(pxUp[0] - px[0], pxUp[1] - px[1]) / icon.half();
            float a = Math.min(1, icon.alpha()) * alpha;
            g.pose().pushMatrix();
            g.pose().translate((float) px[0], (float) px[1]);
            g.pose().rotate((float) Math.toRadians(-icon.rotation()));
            // The sprite is 18 units wide, so this scale makes it span twice half in blocks.
            float s = (float) (icon.half() * perBlock / 9.0);
            g.pose().scale(s, s);
            g.blitSprite(RenderPipelines.GUI_TEXTURED, icon.sprite(), -9, -9, 18, 18, ARGB.colorFromFloat(a,
                    icon.brightness(), icon.brightness(), icon.brightness()));
            g.pose().popMatrix();
            var label = icon.label().isEmpty() ? null : Picking.toGui(icon.labelAt());
            if (label != null) {
                g.pose().pushMatrix();
                g.pose().translate((float) label[0], (float) label[1]);
                // The text scales with perBlock and with the icon's pop, so labels grow in with
                // the icons.
                float ts = (float) (0.0055 * icon.alpha() * perBlock);
                g.pose().scale(ts, ts);
                int la = Math.max(8, Math.round(220 * a)); // keep a minimum alpha so the text still draws
                g.text(font, icon.label(), -font.width(icon.label()) / 2, -4, la << 24 | icon.labelColor(), false);
                g.pose().popMatrix();
            }
        }
        gridEditor.render(g, font, alpha);
    }

    /** The payment left in a beacon, drawn over it outside the station. */
    static void drawContents(PoseStack pose, MultiBufferSource buffers, Camera camera,
                             BlockPos pos, Direction facing, List<ItemStack> items) {
        // Only the first stack is shown, and only when it is not empty.
        if (items.isEmpty() || items.get(0).isEmpty()) return;
        var at = RemainingLayouts.point(StationKind.BEACON, Vec3.atBottomCenterOf(pos).add(0, 1, 0),
                facing, 0).add(0, 0.012 * Math.sin(Scene.clock() * 1.9), 0);
        EnchantFx.billboard(pose, buffers, camera, at, 0.14, Scene.clock() * 0.5, EnchantFx.GLOW, 0.22f, 0.19f, 0.11f);
        EnchantStation.drawFloating(pose, buffers, camera.position(), items.get(0), at,
                (float) (Scene.clock() * 50), 0.26f * RemainingLayouts.scale(StationKind.BEACON, 0));
    }

    /** The burst as seen by onlookers, reusing the same sparks and frame. */
    static void onlookerFx(PoseStack pose, MultiBufferSource buffers, Camera camera, BlockPos pos,
                           double age, double defaultLife) {
        // Uses a fixed warm colour and a fixed two levels. Each call within 1.5 times defaultLife
        // spawns a fresh spark burst, and the frame is drawn for 2.4 s.
        var core = Vec3.atCenterOf(pos);
        float[] c = {1, 0.92f, 0.62f};
        double d = age;
        if (d >= 0 && d < defaultLife * 1.5) burst(core, c, 2);
        if (d >= 0 && d < 2.4) drawBurst(pose, buffers, camera, core, d, c, 2);
    }

    /**
     * A screen icon: half is half its size in blocks, labelAt is the world point of its label, and
     * rotation is in degrees.
     */
    private record Icon(Identifier sprite, Vec3 at, double half, float brightness, float alpha,
                        String label, int labelColor, Vec3 labelAt, float rotation) {}

    /**
     * tier runs from 0 to 3. secondary marks tier-3 entries; upgrade marks the primary's level-II
     * entry.
     */
    private record Power(Holder<MobEffect> effect, int tier, boolean secondary, boolean upgrade) {}

    @Override @Nullable
    public List<Component> tooltip(ItemStack carried) {
        var mouse = Picking.mouseGui();
        // A layout editor tooltip takes precedence over the beacon's own.
        var edit = gridEditor.tooltip(mouse[0], mouse[1]);
        if (edit != null) return edit;
        var mc = Minecraft.getInstance();
        return switch (target) {
            case POWER -> {
                var powers = powers();
                // hoverPower can outlive a change in the list length, so it is checked again.
                if (hoverPower < 0 || hoverPower >= powers.size()) yield null;
                var p = powers.get(hoverPower);
                var lines = new ArrayList<Component>();
                Component name = Component.translatable(p.effect().value().getDescriptionId());
                lines.add(p.upgrade() ? name.copy().append(" II") : name);
                lines.add(Component.translatable(p.secondary() ? "block.minecraft.beacon.secondary"
                        : "block.minecraft.beacon.primary").withStyle(ChatFormatting.DARK_GRAY));
                // Only one status line is shown: no pyramid first, then the missing level, then
                // chosen, then the prompt. The active line is added separately.
                if (levels() == 0) lines.add(Component.translatable("selvitec.cinematic.beacon.no_pyramid")
                        .withStyle(ChatFormatting.RED));
                else if (!open(p)) lines.add(Component.translatable("selvitec.cinematic.beacon.needs", p.tier() + 1)
                        .withStyle(ChatFormatting.RED));
                else if (chosen(p)) lines.add(Component.translatable("selvitec.cinematic.beacon.chosen")
                        .withStyle(ChatFormatting.GOLD));
                else lines.add(Component.translatable("selvitec.cinematic.beacon.choose").withStyle(ChatFormatting.GRAY));
                if (active(p)) lines.add(Component.translatable("selvitec.cinematic.beacon.active")
                        .withStyle(ChatFormatting.AQUA));
                yield lines;
            }
            case PAYMENT -> {
                // The item's own tooltip, followed by a lighting status and a line about taking
                // the item back.
                var lines = new ArrayList<Component>(Screen.getTooltipFromItem(mc, payment()));
                lines.add((ready() ? Component.translatable("selvitec.cinematic.beacon.light")
                        : Component.translatable(levels() == 0
                                ? "selvitec.cinematic.beacon.no_pyramid" : "selvitec.cinematic.beacon.pick_first"))
                        .withStyle(ready() ? ChatFormatting.GOLD : ChatFormatting.YELLOW));
                lines.add(Component.translatable("selvitec.cinematic.beacon.take").withStyle(ChatFormatting.GRAY));
                yield lines;
            }
            // Uses the carried stack passed in, not Hands.carried().
            case TOP -> carried.is(ItemTags.BEACON_PAYMENT_ITEMS)
                    ? List.of(Component.translatable("selvitec.cinematic.beacon.pay").withStyle(ChatFormatting.GRAY))
                    : List.of(Component.translatable("selvitec.cinematic.beacon.refuse").withStyle(ChatFormatting.RED));
            default -> null;
        };
    }

    @Override public Component hint() { return Component.translatable("selvitec.cinematic.hint.beacon"); }

    // ─── the spatial layout ──────────────────────────────────────────────────

    @Override public SpatialEditor layoutEditor() { return gridEditor; }

    @Override public void beforeFrame() { gridEditor.frame(); }

    @Override public void onEnd() {
        // cancel, never commit: an unfinished layout edit is dropped
        gridEditor.cancel();
        // The editor is cancelled before the base station ends.
        super.onEnd();
    }

    /**
     * The station also counts as busy while a layout edit is in progress.
     */
    @Override public boolean busy() { return super.busy() || gridEditor.editing(); }

    /** The inventory is hidden while the layout editor is shown. */
    @Override public boolean showsInventory() { return !gridEditor.visible(); }

    /**
     * The base work samples are passed through RemainingLayouts with this station.
     */
    @Override public List<Vec3> workSamples() { return RemainingLayouts.samples(this, super.workSamples()); }
}
