/*
 * Static logging facade over Log4j 2. It sends each message to a per-class logger, or, when the
 * caller passes a key registered in customLoggerMap, to a derived logger named after the class
 * plus the key. That derived logger gets a Log4j configuration at runtime, at the level stored for
 * the key. Keys are registered with addCustomLogger before logging under them, and removed with
 * removeCustomLogger, which also deletes the runtime configurations whose names contain the key.
 * The remaining methods read and change the live Log4j configuration: appenders, appender refs,
 * logger levels and per-appender thresholds. The methods that change configuration call
 * updateLoggers so that existing loggers see the change.
 */
package com.norsalor.util.log;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.util.FileUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.spi.StandardLevel;

/**
 * Every member is static. The only shared mutable state is customLoggerMap and loggerCache, and
 * both are safe for concurrent access.
 */
public class Log {

    /**
     * Fallback logger. It is used by the deprecated methods, by the cache loader for a null class,
     * and when a class logger cannot be loaded; its debug flag also decides whether swallowed
     * errors are printed.
     */
    static final org.apache.logging.log4j.Logger log = LogManager.getLogger(Log.class);

    /**
     * Log4j ranks levels by intLevel, where a lower number is more severe (FATAL is 100, OFF is
     * 0). At 10 this level passes every logger threshold except OFF, because 10 is less than or
     * equal to the threshold's intLevel.
     */
    static final Level PRINTLN = Level.forName("PRINTLN", 10);

    /**
     * Maps a custom-logger key to the single level that key turns on in isEnabledFor.
     * ConcurrentHashMap rejects null keys and values, so a null key makes containsKey, get and put
     * throw NullPointerException.
     */
    static Map<String, Level> customLoggerMap = new ConcurrentHashMap<>();

    /**
     * Holds up to 1000 class loggers. Once an entry is a minute old, the next get reloads it
     * through load, and LogManager returns the same logger for the same name. Evicted classes are
     * simply looked up again on their next use.
     */
    private static LoadingCache<Class<?>, Logger> loggerCache = CacheBuilder.newBuilder().maximumSize(1000).refreshAfterWrite(1, TimeUnit.MINUTES).build(new CacheLoader<Class<?>, Logger>() {
        @Override
        public Logger load(Class<?> clazz) throws Exception {
            Logger clazzLogger = Log.log;
            if (clazz != null) {
                clazzLogger = LogManager.getLogger(clazz);
            }
            return clazzLogger;
        }
    });

    /**
     * The deprecated overloads all write through the Log class's own logger, so output carries
     * Log's name instead of the caller's class.
     */
    @Deprecated
    public static void debug(Object message) {
        log.debug(message);
    }

    @Deprecated
    public static void debug(Object message, Throwable err) {
        log.debug(message, err);
    }

    @Deprecated
    public static void println(Object message) {
        // Uses the custom PRINTLN level, so the message survives any threshold short of OFF.
        log.log(PRINTLN, message);
    }

    @Deprecated
    public static void info(Object message) {
        log.info(message);
    }

    @Deprecated
    public static void warn(Object message) {
        log.warn(message);
    }

    @Deprecated
    public static void warn(Object message, Throwable err) {
        log.warn(message, err);
    }

    @Deprecated
    public static void error(Object message) {
        log.error(message);
    }

    /**
     * The stack trace text is followed by the localized message. For example, new
     * IOException("disk") yields "java.io.IOException: disk", the "at ..." frames, then "disk"
     * again. A null throwable writes nothing.
     */
    @Deprecated
    public static void exception(Throwable e) {
        if (e != null) {
            StringWriter s = new StringWriter();
            e.printStackTrace(new PrintWriter(s));
            log.error(s.toString() + e.getLocalizedMessage());
        }
    }

    @Deprecated
    public static void debug(Throwable e) {
        if (e != null) {
            StringWriter s = new StringWriter();
            e.printStackTrace(new PrintWriter(s));
            log.debug(s.toString() + e.getLocalizedMessage());
        }
    }

    /**
     * A null class returns false without touching the cache. Otherwise this compares DEBUG with
     * the class logger's effective level.
     */
    public static boolean isDebug(Class<?> clazz) {
        boolean retVal = false;
        if (clazz != null) {
            retVal = isGreaterOrEqual(clazz, Level.DEBUG);
        }
        return retVal;
    }

