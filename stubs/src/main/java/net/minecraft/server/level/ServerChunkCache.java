// Stand-in for Minecraft's ServerChunkCache: the server level's chunks (all loaded in the stand-in's world), its tickets,
// light engine and generator.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

import java.util.HashMap;
import java.util.Map;

public class ServerChunkCache {
    private final ServerLevel level;
    public final ChunkMap chunkMap;
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();
    /** Live tickets per chunk and type, with their radius; a chunk may hold several of one type. */
    private final Map<ChunkPos, Map<TicketType, Integer>> tickets = new HashMap<>();
    private ChunkGenerator generator;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    /** The chunk, without loading it; every chunk is loaded here. */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.getChunk(chunkX, chunkZ);
    }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.computeIfAbsent(pos, p -> new HashMap<>()).merge(type, 1, Integer::sum);
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        Map<TicketType, Integer> here = tickets.get(pos);
        if (here == null) return;
        here.computeIfPresent(type, (t, n) -> n > 1 ? n - 1 : null);
        if (here.isEmpty()) tickets.remove(pos);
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
