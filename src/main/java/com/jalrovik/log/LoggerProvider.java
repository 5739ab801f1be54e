/*
 * Source of the Logger2 factory; LoggerManager uses one provider for the whole process.
 */
package com.jalrovik.log;

public interface LoggerProvider {
    Logger2.LoggerFactory getFactory();
}
