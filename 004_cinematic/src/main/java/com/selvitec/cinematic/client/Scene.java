package com.selvitec.cinematic.client;

import com.selvitec.cinematic.Cinematic;
import com.selvitec.cinematic.ClientBridge;
import com.selvitec.cinematic.net.PacketDistributor;
import com.selvitec.cinematic.net.StationActionPayload;
import com.selvitec.cinematic.station.StationKind;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The client-side choreography of a station scene: the walk-up intro, the
 * active session and the outro. One scene at a time. `abort()` and `drop()`
 * end it at once, only `leave()` runs the outro.
 */
public final class Scene {

    /**
     * NONE means no scene; `active()` also requires a station, so NONE with a leftover station
     * never counts as a scene.
     */
    public enum Phase { NONE, INTRO, ACTIVE, OUTRO }

    public static final double OUTRO_LENGTH = 1.05;
    /** Seconds of the lean after arriving. */
    public static final double LEAN_LENGTH = 1.2;
    /** Lean length for a quick return to the block just left. */
    static final double QUICK_LEAN_LENGTH = 0.4;
    /** Lean length of the current intro. */
    private static double leanLength = LEAN_LENGTH;
    /** The current intro is a quick return. */
    static boolean quick;
    /** A use asked for while the outro plays, started once the outro finishes. */
    @Nullable private static BlockPos pendingPos;
    @Nullable private static StationKind pendingKind;
    private static double pendingAt;
    /** The block last left, and when, for the quick return. */
    @Nullable private static BlockPos leftPos;
    /**
     * Starts far in the past so that, with any quick window under that length, the first scene of
     * a session is never a quick return.
     */
    private static double leftAt = -1000;
    /** Share of the intro progress spent walking. */
    static final double WALK_SHARE = 0.3;
    /** How far behind the player the outro's step back must be walkable. */
    private static final double STEP_BACK = 0.9;
    /** Outro time at which the scene screen closes. */
    public static final double UI_FADE_OUT = 0.22;

    public static Phase phase = Phase.NONE;
    @Nullable public static ClientStation station;
    /** Clock of the current phase in (perceived) seconds. */
    public static double time;
    /** Expected length of the intro, updated on arrival. */
    public static double introLength = LEAN_LENGTH;
    /** Progress reached when the walk ended; 0 when there was no walk. */
    public static double walkShare;
    private static double arrivedAt = -1;
    private static double walkEstimate;
    private static boolean crouch;
    private static boolean stepBack;
    private static double outroSeconds;
    private static double bestDistance;
    private static double progressAt;
    /** Why the last scene was refused. */
    public static String refused = "";

    /** Real seconds since the last frame, zero while paused. */
    public static double frameDt;

    private static double clock;
    private static long lastNanos;
    private static final List<Vec3> path = new ArrayList<>();
    private static int waypoint;
    private static boolean leaveSent;
    @Nullable private static CameraType savedCamera;
    /** Where the camera stood at the moment leaving began, the outro's start. */
    @Nullable static CameraRig.Pose outroFrom;
    /** Weight of `outroFrom`, the camera rig's weight when leaving began. */
    static double outroWeight = 1;
    private static int lastHurtTime;
    private static double fallen;
    public static boolean overPanel;
    /** Whether the mouse has moved since the session became active. */
    private static boolean cursorEngaged;
    private static double mouseStartX;
    private static double mouseStartY;
    /** Another station under the cursor that the scene can move over to. */
    @Nullable public static BlockPos neighbor;
    @Nullable public static StationKind neighborKind;
    /** Walking over is underway: the flag drives the release fade. */
    static boolean transition;
    /** Where the camera stood at the instant of the walk-over, driving the glide to the settled frame. */
    @Nullable static CameraRig.Pose transitionFrom;

    private Scene() {}

    /**
     * Real seconds that keep running across scenes and stop while the game is paused. Pending uses
     * and the quick return are timed against it.
     */
    public static double clock() { return clock; }

    public static boolean active() { return phase != Phase.NONE && station != null; }

