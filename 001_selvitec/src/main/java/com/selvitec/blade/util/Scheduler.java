package com.selvitec.blade.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Per-holder queue of delayed actions, run by game time.
 */
public class Scheduler {
    private final List<Task> tasks = new ArrayList<>();

    private record Task(long at, Runnable action) {}

    /** Runs {@code action} once the game time reaches {@code at}. */
    public void schedule(long at, Runnable action) {
        tasks.add(new Task(at, action));
    }

    /** Runs and drops every task that is due at {@code now}. */
    public void tick(long now) {
        // Copy first, so an action may schedule a follow-up without breaking the iteration.
        List<Task> due = new ArrayList<>();
        for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
            Task task = it.next();
            if (task.at() <= now) {
                due.add(task);
                it.remove();
            }
        }
        due.forEach(task -> task.action().run());
    }
}
