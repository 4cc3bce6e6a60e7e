/*
 * Checks the client hum for a mystic staff beam cast by a second, server-side player. A listener
 * on the sound manager records every sound started, and the first BeamMovingSound among them is
 * kept. Its volume is read near the beam and far from it, and its state is read after the caster
 * lets go. The caster is removed from the player list once the use has ended.
 */
package com.selvitec.arcana.sounds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.item.ModItems;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEventListener;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The mystic staff beam's hum, as the client plays it for a beam the server tells it of. */
class BeamMovingSoundTest extends SpellKit {

    @Test
    void theHumFadesWithDistanceToTheBeamAndEndsWithIt() {
        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        List<SoundInstance> started = new ArrayList<>();
        // The listener collects every sound that starts, not only the hum. It is removed after 20
        // ticks so later sounds are not collected.
        SoundEventListener listener = (sound, events, range) -> started.add(sound);
        sounds.addListener(listener);
        // Another player casts the beam, facing away from the player who hears it.
        ServerPlayer caster = new ServerPlayer(Launcher.server(), level(), new GameProfile(UUID.randomUUID(), "Caster"));
        // The caster stands at x 500.5, z 500.5, and the listening player is placed 3 blocks north
        // at z 497.5.
        caster.setPos(500.5, 0, 500.5);
        Launcher.server().getPlayerList().placeNewPlayer(caster);
        stand(500.5, 0, 497.5);
        caster.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.explosionStaff.get()));
        // Shift is held only for the useItem call and released right after. earned then confirms
        // the beam was cast.
        caster.setShiftKeyDown(true);
        caster.gameMode.useItem(caster, level(), caster.getMainHandItem(), InteractionHand.MAIN_HAND);
        caster.setShiftKeyDown(false);
        assertTrue(earned(caster, "beam"));
        Launcher.tick(20);
        sounds.removeListener(listener);
        // orElseThrow fails the test if no beam hum started within the 20 ticks.
        BeamMovingSound hum = (BeamMovingSound) started.stream().filter(BeamMovingSound.class::isInstance).findFirst().orElseThrow();
        float near = hum.getVolume();
        assertTrue(near > 0.001f, "volume " + near);
        // Moving to z 200.5 puts the listener 300 blocks from the caster. There the volume must be
        // exactly 0 while the sound stays active.
        stand(500.5, 0, 200.5);
        Launcher.tick(1);
        assertEquals(0f, hum.getVolume());
        assertTrue(sounds.isActive(hum), "silent, it loops on while the beam lasts");
        caster.releaseUsingItem();
        // The 40 ticks after release give the beam time to end before the hum is checked as
        // stopped.
        Launcher.tick(40);
        Launcher.server().getPlayerList().remove(caster);
        assertTrue(hum.isStopped());
        assertFalse(sounds.isActive(hum));
    }
}
