/*
 * Routes Hazelcast's ILogger calls into the project's Log facade, keyed by the class each logger
 * was created for. Instances are cached per class in a static map. java.util.logging levels are
 * translated to log4j levels and back through one bidirectional table. getLevel falls back to the
 * nearest listed level when the current one has no entry.
 */
package com.norsalor.bridgegate.cluster.standalone;

import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.Maps;
import com.hazelcast.logging.ILogger;
import com.hazelcast.logging.LogEvent;
import com.norsalor.util.log.Log;

import java.util.concurrent.ConcurrentMap;

class Logger implements ILogger {
    private final Class<?> clazz;
    /**
     * computeIfAbsent keeps one Logger per class for the whole JVM; entries are never removed.
     */
    private static ConcurrentMap<Class<?>, Logger> loggers = Maps.newConcurrentMap();
    
    /**
     * A bimap needs distinct values as well as distinct keys, so each java.util.logging level
     * appears once; levels such as FINER, CONFIG or log4j FATAL have no entry and look up as null.
     */
    private static final ImmutableBiMap<org.apache.logging.log4j.Level, java.util.logging.Level> LEVELS =
        new ImmutableBiMap.Builder()
            .put(org.apache.logging.log4j.Level.ALL, java.util.logging.Level.ALL)
            .put(org.apache.logging.log4j.Level.DEBUG, java.util.logging.Level.FINE)
            .put(org.apache.logging.log4j.Level.ERROR, java.util.logging.Level.SEVERE)
            .put(org.apache.logging.log4j.Level.INFO, java.util.logging.Level.INFO)
            .put(org.apache.logging.log4j.Level.OFF, java.util.logging.Level.OFF)
            .put(org.apache.logging.log4j.Level.TRACE, java.util.logging.Level.FINEST)
            .put(org.apache.logging.log4j.Level.WARN, java.util.logging.Level.WARNING)
            .build();
    
    public static Logger getLogger(Class<?> clazz) {
        return loggers.computeIfAbsent(clazz, Logger::new);
    }
    
    private Logger(Class<?> clazz) {
        this.clazz = clazz;
    }
    
    @Override
    public void finest(String message) {
        Log.trace(clazz, message);
    }
    
    @Override
    public void finest(Throwable thrown) {
        Log.trace(clazz, thrown);
    }
    
    @Override
    public void finest(String message, Throwable thrown) {
        Log.trace(clazz, message, thrown);
    }
    
    @Override
    public boolean isFinestEnabled() {
        return Log.isTrace(clazz);
    }
    
    @Override
    public void fine(String message) {
        Log.debug(clazz, message);
    }
    
    @Override
    public boolean isFineEnabled() {
        return Log.isDebug(clazz);
    }
    
    @Override
    public void info(String message) {
        Log.info(clazz, message);
    }
    
    @Override
    public void info(Throwable thrown) {
        Log.info(clazz, thrown);
    }
    
    @Override
    public void info(String message, Throwable thrown) {
        Log.info(clazz, message, thrown);
    }
    
    @Override
    public void warning(String message) {
        Log.warn(clazz, message);
    }
    
    /**
     * The empty string fills the message slot of the three-argument Log.warn alongside the
     * throwable.
     */
    @Override
    public void warning(Throwable thrown) {
        Log.warn(clazz, "", thrown);
    }
    
    @Override
    public void warning(String message, Throwable thrown) {
        Log.warn(clazz, message, thrown);
    }
    
    @Override
    public void severe(String message) {
        Log.error(clazz, message);
    }
    
    @Override
    public void severe(Throwable thrown) {
        Log.error(clazz, thrown);
    }
    
    @Override
    public void severe(String message, Throwable thrown) {
        Log.error(clazz, message, thrown);
    }
    
    @Override
    public void log(java.util.logging.Level level, String message) {
        // The inverse view turns a java.util.logging level into its log4j key; for example, FINE
        // becomes DEBUG and SEVERE becomes ERROR.
        Log.log(LEVELS.inverse().get(level), null, clazz, message);
    }
    
    @Override
    public void log(java.util.logging.Level level, String message, Throwable thrown) {
        Log.log(LEVELS.inverse().get(level), null, clazz, message, thrown);
    }
    
    @Override
    public void log(LogEvent logEvent) {
        // Picks the overload with or without a throwable from the record, so no null throwable is
        // passed on.
        Throwable thrown = logEvent.getLogRecord().getThrown();
        if (thrown != null)
            log(logEvent.getLogRecord().getLevel(), logEvent.getLogRecord().getMessage(), thrown);
        else
            log(logEvent.getLogRecord().getLevel(), logEvent.getLogRecord().getMessage());
    }
    
    @Override
    public boolean isSevereEnabled() {
        return Log.isGreaterOrEqual(clazz, org.apache.logging.log4j.Level.ERROR);
    }
    
    @Override
    public java.util.logging.Level getLevel() {
        // Example: a current log4j level of FATAL has no entry, so nearestMapped picks ERROR and
        // the result is SEVERE.
        org.apache.logging.log4j.Level current = org.apache.logging.log4j.Level.toLevel(Log.getLevel(clazz));
        java.util.logging.Level mapped = LEVELS.get(current);
        return mapped != null ? mapped : nearestMapped(current);
    }
    
    private static java.util.logging.Level nearestMapped(org.apache.logging.log4j.Level level) {
        // Picks the closest listed level that still includes everything the given level logs.
        org.apache.logging.log4j.Level best = org.apache.logging.log4j.Level.ALL;
        // Keeps the candidate with the smallest intLevel that is still at or above the given one.
        // For FATAL (100), ERROR (200) beats WARN (300) and every level above it. If nothing
        // qualifies, ALL remains, since no candidate's intLevel is below ALL's.
        for (org.apache.logging.log4j.Level candidate : LEVELS.keySet())
            if (candidate.intLevel() >= level.intLevel() && candidate.intLevel() < best.intLevel())
                best = candidate;
        return LEVELS.get(best);
    }
    
    @Override
    public boolean isLoggable(java.util.logging.Level level) {
        // Compares java.util.logging numeric values: with a current level of INFO (800), FINE
        // (500) is not loggable and WARNING (900) is.
        return level.intValue() >= getLevel().intValue();
    }
    
    @Override
    public void fine(Throwable thrown) {
        Log.debug(clazz, thrown);
    }
    
    @Override
    public void fine(String message, Throwable thrown) {
        Log.debug(clazz, message, thrown);
    }
    
    @Override
    public boolean isInfoEnabled() {
        return Log.isGreaterOrEqual(clazz, org.apache.logging.log4j.Level.INFO);
    }
    
    @Override
    public boolean isWarningEnabled() {
        return Log.isGreaterOrEqual(clazz, org.apache.logging.log4j.Level.WARN);
    }
    
}
