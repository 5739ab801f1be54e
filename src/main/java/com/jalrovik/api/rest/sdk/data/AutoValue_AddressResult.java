/*
 * Holds an address check outcome made of three strings and converts it to and from JSON. The
 * nested adapter writes any CheckData as an object with the keys addr, result and reason, in that
 * fixed order. It reads such an object back into a new AutoValue_AddressResult, taking the String
 * adapter from the Gson it was built with.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

final class AutoValue_AddressResult extends CheckDataBody {

  AutoValue_AddressResult(
      String addr,
      String result,
      String reason) {
    // The three strings go to CheckDataBody as given; this constructor checks none of them.
    super(addr, result, reason);
  }

  public static final class AddressResultTypeAdapter extends TypeAdapter<CheckData> {
    private final Gson gson;
    /**
     * Fetched from gson on first need and reused for all three keys; it is volatile so another
     * thread sees it once stored.
     */
    private volatile TypeAdapter<String> stringAdapter;

    public AddressResultTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, CheckData object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("addr");
      // A null property still gets its name and an explicit JSON null; whether that pair reaches
      // the output depends on the writer's serializeNulls setting.
      if (object.addr() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(jsonWriter, object.addr());
      }
      jsonWriter.name("result");
      if (object.result() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(jsonWriter, object.result());
      }
      jsonWriter.name("reason");
      if (object.reason() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(jsonWriter, object.reason());
      }
      jsonWriter.endObject();
    }

    @Override
    public CheckData read(JsonReader jsonReader) throws IOException {
      // A JSON null in place of the object reads as a null CheckData, not as an empty result.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      String addr = null;
      String result = null;
      String reason = null;
      while (jsonReader.hasNext()) {
        String name = jsonReader.nextName();
        // A null value is consumed and ignored, so {"addr":null} leaves addr null, just as if the
        // key were missing.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        // Keys may arrive in any order, and a repeated key overwrites the earlier value, so
        // {"reason":"a","reason":"b"} reads reason as b.
        switch (name) {
          case "addr":
          {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            addr = stringAdapter.read(jsonReader);
            continue;
          }
          case "result":
          {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            result = stringAdapter.read(jsonReader);
            continue;
          }
          case "reason":
          {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            reason = stringAdapter.read(jsonReader);
            continue;
          }
          default:
          {
            // Unknown keys are skipped with their whole value, nested objects included.
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_AddressResult(addr, result, reason);
    }
  }
}
