// Stand-in for the maker's logging library (not served by any registry): creates loggers that
// hand on to java.util.logging (error = SEVERE, info = INFO, debug = FINE).
package com.vector.cfg.util.log;

import java.util.logging.Level;

/**
 * The logger factory.
 */
public enum Logger {

    INSTANCE;

    /** @return a logger named after the class's full name */
    public ILogger createLogger(Class<?> clazz) {
        return createLogger(clazz.getName());
    }

    /** @return a logger with the given name */
    public ILogger createLogger(String name) {
        final java.util.logging.Logger jul = java.util.logging.Logger.getLogger(name);
        return new ILogger() {

            @Override
            public void error(String message) {
                jul.log(Level.SEVERE, message);
            }

            @Override
            public void error(String message, Throwable throwable) {
                jul.log(Level.SEVERE, message, throwable);
            }

            @Override
            public void info(String message) {
                jul.log(Level.INFO, message);
            }

            @Override
            public void debug(String message) {
                jul.log(Level.FINE, message);
            }

            @Override
            public boolean isDebugEnabled() {
                return jul.isLoggable(Level.FINE);
            }
        };
    }
}
