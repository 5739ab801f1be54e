/*
 * Supplies Logger2 instances by tag from one process-wide LoggerProvider. The provider is chosen
 * lazily on first use from ServiceLoader registrations, or replaced through setProvider. getLogger
 * asks the provider's factory at call time, so a logger stored in a static field keeps the
 * provider that was current when its class was initialized.
 */
package com.jalrovik.log;

import com.jalrovik.log.noop.NoopLoggerProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public final class LoggerManager {
    private static LoggerProvider provider;

    private LoggerManager() {
    }

    static LoggerProvider getProvider() {
        // The lock is taken only while no provider is set, and the second check inside it keeps
        // two threads from both initializing.
        if (null == provider) {
            synchronized (LoggerManager.class) {
                if (null == provider) {
                    initProvider();
                }
            }
        }
        return provider;
    }


    public static Logger2 getLogger(String tag) {
        return getLoggerFactory().create(tag);
    }

    public static void setProvider(LoggerProvider provider) {
        LoggerManager.provider = provider;
    }

    private static List<LoggerProvider> loadProviders() {
        ServiceLoader<LoggerProvider> loader = ServiceLoader.load(LoggerProvider.class);
        List<LoggerProvider> providers = new ArrayList<>();
        for (LoggerProvider loggerProvider : loader) {
            providers.add(loggerProvider);
        }
        return providers;
    }

    private static Logger2.LoggerFactory getLoggerFactory() {
        return getProvider().getFactory();
    }

    // Uses the first provider registered via ServiceLoader, falling back to a no-op provider
    private static void initProvider() {
        try {
            List<LoggerProvider> providers = loadProviders();
            if (providers.isEmpty()) {
                provider = new NoopLoggerProvider();
            } else {
                provider = providers.get(0);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            provider = new NoopLoggerProvider();
        }
    }

}
