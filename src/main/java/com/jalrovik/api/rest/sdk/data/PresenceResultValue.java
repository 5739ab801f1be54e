/*
 * Defines a value that wraps a list of ItemList.Item entries, plus a Gson TypeAdapter that maps it
 * to and from {"presenceInfoList": [...]}. Reading looks only at that one property and hands the
 * array to a list adapter for List<ItemList.Item>, which Gson builds from whatever adapter it has
 * for ItemList.Item. Writing emits the same single property. The list adapter is looked up on
 * first use and cached in a volatile field.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.util.List;

final class PresenceResultValue extends PresenceResponseValue
{
  PresenceResultValue(List<ItemList.Item> presenceInfoList)
  {
    super(presenceInfoList);
  }

  public static final class JsonAdapter extends TypeAdapter<ItemList> {
    private final Gson gson;
    /**
     * Caches the parameterized List<ItemList.Item> adapter; a plain List.class lookup would lose
     * the element type.
     */
    private volatile TypeAdapter<List<ItemList.Item>> presenceInfoListAdapter;

    public JsonAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public ItemList read(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      // This stays null when the property is missing or JSON null, whereas an empty array [] gives
      // an empty list, so callers can tell the two apart.
      List presenceInfoList = null;

      in.beginObject();
      while (in.hasNext()) {
        String name = in.nextName();
        if (in.peek() == JsonToken.NULL) {
          in.nextNull();
        } else {
          // Map the property name to a field index; unknown names are skipped
          int i = -1;
          switch (name.hashCode()) {
          case -32089977:
            if (name.equals("presenceInfoList")) {
              i = 0;
            }
            break;
          }
          switch (i) {
          case 0: {
            TypeAdapter presenceInfoListAdapter = this.presenceInfoListAdapter;
            if (presenceInfoListAdapter == null) {
              // TypeToken.getParameterized builds the List<ItemList.Item> type at run time, so
              // Gson converts each element with its ItemList.Item adapter.
              this.presenceInfoListAdapter = (presenceInfoListAdapter = this.gson.getAdapter(TypeToken.getParameterized(List.class, ItemList.Item.class)));
            }
            presenceInfoList = (List)presenceInfoListAdapter.read(in);
            break;
          }
          default:
            // Any other property is skipped together with its whole value.
            in.skipValue();
          }
        }
      }
      in.endObject();
      return new PresenceResultValue(presenceInfoList);
    }

    @Override
    public void write(JsonWriter out, ItemList value) throws IOException {
      if (value == null) {
        out.nullValue();
        return;
      }
      out.beginObject();
      out.name("presenceInfoList");
      // A null list is written as JSON null, while an empty list goes through the adapter and
      // comes out as [].
      if (value.getPresenceInfoList() == null) {
        out.nullValue();
      } else {
        TypeAdapter presenceInfoListAdapter = this.presenceInfoListAdapter;
        if (presenceInfoListAdapter == null) {
          this.presenceInfoListAdapter = (presenceInfoListAdapter = this.gson.getAdapter(TypeToken.getParameterized(List.class, ItemList.Item.class)));
        }
        // Each element is written by Gson's adapter for ItemList.Item.
        presenceInfoListAdapter.write(out, value.getPresenceInfoList());
      }
      out.endObject();
    }
  }
}
