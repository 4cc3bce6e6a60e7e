/*
 * Checks client-side behaviour in the shared launched world. A cooldown payload sent by the server
 * shows up in the client player's cooldowns one tick later. The held item picks a rig whose
 * machine moves through named clips as inputs are fired. The geo item model, decoded from JSON,
 * submits geometry for a frag grenade. Each test advances the game with Launcher.tick and reads
 * client state through the inherited client field.
 */
package com.selvitec.ultrafast.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.JsonOps;
import com.selvitec.ultrafast.PlayerWorld;
import com.selvitec.ultrafast.client.geo.GeoItemRenderer;
import com.selvitec.ultrafast.client.rig.RigController;
import com.selvitec.ultrafast.client.rig.RigMachine;
import com.selvitec.ultrafast.item.UltraFastItems;
import com.selvitec.ultrafast.network.CoolDownPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ClientSideTest extends PlayerWorld {

    @Test
    void aCooldownPayloadPutsTheCooldownOnTheClientsItemsOfThatGroup() {
        // The payload travels from server to client and only lands after a tick, so the check made
        // right after sending must still see no cooldown.
        ServerPlayNetworking.send(player, new CoolDownPayload(UltraFastItems.GRENADE_GROUP, 40));
        assertFalse(client.player.getCooldowns().isOnCooldown(new ItemStack(UltraFastItems.FRAG_GRENADE)));
        Launcher.tick(1);
        assertTrue(client.player.getCooldowns().isOnCooldown(new ItemStack(UltraFastItems.FRAG_GRENADE)));
        // The haze charge is refused along with the frag grenade under GRENADE_GROUP, while the
        // dazzle charge stays free, so only items in that group are affected.
        assertTrue(client.player.getCooldowns().isOnCooldown(new ItemStack(UltraFastItems.HAZE_CHARGE)));
        assertFalse(client.player.getCooldowns().isOnCooldown(new ItemStack(UltraFastItems.DAZZLE_CHARGE)));
    }

    @Test
    void theHeldItemPicksItsRigAndTheMachineStepsThroughItsClips() throws InterruptedException {
        Launcher.tick(1);
        // A rig shown earlier puts itself away over real time first.
        Thread.sleep(600);
        Launcher.tick(1);
        // Once the earlier put-away has run out, no rig is active, so the draw that follows starts
        // from nothing.
        assertFalse(RigController.active());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(UltraFastItems.COMBAT_BLADE));
        Launcher.tick(1);
        // Equipping the combat blade shows its rig under its registry id, starting on the draw
        // clip.
        assertEquals("selvitec:ultrafast/combat_blade", RigController.shownItem());
        assertEquals("draw", RigController.mainClip());
        // Each fire moves the machine one step: two left inputs give melee_1 then melee_2, and a
        // right input after them gives melee_3, so the step reached carries over between the two
        // inputs.
        RigController.fire(RigMachine.IN_ATTACK_LEFT);
        assertEquals("melee_1", RigController.mainClip());
        RigController.fire(RigMachine.IN_ATTACK_LEFT);
        assertEquals("melee_2", RigController.mainClip());
        RigController.fire(RigMachine.IN_ATTACK_RIGHT);
        assertEquals("melee_3", RigController.mainClip());
        // Emptying the hand switches the main clip to put_away on the next tick instead of
        // dropping the rig at once.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Launcher.tick(1);
        assertEquals("put_away", RigController.mainClip());
    }

    @Test
    void theGeoItemModelReadsItsFileAndSubmitsItsQuads() {
        // Looks up the special model renderer registered under GeoItemRenderer.ID and decodes its
        // unbaked form from a JSON object naming frag_grenade; getOrThrow fails the test if
        // decoding fails.
        SpecialModelRenderer.Unbaked<?> unbaked = SpecialModelRenderers.ID_MAPPER.getValue(GeoItemRenderer.ID).codec()
                .parse(JsonOps.INSTANCE, JsonParser.parseString("{\"id\": \"frag_grenade\"}")).getOrThrow();
        SubmitNodeStorage nodes = new SubmitNodeStorage();
        submit(unbaked.bake(new SpecialModelRenderer.BakingContext() { }), nodes);
        assertEquals(1, nodes.submitCount());
        // One submission of four vertices is what this model's file produces for the frag grenade.
        assertEquals(4, nodes.vertexCount());
    }

    /**
     * The helper is generic so the renderer's argument type, only a wildcard at the call site, can
     * pass from extractArgument back into submit without a cast.
     */
    private static <T> void submit(SpecialModelRenderer<T> renderer, SubmitNodeStorage nodes) {
        // The argument is extracted from a fresh frag grenade stack, drawn with a new pose stack,
        // and collected into the given node storage.
        renderer.submit(renderer.extractArgument(new ItemStack(UltraFastItems.FRAG_GRENADE)), new PoseStack(), nodes, 0xF000F0, 0, false, 0);
    }
}
