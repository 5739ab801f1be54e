package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

abstract public class NameValuePair {

    public abstract String name();

    public abstract String value();

    /**
     * The name under its JSON name, "number".
     */
    public String number() {
        return name();
    }

    /**
     * The value under its JSON name, "passwd".
     */
    public String passwd() {
        return value();
    }

    /**
     * Returns the adapter defined in Credentials for this type.
     */
    public static TypeAdapter<NameValuePair> typeAdapter(Gson gson) {
        return new Credentials.CredentialsAdapter(gson);
    }

    /**
     * Builds an instance through Credentials.
     */
    public static NameValuePair create(String name, String value) {
        return new Credentials(name, value);
    }
}
