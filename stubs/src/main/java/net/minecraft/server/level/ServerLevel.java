// Stand-in for Minecraft's ServerLevel: the server's side of a dimension, with its players, scheduled block ticks and particles sent.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

public class ServerLevel extends Level implements net.minecraft.world.level.ServerLevelAccessor, net.minecraft.world.level.WorldGenLevel {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false, new Contents());
        this.server = server;
    }

    /** The shared contents, for the client level of the single player. */
    public Contents contents() {
        return contents;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        boolean added = super.addFreshEntity(entity);
        if (added && entity instanceof ServerPlayer p && !players.contains(p)) players.add(p);
        if (added) {
            net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
            // Everything in the single player's level is in view: tracking starts on entry.
            var tracking = net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents.START_TRACKING.invoker();
            for (ServerPlayer p : List.copyOf(players)) if (p != entity) {
                entity.startSeenByPlayer(p);
                tracking.onStartTracking(entity, p);
            }
            if (entity instanceof ServerPlayer joined) {
                for (Entity other : getAllEntities()) if (other != joined) {
                    other.startSeenByPlayer(joined);
                    tracking.onStartTracking(other, joined);
                }
            }
        }
        return added;
    }

    @Override
    public void removeEntity(Entity entity) {
        boolean present = getEntity(entity.getUUID()) == entity;
        super.removeEntity(entity);
        if (entity instanceof ServerPlayer p) players.remove(p);
        if (present) {
            var tracking = net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents.STOP_TRACKING.invoker();
            for (ServerPlayer p : List.copyOf(players)) if (p != entity) {
                tracking.onStopTracking(entity, p);
                entity.stopSeenByPlayer(p);
            }
            net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
        }
    }

    @Override
    public Entity getEntity(UUID uuid) {
        return super.getEntity(uuid);
    }

    public Iterable<Entity> getAllEntities() {
        return super.getAllEntities();
    }

    /**
     * The client shares this level's blocks and entities; while the client runs, what it reaches
     * of them answers as its own copies would: client side.
     */
    @Override
    public boolean isClientSide() {
        return net.fabricmc.fabric.impl.networking.SinglePlayerConnection.onClient();
    }

    /** The entity event reaches the client at its next tick, where the entity handles it. */
    @Override
    public void broadcastEntityEvent(Entity entity, byte event) {
        net.fabricmc.fabric.impl.networking.SinglePlayerConnection.toClient(() -> entity.handleEntityEvent(event));
    }

    /**
     * Particles sent to the players within 32 blocks (the client spawns them at its next tick);
     * answers how many.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                        double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer p : players) if (p.distanceToSqr(x, y, z) < 32 * 32) {
            sent++;
            deliverParticles(p, particle, x, y, z, count, dx, dy, dz, speed);
        }
        return sent;
    }

    /**
     * What the particle packet does: the options go through their type's stream codec, and at the
     * client's next tick one particle with the given motion (count 0) or count particles spread
     * around the point are added to the client's level.
     */
    @SuppressWarnings("unchecked")
    private <T extends ParticleOptions> void deliverParticles(ServerPlayer player, T particle, double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        var buf = new net.minecraft.network.RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(), registryAccess());
        var codec = (net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, T>) particle.getType().streamCodec();
        codec.encode(buf, particle);
        T copy = codec.decode(buf);
        buf.release();
        net.minecraft.util.RandomSource random = getRandom();
        net.fabricmc.fabric.impl.networking.SinglePlayerConnection.toClient(player, () -> {
            net.minecraft.client.multiplayer.ClientLevel client = net.minecraft.client.Minecraft.getInstance().level;
            if (client == null) return;
            if (count == 0) {
                client.addParticle(copy, x, y, z, dx * speed, dy * speed, dz * speed);
            } else {
                for (int i = 0; i < count; i++) {
                    client.addParticle(copy, x + random.nextGaussian() * dx, y + random.nextGaussian() * dy, z + random.nextGaussian() * dz,
                            random.nextGaussian() * speed, random.nextGaussian() * speed, random.nextGaussian() * speed);
                }
            }
        });
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // A block already waiting for its tick at the place is not ticked twice.
        for (ScheduledTick t : scheduledTicks) if (t.block() == block && t.pos().equals(pos)) return;
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, getGameTime() + delay));
    }

    /** One game tick: time, due block ticks, random block ticks, block entities, then entities. */
    public void tick(BooleanSupplier hasTimeLeft) {
        // Once every player has slept long enough, the night passes and they wake.
        if (!players.isEmpty() && players.stream().allMatch(ServerPlayer::isSleepingLongEnough)) {
            long morning = getDayTime() + 24000L;
            setDayTime(morning - morning % 24000L);
            List.copyOf(players).forEach(ServerPlayer::stopSleeping);
        }
        tickTime();
        // Which chunks are loaded, and which each player's client has.
        getChunkSource().tick(hasTimeLeft, true);
        Iterator<ScheduledTick> it = scheduledTicks.iterator();
        List<ScheduledTick> due = new ArrayList<>();
        while (it.hasNext()) {
            ScheduledTick t = it.next();
            if (t.due() <= getGameTime()) {
                due.add(t);
                it.remove();
            }
        }
        for (ScheduledTick t : due) {
            var state = getBlockState(t.pos());
            if (state.is(t.block())) state.tick(this, t.pos(), getRandom());
        }
        tickRandomBlocks(this, getGameRules().get(net.minecraft.world.level.gamerules.GameRules.RANDOM_TICK_SPEED));
        tickBlockEntities();
        tickEntities();
    }

    /** A block tick waiting for its time. */
    private record ScheduledTick(BlockPos pos, Block block, long due) {
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().identifier() + "]";
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public net.minecraft.world.item.crafting.RecipeManager recipeAccess() {
        return getServer().getRecipeManager();
    }

    private ServerChunkCache chunkSource;
    /** Chunks kept loaded by setChunkForced, as packed chunk positions. */
    private final java.util.Set<Long> forcedChunks = new java.util.LinkedHashSet<>();

    public ServerChunkCache getChunkSource() {
        if (chunkSource == null) chunkSource = new ServerChunkCache(this);
        return chunkSource;
    }

    /** Forces a chunk loaded or lets it go; answers whether that changed anything. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = net.minecraft.world.level.ChunkPos.pack(chunkX, chunkZ);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** The packed positions of the force-loaded chunks. */
    public java.util.Set<Long> getForceLoadedChunks() {
        return java.util.Collections.unmodifiableSet(forcedChunks);
    }

    private final net.minecraft.world.level.storage.DimensionDataStorage levelData = new net.minecraft.world.level.storage.DimensionDataStorage();

    /** This level's own saved data. */
    public net.minecraft.world.level.storage.DimensionDataStorage getDataStorage() {
        return levelData;
    }

    public net.minecraft.world.level.gamerules.GameRules getGameRules() {
        return server.getGameRules();
    }

    /** The overworld day clock's time. */
    public long getOverworldClockTime() {
        return server.overworld().getDayTime();
    }

    /** The world seed; the stand-in's world has a fixed one. */
    public long getSeed() {
        return 0L;
    }

    /**
     * A level made from a dimension stem, as the server makes its levels: it generates with the stem's generator,
     * each chunk the first time it is read. The executor, storage, level data, seed and spawners belong to the
     * game's chunk system; the stand-in's level holds its blocks itself.
     */
    public ServerLevel(MinecraftServer server, java.util.concurrent.Executor executor,
                       net.minecraft.world.level.storage.LevelStorageSource.LevelStorageAccess storage,
                       net.minecraft.world.level.storage.ServerLevelData levelData, ResourceKey<Level> dimension,
                       net.minecraft.world.level.dimension.LevelStem stem, boolean isDebug, long biomeZoomSeed,
                       java.util.List<net.minecraft.world.level.CustomSpawner> customSpawners, boolean tickTime) {
        this(server, dimension);
        net.minecraft.world.level.chunk.ChunkGenerator generator = stem.generator();
        getChunkSource().setGenerator(generator);
        if (generator != null) contents.terrain = packed -> {
            net.minecraft.world.level.ChunkPos pos = net.minecraft.world.level.ChunkPos.unpack(packed);
            WorldGenRegion region = new WorldGenRegion(this);
            region.setCenter(pos);
            return generator.buildTerrain(new net.minecraft.world.level.chunk.ProtoChunk(pos, this), null, null, null, null,
                    region, java.util.Set.of()).join();
        };
    }

    /** Where players appear in this level: the stand-in's world spawn, at the top of the flat ground. */
    public net.minecraft.world.level.storage.LevelData.RespawnData getRespawnData() {
        return new net.minecraft.world.level.storage.LevelData.RespawnData(BlockPos.ZERO, 0.0F, 0.0F);
    }

    /** Entities tick wherever the stand-in's world is. */
    public boolean isPositionEntityTicking(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY());
    }

    /** Closes the level's storage; the stand-in's level keeps nothing open. */
    public void close() throws java.io.IOException {
    }

    /** Particles sent to one player when near enough (the client spawns them at its next tick); answers whether they were. */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean overrideLimiter, boolean alwaysShow,
                                                           double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        double range = overrideLimiter ? 512.0 : 32.0;
        boolean near = player.level() == this && player.distanceToSqr(x, y, z) < range * range;
        if (near) deliverParticles(player, particle, x, y, z, count, dx, dy, dz, speed);
        return near;
    }

    /** Particles sent to every player near enough; answers how many. */
    public <T extends ParticleOptions> int sendParticles(T particle, boolean overrideLimiter, boolean alwaysShow,
                                                        double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer p : players()) if (sendParticles(p, particle, overrideLimiter, alwaysShow, x, y, z, count, dx, dy, dz, speed)) sent++;
        return sent;
    }

    public net.minecraft.server.ServerScoreboard getScoreboard() {
        return server.getScoreboard();
    }

    public boolean canSpreadFireAround(net.minecraft.core.BlockPos pos) {
        return true;
    }
}
