package com.selvitec.cinematic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.cinematic.net.StationActionPayload.Action;
import com.selvitec.cinematic.station.Sessions;
import com.selvitec.cinematic.station.StationEvents;
import com.selvitec.cinematic.station.StationKind;
import com.selvitec.cinematic.table.TableGrid;
import com.selvitec.cinematic.table.TableStore;

import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** crafting-table: grid clicks, painting and crafting the result; the grid is kept per table and spilled when the block goes. */
class CraftingTableTest {
    @BeforeAll
    static void start() {
        World.start();
    }

    @BeforeEach
    void clean() {
        World.reset();
    }

    @Test
    void aReloadSendsTheClientTheRecipesAnew() {
        var before = List.copyOf(ClientRecipes.all());
        assertFalse(before.isEmpty(), "the recipes came with the join");
        Launcher.command("/reload");
        assertEquals(before.size(), ClientRecipes.all().size());
        assertNotSame(before.get(0), ClientRecipes.all().get(0), "the client holds the reloaded recipes");
    }

    @Test
    void clickPaintCraftAndSpill() {
        BlockPos pos = World.place(40, 80, Blocks.CRAFTING_TABLE.defaultBlockState());
        World.standAt(pos, Direction.NORTH);
        ServerPlayer player = Launcher.player();
        assertTrue(World.enter(pos), "the scene settles: " + Scene.refused);
        assertNotNull(Sessions.get(player));

        // Two planks on the cursor: a right click lays one in the top middle cell, painting lays the other below it.
        int top = TableGrid.worldIndex(Direction.NORTH, 0, 1);
        int middle = TableGrid.worldIndex(Direction.NORTH, 1, 1);
        player.inventoryMenu.setCarried(new ItemStack(Items.OAK_PLANKS, 2));
        World.act(pos, StationKind.TABLE, Action.CLICK, top, 1, false, 0);
        World.act(pos, StationKind.TABLE, Action.PAINT, middle, 0, false, 0);
        TableStore.Entry entry = TableStore.get(Launcher.level()).get(pos);
        assertNotNull(entry);
        assertEquals(Items.OAK_PLANKS, entry.items[top].getItem());
        assertEquals(Items.OAK_PLANKS, entry.items[middle].getItem());
        assertTrue(player.inventoryMenu.getCarried().isEmpty());
        // The client keeps the table's contents for drawing.
        Launcher.tick(1);
        assertNotNull(ClientTables.get(pos));
        assertEquals(Items.OAK_PLANKS, ClientTables.get(pos).items[top].getItem());

        // Planks over planks make four sticks, taken onto the cursor; the grid empties.
        World.act(pos, StationKind.TABLE, Action.CRAFT, 0, 0, false, 0);
        assertEquals(Items.STICK, player.inventoryMenu.getCarried().getItem());
        assertEquals(4, player.inventoryMenu.getCarried().getCount());
        assertTrue(TableStore.get(Launcher.level()).get(pos) == null
                || TableStore.get(Launcher.level()).get(pos).items[top].isEmpty());

        // A left click on a cell with a carried stack puts it all down; the table keeps it.
        World.act(pos, StationKind.TABLE, Action.CLICK, top, 0, false, 0);
        assertEquals(4, TableStore.get(Launcher.level()).get(pos).items[top].getCount());

        // The block goes: the grid spills as item entities and the session ends.
        Launcher.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        StationEvents.neighbourNotify(Launcher.level(), pos);
        Launcher.tick(1);
        assertNull(TableStore.get(Launcher.level()).get(pos));
        List<ItemEntity> dropped = Launcher.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2));
        assertEquals(4, dropped.stream().mapToInt(e -> e.getItem().is(Items.STICK) ? e.getItem().getCount() : 0).sum());
        assertNull(Sessions.get(player));
        dropped.forEach(ItemEntity::discard);
        assertTrue(World.until(() -> Scene.phase == Scene.Phase.NONE, 6));
    }
}
