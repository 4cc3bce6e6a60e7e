/*
 * Runs scenes in the live game and checks what the mod's HUD element draws at each step, reading
 * the drawn count through World.hud(). World.start() runs once for the class and World.reset()
 * before each test. Each test places its block at a different x on row z 440. Most tests close
 * with Scene.leave() and wait for the phase to return to NONE, so the next test begins outside a
 * scene.
 */
package com.selvitec.cinematic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** hud-overlay: the letterbox bars, the station's flash, the reach notice and the campfire hint, drawn by the mod's HUD element. */
class HudOverlayTest {

    @BeforeAll
    static void start() {
        World.start();
    }

    @BeforeEach
    void clean() {
        World.reset();
    }

    @Test
    void letterboxBarsDuringTheWalkUp() {
        assertEquals(0, World.hud(), "nothing on screen without a scene");
        BlockPos pos = World.place(40, 440, Blocks.CRAFTING_TABLE.defaultBlockState());
        World.standAt(pos, Direction.NORTH);
        World.use(pos);
        // A condition that is never true turns the wait into a plain 0.1 second pause: long enough
        // for the intro to begin, too short for it to settle.
        World.until(() -> false, 0.1);
        assertEquals(Scene.Phase.INTRO, Scene.phase);
        // The count is two while the phase is INTRO, then falls to zero once the scene reaches
        // ACTIVE.
        assertEquals(2, World.hud(), "the two bars come in with the intro");
        assertTrue(World.until(() -> Scene.phase == Scene.Phase.ACTIVE, 6));
        assertEquals(0, World.hud(), "settled, the bars are gone");
        Scene.leave();
        assertTrue(World.until(() -> Scene.phase == Scene.Phase.NONE, 6));
    }

    @Test
    void flashWhenTheEnchantLands() {
        BlockPos pos = World.place(50, 440, Blocks.ENCHANTING_TABLE.defaultBlockState());
        World.standAt(pos, Direction.NORTH);
        ServerPlayer player = Launcher.player();
        // Ten levels give the player experience to spend, so the table can offer an enchant once
        // the lapis is in.
        player.giveExperienceLevels(10);
        assertTrue(World.enter(pos), "the scene settles: " + Scene.refused);
        EnchantStation station = Scene.station(EnchantStation.class);
        assertNotNull(station);
        // The sword and the lapis go in through the menu.
        player.containerMenu.setCarried(new ItemStack(Items.IRON_SWORD));
        // Menu slot 0 takes the item to enchant and slot 1 the lapis; one tick follows each click
        // before the next step.
        station.slotClick(0, 0, false);
        Launcher.tick(1);
        player.containerMenu.setCarried(new ItemStack(Items.LAPIS_LAZULI, 3));
        station.slotClick(1, 0, false);
        Launcher.tick(1);
        // The first offer is chosen; at the beat the light lands and the screen flashes.
        station.target = EnchantStation.Target.OPTION;
        station.hoverOption = 0;
        station.click(0, false);
        // Polls for up to 3 seconds until the station's flash rises above 0.01. The tick after the
        // HUD check comes before slot 0 is checked for the glint component.
        assertTrue(World.until(() -> station.flash() > 0.01, 3), "the enchant lands");
        assertTrue(World.hud() >= 1, "the flash covers the screen");
        Launcher.tick(1);
        assertTrue(player.containerMenu.getSlot(0).getItem().has(net.minecraft.core.component.DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
        Scene.leave();
        assertTrue(World.until(() -> Scene.phase == Scene.Phase.NONE, 6));
    }

    @Test
    void reachNoticeWhenTheWorkIsTooHigh() {
        // Without height logic a refused scene shows why instead of opening the block's window.
        Settings.HEIGHT_LOGIC.set(false);
        // Placing air gives a position on the test row to stand on. The crafting table then goes
        // three blocks above it, with flag 3 so the change is sent on to clients.
        BlockPos ground = World.place(60, 440, Blocks.AIR.defaultBlockState());
        BlockPos pos = ground.above(3);
        Launcher.level().setBlock(pos, Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
        World.standAt(ground, Direction.NORTH);
        World.use(pos);
        // The scene is refused outright, so the phase never leaves NONE. The notice fades in, so
        // it is polled for up to a second and then compared by its translation key.
        assertEquals(Scene.Phase.NONE, Scene.phase);
        assertTrue(World.until(() -> World.hud() > 0, 1), "the notice fades in");
        assertEquals("selvitec.cinematic.notice.too_high", ReachNotice.text(), "the notice says why");
    }

    @Test
    void campfireHintUnderTheCrosshair() {
        // Places a north-facing campfire at (70, 440), stands the player at its seat and aims the
        // view at the fire.
        CampfireTest.campfireWithSeat(70, 440);
        assertTrue(World.until(() -> World.hud() > 0, 2), "the hint shows");
        // Looking up, away from the fire.
        World.lookAt(Launcher.player().getEyePosition().add(0, 1, 0));
        // Waits up to 2 seconds for the fade; the assert below fails if the hint is still drawn by
        // then.
        World.until(() -> World.hud() == 0, 2);
        assertEquals(0, World.hud(), "and fades when the crosshair leaves");
    }
}
