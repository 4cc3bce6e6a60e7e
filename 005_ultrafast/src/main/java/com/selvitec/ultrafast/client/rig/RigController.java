package com.selvitec.ultrafast.client.rig;

import com.selvitec.ultrafast.item.DetonatorItem;
import com.selvitec.ultrafast.item.FlashShieldItem;
import com.selvitec.ultrafast.item.ThrowableItem;
import com.selvitec.ultrafast.item.consumable.TimedUseItem;
import com.selvitec.ultrafast.item.melee.MeleeWeaponItem;
import com.selvitec.ultrafast.throwable.ThrowableIndex;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

/**
 * Client-side driver for the held item's rig: builds it when a rigged item
 * is held, puts it away on a swap and feeds the state machine each tick and
 * frame.
 */
public final class RigController {

    private RigController() {}

    /** Camera tilt in degrees at which the view response saturates. */
    private static final float MOVE_LIMIT = 25.0f;

    private static Item shown;
    private static RigPose pose;
    private static RigMachine machine;
    /** When the put-away after a swap ends; no new rig is built before then. */
    private static long exitAt;
    private static boolean exiting;
    /** Whether a frame ran since the last tick. */
    private static boolean framed;

    /** Whether an item has an animation rig. */
    private static boolean rigged(Item item) {
        return item instanceof TimedUseItem
                || item instanceof MeleeWeaponItem
                || item instanceof ThrowableItem
                || item instanceof FlashShieldItem
                || item instanceof DetonatorItem;
    }

    /** Whether a rig is currently shown. */
    public static boolean active() {
        return pose != null;
    }

    public static RigPose pose() {
        return pose;
    }

    public static RigMachine machine() {
        return machine;
    }

    /** Sway rotation in degrees per degree of clamped tilt. */
    private static final float SWAY = 0.05f;

    private static final Quaternionf SWAY_QUAT = new Quaternionf();

    private static long putAwayMillis(Item item) {
        if (item instanceof TimedUseItem it) {
            // Put-away times are in 50 ms ticks, so 8 ticks give 400 ms. Other rigged items use
            // 320 ms.
            return it.spec().putAwayTime() * 50L;
        }
        if (item instanceof MeleeWeaponItem it) {
            return it.spec().putAwayTime() * 50L;
        }
        return 320L;
    }

    /** Build or tear down the rig as the held item changes, then tick the machine. */
    public static void tick(Minecraft client) {
        LocalPlayer player = client.player;
        // Without a player or level, all rig state is dropped, so the next world starts with
        // nothing shown.
        if (player == null || client.level == null) {
            shown = null;
            pose = null;
            machine = null;
            exiting = false;
            return;
        }
        Item held = player.getMainHandItem().getItem();
        Item want = player.isSpectator() || !rigged(held) ? null : held;
        long now = System.currentTimeMillis();
        // Once the put-away time has passed, everything is cleared. The block below can then build
        // for the live item in the same tick.
        if (exiting && now >= exitAt) {
            // Put away: rebuild on the live item.
            exiting = false;
            pose = null;
            machine = null;
            shown = null;
        }
        // Swaps are ignored while a put-away runs. A shown rig is put away first and is never
        // replaced directly.
        if (!exiting && want != shown) {
            if (pose != null) {
                machine.putAwaySeconds = putAwayMillis(shown) / 1000.0f;
                machine.fire(RigMachine.IN_PUT_AWAY);
                exiting = true;
                // One extra tick past the clip's length, e.g. 320 ms of put-away ends 370 ms from
                // now.
                exitAt = now + putAwayMillis(shown) + 50L;
            } else if (want != null) {
                Identifier id = BuiltInRegistries.ITEM.getKey(want);
                String path = id.getPath();
                // The rig id is the item path after its first '/', e.g. "melee/knife" gives
                // "knife". A path with no slash is used whole.
                Rig baked = Rig.of(path.substring(path.indexOf('/') + 1));
                // With no baked rig nothing is shown, so this is tried again each tick, answered
                // from the cache.
                if (baked != null) {
                    shown = want;
                    pose = new RigPose(baked);
                    machine = new RigMachine(pose);
                }
            }
        }
        if (machine != null) {
            // Movement input: sprinting, moving or standing.
            if (player.isMovingSlowly() || player.input == null) {
                machine.fire(RigMachine.IN_IDLE);
            } else if (player.isSprinting()) {
                machine.fire(RigMachine.IN_RUN);
            } else if (player.input.getMoveVector().length() > 0.01f) {
                machine.fire(RigMachine.IN_WALK);
            } else {
                machine.fire(RigMachine.IN_IDLE);
            }
            // If no frame was rendered since the last tick, one is run at partial 1 so the machine
            // still advances.
            if (!framed) {
                frame(player, 1);
            }
            framed = false;
        }
    }

