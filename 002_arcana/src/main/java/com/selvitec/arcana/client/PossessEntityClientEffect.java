/*
 * Client-side handling for a player who is possessing another entity. A player counts as
 * possessing only when their arcana data says so and the camera sits on something other than the
 * player or a MentalDisplacementEntity. While that holds, movement input is frozen, the
 * hand-render check returns true and attack clicks are swallowed. Ending possession, through a
 * swallowed click or a disallowed action, puts the camera back on the player and sends a
 * DonePossessingPacket to the server. On the server side the disallowed-action methods only report
 * true while possessing and change nothing.
 */
package com.selvitec.arcana.client;

import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.entity.MentalDisplacementEntity;
import com.selvitec.arcana.networking.DonePossessingPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.platform.event.PlayerInteractEvent;
import com.selvitec.arcana.platform.event.RenderLevelStageEvent;
import com.selvitec.arcana.potion.BoundPotion;
import com.selvitec.arcana.util.Utils;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.ClientInput;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class PossessEntityClientEffect {



    public static Entity possessionHold = null;

    /**
     * Overwrites the input's key presses with BoundPotion.STANDING_STILL, so the player's own body
     * does not move while they look through another entity. A null player, missing arcana data or
     * a camera still on the player leaves the input untouched.
     */
    public static void possessEntityInputUpdate(ClientInput input, Player player) {
        if (player != null) {
            IArcana cap = Utils.getPlayerArcana(player);
            if (cap != null) {
                if (cap.isPossessing()) {
                    // if actually in possessing entities eyes.
                    if (isActuallyPossessing(player)) {
                        input.keyPresses = BoundPotion.STANDING_STILL;
                    }
                }
            }
        }
    }

    /**
     * Returns true only while possessing with the camera on another entity; in every other case it
     * falls through to false.
     */
    public static boolean possessEntityRenderHand() {
        IArcana cap = Utils.getPlayerArcana(Minecraft.getInstance().player);
        if (cap != null) {
            if (cap.isPossessing()) {
                // if actually in possessing entities eyes.
                return isActuallyPossessing(Minecraft.getInstance().player);
            }
        }
        return false;
    }

    public static void possessEntityMouseInput() {
        Player player = Minecraft.getInstance().player;
        IArcana cap = Utils.getPlayerArcana(Minecraft.getInstance().player);
        if (cap != null) {
            if (cap.isPossessing()) {
                // if actually in possessing entities eyes.
                if (isActuallyPossessing(player)) {
                    KeyMapping attack = Minecraft.getInstance().options.keyAttack;
                    // consumeClick takes one queued attack click and release clears the held
                    // state, so the attack never reaches the target. That click ends the
                    // possession instead.
                    if (attack.consumeClick()) {
                        attack.release();
                        possessEntityDisallowedAction(Minecraft.getInstance().player);
                    }
                }
            }
        }
    }

    /**
     * True when the camera is neither a MentalDisplacementEntity nor the player itself, matched by
     * UUID. Camera on a zombie gives true, camera on this player gives false, camera on another
     * player gives true.
     */
    public static boolean isActuallyPossessing(Player player) {
        return !(Minecraft.getInstance().getCameraEntity() instanceof MentalDisplacementEntity) && (!(Minecraft.getInstance().getCameraEntity() instanceof Player) || !Minecraft.getInstance().getCameraEntity().getUUID().equals(player.getUUID()));
    }

    public static boolean possessEntityDisallowedAction(Player player) {
        boolean ret = false;
        if (player != null) {
            IArcana cap = Utils.getPlayerArcana(player);
            if (player.level().isClientSide()) {
                if (cap != null) {
                    if (cap.isPossessing()) {
                        Entity entity = Minecraft.getInstance().getCameraEntity();
                        // The camera is reset before the null check, so it always returns to the
                        // player. The packet is sent and true returned only if a camera entity
                        // existed.
                        Minecraft.getInstance().setCameraEntity(player);
                        if (entity != null) {
                            PacketHandler.sendToServer(new DonePossessingPacket());
                            ret = true;
                        }
                    }
                }
            } else {
                // The server has no camera to reset, so it only reports the action as blocked
                // while possessing.
                if (cap != null) {
                    if (cap.isPossessing()) ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Same rules as the player overload, but the side is taken from the event's level rather than
     * the player's.
     */
    public static boolean possessEntityDisallowedAction(PlayerInteractEvent event) {
        boolean ret = false;
        Player player = event.getEntity();
        if (player != null) {
            IArcana cap = Utils.getPlayerArcana(player);
            if (event.getLevel().isClientSide()) {
                if (cap != null) {
                    if (cap.isPossessing()) {
                        Entity entity = Minecraft.getInstance().getCameraEntity();
                        Minecraft.getInstance().setCameraEntity(player);
                        if (entity != null) {
                            ret = true;
                            PacketHandler.sendToServer(new DonePossessingPacket());
                        }
                    }
                }
            } else {
                if (cap != null) {
                    if (cap.isPossessing()) ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Empty hook; the render-stage event is received but nothing is drawn.
     */
    public static void possessionRenderWorldLast(RenderLevelStageEvent event) {
    }

}
