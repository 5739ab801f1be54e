/*
 * Returns a new AutoValueTypeAdapterFactory on every create call; nothing is cached or shared
 * between calls.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.TypeAdapterFactory;

public abstract class AdapterFactoryProvider implements TypeAdapterFactory {
    // Return a new factory
    public static TypeAdapterFactory create() {
        return new AutoValueTypeAdapterFactory();
    }
}
