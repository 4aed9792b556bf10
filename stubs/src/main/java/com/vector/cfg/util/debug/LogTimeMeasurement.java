// Stand-in for the maker's diagnostics library (not served by any registry): measures the time of
// an operation and logs it to the given logger at debug level.
package com.vector.cfg.util.debug;

import com.vector.cfg.util.log.ILogger;

import java.util.concurrent.TimeUnit;

/**
 * Time measurement is enabled for a logger when that logger logs debug messages. A measurement
 * starts with one of the start methods and ends with {@link #stop(ILogTimestamp)}, which logs the
 * elapsed time.
 */
public final class LogTimeMeasurement {

    /** The kind of operation measured; it is named in the log messages. */
    public enum ELogTimeType {
        TRANSACTION
    }

    /** A started measurement. */
    public interface ILogTimestamp {
    }

    private static final class Timestamp implements ILogTimestamp {
        private final ILogger logger;
        private final String text;
        private final long startNanos = System.nanoTime();

        Timestamp(Class<?> clazz, ILogger logger, String message, ELogTimeType type) {
            this.logger = logger;
            this.text = type + " " + clazz.getSimpleName() + ": " + message;
        }
    }

    private LogTimeMeasurement() {
    }

    /** @return whether the given logger logs time measurements */
    public static boolean isTimeMeasurementEnabled(ILogger logger) {
        return logger.isDebugEnabled();
    }

    /** Starts the measurement of a process (a top-level operation) and logs its start. */
    public static ILogTimestamp startProcess(Class<?> clazz, ILogger logger, String message, ELogTimeType type) {
        Timestamp timestamp = new Timestamp(clazz, logger, message, type);
        logger.debug("Process started: " + timestamp.text);
        return timestamp;
    }

    /** Starts a measurement and logs its start. */
    public static ILogTimestamp start(Class<?> clazz, ILogger logger, String message, ELogTimeType type) {
        Timestamp timestamp = new Timestamp(clazz, logger, message, type);
        logger.debug("Started: " + timestamp.text);
        return timestamp;
    }

    /** Starts a measurement without logging its start. */
    public static ILogTimestamp startNoLogMsg(Class<?> clazz, ILogger logger, String message, ELogTimeType type) {
        return new Timestamp(clazz, logger, message, type);
    }

    /** Ends the measurement and logs the elapsed time. A null timestamp (nothing measured) is ignored. */
    public static void stop(ILogTimestamp timestamp) {
        if (timestamp instanceof Timestamp) {
            Timestamp t = (Timestamp) timestamp;
            long millis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t.startNanos);
            t.logger.debug("Finished in " + millis + " ms: " + t.text);
        }
    }
}
