/*
 * Measures wall-clock time between start and stop in whole seconds, reading the live clock while
 * still running.
 */
package com.cysaro.dronalite.services;

public class ElapsedTimer {
    private long startTime = 0;
    private long stopTime = 0;
    private boolean running = false;

    public void start() {
        this.startTime = System.currentTimeMillis();
        this.running = true;
    }

    public void stop() {
        this.stopTime = System.currentTimeMillis();
        this.running = false;
    }


    /**
     * Integer division truncates, so 2999 ms gives 2. Before any start both times are 0, so the
     * result is 0.
     */
    public long getElapsedSeconds() {
        long elapsed;
        if (running) {
            elapsed = ((System.currentTimeMillis() - startTime) / 1000);
        } else {
            elapsed = ((stopTime - startTime) / 1000);
        }
        return elapsed;
    }

}
