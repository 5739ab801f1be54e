/*
 * Holds one shared Gson instance built with default settings and a reflective Type for Map<String,
 * String>; fromJson hands its arguments straight to that instance.
 */
package com.jalrovik.suspension.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class GsonUtils {


    private static final Gson gson = new GsonBuilder().create();
    public static Type mapType = new TypeToken<Map<String, String>>() {
    }.getType();

    public static <T> T fromJson(final String json, final Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }


}
