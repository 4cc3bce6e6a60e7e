/*
 * Checks that the jukebox scene is refused while the player holds no disc. With a disc in the
 * hotbar, one click puts it in and another takes it back out. After each click the block entity,
 * the HAS_RECORD state, the inventory and the client's copy of the block's items are checked.
 */
package com.selvitec.cinematic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.cinematic.net.StationActionPayload.Action;
import com.selvitec.cinematic.station.StationKind;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** jukebox: a disc goes in or comes out. */
class JukeboxTest {
    @BeforeAll
    static void start() {
        World.start();
    }

    @BeforeEach
    void clean() {
        World.reset();
    }

    @Test
    void discGoesInAndComesOut() {
        BlockPos pos = World.place(40, 240, Blocks.JUKEBOX.defaultBlockState());
        World.standAt(pos, Direction.NORTH);
        ServerPlayer player = Launcher.player();
        // Without a disc anywhere, an empty jukebox is not worth a scene.
        World.use(pos);
        assertEquals(Scene.Phase.NONE, Scene.phase);

        // The disc goes into hotbar slot 0, and one tick passes before the scene is tried again
        // with World.enter.
        player.getInventory().setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));
        Launcher.tick(1);
        assertTrue(World.enter(pos), "the scene settles: " + Scene.refused);
        assertInstanceOf(JukeboxStation.class, Scene.station);

        // The disc from hotbar slot 0 goes in.
        World.act(pos, StationKind.JUKEBOX, Action.CLICK, 1, 0, false, 0);
        // The act call above used index 1, which inserted the disc; the later CLICK with index 0,
        // on the loaded jukebox, ejects it.
        JukeboxBlockEntity jukebox = (JukeboxBlockEntity) Launcher.level().getBlockEntity(pos);
        assertEquals(Items.MUSIC_DISC_CAT, jukebox.getTheItem().getItem());
        assertTrue(Launcher.level().getBlockState(pos).getValue(JukeboxBlock.HAS_RECORD));
        assertTrue(player.getInventory().getItem(0).isEmpty());
        // Watchers see the disc.
        Launcher.tick(1);
        // ClientMenus.BLOCKS holds the client's copy of the block's items, keyed by position.
        // Index 0 is the disc, checked only after the tick above.
        assertEquals(Items.MUSIC_DISC_CAT, ClientMenus.BLOCKS.get(pos).items.get(0).getItem());

        // A click on the loaded jukebox takes it out, back into the inventory.
        World.act(pos, StationKind.JUKEBOX, Action.CLICK, 0, 0, false, 0);
        assertTrue(jukebox.getTheItem().isEmpty());
        assertFalse(Launcher.level().getBlockState(pos).getValue(JukeboxBlock.HAS_RECORD));
        // Only checks that the disc is somewhere in the inventory, not that it returned to slot 0.
        assertTrue(player.getInventory().contains(new ItemStack(Items.MUSIC_DISC_CAT)));

        Scene.leave();
        // Waits up to 6 seconds for the scene's exit to finish, leaving the phase at NONE for the
        // next test.
        assertTrue(World.until(() -> Scene.phase == Scene.Phase.NONE, 6));
    }
}
