/*
 * Checks, against a game started through the launcher, that Arcana's startup populated every
 * shared system it touches. The tests cover items, blocks and entity types in the registries,
 * network payload types on both sides, commands in the server dispatcher, and listeners on the
 * game event bus. They also cover the other registries Arcana fills, the contents of its creative
 * tab, creature attributes, and a crafting recipe that copies a fiction onto blank quills. The id
 * helper builds every "selvitec" identifier the tests look up.
 */
package com.selvitec.arcana;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.creativetabs.ModTabs;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.networking.ArcanaPackets;
import com.selvitec.arcana.platform.event.GameEventBus;
import com.selvitec.arcana.platform.event.LevelTickEvent;
import com.selvitec.arcana.platform.event.LivingIncomingDamageEvent;
import com.selvitec.arcana.platform.event.PlayerTickEvent;
import com.selvitec.arcana.platform.event.ServerTickEvent;
import com.selvitec.arcana.util.Utils;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

import org.junit.jupiter.api.Test;

/**
 * Arcana loaded through the launcher as the game would load it: its entry points have run, so its
 * content is in the registries, its payloads are known to both sides, its commands are in the
 * server's dispatcher and its game-bus hub listens.
 */
class ArcanaStartupTest extends SpellKit {

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("selvitec", path);
    }

    @Test
    void itemsBlocksAndEntityTypesAreRegistered() {
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("thunderline_matchlock")));
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("playwrights_quill")));
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("hoard_gate_gauntlet")));
        // Identity with == proves that the registered entry is the very instance the mod's holder
        // returns, not merely an entry under that key.
        assertTrue(BuiltInRegistries.ITEM.getValue(id("ritual_dagger")) == ModItems.dagger.get());
        assertTrue(BuiltInRegistries.BLOCK.containsKey(id("arcane_circle")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id("fae")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.getValue(id("gun_entity")) == ModEntities.GUN_ENTITY.get());
        // The test counts only keys in the "selvitec" namespace; 80 is a floor, so adding items
        // keeps the test passing while losing a large group fails it.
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
        // Brigadier's getChild returns null for an unknown literal, so each assertNotNull below
        // fails if that command was not registered.
        var root = Launcher.server().getCommands().getDispatcher().getRoot();
        assertNotNull(root.getChild("addarcana"));
        assertNotNull(root.getChild("clearfictions"));
        assertNotNull(root.getChild("arcanasummon"));
        // A command answers through the dispatcher with the player's new mana.
        var reply = Launcher.command("addarcana @s 5");
        // The regex accepts an optional minus sign followed by digits, so for example "5" or "-3"
        // passes, while an empty reply or a text message fails.
        assertTrue(!reply.isEmpty() && reply.get(0).matches("-?\\d+"), "reply: " + reply);
    }

    @Test
    void theGameBusHubListens() {
        // Each event class is checked on its own, so a failure points to the event whose listener
        // is missing.
        assertTrue(GameEventBus.EVENT_BUS.hasListeners(ServerTickEvent.Pre.class));
        assertTrue(GameEventBus.EVENT_BUS.hasListeners(LevelTickEvent.Post.class));
        assertTrue(GameEventBus.EVENT_BUS.hasListeners(PlayerTickEvent.Post.class));
        assertTrue(GameEventBus.EVENT_BUS.hasListeners(LivingIncomingDamageEvent.class));
    }

    @Test
    void everyArcanaRegisterIsFilled() {
        // The test takes one sample key from each further registry Arcana writes to, so a register
        // that was never filled shows up here.
        assertTrue(BuiltInRegistries.DATA_COMPONENT_TYPE.containsKey(id("mana_circuit_owner_arcana")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(id("beam.twinkle")));
        assertTrue(BuiltInRegistries.FLUID.containsKey(id("murky_flow")));
        assertTrue(BuiltInRegistries.MENU.containsKey(id("scroll_case_inventory")));
        assertTrue(BuiltInRegistries.TRIGGER_TYPES.containsKey(id("secret_kingsbrand")));
        assertTrue(BuiltInRegistries.TICKET_TYPE.containsKey(id("familiar_ticket")));
        assertTrue(BuiltInRegistries.RECIPE_SERIALIZER.containsKey(id("playwright_bookcloning")));
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(id("selvitec_tab")));
    }

    @Test
    void theCreativeTabOffersArcanasItemsAndBothPlaywrightStyles() {
        var items = ModTabs.ARCANA_TAB.get().getDisplayItems();
        // The same floor of 80 as the item count is used, so the tab must hold roughly all of the
        // mod's items.
        assertTrue(items.size() >= 80, "tab entries: " + items.size());
        assertTrue(items.stream().anyMatch(s -> s.is(ModBlocks.fogProjectorBlockItem)));
        // Each playwright entry's style is read back through Utils; the exact list check means the
        // tab holds exactly two playwright stacks, with style 4000 listed before -4000.
        var styles = items.stream().filter(s -> s.is(ModItems.playwright.get())).map(s -> Utils.getFictionArcana(s).getStyle()).toList();
        assertEquals(List.of(4000, -4000), styles);
    }

    @Test
    void arcanasCreaturesHaveTheirAttributes() {
        var level = Launcher.level();
        // getMaxHealth returns a float; 2.0 and 10.0 are exact in float, so a plain comparison
        // works here, whereas the config-driven familiar value uses a 1e-6 tolerance.
        assertEquals(2.0, ModEntities.FAE.get().create(level, EntitySpawnReason.COMMAND).getMaxHealth());
        assertEquals(MTConfig.FAMILIAR_HEALTH, ModEntities.FAMILIAR.get().create(level, EntitySpawnReason.COMMAND).getMaxHealth(), 1e-6);
        assertEquals(10.0, ModEntities.VENOM.get().create(level, EntitySpawnReason.COMMAND).getMaxHealth());
    }

    @Test
    void aFictionIsClonedOntoBlankQuillsAtTheCraftingTable() {
        ItemStack fiction = new ItemStack(ModItems.playwright.get());
        var arcana = Utils.getFictionArcana(fiction);
        // The style has to be written back with setFictionArcana, because the test only relies on
        // the value stored on the stack, which the copies must carry over.
        arcana.setStyle(12);
        Utils.setFictionArcana(fiction, arcana);
        ItemStack blank = new ItemStack(ModItems.playwright.get());
        var recipes = Launcher.server().getRecipeManager();
        // In the 2x2 grid the fiction sits top-left, blank quills fill the next two slots, and the
        // last slot is empty; blank and fiction are the same item and differ only in stored data.
        var grid = CraftingInput.of(2, 2, List.of(fiction, blank, blank, ItemStack.EMPTY));
        var recipe = recipes.getRecipeFor(RecipeType.CRAFTING, grid, Launcher.level()).orElseThrow().value();
        ItemStack copies = recipe.assemble(grid);
        // With one fiction and two blank quills, the assembled stack is expected to hold 3 items,
        // all with style 12.
        assertEquals(3, copies.getCount());
        assertEquals(12, Utils.getFictionArcana(copies).getStyle());
        // Two fictions, or no blank quill, is no recipe.
        assertTrue(recipes.getRecipeFor(RecipeType.CRAFTING, CraftingInput.of(2, 1, List.of(fiction, fiction)), Launcher.level()).isEmpty());
        assertTrue(recipes.getRecipeFor(RecipeType.CRAFTING, CraftingInput.of(1, 1, List.of(fiction)), Launcher.level()).isEmpty());
    }
}
