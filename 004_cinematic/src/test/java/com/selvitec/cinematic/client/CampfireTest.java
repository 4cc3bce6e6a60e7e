package com.selvitec.cinematic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.cinematic.net.StationActionPayload.Action;
import com.selvitec.cinematic.station.StationKind;

import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** campfire: the sit hint and key start the scene; food goes on and comes off the four spots. */
class CampfireTest {

    @BeforeAll
    static void start() {
        World.start();
    }

    @BeforeEach
    void clean() {
        World.reset();
    }

    /** Stands the player at the campfire's seat on its north side, looking at it. */
    static BlockPos campfireWithSeat(int x, int z) {
        BlockPos pos = World.place(x, z, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.FACING, Direction.NORTH));
        Launcher.player().snapTo(pos.getX() + 0.5, 0, pos.getZ() + 0.5 - CampfireStation.SEAT, 0, 0);
        World.lookAt(Vec3.atBottomCenterOf(pos));
        return pos;
    }

    @Test
    void hintAndKeySitDownAndFoodGoesOnAndOff() {
        BlockPos pos = campfireWithSeat(40, 200);
        ServerPlayer player = Launcher.player();

        // Looking at the fire within reach, the hint fades in under the crosshair.
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(320, 240);
        for (int i = 0; i < 30; i++) {
            World.until(() -> false, 0.01);
            g = new GuiGraphicsExtractor(320, 240);
            CampfireHint.render(g);
        }
        assertTrue(g.drawCount() > 0, "the sit hint shows");

        // The sit key starts the scene.
        CampfireHint.SIT.setDown(true);
        CampfireHint.SIT.release();
        Launcher.tick(1);
        assertInstanceOf(CampfireStation.class, Scene.station, "the key starts the scene: " + Scene.refused);
        assertTrue(World.until(() -> Scene.phase == Scene.Phase.ACTIVE, 6), "the scene settles");

        // Beef goes onto spots 0 and 1; the second comes off again into the hand.
        CampfireBlockEntity fire = (CampfireBlockEntity) Launcher.level().getBlockEntity(pos);
        player.inventoryMenu.setCarried(new ItemStack(Items.BEEF, 2));
        World.act(pos, StationKind.CAMPFIRE, Action.CLICK, 0, 0, false, 0);
        World.act(pos, StationKind.CAMPFIRE, Action.CLICK, 1, 0, false, 0);
        assertEquals(Items.BEEF, fire.getItems().get(0).getItem());
        assertEquals(Items.BEEF, fire.getItems().get(1).getItem());
        assertTrue(player.inventoryMenu.getCarried().isEmpty());
        // Something no campfire cooks stays in the hand.
        player.inventoryMenu.setCarried(new ItemStack(Items.STICK));
        World.act(pos, StationKind.CAMPFIRE, Action.CLICK, 2, 0, false, 0);
        assertTrue(fire.getItems().get(2).isEmpty());
        player.inventoryMenu.setCarried(ItemStack.EMPTY);
        World.act(pos, StationKind.CAMPFIRE, Action.CLICK, 1, 0, false, 0);
        assertEquals(Items.BEEF, player.inventoryMenu.getCarried().getItem());
        assertTrue(fire.getItems().get(1).isEmpty());
        player.inventoryMenu.setCarried(ItemStack.EMPTY);

        // The beef left on the fire cooks and comes off by itself.
        Launcher.tick(25);
        assertTrue(fire.getItems().get(0).isEmpty());
        List<ItemEntity> dropped = Launcher.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2));
        assertTrue(dropped.stream().anyMatch(e -> e.getItem().is(Items.COOKED_BEEF)));
        dropped.forEach(ItemEntity::discard);

        Scene.leave();
        assertTrue(World.until(() -> Scene.phase == Scene.Phase.NONE, 6));
    }
}
