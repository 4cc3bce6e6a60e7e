package com.selvitec;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;

/** Base of the tests that act in the started game: the mods loaded once, its one player, the overworld and the client. */
public abstract class Launched {
    protected static ServerPlayer player;
    protected static ServerLevel level;
    protected static Minecraft mc;

    @BeforeAll
    static void launch() {
        Launcher.start();
        player = Launcher.player();
        level = Launcher.level();
        mc = Minecraft.getInstance();
    }

    /** Holds or lets go of the sneak key, and ticks until the server's player has it (the server reads the client's keys a tick later). */
    public static void sneak(boolean held) {
        Minecraft.getInstance().options.keyShift.setDown(held);
        Launcher.tick(2);
    }
}
