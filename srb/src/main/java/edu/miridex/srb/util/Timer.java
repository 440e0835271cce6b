/*
 * Measures wall-clock milliseconds between start() and stop(), or up to now while it is still
 * running.
 */
package edu.miridex.srb.util;

/**
 * Measures milliseconds from start to stop.
 */
public class Timer {

	private long start;

	private long elapsed;

	public void start() {
		start = System.currentTimeMillis();
	}

	public void stop() {
		elapsed = getCurrentElapsedTime();
	}

	public long getElapsedTime() {
		return elapsed;
	}

	public long getCurrentElapsedTime() {
		return System.currentTimeMillis() - start;
	}
}
