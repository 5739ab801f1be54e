/*
 * Provides loggers that discard everything; each factory hands out one shared NoopLogger and
 * ignores the tag.
 */
package com.jalrovik.log.noop;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerProvider;

public class NoopLoggerProvider implements LoggerProvider {

    private static Logger2 toLogger(NoopLogger logger, String tag) {
        return logger;
    }

    @Override
    public Logger2.LoggerFactory getFactory() {
        final NoopLogger logger = new NoopLogger();
        return tag -> toLogger(logger, tag);
    }
}
