// Stand-in for Minecraft's ServerChunkCache: the server level's chunks (all readable in the stand-in's world), its tickets,
// light engine and generator.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    public final ChunkMap chunkMap;
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();
    private ChunkGenerator generator;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    /** The chunk, without loading it; every chunk is loaded here. */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.getChunk(chunkX, chunkZ);
    }

    /** The chunks' part of the level's tick: which chunks are loaded, and which each player's client has. */
    public void tick(java.util.function.BooleanSupplier hasTimeLeft, boolean tickChunks) {
        chunkMap.tick();
    }

    /** The tickets held, each as its type, chunk and radius; the same ticket added twice is held once. */
    private final java.util.Set<java.util.List<Object>> tickets = new java.util.HashSet<>();

    /** Only players' views and forced chunks keep chunks loaded here, so a ticket is held but loads nothing. */
    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.add(java.util.List.of(type, pos, radius));
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.remove(java.util.List.of(type, pos, radius));
    }

    /** Stand-in internals: whether a ticket of the type is held on the chunk, at any radius. */
    public boolean hasTicket(TicketType type, ChunkPos pos) {
        return tickets.stream().anyMatch(t -> t.get(0).equals(type) && t.get(1).equals(pos));
    }

    public ThreadedLevelLightEngine getLightEngine() {
        return lightEngine;
    }

    /** The stand-in keeps nothing on disk. */
    public void save(boolean flush) {
    }

    /** The level's generator; the stand-in's own flat ground has none. */
    public ChunkGenerator getGenerator() {
        return generator;
    }

    /** Stand-in internals: a level made from a dimension stem uses that stem's generator. */
    public void setGenerator(ChunkGenerator generator) {
        this.generator = generator;
    }

    private final net.minecraft.world.level.chunk.ChunkGeneratorStructureState generatorState = new net.minecraft.world.level.chunk.ChunkGeneratorStructureState();

    public net.minecraft.world.level.chunk.ChunkGeneratorStructureState getGeneratorState() {
        return generatorState;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {
        return level.getChunk(chunkX, chunkZ);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }
}
