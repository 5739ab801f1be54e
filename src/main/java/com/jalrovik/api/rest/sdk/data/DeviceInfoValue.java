/*
 * Defines a concrete device-description value with four strings (machineCode, packageName, model,
 * brand), all passed straight to its superclass, plus a Gson TypeAdapter that turns it into a JSON
 * object with the same four property names and back. Reading makes one pass over the object's
 * properties and collects each recognised string into a local before building a DeviceInfoValue.
 * Writing emits the four properties in a fixed order from any ServerEntry's getters. Both
 * directions share one String adapter that is fetched from Gson on first use and kept in a
 * volatile field.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

final class DeviceInfoValue extends LoginRequestValue
{
  /**
   * Package-private, so instances come from the adapter or from code in this package; the four
   * values only go to LoginRequestValue.
   */
  DeviceInfoValue(String machineCode, String packageName, String model, String brand)
  {
    super(machineCode, packageName, model, brand);
  }

  /**
   * The adapter is typed over ServerEntry, and read returns a new DeviceInfoValue as that type, so
   * DeviceInfoValue is itself a ServerEntry; write accepts any ServerEntry, not only this class.
   */
  public static final class JsonAdapter extends TypeAdapter<ServerEntry>
  {
    private final Gson gson;
    /**
     * Holds the cached String adapter, which is null until the first read or write needs it;
     * volatile, so another thread sees a fully set reference.
     */
    private volatile TypeAdapter<String> stringAdapter;

    public JsonAdapter(Gson gson)
    {
      this.gson = gson;
    }

    @Override
    public ServerEntry read(JsonReader in)
      throws IOException
    {
      // A top-level JSON null yields null instead of an object, which matches write's handling of
      // a null value.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      // Any property that is absent from the input, or given as JSON null, stays null in the
      // result.
      String machineCode = null;
      String packageName = null;
      String model = null;
      String brand = null;

      in.beginObject();
      while (in.hasNext()) {
        String name = in.nextName();
        // A null value is consumed and ignored, so the field keeps any earlier value:
        // {"model":"X","model":null} leaves model as "X", while a later non-null duplicate
        // overwrites the earlier one.
        if (in.peek() == JsonToken.NULL) {
          in.nextNull();
        }
        else
        {
          // Map the property name to a field index; unknown names are skipped
          int i = -1;
          // The hash code only picks a candidate and equals confirms it, so another name with the
          // same hash keeps i at -1 and gets skipped.
          switch (name.hashCode()) {
          case 104069929:
            if (name.equals("model")) {
              i = 2;
            }
            break;
          case 93997959:
            if (name.equals("brand")) {
              i = 3;
            }
            break;
          case -218633516:
            if (name.equals("machineCode")) {
              i = 0;
            }
            break;
          case 908759025:
            if (name.equals("packageName")) {
              i = 1;
            }
            break;
          }
          switch (i) {
          case 0: {
            // Copying into a local means the volatile field is read once; if two threads fetch at
            // the same time, the field simply keeps whichever adapter was stored last.
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
            }
            machineCode = (String)stringAdapter.read(in);
            break;
          }
          case 1: {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
            }
            packageName = (String)stringAdapter.read(in);
            break;
          }
          case 2: {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
            }
            model = (String)stringAdapter.read(in);
            break;
          }
          case 3: {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
            }
            brand = (String)stringAdapter.read(in);
            break;
          }
          // Unknown names end up here; skipValue discards the whole value, nested objects and
          // arrays included, so the reader stays aligned on the next name.
          default:
            in.skipValue();
          }
        }
      }
      in.endObject();
      // An empty object {} still produces an instance, with all four fields null.
      return new DeviceInfoValue(machineCode, packageName, model, brand);
    }

    @Override
    public void write(JsonWriter out, ServerEntry value) throws IOException {
      if (value == null) {
        out.nullValue();
        return;
      }
      // Every property is written, always in the order machineCode, packageName, model, brand,
      // whatever order read saw.
      out.beginObject();
      out.name("machineCode");
      // A null string goes through nullValue instead of the String adapter; whether the name still
      // appears in the output depends on the writer's serializeNulls setting.
      if (value.getMachineCode() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
        }
        stringAdapter.write(out, value.getMachineCode());
      }
      out.name("packageName");
      if (value.getPackageName() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
        }
        stringAdapter.write(out, value.getPackageName());
      }
      out.name("model");
      if (value.getModel() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
        }
        stringAdapter.write(out, value.getModel());
      }
      out.name("brand");
      if (value.getBrand() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
        }
        stringAdapter.write(out, value.getBrand());
      }
      out.endObject();
    }
  }
}
