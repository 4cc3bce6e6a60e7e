package com.selvitec.cinematic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.cinematic.furnace.FurnaceWatch;
import com.selvitec.cinematic.net.StationActionPayload.Action;
import com.selvitec.cinematic.station.StationKind;

import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** furnaces: input, fuel and output zones take clicks; state and contents are synced. */
class FurnaceTest {
    @BeforeAll
    static void start() {
        World.start();
    }

    @BeforeEach
    void clean() {
        World.reset();
    }

    @Test
    void zonesTakeClicksAndStateIsSynced() {
        BlockPos pos = World.place(40, 120, Blocks.FURNACE.defaultBlockState().setValue(AbstractFurnaceBlock.FACING, Direction.NORTH));
        World.standAt(pos, Direction.NORTH);
        ServerPlayer player = Launcher.player();
        assertTrue(World.enter(pos), "the scene settles: " + Scene.refused);
        assertTrue(player.isShiftKeyDown(), "the furnace is worked crouching: the scene's sneak reaches the server");
        FurnaceStation station = Scene.station(FurnaceStation.class);
        assertNotNull(station);
        AbstractFurnaceBlockEntity furnace = (AbstractFurnaceBlockEntity) Launcher.level().getBlockEntity(pos);

        // Raw iron into the input zone, coal into the fuel zone.
        player.inventoryMenu.setCarried(new ItemStack(Items.RAW_IRON, 2));
        World.act(pos, StationKind.FURNACE, Action.CLICK, 0, 0, false, 0);
        player.inventoryMenu.setCarried(new ItemStack(Items.COAL, 2));
        World.act(pos, StationKind.FURNACE, Action.CLICK, 1, 0, false, 0);
        assertEquals(Items.RAW_IRON, furnace.getItem(0).getItem());
        // The furnace lit at once and burns the first coal; the second waits in the fuel zone.
        assertEquals(Items.COAL, furnace.getItem(1).getItem());
        assertEquals(1, furnace.getItem(1).getCount());
        assertTrue(Launcher.level().getBlockState(pos).getValue(AbstractFurnaceBlock.LIT));
        assertTrue(player.inventoryMenu.getCarried().isEmpty());
        // Raw iron is no fuel: a click with it on the fuel zone leaves it on the cursor.
        player.inventoryMenu.setCarried(new ItemStack(Items.RAW_IRON, 1));
        World.act(pos, StationKind.FURNACE, Action.CLICK, 1, 0, false, 0);
        assertEquals(Items.RAW_IRON, player.inventoryMenu.getCarried().getItem());
        assertEquals(Items.COAL, furnace.getItem(1).getItem());
        player.inventoryMenu.setCarried(ItemStack.EMPTY);

        // The furnace cooks; after each of its ticks the watch (the mixin's hook) sends the contents.
        for (int i = 0; i < 25; i++) {
            Launcher.tick(1);
            FurnaceWatch.afterTick(Launcher.level(), pos, furnace);
        }
        Launcher.tick(1);
        assertEquals(Items.IRON_INGOT, furnace.getItem(2).getItem());
        assertEquals(Items.IRON_INGOT, ClientFurnaces.item(pos, 2).getItem(), "contents reach the client");
        assertEquals(Items.RAW_IRON, ClientFurnaces.item(pos, 0).getItem());
        assertTrue(station.burn() > 0, "the burn state reaches the station");

        // The second raw iron cooks too. The output zone gives the result, and the experience of the
        // cooks: 2 × 0.7, of which the whole point is certain.
        Launcher.tick(20);
        World.act(pos, StationKind.FURNACE, Action.CLICK, 2, 0, false, 0);
        assertEquals(Items.IRON_INGOT, player.inventoryMenu.getCarried().getItem());
        assertTrue(furnace.getItem(2).isEmpty());
        assertEquals(1, player.totalExperience);
        player.inventoryMenu.setCarried(ItemStack.EMPTY);
        Scene.abort();
        Launcher.tick(2);
        assertFalse(player.isShiftKeyDown(), "out of the scene the player stands up");

        // Broken, the furnace drops what it still holds: the coal that waited in its fuel zone.
        Launcher.level().destroyBlock(pos, true);
        assertEquals(List.of("1 minecraft:coal"), Launcher.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1))
                .stream().map(item -> item.getItem().toString()).toList());
    }
}
