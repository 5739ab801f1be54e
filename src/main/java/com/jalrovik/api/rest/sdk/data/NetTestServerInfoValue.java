/*
 * Defines a single-string value holding a netTestServer entry, together with a Gson TypeAdapter
 * that maps it to and from {"netTestServer": ...}. Reading ignores every other property and null
 * values, and writing always emits just that one property; a String adapter is cached lazily in a
 * volatile field.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

final class NetTestServerInfoValue extends NetToolServerValue2
{
  NetTestServerInfoValue(String netTestServer)
  {
    super(netTestServer);
  }

  /**
   * Typed over Token, so read's NetTestServerInfoValue result is itself a Token, and write works
   * from any Token's getNetTestServer.
   */
  public static final class JsonAdapter extends TypeAdapter<Token> {
    private final Gson gson;
    private volatile TypeAdapter<String> stringAdapter;

    public JsonAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public Token read(JsonReader in) throws IOException {
      // A top-level JSON null yields null; an empty object yields an instance whose netTestServer
      // is null.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      String netTestServer = null;

      in.beginObject();
      while (in.hasNext()) {
        String name = in.nextName();
        // A JSON null value is consumed and leaves the earlier value in place.
        if (in.peek() == JsonToken.NULL) {
          in.nextNull();
        } else {
          // Map the property name to a field index; unknown names are skipped
          int i = -1;
          // The hash only narrows the match and equals confirms it, so a colliding name still
          // falls through to skipValue.
          switch (name.hashCode()) {
          case -637661198:
            if (name.equals("netTestServer")) {
              i = 0;
            }
            break;
          }
          switch (i) {
          case 0: {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
            }
            netTestServer = (String)stringAdapter.read(in);
            break;
          }
          default:
            // Any other property, including nested objects or arrays, is discarded whole by
            // skipValue.
            in.skipValue();
          }
        }
      }
      in.endObject();
      return new NetTestServerInfoValue(netTestServer);
    }

    @Override
    public void write(JsonWriter out, Token value) throws IOException {
      if (value == null) {
        out.nullValue();
        return;
      }
      out.beginObject();
      out.name("netTestServer");
      // A null server string goes through nullValue, so the property name is always attempted even
      // without a value.
      if (value.getNetTestServer() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
        }
        stringAdapter.write(out, value.getNetTestServer());
      }
      out.endObject();
    }
  }
}
