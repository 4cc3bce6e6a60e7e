package com.selvitec;

import java.util.Set;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Run after every 001 test (registered for all of them through junit-platform.properties): the
 * tests share one game and one player, so whatever a test did to the player is undone and a
 * test's failure does not carry into the next.
 */
public final class GameReset implements AfterEachCallback {
    @Override
    public void afterEach(ExtensionContext context) {
        ServerPlayer player = Launcher.player();
        if (player == null) return;
        Minecraft mc = Minecraft.getInstance();
        mc.gui.setScreen(null);
        if (mc.player != null) mc.player.stopUsingItem();
        player.stopUsingItem();
        player.removeAllEffects();
        player.getInventory().clearContent();
        player.getAbilities().instabuild = false;
        player.setShiftKeyDown(false);
        player.deathTime = 0;
        player.setHealth(player.getMaxHealth());
        player.fallDistance = 0;
        if (player.level() != Launcher.level()) {
            player.teleportTo(Launcher.level(), player.getX(), player.getY(), player.getZ(), Set.of(), 0, 0, true);
        }
    }
}
