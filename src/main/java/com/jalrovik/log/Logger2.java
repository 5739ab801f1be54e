package com.jalrovik.log;

/**
 * Logging facade; warn and error take no Throwable or format arguments.
 */
public interface Logger2 {
    void info(String message);
    void info(String message, Throwable e);
    void info(String message, Object... args);
    void debug(String message);
    void debug(String message, Throwable e);
    void debug(String message, Object... args);
    void warn(String message);
    void error(String message);

    interface LoggerFactory {
        Logger2 create(String tag);
    }
}
