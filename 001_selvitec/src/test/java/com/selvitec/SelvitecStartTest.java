/*
 * Starts the game through the Launched base and checks, by id in the selvitec namespace, that the
 * mod registered its items, blocks, block entity types, entity types, payload types, supplydrop
 * command and creative tab. Each loop asserts one id at a time with that id in the message, so a
 * failure names the missing entry.
 */
package com.selvitec;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Loads the mod through the launcher and checks that what it registers at start is there. */
class SelvitecStartTest extends Launched {

    /**
     * Paths such as ultrafast/bolt_rifle keep their slash inside the one selvitec namespace.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("selvitec", path);
    }

    @Test
    void itemsAreRegistered() {
        for (String item : List.of("stellar_remote", "ultrafast/bolt_rifle", "flare_launcher_1", "flare_launcher_3",
                "supply_crate", "cell_bars", "veil_emitter", "star_core", "gungnir_hull", "colossus_greataxe",
                "stoneshaper_spawn_egg", "sunmask_of_fury")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(item)), "item " + item);
        }
    }

    @Test
    void blocksAndBlockEntitiesAreRegistered() {
        for (String block : List.of("supply_crate", "cell_bars", "foundry_door", "barrier_veil", "star_core",
                "gungnir_hull", "gungnir_seam", "tesseract_lattice", "gravitia_space_block")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id(block)), "block " + block);
        }
        // Block entity types live in their own registry under their own ids, door and
        // barrier_veil, and are checked there separately from the blocks.
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id("door")));
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id("barrier_veil")));
    }

    @Test
    void entityTypesAreRegistered() {
        for (String type : List.of("supply_crate_fall", "signal_flare", "supply_plane")) {
            assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id(type)), "entity type " + type);
        }
    }

    @Test
    void payloadTypesAreRegistered() {
        // rifle_mark_sync is the id RifleMarkSyncPayload.TYPE is built from, and it must have a
        // codec in the clientbound play registry.
        for (String payload : List.of("rifle_mark_sync", "spell_fx", "cooldowns")) {
            assertNotNull(PayloadTypeRegistry.clientboundPlay().codecOf(id(payload)), "clientbound " + payload);
        }
        // cast is the one serverbound payload checked.
        assertNotNull(PayloadTypeRegistry.serverboundPlay().codecOf(id("cast")), "serverbound cast");
    }

    @Test
    void supplyDropCommandIsRegistered() {
        // The command has to exist as a child of the dispatcher's root before running it means
        // anything.
        assertNotNull(Launcher.server().getCommands().getDispatcher().getRoot().getChild("supplydrop"));
        List<String> lines = Launcher.command("supplydrop call");
        // Any output line with the message.selvitec.airdrop. prefix passes, whichever message it
        // is, and on failure all the lines are shown joined by " | ".
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("message.selvitec.airdrop.")), String.join(" | ", lines));
    }

    @Test
    void creativeTabHoldsTheNamedBladesAndTheAirdropItems() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id("selvitec"));
        assertNotNull(tab);
        // Building the tab reads every named-blade JSON through the item stack codec.
        Collection<ItemStack> stacks = tab.getDisplayItems();
        // Stacks are counted by item id, so every named blade counts as a stack of the single
        // selvitec_blade item.
        long blades = stacks.stream()
                .filter(s -> id("selvitec_blade").equals(BuiltInRegistries.ITEM.getKey(s.getItem())))
                .count();
        long souls = stacks.stream()
                .filter(s -> id("corvus_soul").equals(BuiltInRegistries.ITEM.getKey(s.getItem())))
                .count();
        // The plain blade item, plus one stack per named-blade file; the reforge file is a soul (the
        // soul material is in the tab as well).
        assertTrue(blades == 44 && souls == 2, "blade stacks: " + blades + ", souls: " + souls);
        // The crate and the bolt rifle stand for the airdrop items, and each must appear at least
        // once.
        assertTrue(stacks.stream().anyMatch(s -> id("supply_crate").equals(BuiltInRegistries.ITEM.getKey(s.getItem()))));
        assertTrue(stacks.stream().anyMatch(s -> id("ultrafast/bolt_rifle").equals(BuiltInRegistries.ITEM.getKey(s.getItem()))));
    }
}
