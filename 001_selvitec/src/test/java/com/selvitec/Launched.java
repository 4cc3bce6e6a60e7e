package com.selvitec;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;

/** Base of the tests that act in the started game: the mods loaded once, its one player, the overworld and the client. */
public abstract class Launched {
    protected static ServerPlayer player;
    protected static ServerLevel level;
    protected static Minecraft mc;

    /** The last frame, as each client tick ends with one: what its level pass submitted and what its gui drew into. */
    private static SubmitNodeStorage levelFrame;
    private static GuiGraphicsExtractor guiFrame;

    static {
        LevelRenderEvents.COLLECT_SUBMITS.register(context -> levelFrame = (SubmitNodeStorage) context.submitNodeCollector());
        HudElementRegistry.addLast(SelvitecMaxMod.id("frame_watch"), (graphics, delta) -> guiFrame = graphics);
    }

    /** What the last frame's level pass submitted. */
    public static SubmitNodeStorage levelFrame() {
        return levelFrame;
    }

    /** How many things the last frame's HUD drew. */
    public static int hudDraws() {
        return guiFrame.drawCount();
    }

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
