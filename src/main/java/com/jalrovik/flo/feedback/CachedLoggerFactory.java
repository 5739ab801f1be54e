/*
 * Hands out one PipeLogger per name, every one of them writing into the subject given to the
 * constructor, so all loggers from one factory feed the same stream.
 */
package com.jalrovik.flo.feedback;

import com.jalrovik.log.Logger2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class CachedLoggerFactory implements Logger2.LoggerFactory {
    private final Map<String, Logger2> loggerCache;
    private final rx.subjects.Subject<LogEvent, LogEvent> sink;

    public CachedLoggerFactory(rx.subjects.Subject<LogEvent, LogEvent> sink) {
        this.sink = sink;
        loggerCache = new ConcurrentHashMap<>();
    }

    @Override
    public Logger2 create(String name) {
        Logger2 logger = loggerCache.get(name);
        if (logger == null) {
            // Double-checked creation: the first read skips locking once a name is cached, and the
            // second read under the class-wide lock stops two threads from both building a logger
            // for the same name.
            synchronized (CachedLoggerFactory.class) {
                logger = loggerCache.get(name);
                if (logger == null) {
                    logger = new PipeLogger(name, sink);
                    loggerCache.put(name, logger);
                }
            }
        }
        return logger;
    }
}