    /** Progress of the walk-up, 0..1, for hands and the entrance of the screens. */
    public static double introProgress() {
        // Outside the intro, progress is 0 with no scene and 1 while active or leaving.
        if (phase != Phase.INTRO) return phase == Phase.NONE ? 0 : 1;
        if (arrivedAt < 0) {
            // While walking, progress follows the walk estimate and stays
            // below the walk share.
            return WALK_SHARE * Math.min(0.98, time / Math.max(0.2, walkEstimate));
        }
        // After arrival, progress runs from `walkShare` to 1 over `leanLength`. With walkShare
        // 0.15, a lean of 1.2 and 0.6 s since arrival, that is 0.15 + 0.85 × 0.5 = 0.575.
        return walkShare + (1 - walkShare) * Anim.clamp01((time - arrivedAt) / leanLength);
    }

    /** Whether the intro has already reached the line rather than is still walking. */
    public static boolean arrived() {
        return phase != Phase.INTRO || arrivedAt >= 0;
    }
    
    /**
     * Seconds until the intro reaches the given progress, at approach speed;
     * zero while walking or outside the intro.
     */
    public static double introSecondsUntil(double at) {
        if (phase != Phase.INTRO || arrivedAt < 0) return 0;
        // This inverts the lean formula above. It divides by the approach speed because the lean
        // clock advances at that pace in `frame()`.
        double toLean = (at - walkShare) / (1 - walkShare) * leanLength;
        return Math.max(0, arrivedAt + toLean - time) / Settings.approachSpeed();
    }

    /** The active scene when it is a given kind, the only gate a layer needs. */
    @Nullable
    public static <T extends ClientStation> T station(Class<T> kind) {
        return active() && kind.isInstance(station) ? kind.cast(station) : null;
    }

    /** Starts a scene for a block the player used. */
    public static void begin(BlockPos pos, StationKind kind) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // A use during the outro is started once the outro finishes.
        if (phase == Phase.OUTRO && player != null) {
            pendingPos = pos.immutable();
            pendingKind = kind;
            pendingAt = clock;
            return;
        }
        // A use while another scene is in its intro or active is ignored.
        if (phase != Phase.NONE || player == null || mc.level == null) return;
        // Disabling the feature opens the real block window directly.
        if (!Settings.scene(kind)) {
            // A campfire has no block window, so nothing opens for it.
            if (kind != StationKind.CAMPFIRE) openWindow(pos, kind);
            return;
        }
        // A jukebox gets a scene only when it is worth it.
        if (kind == StationKind.JUKEBOX && !JukeboxStation.worthIt(player, pos)) return;

        Choice choice = choose(pos, kind, player);
        refused = choice.plan().why();
        if (!choice.plan().scene()) {
            Cinematic.LOGGER.info("[Cinematic] {} at {}: no scene ({})", kind, pos.toShortString(), choice.plan().why());
            refuse(choice.station(), choice.plan().reason(), choice.plan().blocker());
            return;
        }
        station = choice.station();

