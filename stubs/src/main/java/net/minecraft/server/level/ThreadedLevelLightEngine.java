// Stand-in for Minecraft's ThreadedLevelLightEngine: the server's light engine; the stand-in computes no light, so every request is done at once.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;

import java.util.concurrent.CompletableFuture;

public class ThreadedLevelLightEngine {
    public void updateSectionStatus(SectionPos pos, boolean isEmpty) {
    }

    public CompletableFuture<?> waitForPendingTasks(int chunkX, int chunkZ) {
        return CompletableFuture.completedFuture(null);
    }

    public void checkBlock(BlockPos pos) {
    }

    public void propagateLightSources(ChunkPos pos) {
    }

    public void tryScheduleUpdate() {
    }
}
