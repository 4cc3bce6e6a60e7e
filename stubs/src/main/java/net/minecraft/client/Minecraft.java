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
    public final net.minecraft.client.gui.Font font = new net.minecraft.client.gui.Font();
    public final net.minecraft.client.particle.ParticleEngine particleEngine = new net.minecraft.client.particle.ParticleEngine();
    public final net.minecraft.client.renderer.GameRenderer gameRenderer = new net.minecraft.client.renderer.GameRenderer();
    /** Draws no level; what is drawn with the level is counted in its storage. */
    public final net.minecraft.client.renderer.LevelRenderer levelRenderer = new net.minecraft.client.renderer.LevelRenderer();
    public final net.minecraft.client.renderer.LevelExtractor levelExtractor = new net.minecraft.client.renderer.LevelExtractor();
    /** Ticks left before a missed attack may be tried again. */
    public int missTime;
    private final com.mojang.blaze3d.platform.Window window = new com.mojang.blaze3d.platform.Window();
    private final net.minecraft.client.renderer.item.ItemModelResolver itemModelResolver = new net.minecraft.client.renderer.item.ItemModelResolver();
    private final net.minecraft.client.model.geom.EntityModelSet entityModels = new net.minecraft.client.model.geom.EntityModelSet();
    private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher =
            new net.minecraft.client.renderer.entity.EntityRenderDispatcher(itemModelResolver, entityModels);
    private final net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher blockEntityRenderDispatcher =
            new net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher(entityRenderDispatcher, itemModelResolver, entityModels);
    private Entity cameraEntity;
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
        particleEngine.setLevel(level);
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

    /** The entity the view follows: the player unless another was set. */
    public Entity getCameraEntity() {
        return cameraEntity != null ? cameraEntity : player;
    }

    public void setCameraEntity(Entity entity) {
        this.cameraEntity = entity;
    }

    private final net.minecraft.client.resources.model.ModelManager modelManager = new net.minecraft.client.resources.model.ModelManager();

    public net.minecraft.client.resources.model.ModelManager getModelManager() {
        return modelManager;
    }

    private final net.minecraft.client.renderer.texture.AtlasManager atlasManager = new net.minecraft.client.renderer.texture.AtlasManager();

    public net.minecraft.client.renderer.texture.AtlasManager getAtlasManager() {
        return atlasManager;
    }

    public com.mojang.blaze3d.platform.Window getWindow() {
        return window;
    }

    public final MouseHandler mouseHandler = new MouseHandler();
    private final net.minecraft.client.sounds.SoundManager soundManager = new net.minecraft.client.sounds.SoundManager();
    private final net.minecraft.client.renderer.texture.TextureManager textureManager = new net.minecraft.client.renderer.texture.TextureManager();

    public net.minecraft.client.sounds.SoundManager getSoundManager() {
        return soundManager;
    }

    public net.minecraft.client.renderer.texture.TextureManager getTextureManager() {
        return textureManager;
    }

    /** The signed-in profile: the joined player's name and id, as the integrated server took them from it. */
    public User getUser() {
        return player == null
                ? new User("Player", java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(java.nio.charset.StandardCharsets.UTF_8)))
                : new User(player.getName().getString(), player.getUUID());
    }

    /** Frames per second; the stand-in draws one frame per client tick, at twenty a second. */
    public int getFps() {
        return 20;
    }

    public net.minecraft.client.renderer.item.ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public net.minecraft.client.model.geom.EntityModelSet getEntityModels() {
        return entityModels;
    }

    public net.minecraft.client.renderer.entity.EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public boolean isPaused() {
        return false;
    }

    /** One client tick, run as the client. */
    public void tick() {
        SinglePlayerConnection.asClient(() -> {
            clientTick();
            return null;
        });
    }

    /** What the server sent, then the level and player, between the tick events. */
    private void clientTick() {
        SinglePlayerConnection.flushToClient();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        gui.tick(false);
        if (gui.screen() != null) gui.screen().tick();
        if (player != null) handleKeybinds();
        if (level != null) {
            ClientTickEvents.START_LEVEL_TICK.invoker().onStartTick(level);
            level.tick(() -> true);
            particleEngine.tick();
            ClientTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }
        soundManager.tick(isPaused());
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        // The game draws a frame after its ticks; here each client tick ends with one.
        gameRenderer.render(getDeltaTracker(), true);
    }

    /** The key presses the client tick acts on: a middle click picks the block looked at. */
    private void handleKeybinds() {
        while (options.keyPickItem.consumeClick()) {
            if (hitResult instanceof net.minecraft.world.phys.BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                pickBlock(hit.getBlockPos(), hasControlDown());
            }
        }
    }

    /**
     * The server's answer to a pick: the block's clone stack (with its data only for a creative
     * player who asked for it); a stack like it in the hotbar is selected, one elsewhere in the
     * inventory is swapped into the selected slot, and a creative player without one gets it there.
     */
    private void pickBlock(net.minecraft.core.BlockPos pos, boolean includeData) {
        net.minecraft.server.level.ServerPlayer sp = singleplayerServer.getPlayerList().getPlayer(player.getUUID());
        SinglePlayerConnection.toServer(() -> {
            net.minecraft.world.level.block.state.BlockState state = sp.level().getBlockState(pos);
            if (!sp.isWithinBlockInteractionRange(pos, 1.0) || state.isAir()) return;
            net.minecraft.world.item.ItemStack stack = state.getCloneItemStack(sp.level(), pos, includeData && sp.hasInfiniteMaterials());
            net.minecraft.world.entity.player.Inventory inventory = sp.getInventory();
            int slot = inventory.findSlotMatchingItem(stack);
            if (net.minecraft.world.entity.player.Inventory.isHotbarSlot(slot)) {
                inventory.setSelectedSlot(slot);
            } else if (!stack.isEmpty() && (slot != -1 || sp.hasInfiniteMaterials())) {
                net.minecraft.world.item.ItemStack held = inventory.getSelectedItem();
                inventory.setSelectedItem(slot != -1 ? inventory.getItem(slot) : stack);
                int aside = slot != -1 ? slot : inventory.getFreeSlot();
                if (aside != -1) inventory.setItem(aside, held);
            }
        });
    }

    private net.minecraft.client.multiplayer.ClientPacketListener connection;

    /** The connection to the integrated server, while in a world. */
    public net.minecraft.client.multiplayer.ClientPacketListener getConnection() {
        if (level == null) return null;
        if (connection == null || connection.getLevel() != level) connection = new net.minecraft.client.multiplayer.ClientPacketListener(level);
        return connection;
    }

    /** Whether a shift key is held; the stand-in has no keyboard, so only what the input says. */
    public boolean hasShiftDown() {
        return player != null && player.input.keyPresses.shift();
    }

    public boolean hasControlDown() {
        return false;
    }

    private final net.minecraft.client.renderer.MapRenderer mapRenderer = new net.minecraft.client.renderer.MapRenderer();

    public net.minecraft.client.renderer.MapRenderer getMapRenderer() {
        return mapRenderer;
    }

    private final net.minecraft.server.packs.resources.ResourceManager resourceManager =
            new net.minecraft.server.packs.resources.ClasspathResourceManager(net.minecraft.server.packs.PackType.CLIENT_RESOURCES);

    /** The client's resources: the assets of every mod on the classpath. */
    public net.minecraft.server.packs.resources.ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** Opens a screen, as setScreen does, and shows it at once. */
    public void setScreenAndShow(net.minecraft.client.gui.screens.Screen screen) {
        gui.setScreen(screen);
    }

    private final FramerateLimitTracker framerateLimitTracker = new FramerateLimitTracker();

    public FramerateLimitTracker getFramerateLimitTracker() {
        return framerateLimitTracker;
    }

    private final net.minecraft.client.color.block.BlockColors blockColors = new net.minecraft.client.color.block.BlockColors();

    /** The tint sources of tinted blocks (none are registered in the stand-in). */
    public net.minecraft.client.color.block.BlockColors getBlockColors() {
        return blockColors;
    }
}
