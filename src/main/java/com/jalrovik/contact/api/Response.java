/*
 * Generic envelope whose payload is read through getData; the adapter factory receives Gson and
 * the full TypeToken, which carries the concrete T.
 */
package com.jalrovik.contact.api;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

public abstract class Response<T> {
  public static <T> TypeAdapter<Response<T>> typeAdapter(Gson gson,
      TypeToken<? extends Response<T>> typeToken) {
    return new HttpResponseImpl.HttpResponseTypeAdapter<>(gson, typeToken);
  }

  public abstract T getData();
}