    /**
     * The supplier runs only when DEBUG is enabled for the class, which avoids building messages
     * that would be discarded. A null supplier throws only in that case.
     */
    public static void debug(Class<?> clazz, Supplier<Object> message) {
        if (isDebug(clazz)) {
            debug(clazz, message.get());
        }
    }

    public static void debug(Class<?> clazz, Supplier<Object> message, Throwable err) {
        if (isDebug(clazz)) {
            debug(clazz, message.get(), err);
        }
    }

    public static void debug(Class<?> clazz, Object message) {
        // Unconditional call: Log4j itself drops the event when the class logger is above DEBUG.
        getClazzLogger(clazz).debug(message);
    }

    public static void debug(Class<?> clazz, Object message, Throwable err) {
        getClazzLogger(clazz).debug(message, err);
    }

    public static void println(Class<?> clazz, Object message) {
        // Level.ALL is the least severe level (intLevel Integer.MAX_VALUE), so this output appears
        // only where the class logger's level is ALL. This differs from the deprecated println,
        // which uses PRINTLN.
        getClazzLogger(clazz).log(Level.ALL, message);
    }

    public static void info(Class<?> clazz, Object message) {
        getClazzLogger(clazz).info(message);
    }

    public static void info(Class<?> clazz, Object message, Throwable err) {
        getClazzLogger(clazz).info(message, err);
    }

    public static void warn(Class<?> clazz, Object message) {
        getClazzLogger(clazz).warn(message);
    }

    public static void warn(Class<?> clazz, Object message, Throwable err) {
        getClazzLogger(clazz).warn(message, err);
    }

    public static void error(Class<?> clazz, Object message, Throwable err) {
        getClazzLogger(clazz).error(message, err);
    }

    public static void error(Class<?> clazz, Object message) {
        getClazzLogger(clazz).error(message);
    }

    public static void error(Class<?> clazz, Throwable err) {
        getClazzLogger(clazz).error(err);
    }

    public static void fatal(Class<?> clazz, Object message, Throwable err) {
        getClazzLogger(clazz).fatal(message, err);
    }

    public static void fatal(Class<?> clazz, Object message) {
        getClazzLogger(clazz).fatal(message);
    }

    public static void fatal(Class<?> clazz, Throwable err) {
        getClazzLogger(clazz).fatal(err);
    }

    /**
     * Same rules as isDebug, checked against TRACE.
     */
    public static boolean isTrace(Class<?> clazz) {
        boolean retVal = false;
        if (clazz != null) {
            retVal = isGreaterOrEqual(clazz, Level.TRACE);
        }
        return retVal;
    }

    public static void trace(Class<?> clazz, Object message, Throwable err) {
        getClazzLogger(clazz).trace(message, err);
    }

    public static void trace(Class<?> clazz, Object message) {
        getClazzLogger(clazz).trace(message);
    }

    public static void trace(Class<?> clazz, Throwable err) {
        getClazzLogger(clazz).trace(err);
    }

    /**
     * Unlike trace(Class, Throwable), this flattens the trace into the message text and logs no
     * throwable object. A null throwable writes nothing.
     */
    public static void debug(Class<?> clazz, Throwable e) {
        if (e != null) {
            StringWriter s = new StringWriter();
            e.printStackTrace(new PrintWriter(s));
            getClazzLogger(clazz).debug(s.toString() + e.getLocalizedMessage());
        }
    }

    public static void exception(Class<?> clazz, Throwable e) {
        if (e != null) {
            StringWriter s = new StringWriter();
            e.printStackTrace(new PrintWriter(s));
            getClazzLogger(clazz).error(s.toString() + e.getLocalizedMessage());
        }
    }

