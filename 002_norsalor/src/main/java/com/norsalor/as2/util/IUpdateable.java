package com.norsalor.as2.util;

/**
 * Marks work that the {@link AS2StatsUpdaterThread} accepts to update the AS2 statistics.
 */
public interface IUpdateable {
}
