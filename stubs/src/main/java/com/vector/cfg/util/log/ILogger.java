// Stand-in for the maker's logging library (not served by any registry): a named logger, handed
// on to java.util.logging by Logger.
package com.vector.cfg.util.log;

/**
 * A named logger. Instances come from {@link Logger#createLogger(Class)}.
 */
public interface ILogger {

    void error(String message);

    void error(String message, Throwable throwable);

    void info(String message);

    void debug(String message);

    /** @return whether {@link #debug(String)} messages are logged */
    boolean isDebugEnabled();
}
