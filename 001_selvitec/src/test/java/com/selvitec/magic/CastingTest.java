/*
 * Drives the Stellar Remote as a player would: it uses the item, sneaks and sends raw cast
 * payloads from the client, then checks what the server's SpellEngine and Casting make of each.
 * Each test starts with the remote in hand and the shooting star selected, far from the origin.
 * Cleanup clears running spells and Casting state, syncs the cooldowns to the client and puts the
 * player back, so a cooldown from one test cannot refuse a cast in the next. Payloads only cross
 * between client and server during Launcher.tick, so every assert follows a tick.
 */
package com.selvitec.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.client.magic.ClientSkills;
import com.selvitec.network.CastSkillPayload;
import com.selvitec.registry.SelvitecItems;
import com.selvitec.registry.SelvitecSkills;
import com.selvitec.spell.SpellEngine;
import com.selvitec.star.StarSkill;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Stellar Remote: selecting, cycling and casting its skills from the client, and the server's checks. */
class CastingTest extends Launched {
    @BeforeEach
    void holdTheRemoteFarAway() {
        // Far from the other tests' ground, looking down, so the strike lands here.
        player.teleportTo(3000.5, 0, 3000.5);
        // A pitch of 90 points the view straight down, so the strike's aim falls on the player's
        // own position.
        player.setXRot(90);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SelvitecItems.STELLAR_REMOTE));
        ClientSkills.select(StarSkill.THE_SHOOTING_STAR);
        // One tick runs server and client once, so the teleport, the held item and the client-side
        // selection are in place before a test acts.
        Launcher.tick(1);
    }

    @AfterEach
    void cleanUp() {
        // Casting.clear drops the server's cooldowns. The syncCooldowns call after it passes that
        // emptied state to the player, so ClientSkills does not refuse the next test's first use.
        SpellEngine.clear();
        Casting.clear();
        Casting.syncCooldowns(player);
        sneak(false);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.teleportTo(0.5, 0, 0.5);
        Launcher.tick(1);
    }

    @Test
    void usingTheRemoteCastsTheSelectedSkillAndItsCooldownReachesTheClient() {
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        Launcher.tick(2);
        assertTrue(SpellEngine.running(StarSkill.THE_SHOOTING_STAR, player.getUUID()));
        // Only two ticks after the cast, the client already sees over 1100 ticks left on the
        // shooting star. That shows the server's cooldown reached ClientSkills.
        assertTrue(ClientSkills.remaining(StarSkill.THE_SHOOTING_STAR) > 1100);
        // A second use while it recharges is refused on the client, with the seconds left.
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        Launcher.tick(1);
        assertTrue(mc.gui.getOverlayMessage().getString().startsWith("message.selvitec.skill.recharging"),
                mc.gui.getOverlayMessage().getString());
        // There is still exactly one spell, so the refused second use never reached SpellEngine.
        assertEquals(1, SpellEngine.activeCount());
    }

    @Test
    void sneakUseCyclesToTheNextSkillWithoutCasting() {
        sneak(true);
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        Launcher.tick(2);
        assertEquals(StarSkill.GUNGNIR, ClientSkills.selected(SelvitecSkills.STELLAR_REMOTE));
        assertEquals(0, SpellEngine.activeCount());
    }

    @Test
    void theServerDropsCastsWithoutTheRemoteInHandOrWithAnUnknownIndex() {
        // skillCount() is one past the last valid index, so this payload names no skill.
        ClientPlayNetworking.send(new CastSkillPayload(SkillSet.skillCount()));
        Launcher.tick(1);
        // With the remote gone from the hand, even a valid Gungnir index below must be dropped.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Launcher.tick(1);
        ClientPlayNetworking.send(new CastSkillPayload(SkillSet.indexOf(StarSkill.GUNGNIR)));
        Launcher.tick(1);
        assertEquals(0, SpellEngine.activeCount());
    }

    @Test
    void aServerSideCooldownRefusesTheCastAndResendsTheCooldowns() {
        int index = SkillSet.indexOf(StarSkill.GUNGNIR);
        // Casting.request casts Gungnir on the server and starts its cooldown. Clearing
        // SpellEngine right after removes the spell and leaves only the cooldown.
        Casting.request(player, index);
        SpellEngine.clear();
        // The client forgot its cooldowns, so it sends the cast; the server still refuses it.
        ClientSkills.clear();
        ClientPlayNetworking.send(new CastSkillPayload(index));
        Launcher.tick(2);
        assertEquals(0, SpellEngine.activeCount());
        // The server's refusal sends its cooldowns again, so the client once more sees time left
        // on Gungnir.
        assertFalse(ClientSkills.remaining(StarSkill.GUNGNIR) == 0);
    }
}
