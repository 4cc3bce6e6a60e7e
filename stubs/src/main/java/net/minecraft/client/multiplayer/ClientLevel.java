// Stand-in for Minecraft's ClientLevel: the client's view of a level; in one process it shares the server level's blocks and entities.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), server.registryAccess(), true, server.contents());
    }

    /**
     * A block the client sets itself is a guess that the server's answer replaces; as the client
     * sees the server's own blocks, it keeps none, and the server's change stands alone.
     */
    @Override
    public boolean setBlock(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags, int recursionLeft) {
        return false;
    }

    private final java.util.Map<net.minecraft.world.level.ChunkPos, net.fabricmc.fabric.api.attachment.v1.AttachmentTarget> chunkAttachments = new java.util.HashMap<>();

    /** The client's chunks keep attachments of their own, as the game's do: what the server's hold reaches them in packets. */
    @Override
    public net.fabricmc.fabric.api.attachment.v1.AttachmentTarget chunkAttachmentHolder(net.minecraft.world.level.ChunkPos pos) {
        return chunkAttachments.computeIfAbsent(pos, p -> new net.fabricmc.fabric.api.attachment.v1.AttachmentTarget() {
        });
    }

    /** Stand-in internals: a chunk the client forgets takes its attachments with it. */
    public void dropChunk(net.minecraft.world.level.ChunkPos pos) {
        chunkAttachments.remove(pos);
    }

    /** The local player joins the client's list of players. */
    public void addPlayer(AbstractClientPlayer player) {
        players.add(player);
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return players;
    }

    /** By id; the server player's id finds the client's own player. */
    @Override
    public Entity getEntity(int id) {
        for (AbstractClientPlayer p : players) if (p.getId() == id) return p;
        return super.getEntity(id);
    }

    @Override
    public Entity getEntity(UUID uuid) {
        for (AbstractClientPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return super.getEntity(uuid);
    }

    /** As the level's, with the client's own player in place of the server's, so it can be left out as itself. */
    @Override
    public List<Entity> getEntities(Entity except, net.minecraft.world.phys.AABB box, java.util.function.Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : super.getEntities((Entity) null, box, any -> true)) {
            Entity own = e instanceof net.minecraft.world.entity.player.Player ? getEntity(e.getId()) : e;
            if (own != except && filter.test(own)) out.add(own);
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, net.minecraft.world.phys.AABB box, java.util.function.Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities((Entity) null, box, type::isInstance)) if (filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    /** The entities to draw: the level's, with the client's own player in place of the server's. */
    public Iterable<Entity> entitiesForRendering() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            Entity own = e instanceof net.minecraft.world.entity.player.Player ? getEntity(e.getId()) : e;
            out.add(own);
        }
        return out;
    }

    /** Entities tick on the server; the client ticks its own players. */
    public void tick(BooleanSupplier hasTimeLeft) {
        for (AbstractClientPlayer p : List.copyOf(players)) p.tick();
        noticeEntities();
    }

    /** Entities the client has been told about, as the spawn and remove packets would. */
    private final java.util.Set<Entity> known = new java.util.LinkedHashSet<>();

    /**
     * The server's spawns and removals reach the client at its next tick: each entity new to the
     * level is loaded on the client, each one gone is unloaded.
     */
    private void noticeEntities() {
        java.util.Set<Entity> now = new java.util.LinkedHashSet<>();
        for (Entity e : entitiesForRendering()) now.add(e);
        for (Entity e : List.copyOf(known)) {
            if (!now.contains(e)) {
                known.remove(e);
                net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(e, this);
            }
        }
        for (Entity e : now) {
            if (known.add(e)) {
                net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(e, this);
            }
        }
    }

    /** The client learns the recipe inputs from the server; in one process it asks the server's recipes. */
    @Override
    public net.minecraft.world.item.crafting.RecipeAccess recipeAccess() {
        net.minecraft.server.MinecraftServer server = net.minecraft.client.Minecraft.getInstance().getSingleplayerServer();
        return server == null ? null : server.getRecipeManager();
    }

    private final java.util.Map<net.minecraft.world.level.saveddata.maps.MapId, net.minecraft.world.level.saveddata.maps.MapItemSavedData> maps = new java.util.HashMap<>();

    /** A map's data once the server has sent it; none until then. */
    public net.minecraft.world.level.saveddata.maps.MapItemSavedData getMapData(net.minecraft.world.level.saveddata.maps.MapId id) {
        return maps.get(id);
    }

    /** Marks the sections around the block to be rebuilt; the stand-in has no sections to rebuild. */
    public void setBlocksDirty(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState oldState,
                               net.minecraft.world.level.block.state.BlockState newState) {
    }

    private final net.minecraft.world.level.lighting.LevelLightEngine lightEngine = new net.minecraft.world.level.lighting.LevelLightEngine();

    /** The biome at a position: the level's generator's biome source where it has one; else none. */
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(net.minecraft.core.BlockPos pos) {
        return null;
    }

    public net.minecraft.world.level.CardinalLighting cardinalLighting() {
        return net.minecraft.world.level.CardinalLighting.DEFAULT;
    }

    public net.minecraft.world.level.lighting.LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    /** A particle, made through its type's provider, joins the client's particle engine. */
    @Override
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        net.minecraft.client.Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }

    @Override
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, boolean ignoreRange, boolean alwaysShow,
                            double x, double y, double z, double dx, double dy, double dz) {
        addParticle(particle, x, y, z, dx, dy, dz);
    }

    @Override
    public void addAlwaysVisibleParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        addParticle(particle, x, y, z, dx, dy, dz);
    }

    @Override
    public void addAlwaysVisibleParticle(net.minecraft.core.particles.ParticleOptions particle, boolean ignoreRange,
                                         double x, double y, double z, double dx, double dy, double dz) {
        addParticle(particle, x, y, z, dx, dy, dz);
    }
}
