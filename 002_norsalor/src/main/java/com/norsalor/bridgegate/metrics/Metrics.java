package com.norsalor.bridgegate.metrics;

import com.codahale.metrics.MetricRegistry;

/**
 * The server's shared registry of timers, counters, meters and histograms.
 */
public class Metrics {
	/**
	 * One registry per class loader. MetricRegistry.register throws on a name already taken.
	 */
	public static final MetricRegistry metrics = new MetricRegistry();
}