        transition = false;
        transitionFrom = null;
        // A quick return needs the same block, left within the quick window.
        quick = Settings.quickReturn() && pos.equals(leftPos) && clock - leftAt <= Settings.quickWindow();
        leanLength = quick ? QUICK_LEAN_LENGTH : LEAN_LENGTH;
        savedCamera = mc.options.getCameraType();
        // The camera is only switched, and later restored, when it was not already first person.
        if (!savedCamera.isFirstPerson()) {
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        }
        CameraRig.reset();
        Hands.begin();
        startIntro(choice.plan(), player);
        sound(SoundEvents.ARMOR_EQUIP_LEATHER.value(), 0.35f, 1.1f);
    }

    /**
     * Picks a reachable side of the block: the free side first, then the
     * other sides straight on, then beside them.
     */
    private static Choice choose(BlockPos pos, StationKind kind, LocalPlayer player) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        Direction facing = ClientStation.freeSide(level, pos, player, kind);
        ClientStation first = create(kind, pos, state, player, facing);
        Reach.Plan plan = Reach.plan(first, player);
        // A campfire is never tried from another side. Its first plan is final.
        if (plan.scene() || kind == StationKind.CAMPFIRE) return new Choice(first, plan);

        List<Direction> front = ClientStation.sidesByNearness(level, pos, player, kind);
        // In the first pass each side is tried straight on, skipping the one already planned. In
        // the second pass each side is tried standing beside it. The second pass stops at the
        // first side that does not work at an angle.
        for (boolean mirror : new boolean[]{ false, true }) {
            for (Direction side : front) {
                if (!mirror && side == first.sideDirection()) continue;
                ClientStation candidate = create(kind, pos, state, player, side);
                if (mirror && !candidate.worksAtAnAngle()) break;
                Reach.Plan candidatePlan = mirror
                        ? Reach.planBeside(candidate, player)
                        : Reach.plan(candidate, player);
                if (candidatePlan.scene()) return new Choice(candidate, candidatePlan);
            }
        }
        // When nothing works, the first side's plan is returned, so its reason is the one
        // reported.
        return new Choice(first, plan);
    }

    private static void startIntro(Reach.Plan plan, LocalPlayer player) {
        path.clear();
        path.addAll(plan.path());
        waypoint = 0;
        // The walk estimate follows the path length.
        double length = 0;
        Vec3 at = player.position();
        for (Vec3 point : path) {
            length += Math.hypot(point.x - at.x, point.z - at.z);
            at = point;
        }
        // The walk estimate is 0.25 s plus horizontal path length at 3.6 blocks per second. A
        // 3.6-block path gives 1.25 s.
        walkEstimate = path.isEmpty() ? 0 : 0.25 + length / 3.6;
        introLength = walkEstimate + leanLength;
        // With no path, the intro counts as arrived at time 0 and is the lean alone. With a path,
        // `walkShare` stays at 1 until arrival replaces it.
        arrivedAt = path.isEmpty() ? 0 : -1;
        walkShare = path.isEmpty() ? 0 : 1;
        bestDistance = Double.MAX_VALUE;
        progressAt = 0;
        // Whether to crouch depends on the height of the view above the planned feet.
        crouch = station.crouchesFor(station.view().pos().y - plan.feet().y);
        phase = Phase.INTRO;
        time = 0;
        leaveSent = false;
        outroFrom = null;
        neighbor = null;
        lastHurtTime = player.hurtTime;
        fallen = 0;
        player.setSprinting(false);
        // BEGIN carries the side the player stands at.
        PacketDistributor.sendToServer(new StationActionPayload(
                station.pos, station.kind(), StationActionPayload.Action.BEGIN, 0, 0, false,
                station.sideDirection().get2DDataValue()));
    }

    /** Looks for another usable station under the cursor within reach. */
    private static void findNeighbor() {
        neighbor = null;
        neighborKind = null;
        // Not while aiming, over the panel or busy.
        Minecraft mc = Minecraft.getInstance();
        if (station.aim != null || overPanel || station.busy()
                || mc.level == null || mc.player == null) return;
        Vec3[] ray = Picking.cursorRay();
        if (ray == null) return;
        Vec3 eye = mc.player.getEyePosition();
        // The cursor ray is cast 6.5 blocks, but the hit block's centre must also lie within 4.5
        // blocks of the eye.
        BlockHitResult hit = mc.level.clip(new ClipContext(ray[0], ray[0].add(ray[1].scale(6.5)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, mc.player));
        if (hit.getType() != HitResult.Type.BLOCK || hit.getBlockPos().equals(station.pos)) return;
        if (Vec3.atCenterOf(hit.getBlockPos()).distanceTo(eye) > 4.5) return;
        BlockState state = mc.level.getBlockState(hit.getBlockPos());
        StationKind kind = StationKind.of(state);
        if (kind == null || !kind.startsOnUse() || !Settings.scene(kind) || !kind.usable(mc.level, hit.getBlockPos(), state)) return;
        neighbor = hit.getBlockPos().immutable();
        neighborKind = kind;
    }

    /** Swap the session to the parked neighbor: leave this block, plan into the next. */
    public static void moveOver() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // A busy station cannot be left for a neighbor.
        if (phase != Phase.ACTIVE || neighbor == null || neighborKind == null
                || player == null || station.busy()) return;
        Choice choice = choose(neighbor, neighborKind, player);
        if (!choice.plan().scene()) {
            Cinematic.LOGGER.info("[Cinematic] {} at {}: cannot move over ({})",
                    neighborKind, neighbor.toShortString(), choice.plan().why());
            if (choice.plan().reason() != null) ReachNotice.show(choice.plan().reason(), choice.plan().blocker());
            return;
        }
        ClientStation old = station;
        // The camera pose is captured before the old station ends, so the glide starts where the
        // view really was.
        transitionFrom = CameraRig.last();
        old.clearCursor();
        old.onEnd();
        player.inventoryMenu.setCarried(ItemStack.EMPTY);
        // LEAVE for the old block is sent before `startIntro` sends BEGIN for the new one.
        PacketDistributor.sendToServer(StationActionPayload.of(old.pos, old.kind(),
                StationActionPayload.Action.LEAVE));
        Hands.beginTransition();
        station = choice.station();
        transition = true;
        // A walk-over is never a quick return, so the full lean is used.
        quick = false;
        leanLength = LEAN_LENGTH;
        refused = "";
        startIntro(choice.plan(), player);
        sound(SoundEvents.ARMOR_EQUIP_LEATHER.value(), 0.22f, 1.25f);
    }

    /**
     * How far the hands have come off the old block during a walk-over,
     * complete 0.45 seconds into the walk.
     */
    static double released() {
        if (!transition || walkShare <= 0) return 0;
        // Release runs 0 to 1 over the first 0.45 s of the walk and stays at 1 after arrival. It
        // is always 0 without a walk-over or without a walk.
        double leave = phase == Phase.INTRO && arrivedAt < 0 ? time / 0.45 : 1;
        return Anim.smoother(leave);
    }

    private static ClientStation create(StationKind kind, BlockPos pos, BlockState state,
                                         LocalPlayer player, Direction facing) {
        return switch (kind) {
            case TABLE -> new TableStation(pos, facing);
            case FURNACE, SMOKER, BLAST_FURNACE ->
                    new FurnaceStation(pos, state.getValue(AbstractFurnaceBlock.FACING), kind);
            case ENCHANTING -> new EnchantStation(pos, facing);
            case ANVIL -> new AnvilStation(pos, facing);
            case GRINDSTONE -> new GrindstoneStation(pos, facing, state);
            case SMITHING -> new SmithingStation(pos, facing);
            case STONECUTTER -> new StonecutterStation(pos, facing);
            case LOOM -> new LoomStation(pos, facing);
            case CARTOGRAPHY -> new CartographyStation(pos, facing);
            case BREWING -> new BrewingStation(pos, facing);
            case CRAFTER -> new CrafterStation(pos, facing, state);
            case CAMPFIRE -> new CampfireStation(pos, player);
            case LECTERN -> new LecternStation(pos, facing);
            case BEACON -> new BeaconStation(pos, facing);
            case JUKEBOX -> new JukeboxStation(pos, facing);
            case CHISELED_BOOKSHELF -> new ShelfStation(pos, facing);
        };
    }

    /** Leaves with the full outro. */
    public static void leave() {
        if (phase != Phase.INTRO && phase != Phase.ACTIVE) return;
        leftPos = station.pos;
        leftAt = clock;
        neighbor = null;
        // The outro starts from where the camera stands.
        outroFrom = CameraRig.last() != null ? CameraRig.last() : station.view();
        outroWeight = CameraRig.weight();
        outroSeconds = 0;
        LocalPlayer stepping = Minecraft.getInstance().player;
        // The step back happens only on the ground, and only when the point 0.9 blocks behind the
        // player's yaw is walkable.
        stepBack = stepping != null && stepping.onGround()
                && Reach.walkable(stepping.level(), stepping, List.of(
                        stepping.position().add(Vec3.directionFromRotation(0, stepping.getYRot()).scale(-STEP_BACK))));
        Hands.beginOutro();
        phase = Phase.OUTRO;
        time = 0;
        station.clearCursor();
        station.onEnd();
        // Skipped when the server closed the scene, since `serverClosed` marks LEAVE as already
        // sent.
        sendLeave();
        sound(SoundEvents.ARMOR_EQUIP_LEATHER.value(), 0.3f, 0.9f);
    }

    /** Closed by the server: no LEAVE is sent back. */
    public static void serverClosed() {
        // This must be set before `leave()` so that `sendLeave` stays silent.
        leaveSent = true;
        leave();
    }

    /** Ends the scene at once, without an outro. */
    public static void abort() {
        if (phase == Phase.NONE) return;
        sendLeave();
        finish(true);
    }

    /**
     * The walk got stuck: end the scene and fall back to the block's own
     * window or a notice.
     */
    private static void fallBack() {
        ClientStation refusedAt = station;
        leaveSent = true; // finish must not send a LEAVE
        finish(true);
        // `finish` has cleared `station`, so the captured one is used. No connection means nothing
        // can be opened or sent.
        if (refusedAt != null && Minecraft.getInstance().getConnection() != null) {
            refuse(refusedAt, Reach.Reason.BLOCKED, null);
        }
    }

    /** Opens the block's own window instead, or shows why the scene was refused. */
    private static void refuse(ClientStation at, @Nullable Reach.Reason reason, @Nullable Component blocker) {
        boolean window = at.kind() != StationKind.CAMPFIRE;
        // The real window opens only with height logic enabled. Otherwise only a notice is shown,
        // and only when there is a reason.
        if (window && Settings.heightLogic()) {
            openWindow(at.pos, at.kind());
        } else if (reason != null) {
            ReachNotice.show(reason, blocker);
        }
    }

    /** Opens the real block window server-side, plus the swing confirming it. */
    private static void openWindow(BlockPos pos, StationKind kind) {
        PacketDistributor.sendToServer(window(pos, kind));
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
    }
 
    /** Only the shelf names a slot, every other window takes the block alone. */
    private static StationActionPayload window(BlockPos pos, StationKind kind) {
        // The shelf slot comes from the shelf's facing and the recorded use point. Every other
        // kind sends slot 0.
        int slot = kind == StationKind.CHISELED_BOOKSHELF
                ? ShelfStation.slotAt(pos, Minecraft.getInstance().level.getBlockState(pos)
                        .getValue(HorizontalDirectionalBlock.FACING), ClientBridge.useAt) : 0;
        return new StationActionPayload(pos, kind, StationActionPayload.Action.WINDOW, slot, 0, false, 0);
    }

    /** Ends the scene at once without closing the screen. */
    public static void drop() {
        if (phase == Phase.NONE) return;
        sendLeave();
        finish(false);
    }

    private static void finish(boolean teardown) {
        Minecraft mc = Minecraft.getInstance();
        FreeLook.reset();
        transition = false;
        transitionFrom = null;
        neighbor = null;
        if (phase != Phase.OUTRO && station != null) station.onEnd(); // the outro already ended it
        phase = Phase.NONE;
        // Only a teardown closes the scene screen; `drop()` leaves it open.
        if (teardown && mc.gui.screen() instanceof SceneScreen) mc.gui.setScreen(null);
        if (savedCamera != null && !savedCamera.isFirstPerson()) mc.options.setCameraType(savedCamera);
        savedCamera = null;
        station = null;
        outroFrom = null;
        overPanel = false;
        path.clear();
        CameraRig.reset();
        // The pending use is taken and cleared before `begin`, so it can start at most once.
        BlockPos next = pendingPos;
        StationKind nextKind = pendingKind;
        pendingPos = null;
        pendingKind = null;
        if (next != null && nextKind != null
                && clock - pendingAt < 2 && mc.level != null && nextKind.matches(mc.level.getBlockState(next))) {
            begin(next, nextKind);
        }
    }

    private static void sendLeave() {
        // The flag is set even when nothing could be sent, so a scene sends at most one LEAVE.
        if (!leaveSent && station != null && Minecraft.getInstance().getConnection() != null) {
            PacketDistributor.sendToServer(StationActionPayload.of(
                    station.pos, station.kind(), StationActionPayload.Action.LEAVE));
        }
        leaveSent = true;
    }

    private static void enterActive() {
        Minecraft mc = Minecraft.getInstance();
        // Read before it is cleared. A walk-over carries the cursor straight on.
        boolean carriedOn = transition;
        transition = false;
        transitionFrom = null;
        phase = Phase.ACTIVE;
        time = 0;
        Hands.enterActive();
        mc.gui.setScreen(new SceneScreen());
        // A carried-on session takes the cursor from the first frame.
        cursorEngaged = carriedOn;
        mouseStartX = mc.mouseHandler.xpos();
        mouseStartY = mc.mouseHandler.ypos();
    }

    public static void frame() {
        Minecraft mc = Minecraft.getInstance();
        long now = System.nanoTime();
        // Real seconds, zero while paused.
        double dt = lastNanos == 0 ? 0 : Math.min(0.1, (now - lastNanos) / 1e9);
        lastNanos = now;
        if (mc.isPaused()) dt = 0;
        frameDt = dt;
        clock += dt;
        // Render-only layers step with every rendered frame, scene or none. The brewing queue is
        // emptied here, before the level's block-entity pass fills it for this frame's scene pass.
        BrewingBottles.beginFrame();
        TableLayouts.frame(dt);
        FurnaceLayouts.frame(dt);
        SurfaceLayouts.frame(dt);
        SpatialLayouts.frame(dt);
        if (phase == Phase.NONE) return;
        // The active scene is not limited by the idle-pause.
        mc.getFramerateLimitTracker().onInputReceived();
        if (station != null) station.beforeFrame();
        FreeLook.frame(dt);
        // Walking runs in real time, the lean at approach speed and the outro at leave speed.
        // `outroSeconds` stays in real seconds for the step back.
        double pace = phase == Phase.INTRO && arrivedAt >= 0 ? Settings.approachSpeed()
                : phase == Phase.OUTRO ? Settings.leaveSpeed() : 1;
        time += dt * pace;
        if (phase == Phase.OUTRO) outroSeconds += dt;
        // Only one of these changes happens per frame. Finishing at OUTRO_LENGTH wins over closing
        // the screen.
        if (phase == Phase.INTRO && arrivedAt >= 0 && time - arrivedAt >= leanLength) {
            enterActive();
        } else if (phase == Phase.OUTRO && time >= OUTRO_LENGTH) {
            finish(true);
        } else if (phase == Phase.OUTRO && time >= UI_FADE_OUT && mc.gui.screen() instanceof SceneScreen) {
            // The UI has faded out: close the screen.
            mc.gui.setScreen(null);
        }
    }

    public static void tick() {
        if (phase == Phase.NONE) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Losing the player, level or station ends the scene without a LEAVE and without closing
        // the screen.
        if (player == null || mc.level == null || station == null) {
            finish(false);
            return;
        }
        // Death aborts in any phase, the outro included.
        if (!player.isAlive()) {
            abort();
            return;
        }
        // Nothing may cut the leaving animation short; death is the one
        // exception.
        if (phase != Phase.OUTRO) {
        // The block gone or out of reach, a fall, or a hit ends the scene.
        boolean gone = !station.stillThere(mc.level)
                || player.distanceToSqr(Vec3.atCenterOf(station.pos)) > 49.0;
        // `fallen` adds up downward movement since last on ground, in water or climbing. Rising
        // never reduces it, and more than 0.7 blocks ends the scene.
        double drop = player.getY() - player.yo;
        if (player.onGround() || player.isInWater() || player.onClimbable()) {
            fallen = 0;
        } else if (drop < 0) {
            fallen -= drop;
        }
        boolean falling = !player.onGround() && !player.isInWater() && !player.onClimbable() && fallen > 0.7;
        // A rise in hurt time means a new hit this tick.
        if (gone || falling || player.hurtTime > lastHurtTime) leave();
        }
        // This is updated in the outro too, so a hit taken then does not end the next scene.
        lastHurtTime = player.hurtTime;
        player.setSprinting(false);
        CameraType camera = mc.options.getCameraType();
        // Third person is allowed only while free look shows the body.
        if (!camera.isFirstPerson() && !FreeLook.showsBody()) {
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        }
        if (phase == Phase.ACTIVE) station.tick();
    }

    /** Turns the player toward the station's facing and pitch. */
    public static void steer(LocalPlayer player) {
        if (!active()) return;
        // The player faces opposite the side stood at, toward the block, plus the station's swing.
        float want = station.sideDirection().getOpposite().toYRot() + (float) station.swing;
        float pitch = switch (phase) {
            case INTRO -> station.view().pitch();
            case ACTIVE -> station.bodyPitch();
            default -> 24;
        };
        // Eases a fixed share of the way on each call.
        float blend = phase == Phase.INTRO ? 0.25f : 0.22f;
        // `wrapDegrees` turns the short way. From 170° toward -170° the turn is +20°, not -340°,
        // and each call covers a quarter or 22% of what remains.
        float yaw = player.getYRot() + Mth.wrapDegrees(want - player.getYRot()) * blend;
        float tilt = player.getXRot() + (pitch - player.getXRot()) * blend;
        player.setYRot(yaw);
        player.setXRot(tilt);
        player.setYHeadRot(yaw);
    }

    /** Walks the player toward the station waypoints, and keeps the station crouched. */
    public static void movementInput(ClientInput input) {
        if (!active()) return;
        LocalPlayer player = Minecraft.getInstance().player;
        // Player keys and movement are cleared on every call during a scene. Only the scripted
        // walk, crouch and step back move the player.
        input.keyPresses = Input.EMPTY;
        input.moveVector = Vec2.ZERO;
        if (player != null) {
            if (phase == Phase.INTRO && waypoint < path.size()) {
                Vec3 target = path.get(waypoint);
                double dx = target.x - player.getX();
                double dz = target.z - player.getZ();
                double distance = Math.hypot(dx, dz);
                boolean last = waypoint == path.size() - 1;
                // Arriving near the last waypoint starts the lean.
                if (last && distance < 0.3 && arrivedAt < 0) {
                    arrivedAt = time;
                    walkShare = WALK_SHARE * Math.min(0.98, time / Math.max(0.2, walkEstimate));
                    introLength = arrivedAt + leanLength;
                }
                // Progress counts only when the distance shrinks by more than 0.02.
                if (distance < bestDistance - 0.02) {
                    bestDistance = distance;
                    progressAt = time;
                }
                // No progress for a while or far overdue: fall back to the
                // block's own window.
                if (arrivedAt < 0 && (time - progressAt > 0.7 || time > walkEstimate * 2 + 1.5)) {
                    refused = "walked into something on the way";
                    Cinematic.LOGGER.info("[Cinematic] {} at {}: {}, the block's own window instead",
                            station.kind(), station.pos.toShortString(), refused);
                    fallBack();
                    return; // the scene is gone, no crouch is set
                }
                // Intermediate waypoints pass within 0.3. The last needs 0.05, after the lean has
                // already begun at 0.3.
                if (distance < (last ? 0.05 : 0.3)) {
                    waypoint++;
                    bestDistance = Double.MAX_VALUE;
                    progressAt = time;
                } else {
                    double yaw = Math.toRadians(player.getYRot());
                    double sin = Math.sin(yaw);
                    double cos = Math.cos(yaw);
                    // The world offset is projected onto the player's forward and sideways axes,
                    // matching the forward vector of `yawForward`.
                    double localForward = -dx * sin + dz * cos;
                    double localStrafe = dx * cos + dz * sin;
                    // The input is normalized to length 1. Near the last waypoint it scales by 2.4
                    // × distance, so at 0.2 blocks it is 0.48, which slows the final approach.
                    double gain = (last ? Math.min(1, distance * 2.4) : 1) / Math.max(distance, 0.0001);
                    input.moveVector = new Vec2((float) (localStrafe * gain), (float) (localForward * gain));
                }
            }
            if (crouch) {
                // Crouch once arrived, while active and at the start of the outro.
                boolean settling = phase == Phase.INTRO && arrivedAt >= 0;
                // Only the sneak flag is set. Crouch holds from arrival, through the session and
                // for the first 0.15 of outro time.
                input.keyPresses = new Input(false, false, false, false, false,
                        settling || phase == Phase.ACTIVE || (phase == Phase.OUTRO && time < 0.15), false);
            }
            // A short step back early in the outro.
            if (phase == Phase.OUTRO && stepBack && outroSeconds > 0.2 && outroSeconds < 0.6) {
                input.moveVector = new Vec2(0, -0.45f);
            }
        }
    }

    /**
     * Every frame the station is told where the cursor is, and a neighbouring
     * station to move over to is looked for.
     */
    public static void updateCursor() {
        if (!active()) return;
        // Free look and the intro and outro hide the cursor and drop the neighbor.
        if (phase == Phase.ACTIVE && !FreeLook.looking()) {
            if (!cursorEngaged) {
                // The cursor counts only once the mouse has moved a little
                // since the session became active.
                Minecraft mc = Minecraft.getInstance();
                double moved = Math.abs(mc.mouseHandler.xpos() - mouseStartX)
                        + Math.abs(mc.mouseHandler.ypos() - mouseStartY);
                // The mouse must move 4 pixels in x plus y before the cursor counts.
                if (moved < 4) {
                    station.clearCursor();
                    return;
                }
                cursorEngaged = true;
            }
            station.updateCursor(overPanel);
            findNeighbor();
        } else {
            station.clearCursor();
            neighbor = null;
        }
    }

    static void sound(SoundEvent event, float volume, float pitch) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || station == null) return;
        Vec3 at = station.soundPoint();
        mc.level.playLocalSound(at.x, at.y, at.z, event, SoundSource.PLAYERS, volume, pitch, false);
    }

    static Vec3 yawForward(float yaw) {
        double radians = Math.toRadians(yaw);
        // Yaw 0 gives +z and yaw 90 gives -x.
        return new Vec3(-Math.sin(radians), 0, Math.cos(radians));
    }

    private record Choice(ClientStation station, Reach.Plan plan) {}
}
