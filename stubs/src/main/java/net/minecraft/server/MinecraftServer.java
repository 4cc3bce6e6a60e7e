// Stand-in for Minecraft's integrated server: registries and data loaded from the classpath, levels, players, commands and the tick loop.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.impl.networking.SinglePlayerConnection;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

public class MinecraftServer implements java.util.concurrent.Executor {
    /** Registries whose entries come from data files: registry key and the codec of one entry. */
    private static final List<DataRegistry<?>> DATA_REGISTRIES = List.of(
            new DataRegistry<>(Registries.DAMAGE_TYPE, DamageType.DIRECT_CODEC),
            new DataRegistry<>(Registries.ENCHANTMENT, net.minecraft.world.item.enchantment.Enchantment.DIRECT_CODEC),
            new DataRegistry<>(Registries.BIOME, net.minecraft.world.level.biome.Biome.DIRECT_CODEC),
            // Structures before their sets, which name them.
            new DataRegistry<>(Registries.STRUCTURE, net.minecraft.world.level.levelgen.structure.Structure.DIRECT_CODEC),
            new DataRegistry<>(Registries.STRUCTURE_SET, net.minecraft.world.level.levelgen.structure.StructureSet.DIRECT_CODEC),
            new DataRegistry<>(Registries.TEMPLATE_POOL, net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool.DIRECT_CODEC));

