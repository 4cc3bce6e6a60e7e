package com.selvitec.arcana.sounds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.entity.arcane_circle.MysticStaffBeamArcaneCircleEntity;
import com.selvitec.arcana.item.ModItems;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The mystic staff beam's hum, as the client plays it for a beam it was told of. */
class BeamMovingSoundTest extends SpellKit {

    @Test
    void theHumFadesWithDistanceToTheBeamAndEndsWithIt() {
        var player = Launcher.player();
        player.teleportTo(500.5, 0, 500.5);
        // The beam a sneaking player casts with the mystic staff.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.explosionStaff.get()));
        sneak(true);
        player.gameMode.useItem(player, Launcher.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        sneak(false);
        assertTrue(earned("beam"));
        Launcher.tick(20);
        var beam = Launcher.level().getEntitiesOfClass(MysticStaffBeamArcaneCircleEntity.class, player.getBoundingBox().inflate(8)).getFirst();
        var hum = new BeamMovingSound(Minecraft.getInstance().player, beam);
        hum.tick();
        float near = hum.getVolume();
        assertTrue(near > 0.001f, "volume " + near);
        player.teleportTo(500.5, 0, 800.5);
        hum = new BeamMovingSound(player, beam);
        hum.tick();
        assertEquals(0f, hum.getVolume());
        player.releaseUsingItem();
        Launcher.tick(40);
        hum.tick();
        assertTrue(hum.isStopped());
    }
}
