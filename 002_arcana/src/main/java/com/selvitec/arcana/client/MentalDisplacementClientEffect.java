/*
 * Moves the client camera onto a MentalDisplacementEntity owned by the local player, then drives
 * that entity from the player's movement keys and look while the player's own movement input is
 * replaced with standing still. The session ends when the entity gets at least
 * MTConfig.MENTAL_DISPLACEMENT_RANGE from where it started, or when an attack click arrives.
 * Either path returns the camera to the player, sends DoneMentalPacket and resets the startup
 * state. That startup state ignores clicks for the first five game ticks and until attack and use
 * are both released.
 */
package com.selvitec.arcana.client;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.effects.displacement.MentalDisplacementSpellEffect;
import com.selvitec.arcana.entity.MentalDisplacementEntity;
import com.selvitec.arcana.networking.DoneMentalPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.platform.event.RenderLevelStageEvent;
import com.selvitec.arcana.platform.event.ViewportEvent;
import com.selvitec.arcana.potion.BoundPotion;
import com.selvitec.arcana.util.Utils;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class MentalDisplacementClientEffect {
    /**
     * Length, in game ticks after the camera switch, of the window in which clicks are ignored.
     */
    private static final int STARTUP_INPUT_GRACE_TICKS = 5;

    /**
     * Long.MIN_VALUE means no start tick is recorded, which turns the tick window off.
     */
    private static long mentalDisplacementStartTick = Long.MIN_VALUE;
    /**
     * True from the camera switch until attack and use are both seen released.
     */
    private static boolean waitingForStartupInputRelease = false;

    public static Entity mentalPlaceholder = null;

    public static void mentalDisplacementInputUpdate(ClientInput mi, Player player) {
        // Key states are read before keyPresses is overwritten below, so the entity still receives
        // the real input.
        boolean down = mi.keyPresses.backward();
        boolean up = mi.keyPresses.forward();
        boolean left = mi.keyPresses.left();
        boolean right = mi.keyPresses.right();
        boolean jumping = mi.keyPresses.jump();
        boolean shift = mi.keyPresses.shift();

        if (player != null) {
            if(Minecraft.getInstance().getCameraEntity() instanceof MentalDisplacementEntity) {
                MentalDisplacementEntity entity = ((MentalDisplacementEntity) Minecraft.getInstance().getCameraEntity());
                entity.updateInputs(down, up, left, right, jumping, shift);
                entity.syncLookToPlayer(player);
                // Within range the player's own movement is frozen. At or beyond the range the
                // session ends, and this tick's input is left untouched.
                if (MentalDisplacementSpellEffect.checkDistance(entity.origPos, Utils.toBlockPos(new Vec3(entity.getX(), entity.getY(), entity.getZ()))) < MTConfig.MENTAL_DISPLACEMENT_RANGE) {
                    mi.keyPresses = BoundPotion.STANDING_STILL;
                }
                else {
                    Minecraft.getInstance().setCameraEntity(player);
                    PacketHandler.sendToServer(new DoneMentalPacket());
                    mentalDisplacementStartTick = Long.MIN_VALUE;
                    waitingForStartupInputRelease = false;
                }
            }
        }
    }

    public static void mentalDisplacementMouseInput() {
        if(Minecraft.getInstance().getCameraEntity() instanceof MentalDisplacementEntity) {
            KeyMapping k = Minecraft.getInstance().options.keyAttack;
            // consumeClick takes one queued press and release clears the held state, so the press
            // is used up here. A click inside the startup window is still consumed but does not
            // end the session.
            if(k.consumeClick()) { //regular mouse click
                k.release();
                if (!isSuppressingStartupInput()) {
                    mentalDisplacementDisallowedAction(Minecraft.getInstance().player);
                }
            }
        }
    }

    public static void mentalDisplacementClientTick() {
        Minecraft mc = Minecraft.getInstance();
        if(mc.getCameraEntity() instanceof MentalDisplacementEntity entity && mc.player != null) {
            // Runs on every tick the camera is displaced, so the release flag clears as soon as
            // both buttons are up, even without a click.
            clearStartupInputSuppressionIfReleased();
            entity.updateInputs(
                    mc.options.keyDown.isDown(),
                    mc.options.keyUp.isDown(),
                    mc.options.keyLeft.isDown(),
                    mc.options.keyRight.isDown(),
                    mc.options.keyJump.isDown(),
                    mc.options.keyShift.isDown()
            );
            entity.syncLookToPlayer(mc.player);
        }
    }

    public static boolean mentalDisplacementRenderHand() {
        IArcana arcana = Utils.getPlayerArcana(Minecraft.getInstance().player);
        // True only while the camera is on the displacement entity and the player has arcana data.
        return arcana != null && Minecraft.getInstance().getCameraEntity() instanceof MentalDisplacementEntity;
    }

    public static void mentalDisplacementRenderWorldLast(RenderLevelStageEvent event) {
        Player player = Minecraft.getInstance().player;
        Minecraft.getInstance().gameRenderer.mainCamera();
    }

    //first person camera angles follow the owning player's look - client only
    public static void mentalDisplacementCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if(event.getCamera().entity() instanceof MentalDisplacementEntity mentalEntity) {
            Player player = Minecraft.getInstance().player;
            // Only the owner's view is overridden, and the entity's look is synced as well so it
            // matches the camera.
            if (player != null && player.getUUID().equals(mentalEntity.getOwnerId())) {
                event.setYaw(player.getYRot());
                event.setPitch(player.getXRot());
                mentalEntity.syncLookToPlayer(player);
            }
        }
    }

    public static boolean mentalDisplacementDisallowedAction(Player player) {
        boolean ret = false;
        if (player != null && Minecraft.getInstance().getCameraEntity() instanceof MentalDisplacementEntity) {
            // Inside the startup window the action is reported as handled without ending the
            // session.
            if (isSuppressingStartupInput()) {
                return true;
            }

            Minecraft.getInstance().setCameraEntity(player);
            PacketHandler.sendToServer(new DoneMentalPacket());
            mentalDisplacementStartTick = Long.MIN_VALUE;
            waitingForStartupInputRelease = false;
            ret = true;
        }
        return ret;
    }

    public static void mentalDisplacementEntityJoin(Entity entity) {
        if (entity instanceof MentalDisplacementEntity) {
            // Deferred to the client thread. If the first attempt fails, for example because the
            // local player is null, one more attempt is queued and then no further attempts are
            // made.
            Minecraft.getInstance().execute(() -> {
                if (!tryStartMentalDisplacementCamera(entity)) {
                    Minecraft.getInstance().execute(() -> tryStartMentalDisplacementCamera(entity));
                }
            });
        }
    }

    private static boolean tryStartMentalDisplacementCamera(Entity entity) {
        if (entity instanceof MentalDisplacementEntity mentalEntity && entity.level().isClientSide() && entity.isAlive()) {
            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null && player.getUUID().equals(mentalEntity.getOwnerId())) {
                Minecraft.getInstance().setCameraEntity(entity);
                // origPos is the anchor that mentalDisplacementInputUpdate measures the range
                // from.
                mentalEntity.origPos = Utils.toBlockPos(new Vec3(entity.getX(), entity.getY(), entity.getZ()));
                mentalEntity.player = player;
                // Copies the current position and rotation into the previous values, so the first
                // interpolated frame starts from the entity's actual spot.
                mentalEntity.setOldPosAndRot();
                if (Minecraft.getInstance().level != null) {
                    // Without a level the start tick keeps its old value, and the release flag is
                    // set regardless.
                    mentalDisplacementStartTick = Minecraft.getInstance().level.getGameTime();
                }
                waitingForStartupInputRelease = true;
                return true;
            }
        }
        return false;
    }

    private static boolean isSuppressingStartupInput() {
        if (Minecraft.getInstance().level == null) {
            return false;
        }

        // With a start tick of 100, ticks 100 to 104 suppress input, and from 105 onward the
        // release flag decides.
        if (mentalDisplacementStartTick != Long.MIN_VALUE
                && Minecraft.getInstance().level.getGameTime() - mentalDisplacementStartTick < STARTUP_INPUT_GRACE_TICKS) {
            return true;
        }

        if (waitingForStartupInputRelease) {
            KeyMapping attack = Minecraft.getInstance().options.keyAttack;
            KeyMapping use = Minecraft.getInstance().options.keyUse;
            // The call that first sees both buttons released still returns true and clears the
            // flag, so suppression ends on the following call.
            if (!attack.isDown() && !use.isDown()) {
                waitingForStartupInputRelease = false;
                return true;
            }
            return true;
        }

        return false;
    }

    private static void clearStartupInputSuppressionIfReleased() {
        if (waitingForStartupInputRelease
                && !Minecraft.getInstance().options.keyAttack.isDown()
                && !Minecraft.getInstance().options.keyUse.isDown()) {
            waitingForStartupInputRelease = false;
        }
    }
}
