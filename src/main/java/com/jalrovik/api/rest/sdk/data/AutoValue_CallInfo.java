/*
 * Holds the call details of a conference entry, six strings plus a list of alias strings, and maps
 * them to and from JSON. The nested adapter serves the ConferenceInfo type: when writing it reads
 * each value through its getter, and when reading it builds a new AutoValue_CallInfo. It takes two
 * adapters lazily from the supplied Gson, one for single strings and one for List<String>, and
 * keeps each in a volatile field once fetched.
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

final class AutoValue_CallInfo extends CallUriInfoImpl {

  AutoValue_CallInfo(
      String callUrl,
      String numberType,
      String displayName,
      String avatar,
      String enablePwd,
      String callNumber,
      List<String> alias) {
    // Values go to CallUriInfoImpl in parameter order; all but alias are Strings, so swapping two
    // string arguments would still compile and silently mix up fields.
    super(callUrl, numberType, displayName, avatar, enablePwd, callNumber, alias);
  }

  public static final class CallInfoTypeAdapter extends TypeAdapter<ConferenceInfo> {
    private final Gson gson;
    private volatile TypeAdapter<String> stringAdapter;
    /**
     * Kept apart from stringAdapter because List<String> needs a parameterized TypeToken; a plain
     * List.class lookup would lose the String element type.
     */
    private volatile TypeAdapter<List<String>> listAdapter;

    public CallInfoTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, ConferenceInfo object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      // Keys are written in the fixed order callUrl, numberType, displayName, avatar, enablePwd,
      // callNumber, alias, and each key is present even when its value is null.
      jsonWriter.beginObject();
      jsonWriter.name("callUrl");
      if (object.getCallUrl() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(jsonWriter, object.getCallUrl());
      }
      jsonWriter.name("numberType");
      if (object.getNumberType() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(jsonWriter, object.getNumberType());
      }
      jsonWriter.name("displayName");
      if (object.getDisplayName() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(jsonWriter, object.getDisplayName());
      }
      jsonWriter.name("avatar");
      if (object.getAvatar() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(jsonWriter, object.getAvatar());
      }
      jsonWriter.name("enablePwd");
      // enablePwd is carried as a string, not a boolean, so whatever text it holds is written as a
      // JSON string.
      if (object.getEnablePwd() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(jsonWriter, object.getEnablePwd());
      }
      jsonWriter.name("callNumber");
      if (object.getCallNumber() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(jsonWriter, object.getCallNumber());
      }
      jsonWriter.name("alias");
      // A null list is written as JSON null, while an empty list is written as [].
      if (object.getAlias() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<List<String>> listAdapter = this.listAdapter;
        if (listAdapter == null) {
          // getParameterized returns a TypeToken<?>, so the adapter comes back with a wildcard
          // type and must be cast to the List<String> form.
          this.listAdapter = listAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.getParameterized(List.class, String.class));
        }
        listAdapter.write(jsonWriter, object.getAlias());
      }
      jsonWriter.endObject();
    }

    @Override
    public ConferenceInfo read(JsonReader jsonReader) throws IOException {
      // A JSON null in place of the object reads as a null ConferenceInfo.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      String callUrl = null;
      String numberType = null;
      String displayName = null;
      String avatar = null;
      String enablePwd = null;
      String callNumber = null;
      List<String> alias = null;
      while (jsonReader.hasNext()) {
        String name = jsonReader.nextName();
        // Null values are consumed and dropped before the switch, so a field given as null keeps
        // its initial null and the adapters below only ever see a non-null token.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (name) {
          case "callUrl":
          {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            callUrl = stringAdapter.read(jsonReader);
            continue;
          }
          case "numberType":
          {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            numberType = stringAdapter.read(jsonReader);
            continue;
          }
          case "displayName":
          {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            displayName = stringAdapter.read(jsonReader);
            continue;
          }
          case "avatar":
          {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            avatar = stringAdapter.read(jsonReader);
            continue;
          }
          case "enablePwd":
          {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            enablePwd = stringAdapter.read(jsonReader);
            continue;
          }
          case "callNumber":
          {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            // Gson's string adapter also accepts a JSON number or boolean here and returns its
            // text, so {"callNumber":123} gives "123".
            callNumber = stringAdapter.read(jsonReader);
            continue;
          }
          case "alias":
          {
            TypeAdapter<List<String>> listAdapter = this.listAdapter;
            if (listAdapter == null) {
              this.listAdapter = listAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.getParameterized(List.class, String.class));
            }
            // The list adapter reads a JSON array element by element through the string adapter,
            // so a null inside the array becomes a null entry in the list.
            alias = listAdapter.read(jsonReader);
            continue;
          }
          default:
          {
            // Any other key is skipped with its whole value, so extra fields neither fail the read
            // nor land in the object.
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      // Keys missing from the input stay null; {"displayName":"A"} yields an object whose other
      // six fields are null.
      return new AutoValue_CallInfo(callUrl, numberType, displayName, avatar, enablePwd, callNumber, alias);
    }
  }
}
