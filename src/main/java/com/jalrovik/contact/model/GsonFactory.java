/*
 * Abstract factory type whose static create returns a new DirectoryTypeAdapterFactory.
 */
package com.jalrovik.contact.model;

import com.google.gson.TypeAdapterFactory;

public abstract class GsonFactory implements TypeAdapterFactory {

    public static TypeAdapterFactory create() {
        return new DirectoryTypeAdapterFactory();
    }
}
