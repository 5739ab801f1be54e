/*
 * Concrete cloud meeting room value, plus a Gson TypeAdapter that reads and writes it field by
 * field as a JSON object. Writing emits eight keys in a fixed order: id, meetingNumber,
 * displayName, password, meetingControlPassword, autoMute, chiefModel and smartMutePerson. Reading
 * accepts those keys in any order, ignores unknown ones and builds a CloudMeetingRoomValue from
 * them. The adapter takes the String, Integer and Boolean adapters from the Gson it was built with
 * on first use, and caches them in fields that read and write share.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class CloudMeetingRoomValue extends CloudMeetingRoomBody {
  /**
   * Only passes the values on to CloudMeetingRoomBody and adds no checks of its own, so nulls and
   * zeros arrive exactly as the adapter's read produced them.
   */
  CloudMeetingRoomValue(
      String id,
      String meetingNumber,
      String displayName,
      String password,
      String meetingControlPassword,
      int autoMute,
      boolean chiefModel,
      int smartMutePerson) {
    super(id, meetingNumber, displayName, password, meetingControlPassword, autoMute, chiefModel, smartMutePerson);
  }

  /**
   * Read always returns a CloudMeetingRoomValue, while write accepts any CloudMeetingRoom through
   * its accessors. The adapter must be built with the Gson instance that supplies its field
   * adapters.
   */
  public static final class CloudMeetingRoomAdapter extends TypeAdapter<CloudMeetingRoom> {
    private final Gson gson;
    /**
     * Each cache is read once into a local, filled from gson.getAdapter when it is null, and then
     * used through the local. Volatile makes a stored adapter visible to other threads, and a race
     * only means that two threads each look one up.
     */
    private volatile TypeAdapter<String> stringAdapter;
    private volatile TypeAdapter<Integer> integerAdapter;
    private volatile TypeAdapter<Boolean> booleanAdapter;

    public CloudMeetingRoomAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter out, CloudMeetingRoom value) throws IOException {
      // A null room becomes a JSON null rather than an empty object.
      if (value == null) {
        out.nullValue();
        return;
      }
      out.beginObject();
      out.name("id");
      // A null string is written as its name followed by a null value; the JsonWriter's
      // serializeNulls setting decides whether that pair reaches the output.
      if (value.id() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(out, value.id());
      }
      out.name("meetingNumber");
      if (value.meetingNumber() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(out, value.meetingNumber());
      }
      out.name("displayName");
      if (value.displayName() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(out, value.displayName());
      }
      out.name("password");
      if (value.password() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(out, value.password());
      }
      out.name("meetingControlPassword");
      if (value.meetingControlPassword() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(out, value.meetingControlPassword());
      }
      // The three primitive fields have no null case, so they are always written, boxed through
      // the Integer and Boolean adapters; an autoMute of 0 is written as 0, not skipped.
      out.name("autoMute");
      TypeAdapter<Integer> integerAdapter = this.integerAdapter;
      if (integerAdapter == null) {
        this.integerAdapter = integerAdapter = gson.getAdapter(Integer.class);
      }
      integerAdapter.write(out, value.autoMute());
      out.name("chiefModel");
      TypeAdapter<Boolean> booleanAdapter = this.booleanAdapter;
      if (booleanAdapter == null) {
        this.booleanAdapter = booleanAdapter = gson.getAdapter(Boolean.class);
      }
      booleanAdapter.write(out, value.chiefModel());
      out.name("smartMutePerson");
      // Reloads the cache that was already filled for autoMute, so no second lookup happens here.
      integerAdapter = this.integerAdapter;
      if (integerAdapter == null) {
        this.integerAdapter = integerAdapter = gson.getAdapter(Integer.class);
      }
      integerAdapter.write(out, value.smartMutePerson());
      out.endObject();
    }

    @Override
    public CloudMeetingRoom read(JsonReader in) throws IOException {
      // A top-level null consumes the token and returns null instead of a room.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      in.beginObject();
      String id = null;
      String meetingNumber = null;
      String displayName = null;
      String password = null;
      String meetingControlPassword = null;
      // These defaults hold for any key that is absent or null: the strings stay null, the two
      // ints stay 0 and chiefModel stays false.
      int autoMute = 0;
      boolean chiefModel = false;
      int smartMutePerson = 0;
      while (in.hasNext()) {
        String _name = in.nextName();
        // Null values are consumed and skipped before the switch, which keeps the Integer and
        // Boolean adapters from returning null into the unboxing assignments below. For
        // {"id":"7","autoMute":null} the result has id 7 and autoMute 0.
        if (in.peek() == JsonToken.NULL) {
          in.nextNull();
          continue;
        }
        // A key that appears twice takes its last value, since each case simply reassigns its
        // variable.
        switch (_name) {
          case "id": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            id = stringAdapter.read(in);
            break;
          }
          case "meetingNumber": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            meetingNumber = stringAdapter.read(in);
            break;
          }
          case "displayName": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            displayName = stringAdapter.read(in);
            break;
          }
          case "password": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            password = stringAdapter.read(in);
            break;
          }
          case "meetingControlPassword": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            meetingControlPassword = stringAdapter.read(in);
            break;
          }
          case "autoMute": {
            TypeAdapter<Integer> integerAdapter = this.integerAdapter;
            if (integerAdapter == null) {
              this.integerAdapter = integerAdapter = gson.getAdapter(Integer.class);
            }
            autoMute = integerAdapter.read(in);
            break;
          }
          case "chiefModel": {
            TypeAdapter<Boolean> booleanAdapter = this.booleanAdapter;
            if (booleanAdapter == null) {
              this.booleanAdapter = booleanAdapter = gson.getAdapter(Boolean.class);
            }
            chiefModel = booleanAdapter.read(in);
            break;
          }
          case "smartMutePerson": {
            TypeAdapter<Integer> integerAdapter = this.integerAdapter;
            if (integerAdapter == null) {
              this.integerAdapter = integerAdapter = gson.getAdapter(Integer.class);
            }
            smartMutePerson = integerAdapter.read(in);
            break;
          }
          // The whole value of an unknown key is skipped, nested objects included, so extra server
          // fields do not break reading.
          default: {
            in.skipValue();
          }
        }
      }
      in.endObject();
      return new CloudMeetingRoomValue(
          id,
          meetingNumber,
          displayName,
          password,
          meetingControlPassword,
          autoMute,
          chiefModel,
          smartMutePerson);
    }
  }
}
