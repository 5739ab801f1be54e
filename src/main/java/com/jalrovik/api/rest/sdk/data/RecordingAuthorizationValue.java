/*
 * Defines a recording-authorization value holding a boolean authorize and a recordingUrl string,
 * with a Gson TypeAdapter that maps it to and from {"authorize": ..., "recordingUrl": ...}.
 * Reading starts authorize at false and recordingUrl at null, overwrites them from recognised
 * non-null properties, and skips the rest. Writing always emits both properties, authorize first.
 * Boolean and String adapters are cached separately, each fetched from Gson on first use.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

final class RecordingAuthorizationValue extends RecordingAuthorizationResultValue
{
  RecordingAuthorizationValue(boolean authorize, String recordingUrl)
  {
    super(authorize, recordingUrl);
  }

  /**
   * Typed over Health, so the RecordingAuthorizationValue built by read is itself a Health, and
   * write reads isAuthorize and getRecordingUrl from any Health.
   */
  public static final class JsonAdapter extends TypeAdapter<Health> {
    private final Gson gson;
    private volatile TypeAdapter<Boolean> booleanAdapter;
    private volatile TypeAdapter<String> stringAdapter;

    public JsonAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public Health read(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      // A missing or null authorize reads as false, so {"recordingUrl":"u"} yields authorize
      // false.
      boolean authorize = false;
      String recordingUrl = null;

      in.beginObject();
      while (in.hasNext()) {
        String name = in.nextName();
        if (in.peek() == JsonToken.NULL) {
          in.nextNull();
        } else {
          // Map the property name to a field index; unknown names are skipped
          int i = -1;
          switch (name.hashCode()) {
          // Each hash case is confirmed with equals, so i stays -1 for any other name and its
          // value is skipped.
          case -1828110914:
            if (name.equals("recordingUrl")) {
              i = 1;
            }
            break;
          case 1475610601:
            if (name.equals("authorize")) {
              i = 0;
            }
            break;
          }
          switch (i) {
          case 0: {
            TypeAdapter<Boolean> booleanAdapter = this.booleanAdapter;
            if (booleanAdapter == null) {
              this.booleanAdapter = (booleanAdapter = this.gson.getAdapter(Boolean.class));
            }
            // The null token is handled above, so the Boolean adapter only sees non-null input and
            // the unboxing here is never given null.
            authorize = ((Boolean)booleanAdapter.read(in)).booleanValue();
            break;
          }
          case 1: {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
            }
            recordingUrl = (String)stringAdapter.read(in);
            break;
          }
          default:
            in.skipValue();
          }
        }
      }
      in.endObject();
      // An empty object {} still builds an instance with authorize false and recordingUrl null.
      return new RecordingAuthorizationValue(authorize, recordingUrl);
    }

    @Override
    public void write(JsonWriter out, Health value) throws IOException {
      if (value == null) {
        out.nullValue();
        return;
      }
      out.beginObject();
      out.name("authorize");
      // authorize is primitive, so it has no null branch and is always written, with false
      // included.
      TypeAdapter<Boolean> booleanAdapter = this.booleanAdapter;
      if (booleanAdapter == null) {
        this.booleanAdapter = (booleanAdapter = this.gson.getAdapter(Boolean.class));
      }
      booleanAdapter.write(out, Boolean.valueOf(value.isAuthorize()));
      out.name("recordingUrl");
      // A null URL is written as an explicit null through nullValue instead of the String adapter.
      if (value.getRecordingUrl() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
        }
        stringAdapter.write(out, value.getRecordingUrl());
      }
      out.endObject();
    }
  }
}
