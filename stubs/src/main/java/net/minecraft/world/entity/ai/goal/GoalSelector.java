// Stand-in for Minecraft's GoalSelector: runs a mob's goals by priority, a lower number first, one goal per control flag.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class GoalSelector {
    private static final class Wrapped {
        final int priority;
        final Goal goal;
        boolean running;

        Wrapped(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    private final List<Wrapped> goals = new ArrayList<>();
    private final Map<Goal.Flag, Wrapped> locks = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new Wrapped(priority, goal));
        // Kept sorted, so goals start in priority order. Minecraft keeps insertion order and
        // compares priorities only when a flag is contested.
        goals.sort(Comparator.comparingInt(w -> w.priority));
    }

    public void removeGoal(Goal goal) {
        removeAllGoals(g -> g == goal);
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (Wrapped w : new ArrayList<>(goals)) {
            if (filter.test(w.goal)) {
                if (w.running) stop(w);
                goals.remove(w);
            }
        }
    }

    private void stop(Wrapped w) {
        w.running = false;
        w.goal.stop();
        locks.values().removeIf(held -> held == w);
    }

    /** Stops what can no longer run, starts what can (taking over lower-priority holders), ticks the running goals. */
    public void tick() {
        for (Wrapped w : goals) {
            if (w.running && !w.goal.canContinueToUse()) stop(w);
        }
        for (Wrapped w : goals) {
            if (w.running) continue;
            boolean free = true;
            for (Goal.Flag flag : w.goal.getFlags()) {
                Wrapped holder = locks.get(flag);
                if (holder != null && (holder.priority <= w.priority || !holder.goal.isInterruptable())) {
                    free = false;
                    break;
                }
            }
            if (!free || !w.goal.canUse()) continue;
            for (Goal.Flag flag : w.goal.getFlags()) {
                Wrapped holder = locks.get(flag);
                if (holder != null && holder.running) stop(holder);
                locks.put(flag, w);
            }
            w.running = true;
            w.goal.start();
        }
        for (Wrapped w : goals) {
            if (w.running) w.goal.tick();
        }
    }

    /** The goals with their priorities and whether each is running, as a snapshot. */
    public java.util.Set<WrappedGoal> getAvailableGoals() {
        // Builds a new set on each call, unlike Minecraft, which returns the selector's live set.
        java.util.Set<WrappedGoal> set = new java.util.LinkedHashSet<>();
        for (Wrapped w : goals) {
            set.add(new WrappedGoal(w.priority, w.goal, w.running));
        }
        return set;
    }

    public boolean isRunning(Goal goal) {
        return goals.stream().anyMatch(w -> w.goal == goal && w.running);
    }
}
