package com.selvitec.arcana;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.networking.ArcanaPackets;
import com.selvitec.arcana.platform.event.GameEventBus;
import com.selvitec.arcana.platform.event.LevelTickEvent;
import com.selvitec.arcana.platform.event.LivingIncomingDamageEvent;
import com.selvitec.arcana.platform.event.PlayerTickEvent;
import com.selvitec.arcana.platform.event.ServerTickEvent;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Arcana loaded through the launcher as the game would load it: its entry points have run, so its
 * content is in the registries, its payloads are known to both sides, its commands are in the
 * server's dispatcher and its game-bus hub listens.
 */
class ArcanaStartupTest {

    @BeforeAll
    static void load() {
        Launcher.start();
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("selvitec", path);
    }

    @Test
    void itemsBlocksAndEntityTypesAreRegistered() {
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("thunderline_matchlock")));
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("playwrights_quill")));
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("hoard_gate_gauntlet")));
        assertTrue(BuiltInRegistries.ITEM.getValue(id("ritual_dagger")) == ModItems.dagger.get());
        assertTrue(BuiltInRegistries.BLOCK.containsKey(id("arcane_circle")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id("fae")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.getValue(id("gun_entity")) == ModEntities.GUN_ENTITY.get());
        long items = BuiltInRegistries.ITEM.keySet().stream().filter(k -> k.getNamespace().equals("selvitec")).count();
        assertTrue(items >= 80, "all of arcana's items: " + items);
    }

    @Test
    void payloadsAreKnownToBothSides() {
        // Client-bound: the client registered a receiver; server-bound: the server did.
        assertTrue(ServerPlayNetworking.canSend(Launcher.player(), ArcanaPackets.AUTHORITY_TYPE));
        assertTrue(ClientPlayNetworking.canSend(ArcanaPackets.AUTHORITY_ATTACK_TYPE));
        assertTrue(ClientPlayNetworking.canSend(ArcanaPackets.MATCHLOCK_BEAM_CREATE_TYPE));
    }

    @Test
    void commandsAreInTheDispatcher() {
        var root = Launcher.server().getCommands().getDispatcher().getRoot();
        assertNotNull(root.getChild("addarcana"));
        assertNotNull(root.getChild("clearfictions"));
        assertNotNull(root.getChild("arcanasummon"));
        // A command answers through the dispatcher with the player's new mana.
        var reply = Launcher.command("addarcana @s 5");
        assertTrue(!reply.isEmpty() && reply.get(0).matches("-?\\d+"), "reply: " + reply);
    }

    @Test
    void theGameBusHubListens() {
        assertTrue(GameEventBus.EVENT_BUS.hasListeners(ServerTickEvent.Pre.class));
        assertTrue(GameEventBus.EVENT_BUS.hasListeners(LevelTickEvent.Post.class));
        assertTrue(GameEventBus.EVENT_BUS.hasListeners(PlayerTickEvent.Post.class));
        assertTrue(GameEventBus.EVENT_BUS.hasListeners(LivingIncomingDamageEvent.class));
    }
}
