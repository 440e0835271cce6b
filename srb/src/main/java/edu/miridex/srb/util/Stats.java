/*
 * Keeps one process-wide set of named counters that any thread can increment.
 */
package edu.miridex.srb.util;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Named counters shared by the whole process.
 */
public class Stats {

	private static final Stats STATS = new Stats();

	private final Map<String, AtomicLong> counters = new ConcurrentHashMap<String, AtomicLong>();

	public static Stats getStats() {
		return STATS;
	}

	public void incrementCounter(String name) {
		// computeIfAbsent creates a counter atomically on first use, so two threads that name a
		// new counter at the same time share one counter.
		counters.computeIfAbsent(name, k -> new AtomicLong()).incrementAndGet();
	}

	@Override
	public String toString() {
		// Copied into a TreeMap so the text lists counters sorted by name, for example {copied=2,
		// found=5}.
		return new TreeMap<String, AtomicLong>(counters).toString();
	}
}
