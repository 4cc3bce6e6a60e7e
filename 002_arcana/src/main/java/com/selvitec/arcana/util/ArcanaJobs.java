/*
 * Queues at most one job per UUID, and runJobs runs the queued jobs once and then drops them.
 */
package com.selvitec.arcana.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class ArcanaJobs {

    public static long jobID = 0;
    public static HashMap<UUID, JobType> running = new HashMap<>();
    public static HashMap<UUID, JobType> nextRun = new HashMap<>();


    public static void runJobs() {
        // Swapped in before running, so jobs added during a run wait for the following call.
        nextRun = new HashMap<>();

        if (!running.isEmpty()) {
            for (UUID id : new ArrayList<>(running.keySet())) {
                JobType job = running.get(id);
                if (job != null) {
                    job.run();
                    running.remove(id);
                }
            }
        }
        running = nextRun;
    }

    public static void addJob(UUID uuid, JobType job) {
        // The first job queued for a UUID wins until the next run.
        if (!nextRun.containsKey(uuid)) {
            nextRun.put(uuid, job);
        }
    }
}
