/*
 * Holds a device binding made of machineCode, sn and brand strings and converts it to and from
 * JSON. The nested adapter writes any CameraBind as an object with those three keys in that order.
 * It reads such an object back as a new AutoValue_MachineInfo, and every field is optional.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

final class AutoValue_MachineInfo extends CameraBindBody {

  AutoValue_MachineInfo(
      String machineCode,
      String sn,
      String brand) {
    // The strings go to CameraBindBody in constructor order, with no null check here.
    super(machineCode, sn, brand);
  }

  public static final class MachineInfoTypeAdapter extends TypeAdapter<CameraBind> {
    private final Gson gson;
    /**
     * Fetched from gson the first time any field needs it, then reused for the other keys and for
     * later calls.
     */
    private volatile TypeAdapter<String> stringAdapter;

    public MachineInfoTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, CameraBind object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      // All three keys are always written; a null value becomes a JSON null, which the writer may
      // drop if it does not serialize nulls.
      jsonWriter.beginObject();
      jsonWriter.name("machineCode");
      if (object.machineCode() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(jsonWriter, object.machineCode());
      }
      jsonWriter.name("sn");
      if (object.sn() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(jsonWriter, object.sn());
      }
      jsonWriter.name("brand");
      if (object.brand() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(jsonWriter, object.brand());
      }
      jsonWriter.endObject();
    }

    @Override
    public CameraBind read(JsonReader jsonReader) throws IOException {
      // The null check has to come before beginObject, which would otherwise fail on a null token.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      String machineCode = null;
      String sn = null;
      String brand = null;
      while (jsonReader.hasNext()) {
        String name = jsonReader.nextName();
        // A null value is read off and ignored, so the matching local stays null just as if the
        // key were absent.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        // Keys can appear in any order; if one repeats, the later value replaces the earlier one.
        switch (name) {
          case "machineCode":
          {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            machineCode = stringAdapter.read(jsonReader);
            continue;
          }
          case "sn":
          {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            sn = stringAdapter.read(jsonReader);
            continue;
          }
          case "brand":
          {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            brand = stringAdapter.read(jsonReader);
            continue;
          }
          default:
          {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      // For example, {"sn":"X1","brand":"B","extra":1} reads as machineCode null, sn "X1" and
      // brand "B", and the extra key is skipped.
      return new AutoValue_MachineInfo(machineCode, sn, brand);
    }
  }
}
