package com.selvitec.client.creature.sunchieftain;

import com.selvitec.creature.sunchieftain.BlessingPowers;
import com.selvitec.creature.sunchieftain.SunsBlessing;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;

/**
 * Polls the sneak + attack + use chord, with an empty main hand while the
 * player has the Sun's Blessing, and asks the server for the supernova power
 * when the chord is first pressed.
 */
public final class BlessedChord {

    /**
     * Chord state from the previous tick, used to detect the press edge.
     */
    private static boolean held;

    private BlessedChord() {
    }

    public static void tick(Minecraft client) {
        // Cleared without a player or level, so in a new world a chord already held counts as a
        // fresh press.
        if (client.player == null || client.level == null) {
            held = false;
            return;
        }
        boolean chord = client.player.isShiftKeyDown()
                && client.options.keyAttack.isDown() && client.options.keyUse.isDown()
                && client.player.getMainHandItem().isEmpty()
                && client.player.hasEffect(SunsBlessing.SUNS_BLESSING);

        // Send only on the press edge, not every tick the chord is held.
        if (chord && !held) {
            // Only the enum ordinal is sent, so the order of Power's constants must match on both
            // sides.
            ClientPlayNetworking.send(new BlessingPowers.BlessedPowerPayload(
                    BlessingPowers.Power.SUPERNOVA.ordinal()));
        }
        held = chord;
    }
}
