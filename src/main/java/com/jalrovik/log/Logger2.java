package com.jalrovik.log;

/**
 * Logging facade; warn takes no Throwable or format arguments, error no format arguments.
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
    void error(String message, Throwable e);

    interface LoggerFactory {
        Logger2 create(String tag);
    }
}
