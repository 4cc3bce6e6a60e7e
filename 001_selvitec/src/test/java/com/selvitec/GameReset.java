package com.selvitec;

import com.selvitec.blade.attach.BladeAttachments;
import com.selvitec.client.cinematic.CutsceneDirector;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Run after every 001 test (registered for all of them through junit-platform.properties): the
 * tests share one game and one player, so whatever a test did to the player is undone, what it
 * spawned goes, and a test's failure does not carry into the next.
 */
public final class GameReset implements AfterEachCallback {
    @Override
    public void afterEach(ExtensionContext context) {
        ServerPlayer player = Launcher.player();
        if (player == null) return;
        Minecraft mc = Minecraft.getInstance();
        mc.gui.setScreen(null);
        CutsceneDirector.clear();
        // Particles die with what they stood for; the creature particles' own renderer drops them then.
        mc.particleEngine.particles.values().forEach(group -> group.particles.forEach(Particle::remove));
        mc.particleEngine.particles.clear();
        if (mc.player != null) mc.player.stopUsingItem();
        player.stopUsingItem();
        player.removeAllEffects();
        player.getInventory().clearContent();
        player.getAbilities().instabuild = false;
        mc.options.keyShift.setDown(false);
        player.setShiftKeyDown(false);
        player.removeAttached(BladeAttachments.RANK);
        player.deathTime = 0;
        player.invulnerableTime = 0;
        player.setHealth(player.getMaxHealth());
        player.fallDistance = 0;
        player.setDeltaMovement(Vec3.ZERO);
        player.setXRot(0);
        player.setYRot(0);
        for (ServerLevel level : Launcher.server().getAllLevels()) {
            List<Entity> others = new ArrayList<>();
            level.getAllEntities().forEach(e -> {
                if (!(e instanceof Player)) others.add(e);
            });
            others.forEach(Entity::discard);
        }
        if (player.level() != Launcher.level()) {
            player.teleportTo(Launcher.level(), player.getX(), player.getY(), player.getZ(), Set.of(), 0, 0, true);
        }
    }
}
