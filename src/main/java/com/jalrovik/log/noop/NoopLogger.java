package com.jalrovik.log.noop;

import com.jalrovik.log.Logger2;

/**
 * Logger that discards every call; used when no provider is registered.
 */
public class NoopLogger implements Logger2 {

    @Override
    public void info(String message) {
        // DO NOTHING
    }

    @Override
    public void info(String message, Throwable e) {
        // DO NOTHING
    }

    @Override
    public void info(String message, Object... args) {
        // DO NOTHING
    }

    @Override
    public void debug(String message) {
        // DO NOTHING
    }

    @Override
    public void debug(String message, Throwable e) {
        // DO NOTHING
    }

    @Override
    public void debug(String message, Object... args) {
        // DO NOTHING
    }

    @Override
    public void warn(String message) {
        // DO NOTHING
    }

    @Override
    public void error(String message) {
        // DO NOTHING
    }

    @Override
    public void error(String message, Throwable e) {
        // DO NOTHING
    }
}