    private final Map<ResourceKey<?>, Registry<?>> dataRegistries = new LinkedHashMap<>();
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    /** The save's folder, its overall data and the workers that load and save chunks (the stand-in's levels do that in place). */
    private final net.minecraft.world.level.storage.LevelStorageSource.LevelStorageAccess storageSource =
            new net.minecraft.world.level.storage.LevelStorageSource.LevelStorageAccess(getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT));
    private final net.minecraft.world.level.storage.WorldData worldData = new net.minecraft.world.level.storage.WorldData() {
        private final net.minecraft.world.level.storage.ServerLevelData overworld = () ->
                new net.minecraft.world.level.storage.LevelData.RespawnData(net.minecraft.core.BlockPos.ZERO, 0.0F, 0.0F);

        @Override
        public net.minecraft.world.level.storage.ServerLevelData overworldData() {
            return overworld;
        }

        @Override
        public boolean isDebugWorld() {
            return false;
        }
    };
    private final java.util.concurrent.Executor executor = Runnable::run;
    private final PlayerList playerList = new PlayerList(this);
    private ResourceManager resourceManager;
    private Commands commands;
    private int tickCount;
    private boolean running;

    /** A data-driven registry: its key and the codec of one entry. */
    private record DataRegistry<T>(ResourceKey<Registry<T>> key, Codec<T> codec) {
    }

    public MinecraftServer() {
        for (DataRegistry<?> d : DATA_REGISTRIES) dataRegistries.put(d.key(), new MappedRegistry<>(d.key()));
        DamageTypes.bootstrap(registry(Registries.DAMAGE_TYPE));
        net.minecraft.world.item.enchantment.Enchantments.bootstrap(registry(Registries.ENCHANTMENT));
        net.minecraft.world.level.biome.Biomes.bootstrap(registry(Registries.BIOME));
        // Dimension stems are data too; here each is registered as its level is made.
        dataRegistries.put(Registries.LEVEL_STEM, new MappedRegistry<>(Registries.LEVEL_STEM));
        this.registryAccess = new RegistryAccess.ImmutableRegistryAccess(dataRegistries);
    }

    @SuppressWarnings("unchecked")
    private <T> Registry<T> registry(ResourceKey<Registry<T>> key) {
        return (Registry<T>) dataRegistries.get(key);
    }

    /**
     * What starting the game does: data from the classpath (registry entries, tags, reload
     * listeners), then the commands, SERVER_STARTING, the overworld, SERVER_STARTED.
     */
    public void startServer() {
        resourceManager = new ClasspathResourceManager(PackType.SERVER_DATA);
        loadDataRegistries();
        loadTags();
        reloadableRegistries.load(resourceManager);
        advancementManager.readAll(resourceManager);
        SinglePlayerConnection.setRegistryAccess(registryAccess);
        runReloadListeners(PackType.SERVER_DATA, resourceManager);
        commands = new Commands(Commands.CommandSelection.INTEGRATED, CommandBuildContext.simple(registryAccess));
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        // Each dimension a data pack declares (data/<namespace>/dimension/) gets a level of its own.
        FileToIdConverter dimensions = FileToIdConverter.json("dimension");
        dimensions.listMatchingResources(resourceManager).keySet().forEach(file -> {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, dimensions.fileToId(file));
            levels.putIfAbsent(key, new ServerLevel(this, key));
        });
        for (ServerLevel level : levels.values()) {
            Registry.register(registry(Registries.LEVEL_STEM), ResourceKey.create(Registries.LEVEL_STEM, level.dimension().identifier()),
                    new net.minecraft.world.level.dimension.LevelStem(Holder.direct(level.dimensionType()), level.getChunkSource().getGenerator()));
            net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents.LOAD.invoker().onLevelLoad(this, level);
        }
        running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /**
     * What /reload does: the data packs are read again (tags, loot tables, advancements, recipes and the mods'
     * reload listeners), the commands are made anew with the reloaded data, then END_DATA_PACK_RELOAD tells the mods.
     */
    public void reloadResources() {
        resourceManager = new ClasspathResourceManager(PackType.SERVER_DATA);
        loadTags();
        reloadableRegistries.load(resourceManager);
        advancementManager.readAll(resourceManager);
        getRecipeManager().load(resourceManager);
        runReloadListeners(PackType.SERVER_DATA, resourceManager);
        commands = new Commands(Commands.CommandSelection.INTEGRATED, CommandBuildContext.simple(registryAccess));
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(this, resourceManager, true);
    }

    /** Runs the reload listeners mods registered for a pack type, each to completion. */
    public static void runReloadListeners(PackType type, ResourceManager manager) {
        PreparableReloadListener.SharedState state = new PreparableReloadListener.SharedState(manager);
        // The barrier completes at once, so each listener runs all its stages before the next
        // starts; in Minecraft the barrier holds every listener until all have finished preparing.
        PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override
            public <T> CompletableFuture<T> wait(T prepared) {
                return CompletableFuture.completedFuture(prepared);
            }
        };
        for (PreparableReloadListener listener : ResourceLoader.get(type).listeners().values()) {
            listener.reload(state, Runnable::run, barrier, Runnable::run).join();
        }
    }

    private void loadDataRegistries() {
        for (DataRegistry<?> d : DATA_REGISTRIES) loadDataRegistry(d);
    }

    private <T> void loadDataRegistry(DataRegistry<T> d) {
        Registry<T> registry = registry(d.key());
        FileToIdConverter files = FileToIdConverter.json(d.key().identifier().getPath());
        files.listMatchingResources(resourceManager).forEach((file, resource) -> {
            Identifier id = files.fileToId(file);
            // A data file for an id that the code's bootstrap already registered is skipped, so
            // the code's entry wins. In Minecraft these registries are filled from data packs, and
            // a pack's file defines the entry.
            if (registry.containsKey(id)) return;
            T value = d.codec().parse(registryAccess.createSerializationContext(JsonOps.INSTANCE), readJson(resource)).getOrThrow(
                    e -> new IllegalStateException("Bad " + d.key().identifier() + " " + id + ": " + e));
            Registry.register(registry, ResourceKey.create(d.key(), id), value);
        });
    }

    /** Binds data/namespace/tags/registry/... to every registry's tags. */
    private void loadTags() {
        List<Registry<?>> all = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(all::add);
        all.addAll(dataRegistries.values());
        for (Registry<?> registry : all) loadTags(registry);
    }

    private <T> void loadTags(Registry<T> registry) {
        Identifier rid = registry.key().identifier();
        String folder = "tags/" + (rid.getNamespace().equals("minecraft") ? rid.getPath() : rid.getNamespace() + "/" + rid.getPath());
        FileToIdConverter files = FileToIdConverter.json(folder);
        Map<Identifier, List<JsonElement>> raw = new HashMap<>();
        Set<Identifier> replaced = new java.util.HashSet<>();
        files.listMatchingResourceStacks(resourceManager).forEach((file, stack) -> {
            List<JsonElement> entries = new ArrayList<>();
            for (Resource r : stack) {
                JsonObject json = readJson(r).getAsJsonObject();
                if (json.has("replace") && json.get("replace").getAsBoolean()) {
                    entries.clear();
                    replaced.add(files.fileToId(file));
                }
                json.getAsJsonArray("values").forEach(entries::add);
            }
            raw.put(files.fileToId(file), entries);
        });
        for (Identifier tag : raw.keySet()) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            TagKey<T> key = TagKey.create((ResourceKey) registry.key(), tag);
            // Data adds to the members the code gave a tag, unless it replaces them.
            Set<Holder<T>> members = new LinkedHashSet<>();
            if (!replaced.contains(tag)) registry.getTagOrEmpty(key).forEach(members::add);
            resolveTag(registry, raw, tag, members, new LinkedHashSet<>());
            registry.bindTag(key, new ArrayList<>(members));
        }
    }

    private <T> void resolveTag(Registry<T> registry, Map<Identifier, List<JsonElement>> raw, Identifier tag,
                                Set<Holder<T>> out, Set<Identifier> visiting) {
        if (!visiting.add(tag)) return;
        for (JsonElement e : raw.getOrDefault(tag, List.of())) {
            boolean required = !e.isJsonObject() || !e.getAsJsonObject().has("required") || e.getAsJsonObject().get("required").getAsBoolean();
            String entry = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
            if (entry.startsWith("#")) {
                resolveTag(registry, raw, Identifier.parse(entry.substring(1)), out, visiting);
            } else {
                var holder = registry.get(Identifier.parse(entry));
                if (holder.isPresent()) {
                    out.add(holder.get());
                } else if (required) {
                    // A missing required entry is only printed here, and the tag is still bound
                    // with the entries found. A tag that names itself through others is cut off
                    // silently. In Minecraft, such errors keep the tag from loading.
                    System.err.println("Tag " + tag + " of " + registry.key().identifier() + " names a missing entry " + entry);
                }
            }
        }
    }

    private static JsonElement readJson(Resource resource) {
        try (Reader reader = resource.openAsReader()) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + resource.sourcePackId(), e);
        }
    }

    /** One server tick: what the client sent, then every level, between the tick events. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        SinglePlayerConnection.flushToServer();
        for (ServerLevel level : levels.values()) {
            ServerTickEvents.START_LEVEL_TICK.invoker().onStartTick(level);
            level.tick(hasTimeLeft);
            ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }
        // The count goes up after the levels tick. Minecraft raises it before ticking its levels,
        // so during a level tick this count is one lower than in the game.
        tickCount++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /**
     * Nothing is saved here. Minecraft's stopServer saves the players and levels before it closes
     * them.
     */
    public void stopServer() {
        if (!running) return;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (ServerPlayer p : List.copyOf(playerList.getPlayers())) playerList.remove(p);
        for (ServerLevel level : levels.values()) {
            net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents.UNLOAD.invoker().onLevelUnload(this, level);
        }
        running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    public boolean isRunning() {
        return running;
    }

    /** Runs a task on the server thread: the caller's, as everything runs on one thread here. */
    public void execute(Runnable task) {
        task.run();
    }

    public boolean isSameThread() {
        // Always true in this stub. Minecraft compares the calling thread with the server thread.
        return true;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public Commands getCommands() {
        return commands;
    }

    /** Profile lookup answered from the players this server has seen online. */
    public Services services() {
        return new Services(new net.minecraft.server.players.ProfileResolver() {
            @Override
            public java.util.Optional<com.mojang.authlib.GameProfile> fetchByName(String name) {
                ServerPlayer p = playerList.getPlayerByName(name);
                return java.util.Optional.ofNullable(p == null ? null : p.getGameProfile());
            }

            @Override
            public java.util.Optional<com.mojang.authlib.GameProfile> fetchById(java.util.UUID id) {
                ServerPlayer p = playerList.getPlayer(id);
                return java.util.Optional.ofNullable(p == null ? null : p.getGameProfile());
            }
        });
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public boolean isDedicatedServer() {
        return false;
    }

    /** The server itself as a command source: all rights, feedback printed. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), Vec3.ZERO, null, 4, "Server",
                message -> System.out.println(message.getString()));
    }

    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }

    private net.minecraft.world.item.crafting.RecipeManager recipeManager;

    /** The recipes of the loaded data, read on first use. */
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        if (recipeManager == null) {
            recipeManager = new net.minecraft.world.item.crafting.RecipeManager();
            if (resourceManager != null) recipeManager.load(resourceManager);
        }
        return recipeManager;
    }

    private final net.minecraft.world.level.storage.DimensionDataStorage dataStorage = new net.minecraft.world.level.storage.DimensionDataStorage();

    /** The saved data of the overworld, which the game keeps server-wide. */
    public net.minecraft.world.level.storage.DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    private final ServerAdvancementManager advancementManager = new ServerAdvancementManager();

    public ServerAdvancementManager getAdvancements() {
        return advancementManager;
    }

    private final ServerTickRateManager tickRateManager = new ServerTickRateManager();
    private final net.minecraft.world.level.gamerules.GameRules gameRules = new net.minecraft.world.level.gamerules.GameRules();
    private final net.minecraft.world.clock.ServerClockManager clockManager = new net.minecraft.world.clock.ServerClockManager(this);

    public ServerTickRateManager tickRateManager() {
        return tickRateManager;
    }

    /** The rules of the world, which every level shares. */
    public net.minecraft.world.level.gamerules.GameRules getGameRules() {
        return gameRules;
    }

    public net.minecraft.world.clock.ServerClockManager clockManager() {
        return clockManager;
    }

    public int getPlayerCount() {
        return getPlayerList().getPlayers().size();
    }

    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    private final net.minecraft.world.level.levelgen.WorldGenSettings worldGenSettings =
            new net.minecraft.world.level.levelgen.WorldGenSettings(new net.minecraft.world.level.levelgen.WorldOptions(0L, false, false));

    public net.minecraft.world.level.levelgen.WorldGenSettings getWorldGenSettings() {
        return worldGenSettings;
    }

    /** A place in the world's save folder, under the game folder. */
    public java.nio.file.Path getWorldPath(net.minecraft.world.level.storage.LevelResource resource) {
        return net.fabricmc.loader.api.FabricLoader.getInstance().getGameDir().resolve("world").resolve(resource.id()).normalize();
    }

    private final ServerScoreboard scoreboard = new ServerScoreboard();

    public ServerScoreboard getScoreboard() {
        return scoreboard;
    }
}
