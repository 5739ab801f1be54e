/*
 * Defines a value holding a presence id and state, both strings, with a Gson TypeAdapter that maps
 * it to and from {"id": ..., "state": ...}. Reading collects the two recognised non-null
 * properties and skips everything else; writing emits both properties in the order id, state. One
 * String adapter, fetched from Gson on first use, is shared by both fields and both directions.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

final class PresenceInfoValue extends PresenceStateValue
{
  PresenceInfoValue(String id, String state)
  {
    super(id, state);
  }

  /**
   * Typed over ItemList.Item, so each PresenceInfoValue read here is also an ItemList.Item, and
   * write accepts any Item, not only this class.
   */
  public static final class JsonAdapter extends TypeAdapter<ItemList.Item> {
    private final Gson gson;
    private volatile TypeAdapter<String> stringAdapter;

    public JsonAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public ItemList.Item read(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      // Missing or null properties leave id and state null; {"id":"a"} gives id "a" and state
      // null.
      String id = null;
      String state = null;

      in.beginObject();
      while (in.hasNext()) {
        String name = in.nextName();
        // Consuming the null keeps the reader positioned on the next name, and the field keeps its
        // earlier value.
        if (in.peek() == JsonToken.NULL) {
          in.nextNull();
        } else {
          // Map the property name to a field index; unknown names are skipped
          int i = -1;
          // The equals checks inside each case keep a name that merely shares a hash code from
          // being taken as id or state.
          switch (name.hashCode()) {
          case 3355:
            if (name.equals("id")) {
              i = 0;
            }
            break;
          case 109757585:
            if (name.equals("state")) {
              i = 1;
            }
            break;
          }
          switch (i) {
          case 0: {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
            }
            id = (String)stringAdapter.read(in);
            break;
          }
          case 1: {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
            }
            state = (String)stringAdapter.read(in);
            break;
          }
          default:
            // Properties other than id and state are skipped together with their whole value.
            in.skipValue();
          }
        }
      }
      in.endObject();
      // The object's end has been consumed by now, so the reader is left at whatever follows, such
      // as the next array element.
      return new PresenceInfoValue(id, state);
    }

    @Override
    public void write(JsonWriter out, ItemList.Item value) throws IOException {
      if (value == null) {
        out.nullValue();
        return;
      }
      out.beginObject();
      out.name("id");
      // A null id or state is written as an explicit null, not skipped.
      if (value.getId() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
        }
        stringAdapter.write(out, value.getId());
      }
      out.name("state");
      if (value.getState() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
        }
        stringAdapter.write(out, value.getState());
      }
      out.endObject();
    }
  }
}
