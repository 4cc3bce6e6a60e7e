package com.selvitec.cinematic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** chiseled-bookshelf: books are taken, put back and read. */
class BookshelfTest {
    @BeforeAll
    static void start() {
        World.start();
    }

    @BeforeEach
    void clean() {
        World.reset();
    }

    @Test
    void booksAreTakenPutAndRead() {
        BlockPos pos = World.place(40, 280, Blocks.CHISELED_BOOKSHELF.defaultBlockState()
                .setValue(ChiseledBookShelfBlock.FACING, Direction.NORTH));
        ChiseledBookShelfBlockEntity shelf = (ChiseledBookShelfBlockEntity) Launcher.level().getBlockEntity(pos);
        shelf.setItem(0, new ItemStack(Items.BOOK));
        shelf.setItem(1, new ItemStack(Items.ENCHANTED_BOOK));
        World.standAt(pos, Direction.NORTH);
        ServerPlayer player = Launcher.player();
        // A shelf is used on its front, where the books are.
        assertTrue(World.enter(pos, Direction.NORTH), "the scene settles: " + Scene.refused);
        ShelfStation station = Scene.station(ShelfStation.class);
        assertNotNull(station);

        // A click on slot 0 takes its book onto the cursor.
        station.hoverSlot = 0;
        station.click(0, false);
        Launcher.tick(1);
        assertTrue(shelf.getItem(0).isEmpty());
        assertEquals(Items.BOOK, player.containerMenu.getCarried().getItem());
        assertFalse(Launcher.level().getBlockState(pos).getValue(ChiseledBookShelfBlock.SLOT_OCCUPIED_PROPERTIES.get(0)));

        // With the book on the cursor, a click on the empty slot 3 puts it there.
        station.hoverSlot = 3;
        station.click(0, false);
        Launcher.tick(1);
        assertEquals(Items.BOOK, shelf.getItem(3).getItem());
        assertTrue(player.containerMenu.getCarried().isEmpty());

        // A right click with empty hands opens the enchanted book to read; the next click puts it back.
        station.hoverSlot = 1;
        station.click(1, false);
        Launcher.tick(1);
        assertTrue(station.busy(), "the book is being read");
        assertEquals(Items.ENCHANTED_BOOK, shelf.getItem(1).getItem(), "reading leaves the book on the shelf");
        station.click(0, false);
        Launcher.tick(1);
        assertFalse(station.busy());
        assertEquals(Items.ENCHANTED_BOOK, shelf.getItem(1).getItem());

        Scene.leave();
        assertTrue(World.until(() -> Scene.phase == Scene.Phase.NONE, 6));
    }
}
