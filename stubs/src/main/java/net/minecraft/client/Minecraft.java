// Stand-in for Minecraft's client: the local player and level, options, overlay and input; its tick runs the client side of the single player.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.impl.networking.SinglePlayerConnection;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Options options = new Options();
    public final Gui gui = new Gui(this);
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    private MinecraftServer singleplayerServer;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Joins the integrated server's world with the client's copy of its player. */
    public void joinSingleplayer(MinecraftServer server, ClientLevel level, LocalPlayer player) {
        this.singleplayerServer = server;
        this.level = level;
        this.player = player;
        this.gameMode = new MultiPlayerGameMode(this);
        level.addPlayer(player);
    }

    /** Runs a task on the client thread: the caller's, as everything runs on one thread here. */
    public void execute(Runnable task) {
        task.run();
    }

    public boolean isSameThread() {
        return true;
    }

    public DeltaTracker getDeltaTracker() {
        return DeltaTracker.ONE;
    }

    public Entity getCameraEntity() {
        return player;
    }

    public boolean isPaused() {
        return false;
    }

    /** One client tick: what the server sent, then the level and player, between the tick events. */
    public void tick() {
        SinglePlayerConnection.flushToClient();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        gui.tick(false);
        if (level != null) {
            ClientTickEvents.START_LEVEL_TICK.invoker().onStartTick(level);
            level.tick(() -> true);
            ClientTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