    /**
     * Feeds the machine the player's current state, then updates it and
     * advances and applies the pose.
     */
    public static void frame(LocalPlayer player, float partial) {
        if (machine == null) {
            return;
        }
        framed = true;
        ItemStack mainHand = player.getMainHandItem();
        machine.using = player.isUsingItem();
        machine.usingTick = player.getTicksUsingItem();
        // Reports 0 while the held item differs from the shown one, as during a put-away.
        machine.stackCount = mainHand.getItem() == shown ? mainHand.getCount() : 0;
        machine.onGround = player.onGround();
        machine.inputUp = player.input != null && player.input.keyPresses.forward();
        machine.inputDown = player.input != null && player.input.keyPresses.backward();
        machine.inputSide = player.input != null && (player.input.keyPresses.left() || player.input.keyPresses.right());
        machine.walkDist = player.moveDist;
        // Prepare time comes from the held throwable's data; 0 otherwise.
        machine.prepareTime = prepare(mainHand);
        machine.update();
        pose.advance(player);
        pose.apply();
    }

    /** The held throwable's prepare time; everything else gives 0. */
    private static int prepare(ItemStack stack) {
        if (stack.getItem() instanceof ThrowableItem item) {
            ThrowableIndex index = item.index();
            return index == null ? 0 : index.data().getPrepareTime();
        }
        return 0;
    }

    /**
     * Moves and turns the rig root with the camera tilt, clamped softly to
     * {@link #MOVE_LIMIT}, and lowers it by the jump bob.
     */
    public static void sway(float xRot, float yRot, float partial, LocalPlayer player) {
        // Tilt saturates smoothly at ±MOVE_LIMIT.
        float shownPitch = MOVE_LIMIT * (float) Math.tanh(xRot / MOVE_LIMIT);
        float shownYaw = MOVE_LIMIT * (float) Math.tanh(yRot / MOVE_LIMIT);
        // A shown tilt of 19° moves the root by about 0.04 block.
        pose.rootX = shownYaw * 0.1f / 16 / 3;
        pose.rootY = -shownPitch * 0.1f / 16 / 3 - jump(partial, player) / 16;
        // Rotational sway: pitch about X, yaw about Y.
        SWAY_QUAT.identity()
                .rotateX(shownPitch * SWAY * Mth.DEG_TO_RAD)
                .rotateY(shownYaw * SWAY * Mth.DEG_TO_RAD);
        pose.rootExtra.set(SWAY_QUAT);
    }

    /** Jump sway state: a spring seeking the impulse target. */
    private static long swayStamp = -1;
    private static float swayY;
    private static float swayVelocity;
    /** Takeoff/landing impulse, 0..1, decaying over time. */
    private static float swayProgress;
    private static boolean lastOnGround;

    /**
     * Jump and landing bob: an impulse on takeoff and landing that decays
     * over time, followed by a damped spring. Returns the spring value.
     */
    private static float jump(float partial, LocalPlayer player) {
        long now = System.currentTimeMillis();
        // The first call measures no elapsed time.
        if (swayStamp == -1) {
            swayStamp = now;
        }
        float dtMs = now - swayStamp;
        // Vertical movement over the last tick.
        float velocity = (float) (player.getY() - player.yo);
        if (player.onGround()) {
            if (!lastOnGround) {
                // Landing impulse grows with fall speed: 0.1 block per tick downward or more gives
                // the full 1.
                swayProgress = Math.min(1, velocity / -0.1f);
                lastOnGround = true;
            } else {
                // The impulse fades in 150 ms on the ground and 300 ms in the air.
                swayProgress = Math.max(0, swayProgress - dtMs / 150);
            }
        } else if (lastOnGround) {
            // Takeoff rising 0.42 block per tick or more gives the full 1.
            swayProgress = Math.min(1, velocity / 0.42f);
            lastOnGround = false;
        } else {
            swayProgress = Math.max(0, swayProgress - dtMs / 300);
        }
        swayStamp = now;
        // The spring seeks down to -2 at full impulse.
        float target = -2 * swayProgress;
        // Damped spring step, capped at 50 ms per frame.
        float dt = Math.min(0.05f, dtMs / 1000);
        float k = 0.28420526f;
        // Acceleration is (target - y)/k² - 2v/k, a critically damped spring. The small term
        // avoids dividing by zero if k is set to 0.
        swayVelocity += (target - swayY - swayVelocity * (k * 2)) * dt / (k * k + 0.0001f);
        // Velocity is updated first, then position uses the new velocity.
        swayY += swayVelocity * dt;
        return swayY;
    }

    /** False while the rig is putting away or its main clip is "draw". */
    public static boolean attackReady() {
        return pose != null && !exiting && !"draw".equals(pose.running(RigPose.MAIN));
    }

    /** Passes an animation input to the machine, if there is one. */
    public static void fire(int input) {
        if (machine != null) {
            machine.fire(input);
        }
    }

    /** The running main clip, or empty when no rig is shown. */
    public static String mainClip() {
        return pose == null ? "" : pose.running(RigPose.MAIN);
    }

    public static String shownItem() {
        return shown == null ? "" : BuiltInRegistries.ITEM.getKey(shown).toString();
    }
}
