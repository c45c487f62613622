/*
 * Static factory that builds standard JDK executors and keeps each one in a shared list, so that
 * killExecutorFactory can shut every created executor down in one call. Each getter creates a new
 * executor on every call; none is reused.
 */
package com.solmeno.threading;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorFactory {

    /**
     * Holds every executor made by the getters so that killExecutorFactory can reach them; entries
     * stay in the list after shutdown.
     */
    private static ArrayList<ExecutorService> excutors = new ArrayList<>();

    public static ExecutorService getSingleThreadExecutor() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        excutors.add(executor);
        return executor;
    }

    public static ExecutorService getCachedThreadExecutor() {
        ExecutorService executor = Executors.newCachedThreadPool();
        excutors.add(executor);
        return executor;
    }

    public static ExecutorService getSingleThreadScheduledExecutor() {
        ExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        excutors.add(executor);
        return executor;
    }

    public static ExecutorService getFixedThreadExecutor(int threadSize) {
        ExecutorService executor = Executors.newFixedThreadPool(threadSize);
        excutors.add(executor);
        return executor;
    }

    public static ExecutorService getScheduledThreadPool() {
        // The scheduled pool always keeps a core size of 10 threads.
        ExecutorService executor = Executors.newScheduledThreadPool(10);
        excutors.add(executor);
        return executor;
    }

    public static void killExecutorFactory() {
        for (ExecutorService e : excutors) {
            if (e != null) {
                e.shutdown();
                // shutdown stops new tasks first, then shutdownNow interrupts running ones and
                // drops queued ones.
                e.shutdownNow();
            }
        }
    }

}