    /**
     * Central routing step for the key-based overloads. For example, with key "orders" registered
     * at DEBUG, a call at Level.DEBUG for class com.x.Foo passes isEnabledFor even if Foo's logger
     * is at WARN. It then goes to the logger named "com.x.Foo [orders]". An unregistered or empty
     * key uses the class logger. Every Error and Exception is swallowed, and a stack trace is
     * printed only when Log's own logger has DEBUG enabled.
     */
    public static void log(Level logLevel, String customLoggerKey, Class<?> clazz, Object message) {
        try {
            if (isEnabledFor(clazz, logLevel, customLoggerKey)) {
                if (customLoggerKey != null && !customLoggerKey.isEmpty() && getCustomLoggerMap().containsKey(customLoggerKey)) {
                    // clazz must be non-null here: getName throws NullPointerException, which the
                    // catch below swallows, so nothing is logged.
                    Logger bgCustomLogger = getClazzLogger(clazz.getName() + " [" + customLoggerKey + "]");
                    Level customLoggerLevel = getCustomLoggerMap().get(customLoggerKey);
                    log4j2CustomLog(bgCustomLogger, customLoggerLevel, logLevel, message, null);
                } else {
                    getClazzLogger(clazz).log(logLevel, message);
                }
            }
        } catch (Error ex) {
            if (log.isDebugEnabled()) {
                ex.printStackTrace();
            }
        } catch (Exception ex2) {
            if (log.isDebugEnabled()) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Same routing as the four-argument log, with the throwable passed along. A null err reaches
     * log4j2CustomLog, which then logs without a throwable.
     */
    public static void log(Level logLevel, String customLoggerKey, Class<?> clazz, Object message, Throwable err) {
        try {
            if (isEnabledFor(clazz, logLevel, customLoggerKey)) {
                if (customLoggerKey != null && !customLoggerKey.isEmpty() && getCustomLoggerMap().containsKey(customLoggerKey)) {
                    Logger bgCustomLogger = getClazzLogger(clazz.getName() + " [" + customLoggerKey + "]");
                    Level customLoggerLevel = getCustomLoggerMap().get(customLoggerKey);
                    log4j2CustomLog(bgCustomLogger, customLoggerLevel, logLevel, message, err);
                } else {
                    getClazzLogger(clazz).log(logLevel, message, err);
                }
            }
        } catch (Error ex) {
            if (log.isDebugEnabled()) {
                ex.printStackTrace();
            }
        } catch (Exception ex2) {
            if (log.isDebugEnabled()) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * getLoggerConfig returns the nearest configured ancestor, found by cutting the name at its
     * last dot, so a matching name means this derived logger already has its own config. For
     * "com.x.Foo [orders]" the candidates are "com.x", then "com", then the root. The derived
     * logger is therefore never a child of com.x.Foo's config.
     */
    public static void log4j2CustomLog(Logger bgCustomLogger, Level customLoggerLevel, Level logLevel, Object message, Throwable err) {
        try {
            LoggerContext logContext = (LoggerContext) LogManager.getContext(false);
            Configuration configuration = logContext.getConfiguration();
            LoggerConfig loggerConfig = configuration.getLoggerConfig(bgCustomLogger.getName());
            // The name match ignores case, so a config registered under a name that differs only
            // in case counts as this logger's own.
            if (loggerConfig != null && loggerConfig.getName().equalsIgnoreCase(bgCustomLogger.getName())) {
                bgCustomLogger.log(logLevel, message, err);
            } else if (loggerConfig != null) {
                // No config of its own yet: register one and copy the appenders of the additive parent chain
                try {
                    // The new config is non-additive and set to the key's stored level. Log4j
                    // therefore drops messages below that level even after isEnabledFor passed.
                    // For example, a key at INFO filters a DEBUG call that the class logger
                    // allowed.
                    loggerConfig = new LoggerConfig(bgCustomLogger.getName(), customLoggerLevel, false);
                    configuration.addLogger(bgCustomLogger.getName(), loggerConfig);
                    // The parent is read only after addLogger has put the new config into the
                    // hierarchy. Copying parent appenders gives the non-additive config the same
                    // destinations it would otherwise inherit.
                    LoggerConfig parentConfig = loggerConfig.getParent();
                    // Copies the immediate parent's appenders, then keeps climbing only while the
                    // next parent is additive. This matches the set of appenders an additive event
                    // would have reached.
                    do {
                        for (Map.Entry<String, Appender> entry : parentConfig.getAppenders().entrySet()) {
                            loggerConfig.addAppender(entry.getValue(), null, null);
                        }
                        parentConfig = parentConfig.getParent();
                    } while (null != parentConfig && parentConfig.isAdditive());
                } finally {
                    // Runs even if copying fails, so live loggers are bound to the new config
                    // before the message below is logged.
                    updateLoggers();
                }
                if (err != null) {
                    bgCustomLogger.log(logLevel, message, err);
                } else {
                    bgCustomLogger.log(logLevel, message);
                }
            }
        } catch (Error ex) {
            if (log.isDebugEnabled()) {
                ex.printStackTrace();
            }
        } catch (Exception ex2) {
            if (log.isDebugEnabled()) {
                ex2.printStackTrace();
            }
        }
    }

    public static void bgTrace(String loggerKey, Class<?> clazz, Object message) {
    }

    /**
     * Routes through the five-argument log at the BG_TRACE level, so a key registered at that same
     * level enables it regardless of the class logger.
     */
    public static void bgTrace(String loggerKey, Class<?> clazz, Object message, Throwable err) {
        log(BGTraceLevel.BG_TRACE, loggerKey, clazz, message, err);
    }

    /**
     * The supplier runs only when the Log class's own logger has DEBUG enabled. The check does not
     * look at the class logger or at the key's registered level.
     */
    public static void debug(String loggerKey, Class<?> clazz, Supplier<?> message, Throwable err) {
        if (log.isDebugEnabled()) {
            debug(loggerKey, clazz, message.get(), err);
        }
    }

    public static void debug(String loggerKey, Class<?> clazz, Supplier<?> message) {
        if (log.isDebugEnabled()) {
            debug(loggerKey, clazz, message.get());
        }
    }

    public static void debug(String loggerKey, Class<?> clazz, Object message) {
        log(Level.DEBUG, loggerKey, clazz, message);
    }

    public static void debug(String loggerKey, Class<?> clazz, Object message, Throwable err) {
        log(Level.DEBUG, loggerKey, clazz, message, err);
    }

    public static void println(String loggerKey, Class<?> clazz, Object message) {
        // A key registered at Level.ALL enables this call through the identity match in
        // isEnabledFor. Otherwise the class logger must itself be at ALL.
        log(Level.ALL, loggerKey, clazz, message);
    }

    public static void info(String loggerKey, Class<?> clazz, Object message) {
        log(Level.INFO, loggerKey, clazz, message);
    }

    public static void info(String loggerKey, Class<?> clazz, Object message, Throwable err) {
        log(Level.INFO, loggerKey, clazz, message, err);
    }

    public static void warn(String loggerKey, Class<?> clazz, Object message) {
        log(Level.WARN, loggerKey, clazz, message);
    }

    public static void warn(String loggerKey, Class<?> clazz, Object message, Throwable err) {
        log(Level.WARN, loggerKey, clazz, message, err);
    }

    public static void error(String loggerKey, Class<?> clazz, Object message, Throwable err) {
        log(Level.ERROR, loggerKey, clazz, message, err);
    }

    public static void error(String loggerKey, Class<?> clazz, Object message) {
        log(Level.ERROR, loggerKey, clazz, message);
    }

    public static void error(String loggerKey, Class<?> clazz, Throwable err) {
        // An empty message is passed, so the event carries only the throwable.
        log(Level.ERROR, loggerKey, clazz, "", err);
    }

    public static void fatal(String loggerKey, Class<?> clazz, Object message, Throwable err) {
        log(Level.FATAL, loggerKey, clazz, message, err);
    }

    public static void fatal(String loggerKey, Class<?> clazz, Object message) {
        log(Level.FATAL, loggerKey, clazz, message);
    }

    public static void fatal(String loggerKey, Class<?> clazz, Throwable err) {
        log(Level.FATAL, loggerKey, clazz, "", err);
    }

    public static void trace(String loggerKey, Class<?> clazz, Object message, Throwable err) {
        log(Level.TRACE, loggerKey, clazz, message, err);
    }

    public static void trace(String loggerKey, Class<?> clazz, Object message) {
        log(Level.TRACE, loggerKey, clazz, message);
    }

    public static void trace(String loggerKey, Class<?> clazz, Throwable err) {
        log(Level.TRACE, loggerKey, clazz, "", err);
    }

    /**
     * The trace text becomes the message and no throwable object is attached, so layout patterns
     * that format exceptions see nothing. A null throwable writes nothing.
     */
    public static void debug(String loggerKey, Class<?> clazz, Throwable e) {
        if (e != null) {
            StringWriter s = new StringWriter();
            e.printStackTrace(new PrintWriter(s));
            log(Level.DEBUG, loggerKey, clazz, s.toString() + e.getLocalizedMessage());
        }
    }

    public static void exception(String loggerKey, Class<?> clazz, Throwable e) {
        if (e != null) {
            StringWriter s = new StringWriter();
            e.printStackTrace(new PrintWriter(s));
            log(Level.ERROR, loggerKey, clazz, s.toString() + e.getLocalizedMessage());
        }
    }

    /**
     * Callers must pass a non-null class. Guava caches reject null keys with NullPointerException,
     * which this method does not catch. A loader failure falls back to Log's own logger after a
     * warning.
     */
    private static Logger getClazzLogger(Class<?> clazz) {
        try {
            return loggerCache.get(clazz);
        } catch (ExecutionException e) {
            log.warn("Could not get logger for " + clazz.toString());
            return log;
        }
    }

    /**
     * Not cached. It is used for derived names like "com.x.Foo [orders]", and LogManager hands
     * back the same logger for the same name. A null name yields Log's own logger.
     */
    private static Logger getClazzLogger(String clazzName) {
        Logger clazzLogger = log;
        if (clazzName != null) {
            clazzLogger = LogManager.getLogger(clazzName);
        }
        return clazzLogger;
    }

    /**
     * Returns the live map, not a copy. Writes through it change routing at once and bypass the
     * put-if-absent rule in addCustomLogger.
     */
    public static Map<String, Level> getCustomLoggerMap() {
        return customLoggerMap;
    }

    /**
     * A snapshot list of the current entries. Later changes to the map do not change the list's
     * size or order.
     */
    public static List<Map.Entry<String, Level>> getCustomLoggerList() {
        return new ArrayList<>(getCustomLoggerMap().entrySet());
    }

    /**
     * Strips the package: "com.x.Foo" becomes "Foo", and a nested "com.x.Outer$Inner" becomes
     * "Outer$Inner". A name without dots is returned unchanged.
     */
    private static String getClassName(Class<?> clazz) {
        String className = clazz.getName();
        try {
            if (className.indexOf(".") > -1) {
                className = className.substring(className.lastIndexOf(".") + 1);
            }
        } catch (Exception e) {
            className = clazz.getName();
        }
        return className;
    }

    /**
     * Collects file details for FileAppender instances among the appenders that the Log class's
     * logger resolves to. The path of each appender is read reflectively through its declared
     * getFile method, then listed with FileUtil using the pattern "*". Any failure is printed and
     * the entries gathered so far are returned.
     */
    public static List<FileProperties> getLogFilesList() {
        List<FileProperties> retVal = new ArrayList<>();
        try {
            File file = null;
            File[] fileList = null;
            FileProperties fileProps = null;
            LogManager.getRootLogger();
            Object appender = null;
            try {
                // Called from Log, the no-argument getLogger returns the logger named after this
                // class. Its appenders are those of its nearest configured ancestor.
                Logger logger = LogManager.getLogger();
                Map<String, Appender> appenderMap = ((org.apache.logging.log4j.core.Logger) logger).getAppenders();
                if (appenderMap != null) {
                    for (String key : appenderMap.keySet()) {
                        appender = appenderMap.get(key);
                        // Only FileAppender instances match; Log4j 2's RollingFileAppender is a
                        // separate class and is not included.
                        if ((appender instanceof FileAppender) && appender != null) {
                            for (Method m : appender.getClass().getDeclaredMethods()) {
                                if (m.getName().equalsIgnoreCase("getFile")) {
                                    m.setAccessible(true);
                                    Object o = m.invoke(appender, new Object[0]);
                                    if (o != null) {
                                        file = new File(String.valueOf(o));
                                    }
                                }
                                // This check runs once for each declared method after file is set,
                                // so the same listing can be read several times. The contains test
                                // below, based on FileProperties equality, keeps each file once.
                                if (file != null && file.exists()) {
                                    String dir = file.getAbsolutePath();
                                    if (dir != null) {
                                        fileList = FileUtil.getFileListingFiltered(FileUtil.makePathConsistant(dir), "*");
                                        if (fileList != null) {
                                            for (int idx = 0; idx < fileList.length; idx++) {
                                                file = fileList[idx];
                                                if (file != null && file.isFile()) {
                                                    fileProps = new FileProperties(file.getName(), file.getParent(), new Date(file.lastModified()), file.length());
                                                    if (fileProps != null && !retVal.contains(fileProps)) {
                                                        retVal.add(fileProps);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            file = null;
            fileList = null;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return retVal;
    }

    /**
     * Logger.getLevel gives the effective level, and isMoreSpecificThan means intLevel is less
     * than or equal. With the class logger at INFO (400), DEBUG (500) yields false and WARN (300)
     * yields true. A null level on either side yields false.
     */
    public static boolean isGreaterOrEqual(Class<?> clazz, Level lvl) {
        boolean retVal = false;
        Level clazzLoggerlevel = getClazzLogger(clazz).getLevel();
        if (clazzLoggerlevel != null && lvl != null && lvl.isMoreSpecificThan(clazzLoggerlevel)) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * A registered key matches only by reference equality with its stored level. Log4j keeps one
     * Level instance per name, so this works as a name match. A key stored at INFO enables INFO
     * calls for any class, while other levels fall back to the class logger check. A null key goes
     * straight to the class check.
     */
    public static boolean isEnabledFor(Class<?> clazz, Level lvl, String loggerKey) {
        boolean retVal = false;
        if (loggerKey != null && getCustomLoggerMap().containsKey(loggerKey) && getCustomLoggerMap().get(loggerKey) == lvl) {
            retVal = true;
        } else {
            retVal = isGreaterOrEqual(clazz, lvl);
        }
        return retVal;
    }

    public static String getLevel(Class<?> clazz) {
        return getClazzLogger(clazz).getName();
    }

    /**
     * Returns every appender of the config that Log's logger resolves to. The instanceof test
     * already excludes null entries.
     */
    public static List<Appender> getAllAppenders() {
        List<Appender> appenderList = new ArrayList<>();
        try {
            Object appender = null;
            try {
                Logger logger = LogManager.getLogger();
                Map<String, Appender> appenderMap = ((org.apache.logging.log4j.core.Logger) logger).getAppenders();
                if (appenderMap != null) {
                    for (String key : appenderMap.keySet()) {
                        appender = appenderMap.get(key);
                        if ((appender instanceof Appender) && appender != null) {
                            appenderList.add((Appender) appender);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return appenderList;
    }

    /**
     * The root config is looked up under the empty name in the loggers map. If there is no such
     * entry, the NullPointerException is caught and the empty list is returned.
     */
    public static List<AppenderRef> getAllAppenderRefs() {
        List<AppenderRef> appenderRefList = new ArrayList<>();
        try {
            LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
            Configuration config = ctx.getConfiguration();
            LoggerConfig rootLoggerConfig = config.getLoggers().get("");
            appenderRefList = rootLoggerConfig.getAppenderRefs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appenderRefList;
    }

    /**
     * Returns null when the root config cannot be read, whether the entry is missing or any step
     * fails.
     */
    public static Level getRootLogggerlevel() {
        Level lvl = null;
        try {
            LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
            Configuration config = ctx.getConfiguration();
            LoggerConfig rootLoggerConfig = config.getLoggers().get("");
            lvl = rootLoggerConfig.getLevel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lvl;
    }

    /**
     * Each appender is detached and reattached to the root config with threshold as its
     * appender-level filter. Events below threshold are then dropped at that appender, while the
     * logger levels stay the same. updateLoggers pushes the change to live loggers.
     */
    public static void setAllAppendersThreshold(Level threshold) {
        try {
            LogManager.getRootLogger();
            LogManager.getRootLogger().atLevel(threshold);
            Object appender = null;
            try {
                Logger logger = LogManager.getLogger();
                Map<String, Appender> appenderMap = ((org.apache.logging.log4j.core.Logger) logger).getAppenders();
                if (appenderMap != null) {
                    LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
                    Configuration config = ctx.getConfiguration();
                    LoggerConfig rootLoggerConfig = config.getLoggers().get("");
                    for (String key : appenderMap.keySet()) {
                        appender = appenderMap.get(key);
                        if ((appender instanceof Appender) && appender != null) {
                            rootLoggerConfig.removeAppender(((Appender) appender).getName());
                            // Removal comes first because the root config keys its appender
                            // controls by name. Re-adding fetches the appender from the
                            // configuration by that name.
                            rootLoggerConfig.addAppender(config.getAppender(((Appender) appender).getName()), threshold, null);
                        }
                    }
                    ctx.updateLoggers();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Same as setAllAppendersThreshold, but only for the appender whose name equals targetAppender
     * exactly. A null or unknown name changes nothing, though updateLoggers still runs.
     */
    public static void setAppenderThreshold(String targetAppender, Level threshold) {
        try {
            LogManager.getRootLogger();
            LogManager.getRootLogger().atLevel(threshold);
            Object appender = null;
            try {
                Logger logger = LogManager.getLogger();
                Map<String, Appender> appenderMap = ((org.apache.logging.log4j.core.Logger) logger).getAppenders();
                if (appenderMap != null) {
                    LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
                    Configuration config = ctx.getConfiguration();
                    // getLoggerConfig("") resolves to the root config even when the loggers map
                    // has no entry under the empty name.
                    LoggerConfig rootLoggerConfig = config.getLoggerConfig("");
                    for (String key : appenderMap.keySet()) {
                        appender = appenderMap.get(key);
                        if ((appender instanceof Appender) && appender != null && targetAppender != null && targetAppender.equals(((Appender) appender).getName())) {
                            rootLoggerConfig.removeAppender(((Appender) appender).getName());
                            rootLoggerConfig.addAppender(config.getAppender(targetAppender), threshold, null);
                        }
                    }
                    ctx.updateLoggers();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns a map with two entries. "LOGGERSMAP" maps names to loggers and also includes every
     * package prefix. "LOGGERKEYS" is an array of only the names that existed before the prefixes
     * were added. Calling getLogger for a prefix creates that logger in the context.
     */
    public static Map<String, Object> getLoggersMap() {
        Map<String, Object> loggerInfoMap = new HashMap<>(2);
        try {
            Map<String, org.apache.logging.log4j.core.Logger> loggersMap = new HashMap<>(1);
            LoggerContext logContext = (LoggerContext) LogManager.getContext(false);
            Collection<org.apache.logging.log4j.core.Logger> allLoggers = logContext.getLoggers();
            if (allLoggers != null) {
                for (org.apache.logging.log4j.core.Logger l : allLoggers) {
                    loggersMap.put(l.getName(), l);
                }
            }
            Set<String> loggerKeys = loggersMap.keySet();
            String[] keys = new String[loggerKeys.size()];
            keys = loggerKeys.toArray(keys);
            // Also register a logger for every parent package of each known logger name
            for (int i = 0; i < keys.length; i++) {
                // Example: "com.x.Foo" splits into three parts. "com" is added first, then the
                // loop adds "com.x", and it stops before the last part. "com.Foo" adds only "com".
                // A name with no dots adds nothing new, and the root's empty name is skipped.
                String[] pakElements = keys[i].split("\\.");
                if (pakElements.length > 0) {
                    String pakName = pakElements[0];
                    if (pakName != null && !pakName.isEmpty() && !loggersMap.containsKey(pakName)) {
                        org.apache.logging.log4j.core.Logger logger = logContext.getLogger(pakName);
                        loggersMap.put(pakName, logger);
                    }
                    if (pakElements.length > 2) {
                        for (int j = 1; j < pakElements.length - 1; j++) {
                            pakName = pakName + "." + pakElements[j];
                            if (pakName != null && !pakName.isEmpty() && !loggersMap.containsKey(pakName)) {
                                org.apache.logging.log4j.core.Logger logger2 = logContext.getLogger(pakName);
                                loggersMap.put(pakName, logger2);
                            }
                        }
                    }
                }
            }
            loggerInfoMap.put("LOGGERSMAP", loggersMap);
            loggerInfoMap.put("LOGGERKEYS", keys);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loggerInfoMap;
    }

    /**
     * Logs its arguments at Level.ALL and returns the same logger it was given. Level names are
     * upper-cased and resolved with Level.toLevel, which gives DEBUG for unknown names. A null
     * targetLogLevel or targetLogger throws an exception that is caught and printed.
     */
    public static Logger setLoggerLevel(Logger logger, String targetLogger, String targetLogLevel, String targetOperation) {
        try {
            println(Log.class, "logger=" + logger + " targetLogger=" + targetLogger + " targetLogLevel=" + targetLogLevel + " targetOperation=" + targetOperation);
            if ("changeLogLevel".equals(targetOperation) || "setAllLoggingTo".equals(targetOperation) || "turnAllLoggingOFF".equals(targetOperation)) {
                LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
                Configuration config = ctx.getConfiguration();
                if ("changeLogLevel".equals(targetOperation) && targetLogger.equals(logger.getName())) {
                    // setAllLevels sets the named logger and every descendant config, then updates
                    // live loggers itself.
                    Configurator.setAllLevels(logger.getName(), Level.toLevel(targetLogLevel.toUpperCase()));
                } else if ("setAllLoggingTo".equals(targetOperation)) {
                    // Changes only the config this logger resolves to, which may be an ancestor
                    // shared with other loggers. Live loggers pick up the change on the next
                    // updateLoggers call.
                    LoggerConfig loggerConfig = config.getLoggerConfig(logger.getName());
                    loggerConfig.setLevel(Level.toLevel(targetLogLevel.toUpperCase()));
                } else if ("turnAllLoggingOFF".equals(targetOperation)) {
                    LoggerConfig loggerConfig2 = config.getLoggerConfig(logger.getName());
                    loggerConfig2.setLevel(Level.toLevel(StandardLevel.OFF.name().toUpperCase()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logger;
    }

    /**
     * Rebinds every live logger in the current context to the current configuration. Without this,
     * level and appender edits on LoggerConfig objects are not seen by existing loggers.
     */
    public static void updateLoggers() {
        try {
            LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
            Configuration config = ctx.getConfiguration();
            ctx.updateLoggers(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the root config and then every named config to the same level, so no named config keeps
     * its own level. One updateLoggers call at the end applies all the changes.
     */
    public static void setAllLoggersLevel(Level level) {
        try {
            LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
            Configuration config = ctx.getConfiguration();
            LoggerConfig loggerConfig = config.getLoggerConfig("");
            loggerConfig.setLevel(level);
            try {
                Map<String, LoggerConfig> loggers = config.getLoggers();
                if (loggers != null) {
                    for (String key : loggers.keySet()) {
                        LoggerConfig lc = loggers.get(key);
                        lc.setLevel(level);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ctx.updateLoggers();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The first registration wins: adding an existing key again keeps its old level, so
     * removeCustomLogger must come first to change it. Level.toLevel turns an unknown or null
     * level name into DEBUG. A null key throws an exception that is caught and printed.
     */
    public static void addCustomLogger(String loggerKey, String level) {
        try {
            if (!getCustomLoggerMap().containsKey(loggerKey)) {
                getCustomLoggerMap().put(loggerKey, Level.toLevel(level));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the key and every LoggerConfig whose name contains it as a substring. For example,
     * removing "order" also deletes the config for "com.x.Foo [orders]", and any package config
     * whose name contains "order".
     */
    public static void removeCustomLogger(String loggerKey) {
        try {
            if (getCustomLoggerMap().containsKey(loggerKey)) {
                getCustomLoggerMap().remove(loggerKey);
                try {
                    LoggerContext logContext = (LoggerContext) LogManager.getContext(false);
                    Configuration configuration = logContext.getConfiguration();
                    for (LoggerConfig lc : configuration.getLoggers().values()) {
                        if (lc != null && lc.getName().contains(loggerKey)) {
                            configuration.removeLogger(lc.getName());
                        }
                    }
                    updateLoggers();
                } catch (Error ex) {
                    if (log.isDebugEnabled()) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex2) {
                    if (log.isDebugEnabled()) {
                        ex2.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If clear throws anything, the field is replaced with a fresh empty map. Callers holding the
     * old map from getCustomLoggerMap keep the old one.
     */
    public static void clearCustomLogList() {
        try {
            getCustomLoggerMap().clear();
        } catch (Throwable th) {
            customLoggerMap = new ConcurrentHashMap<>();
        }
    }

    /**
     * A null key throws NullPointerException, because ConcurrentHashMap rejects null lookups.
     */
    public static boolean isCustomLogger(String loggerKey) {
        return getCustomLoggerMap().containsKey(loggerKey);
    }

    /**
     * Starts at 10 and keeps that value when nothing matches or anything throws, since the catch
     * is empty. When several RollingFileAppenders expose a getMaxBackupIndex method, the last one
     * read wins.
     */
    public static int getMaxLogFilesForAppender(String appenderName) {
        int maxBackupFiles = 10;
        try {
            Logger logger = LogManager.getLogger();
            Map<String, Appender> appenderMap = ((org.apache.logging.log4j.core.Logger) logger).getAppenders();
            if (appenderMap != null) {
                Object appender = null;
                for (String key : appenderMap.keySet()) {
                    appender = appenderMap.get(key);
                    if ((appender instanceof RollingFileAppender) && appender != null) {
                        for (Method m : appender.getClass().getDeclaredMethods()) {
                            if (m.getName().equalsIgnoreCase("getMaxBackupIndex")) {
                                m.setAccessible(true);
                                Object o = m.invoke(appender, new Object[0]);
                                if (o != null) {
                                    maxBackupFiles = Integer.valueOf(String.valueOf(o)).intValue();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return maxBackupFiles;
    }
}
