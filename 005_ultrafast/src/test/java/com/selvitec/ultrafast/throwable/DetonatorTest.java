/*
 * Builds a remote-detonated frag spec from JSON and throws it with ThrowableItem.throwFrom. The
 * detonator that takes the hand must be linked to the grenade's UUID. The grenade must wait past
 * 100 ticks, and pressing the detonator sets it off, spends the detonator and shows an overlay
 * message. A detonator with nothing linked fails and shows a no-signal message.
 */
package com.selvitec.ultrafast.throwable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.selvitec.ultrafast.PlayerWorld;
import com.selvitec.ultrafast.entity.GrenadeEntity;
import com.selvitec.ultrafast.item.DetonatorItem;
import com.selvitec.ultrafast.item.ThrowableItem;
import com.selvitec.ultrafast.item.UltraFastItems;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class DetonatorTest extends PlayerWorld {
    /** A frag whose fuse never runs out and that is set off remotely. */
    private static final ThrowableIndex REMOTE = ThrowableIndexLoader.parse(Identifier.fromNamespaceAndPath("selvitec", "frag_grenade"),
            JsonParser.parseString("{\"type\": \"selvitec:explode\", \"name\": \"remote\", \"data\": {\"entity\": {\"life_time\": -1},"
                    + " \"explode\": {\"remote_detonation\": true}}}").getAsJsonObject());

    /**
     * Uses the held item and ticks once so the effect and the overlay message reach the client
     * before the checks.
     */
    private static InteractionResult pressDetonator() {
        InteractionResult result = use();
        Launcher.tick(1);
        return result;
    }

    @Test
    void aRemoteFragLinksADetonatorThatSetsItOff() {
        ItemStack frags = hold(UltraFastItems.FRAG_GRENADE, 2);
        GrenadeEntity grenade = (GrenadeEntity) ThrowableItem.throwFrom(level, player, frags, REMOTE, 20);
        ItemStack detonator = player.getMainHandItem();
        assertTrue(detonator.is(UltraFastItems.DETONATOR));
        assertEquals(grenade.getUUID(), DetonatorItem.linkedId(detonator));
        // As the detonator takes the hand, the second frag moves into the inventory.
        assertTrue(player.getInventory().contains(new ItemStack(UltraFastItems.FRAG_GRENADE)), "the other frag goes back to the inventory");
        // 100 ticks would use up the default 100-tick life, but with -1 the grenade keeps waiting.
        Launcher.tick(100);
        assertFalse(grenade.hasExploded(), "it waits for the signal");
        pressDetonator();
        assertTrue(grenade.hasExploded());
        assertTrue(player.getMainHandItem().isEmpty(), "the detonator is spent with its grenade");
        assertEquals("message.selvitec.ultrafast.detonator.blast", client.gui.getOverlayMessage().getString());
    }

    @Test
    void aDetonatorWithNothingLinkedHasNoSignal() {
        hold(UltraFastItems.DETONATOR, 1);
        // With no linked grenade the press fails, and the detonator stays in the hand.
        assertEquals(InteractionResult.FAIL, pressDetonator());
        assertTrue(player.getMainHandItem().is(UltraFastItems.DETONATOR));
        assertEquals("message.selvitec.ultrafast.detonator.no_signal", client.gui.getOverlayMessage().getString());
    }
}
