/*
 * Defines a unit of deferred work with a single run method, plus one kind that holds every
 * argument of a paused node-network search. Running that kind hands those arguments back to
 * NodeNetworkUtil.buildNetworkIterative.
 */
package com.selvitec.arcana.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A piece of work that ArcanaJobs resumes on a later tick. */
public abstract class JobType {
    public abstract void run();

    /** A node-network search that ran out of hops this tick; it carries on where it stopped. */
    public static class NodeNetworkJob extends JobType {
        /**
         * All nine values are stored as given, with no copies of the list or set, so run passes
         * the very same objects back to the search.
         */
        private final UUID uuid;
        private final ArrayList<BlockPos> toExplore;
        private final HashSet<BlockPos> explored;
        private final BlockPos pos;
        private final Level level;
        private final int distance;
        private final int maxIters;
        private final Predicate<BlockEntity> pred;
        private final Consumer<HashSet<BlockPos>> callback;

        public NodeNetworkJob(UUID uuid, ArrayList<BlockPos> toExplore, HashSet<BlockPos> explored, BlockPos pos, Level level,
                int distance, int maxIters, Predicate<BlockEntity> pred, Consumer<HashSet<BlockPos>> callback) {
            this.uuid = uuid;
            this.toExplore = toExplore;
            this.explored = explored;
            this.pos = pos;
            this.level = level;
            this.distance = distance;
            this.maxIters = maxIters;
            this.pred = pred;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Every stored value is passed on unchanged, in constructor order, so running one job
            // twice hands the search the same objects twice.
            NodeNetworkUtil.buildNetworkIterative(uuid, toExplore, explored, pos, level, distance, maxIters, pred, callback);
        }
    }
}
