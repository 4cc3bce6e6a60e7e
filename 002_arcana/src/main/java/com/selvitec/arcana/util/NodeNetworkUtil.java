/*
 * Finds a network of block entities by breadth-first search in steps that are spread over time.
 * buildNetworkIterative runs up to maxIters steps of explore on the shared toExplore queue and
 * explored set. If the queue is still not empty, it passes that state to ArcanaJobs as a
 * NodeNetworkJob. Once the queue runs dry, the callback gets the explored set, filtered again by
 * verifyNetwork.
 */
package com.selvitec.arcana.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

public class NodeNetworkUtil {
    /**
     * Null queue or set arguments start a fresh search, and non-null ones carry over a search
     * already in progress. If maxIters is zero or less, no step runs, cont stays true, and the
     * state is handed to a job.
     */
    public static void buildNetworkIterative(UUID uuid, ArrayList<BlockPos> toExplore, HashSet<BlockPos> explored, BlockPos pos, Level level, int distance, int maxIters, Predicate<BlockEntity> pred, Consumer<HashSet<BlockPos>> callback) {
        if (toExplore == null) toExplore = new ArrayList<>();
        if (explored == null) explored = new HashSet<>();

        // The start position is queued without testing the predicate; verifyNetwork drops it at
        // the end if it fails.
        if (pos != null && !explored.contains(pos)) {
            toExplore.add(pos);
        }

        boolean cont = true;
        for (int i = 0; i < maxIters; i++) {
            cont = explore(toExplore, explored, level, distance, pred);
            if (!cont) break;
        }

        if (cont) {
            ArcanaJobs.addJob(uuid, new JobType.NodeNetworkJob(uuid, toExplore, explored, pos, level, distance, maxIters, pred, callback));
        } else {
            callback.accept(verifyNetwork(level, explored, pred));
        }
    }

    /**
     * Takes the oldest queued position, queues every unseen block entity near it that passes the
     * predicate, and marks it explored. Returns false only when the queue was already empty.
     */
    public static boolean explore(ArrayList<BlockPos> toExplore, HashSet<BlockPos> explored, Level level, int distance, Predicate<BlockEntity> pred) {
        if (toExplore.size() == 0) return false;

        var explore = toExplore.remove(0);

        // The chunks holding the two corner offsets bound the scan; for example, a position at
        // x=100 with distance 8 reaches x=92 and x=108, which are chunk columns 5 through 6.
        var pp = level.getChunk(explore.offset(distance, 0, distance));
        var mm = level.getChunk(explore.offset(-distance, 0, - distance));

        int maxx = pp.getPos().x();
        int maxz = pp.getPos().z();
        int minx = mm.getPos().x();
        int minz = mm.getPos().z();
        for (int i = minx; i < maxx + 1; i++) {
            for (int j = minz; j < maxz + 1; j++) {
                LevelChunk chunk = level.getChunk(i, j);
                var map = chunk.getBlockEntities();
                for (BlockPos p : map.keySet()) {
                    if (explored.contains(p)) continue;
                    if (explore.equals(p)) continue;
                    // The bounds are strict and ignore height, so with distance 8 around x=100
                    // only x from 93 to 107 is accepted.
                    if (p.getX() < explore.getX() + distance && p.getX() > explore.getX() - distance &&
                            p.getZ() < explore.getZ() + distance && p.getZ() > explore.getZ() - distance) {
                        BlockEntity te = map.get(p);
                        if (pred.test(te) && !toExplore.contains(p)) {
                            toExplore.add(p);
                        }
                    }
                }
            }
        }
        // It is marked explored only after its scan, so the next steps skip it as a neighbour.
        explored.add(explore);
        return true;
    }

    /**
     * The block entity at each stored position is tested again, because it may have changed or
     * gone while the job was waiting.
     */
    public static HashSet<BlockPos> verifyNetwork(Level level, HashSet<BlockPos> network, Predicate<BlockEntity> pred) {
        return new HashSet<>(network.stream().filter(te -> pred.test(level.getBlockEntity(te))).collect(Collectors.toSet()));
    }
}
