/*
 * One anvil scene is followed from start to finish. The test enters the scene, puts an enchanted
 * sword into the anvil's menu, checks that the client's display entry matches, names and takes the
 * result, and then leaves. The test relies on the fact that server-side clicks and payloads only
 * arrive after ticks, so each check waits for the ticks that carry its change.
 */
package com.selvitec.cinematic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.cinematic.net.StationActionPayload.Action;
import com.selvitec.cinematic.station.Sessions;
import com.selvitec.cinematic.station.StationKind;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** menu stations: the scene drives the block's own menu (here the anvil's); its display and effects reach the players around. */
class MenuStationTest {
    @BeforeAll
    static void start() {
        // This runs once for the class. It launches the game and wraps the player's keyboard input
        // so that Scene.movementInput runs at the end of every input tick.
        World.start();
    }

    @BeforeEach
    void clean() {
        // Each test starts with no scene, empty hands, full health, zero experience and the
        // default test settings.
        World.reset();
    }

    @Test
    void anvilSceneDrivesItsMenu() {
        // The anvil stands at (40, 0, 160) facing north, with the air cleared for three blocks
        // around it.
        BlockPos pos = World.place(40, 160, Blocks.ANVIL.defaultBlockState().setValue(AnvilBlock.FACING, Direction.NORTH));
        // The player stands 0.9 east of the anvil's centre, facing west toward it.
        World.standAt(pos, Direction.EAST);
        ServerPlayer player = Launcher.player();
        // This uses the top face and waits up to six seconds for ACTIVE; if the scene never
        // settles, the message shows the reason the scene recorded.
        assertTrue(World.enter(pos), "the scene settles: " + Scene.refused);
        AnvilStation station = Scene.station(AnvilStation.class);
        assertNotNull(station);
        // The session opened the anvil's own menu, on both sides.
        assertInstanceOf(AnvilMenu.class, player.containerMenu);
        assertNotNull(station.menu());

        // The scene lays an enchanted sword in the first slot through the menu.
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // Enchantments are registry entries, so Sharpness is looked up through the level's
        // registry access before it is applied at level 2.
        sword.enchant(player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SHARPNESS), 2);
        player.containerMenu.setCarried(sword);
        // With the sword on the cursor, a plain left click on slot 0 lays it in the anvil's first
        // input slot.
        station.slotClick(0, 0, false);
        Launcher.tick(1);
        assertEquals(Items.IRON_SWORD, station.slot(0).getItem());
        // The anvil's display reaches the players around it.
        Launcher.tick(3);
        ClientMenus.Entry shown = ClientMenus.BLOCKS.get(pos);
        assertNotNull(shown, "the display reaches the clients");
        assertEquals(StationKind.ANVIL, shown.kind);
        assertEquals(Items.IRON_SWORD, shown.items.get(0).getItem());
        assertEquals(sword.getEnchantments(), shown.items.get(0).getEnchantments(), "its enchantments show too");

        // A name makes a result; the take is a craft click: the effect goes out with the move.
        ((AnvilMenu) player.containerMenu).setItemName("Blade");
        // Five levels are enough to cover the rename cost; the take below leaves 4, so this rename
        // costs one level.
        player.giveExperienceLevels(5);
        assertEquals(Items.IRON_SWORD, station.slot(2).getItem());
        // The CRAFT action is delivered to the server before the click on the result slot, so that
        // click carries the move effect.
        World.act(pos, StationKind.ANVIL, Action.CRAFT, 1, 0, false, 0);
        station.slotClick(2, 0, false);
        Launcher.tick(2);
        assertEquals("Blade", player.containerMenu.getCarried().getHoverName().getString());
        assertEquals(4, player.experienceLevel);
        shown = ClientMenus.BLOCKS.get(pos);
        assertNotNull(shown);
        // moveBy holds the entity id of whoever made the move, so it must match this player.
        assertEquals(player.getId(), shown.moveBy, "the move effect reaches the clients");
        assertEquals(Items.IRON_SWORD, shown.moveResult.getItem());

        // Leaving closes the menu.
        Scene.leave();
        Launcher.tick(2);
        assertNull(Sessions.get(player));
        // The check compares identity: the open menu is the player's own inventory menu again, so
        // the anvil menu was closed.
        assertTrue(player.containerMenu == player.inventoryMenu);
        assertTrue(World.until(() -> Scene.phase == Scene.Phase.NONE, 6));
        assertNull(Minecraft.getInstance().gui.screen());
    }
}
