// Stand-in for the Fabric loader's launcher and a single-player game: loads the mods, starts the server, joins one player and runs typed commands.
package net.fabricmc.loader.impl.launch;

import com.mojang.authlib.GameProfile;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public final class Launcher {
    private static MinecraftServer server;
    private static ServerPlayer player;

    private Launcher() {
    }

    /**
     * Loads every mod (main, then client entrypoints), loads client resources, starts the
     * integrated server and joins one operator player. Once per JVM.
     */
    public static synchronized void start() {
        if (server != null) return;
        FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
        loader.discoverMods();
        System.out.println("Loading " + loader.getAllMods().size() + " mods: "
                + loader.getAllMods().stream().map(m -> m.getMetadata().getId()).collect(Collectors.joining(", ")));
        if (!loader.mixinConfigs().isEmpty()) {
            System.out.println("Mixin configs (their accessors applied, their injections not): " + String.join(", ", loader.mixinConfigs()));
        }
        // The game's bootstrap fills the built-in registries with vanilla content before any mod
        // loads; here each holder registers its content as its class is initialized.
        for (Class<?> holder : List.of(net.minecraft.world.level.block.Blocks.class, net.minecraft.world.item.Items.class,
                net.minecraft.world.entity.EntityTypes.class, net.minecraft.world.level.block.entity.BlockEntityTypes.class,
                net.minecraft.world.effect.MobEffects.class, net.minecraft.sounds.SoundEvents.class,
                net.minecraft.core.particles.ParticleTypes.class, net.minecraft.core.component.DataComponents.class,
                net.minecraft.world.inventory.MenuType.class, net.minecraft.world.item.crafting.RecipeSerializers.class,
                net.minecraft.world.item.crafting.RecipeType.class, net.minecraft.world.item.CreativeModeTabs.class,
                net.minecraft.world.entity.ai.attributes.Attributes.class)) {
            try {
                java.lang.invoke.MethodHandles.lookup().ensureInitialized(holder);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        loader.invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        loader.invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        MinecraftServer.runReloadListeners(PackType.CLIENT_RESOURCES, Minecraft.getInstance().getResourceManager());
        Minecraft.getInstance().getSoundManager().reload(Minecraft.getInstance().getResourceManager());
        // The client's resource load also bakes the models the mods' loading plugins add.
        net.minecraft.client.Minecraft.getInstance().getModelManager().reload();

        MinecraftServer s = new MinecraftServer();
        s.startServer();
        ServerPlayer p = new ServerPlayer(s, s.overworld(), new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player"));
        p.snapTo(0.5, 0.0, 0.5, 0.0F, 0.0F);
        s.getPlayerList().placeNewPlayer(p);

        Minecraft mc = Minecraft.getInstance();
        ClientLevel clientLevel = new ClientLevel(s.overworld());
        mc.joinSingleplayer(s, clientLevel, new LocalPlayer(mc, clientLevel, p));
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new ClientPacketListener(clientLevel), ClientPlayNetworking::send, mc);
        server = s;
        player = p;
        System.out.println(p.getScoreboardName() + " joined the game");
    }

    public static MinecraftServer server() {
        return server;
    }

    /** The overworld. */
    public static ServerLevel level() {
        return server.overworld();
    }

    /** The joined player, server side (after a respawn, its new life); Minecraft.getInstance().player is its client side. */
    public static ServerPlayer player() {
        ServerPlayer now = server == null ? null : server.getPlayerList().getPlayer(player.getUUID());
        return now != null ? now : player;
    }

    /** n server ticks, each followed by a client tick. */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer(() -> true);
            Minecraft.getInstance().tick();
        }
    }

    /** Runs a line as the player's command, ticks 20 times, and returns what the player was told meanwhile. */
    public static List<String> command(String line) {
        Minecraft mc = Minecraft.getInstance();
        int chatBefore = mc.gui.getChat().getMessages().size();
        Component overlayBefore = mc.gui.getOverlayMessage();
        server.getCommands().performPrefixedCommand(player().createCommandSourceStack(), line);
        tick(20);
        List<String> out = new ArrayList<>();
        List<Component> chat = mc.gui.getChat().getMessages();
        for (Component c : chat.subList(chatBefore, chat.size())) out.add(c.getString());
        Component overlay = mc.gui.getOverlayMessage();
        if (overlay != null && overlay != overlayBefore) out.add(overlay.getString());
        return out;
    }

    public static synchronized void stop() {
        if (server == null) return;
        Minecraft mc = Minecraft.getInstance();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(mc.level), mc);
        // The client's quitting takes its player off the server.
        server.getPlayerList().remove(player);
        server.stopServer();
    }

    /** The start: load and join, then each line of standard input as a command with its feedback printed. */
    public static void main(String[] args) throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            for (String out : command(line)) System.out.println(out);
        }
        stop();
        System.out.println("Stopped");
    }
}
