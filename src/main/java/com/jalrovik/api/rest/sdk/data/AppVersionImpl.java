/*
 * Converts a version response between JSON and objects. read walks one JSON object, collects ten
 * named fields into locals and builds an AppVersionImpl from them. write emits the same ten names
 * in a fixed order from any VersionResponse. Both directions share three lazily fetched Gson
 * adapters, one each for String, Integer and Long, cached in volatile fields so each lookup
 * happens once per type instead of once per field. The outer class itself only forwards its
 * constructor arguments to the generated superclass.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AppVersionImpl extends AutoValue_VersionResponse {

    /**
     * Argument order must match the superclass constructor exactly, and read passes its locals in
     * this same order; swapping two parameters of the same type, such as two of the three ints,
     * would compile and silently mix fields.
     */
    AppVersionImpl(String appUrl, String platform, String versionName,
                   int versionCode, int devRevision, int minSupportVersion, long releaseTime,
                   String releaseNote, String md5, String type) {
        super(appUrl, platform, versionName, versionCode, devRevision, minSupportVersion,
                releaseTime, releaseNote, md5, type);
    }

    /**
     * Bound to the Gson passed in, which supplies the per-type adapters on first use; apart from
     * those cached adapters it keeps no state between calls, so one instance serves both read and
     * write.
     */
    public static final class TypeAdapter extends com.google.gson.TypeAdapter<VersionResponse> {
        private final Gson gson;
        /**
         * Shared by all six String fields in both read and write; it stays null until the first
         * non-null String field is read or written.
         */
        private volatile com.google.gson.TypeAdapter<String> stringAdapter;
        /**
         * Shared by versionCode, devRevision and minSupportVersion in both directions.
         */
        private volatile com.google.gson.TypeAdapter<Integer> integerAdapter;
        /**
         * Used only for releaseTime.
         */
        private volatile com.google.gson.TypeAdapter<Long> longAdapter;

        public TypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public VersionResponse read(JsonReader jsonReader) throws IOException {
            // A JSON null in place of the whole object yields null, not an object with defaults;
            // the null token must still be consumed so the reader is positioned after it for the
            // caller.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            // Defaults for fields that never appear: null for strings and 0 for numbers. For
            // example {"versionCode":12} gives versionCode 12, every other number 0 and every
            // string null.
            String appUrl = null;
            String platform = null;
            String versionName = null;
            int versionCode = 0;
            int devRevision = 0;
            int minSupportVersion = 0;
            long releaseTime = 0;
            String releaseNote = null;
            String md5 = null;
            String type = null;
            // Pairs are handled in whatever order they arrive; a name that appears twice
            // overwrites the earlier value, so the last occurrence wins.
            while (jsonReader.hasNext()) {
                String _name = jsonReader.nextName();
                // A field whose value is JSON null is consumed and skipped, so it keeps its
                // default. This also keeps null away from the Integer and Long adapters, whose
                // results are unboxed into primitives below, where a null result would throw
                // NullPointerException.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                switch (_name) {
                    case "appUrl":
                        // The volatile field is read once into a local, fetched from Gson only if
                        // still null, and then used through the local. Two threads racing on first
                        // use may both fetch; the later store wins and each thread uses the
                        // adapter it fetched for this value.
                        com.google.gson.TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = this.gson.getAdapter(String.class);
                        }
                        appUrl = stringAdapter.read(jsonReader);
                        continue;
                    case "platform":
                        com.google.gson.TypeAdapter<String> stringAdapter3 = this.stringAdapter;
                        if (stringAdapter3 == null) {
                            this.stringAdapter = stringAdapter3 = this.gson.getAdapter(String.class);
                        }
                        platform = stringAdapter3.read(jsonReader);
                        continue;
                    case "versionName":
                        com.google.gson.TypeAdapter<String> stringAdapter2 = this.stringAdapter;
                        if (stringAdapter2 == null) {
                            this.stringAdapter = stringAdapter2 = this.gson.getAdapter(String.class);
                        }
                        versionName = stringAdapter2.read(jsonReader);
                        continue;
                    case "versionCode":
                        com.google.gson.TypeAdapter<Integer> integerAdapter = this.integerAdapter;
                        if (integerAdapter == null) {
                            this.integerAdapter = integerAdapter = this.gson.getAdapter(Integer.class);
                        }
                        // The Integer result is unboxed into the int local; a value the Integer
                        // adapter cannot parse makes it throw, so the field is not left at 0 in
                        // that case.
                        versionCode = integerAdapter.read(jsonReader);
                        continue;
                    case "devRevision":
                        com.google.gson.TypeAdapter<Integer> integerAdapter2 = this.integerAdapter;
                        if (integerAdapter2 == null) {
                            this.integerAdapter = integerAdapter2 = this.gson.getAdapter(Integer.class);
                        }
                        devRevision = integerAdapter2.read(jsonReader);
                        continue;
                    case "minSupportVersion":
                        com.google.gson.TypeAdapter<Integer> integerAdapter3 = this.integerAdapter;
                        if (integerAdapter3 == null) {
                            this.integerAdapter = integerAdapter3 = this.gson.getAdapter(Integer.class);
                        }
                        minSupportVersion = integerAdapter3.read(jsonReader);
                        continue;
                    case "releaseTime":
                        com.google.gson.TypeAdapter<Long> longAdapter = this.longAdapter;
                        if (longAdapter == null) {
                            this.longAdapter = longAdapter = this.gson.getAdapter(Long.class);
                        }
                        // Read as a Long, so values past the int range, such as 3000000000, are
                        // kept without overflow.
                        releaseTime = longAdapter.read(jsonReader);
                        continue;
                    case "releaseNote":
                        com.google.gson.TypeAdapter<String> stringAdapter4 = this.stringAdapter;
                        if (stringAdapter4 == null) {
                            this.stringAdapter = stringAdapter4 = this.gson.getAdapter(String.class);
                        }
                        releaseNote = stringAdapter4.read(jsonReader);
                        continue;
                    case "md5":
                        com.google.gson.TypeAdapter<String> stringAdapter5 = this.stringAdapter;
                        if (stringAdapter5 == null) {
                            this.stringAdapter = stringAdapter5 = this.gson.getAdapter(String.class);
                        }
                        md5 = stringAdapter5.read(jsonReader);
                        continue;
                    case "type":
                        com.google.gson.TypeAdapter<String> stringAdapter6 = this.stringAdapter;
                        if (stringAdapter6 == null) {
                            this.stringAdapter = stringAdapter6 = this.gson.getAdapter(String.class);
                        }
                        type = stringAdapter6.read(jsonReader);
                        continue;
                    // Unknown names are skipped together with their whole value, nested objects
                    // and arrays included, so extra fields in the JSON do not stop parsing.
                    default:
                        jsonReader.skipValue();
                        continue;
                }
            }
            // Consumes the closing brace so the reader ends after this object, which is where an
            // enclosing adapter expects to continue.
            jsonReader.endObject();
            return new AppVersionImpl(appUrl, platform, versionName, versionCode, devRevision,
                    minSupportVersion, releaseTime, releaseNote, md5, type);
        }

        @Override
        public void write(JsonWriter jsonWriter, VersionResponse object) throws IOException {
            // A null response writes a JSON null literal for the whole object, which read turns
            // back into null.
            if (object == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.beginObject();
            jsonWriter.name("appUrl");
            // String fields write an explicit null when absent; whether the name and null pair
            // reach the output depends on the writer's serializeNulls setting. The String adapter
            // is only fetched when a non-null value needs it.
            if (object.getAppUrl() == null) {
                jsonWriter.nullValue();
            } else {
                com.google.gson.TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = this.gson.getAdapter(String.class);
                }
                stringAdapter.write(jsonWriter, object.getAppUrl());
            }

            jsonWriter.name("platform");
            if (object.getPlatform() == null) {
                jsonWriter.nullValue();
            } else {
                com.google.gson.TypeAdapter<String> stringAdapter3 = this.stringAdapter;
                if (stringAdapter3 == null) {
                    this.stringAdapter = stringAdapter3 = this.gson.getAdapter(String.class);
                }
                stringAdapter3.write(jsonWriter, object.getPlatform());
            }

            jsonWriter.name("versionName");
            if (object.getVersionName() == null) {
                jsonWriter.nullValue();
            } else {
                com.google.gson.TypeAdapter<String> stringAdapter2 = this.stringAdapter;
                if (stringAdapter2 == null) {
                    this.stringAdapter = stringAdapter2 = this.gson.getAdapter(String.class);
                }
                stringAdapter2.write(jsonWriter, object.getVersionName());
            }
            // Numeric fields go to their adapter with no null check, unlike the string fields
            // above; a JSON null or missing number seen by read has already become 0 in the
            // object, so it is written back as 0.
            jsonWriter.name("versionCode");
            com.google.gson.TypeAdapter<Integer> integerAdapter = this.integerAdapter;
            if (integerAdapter == null) {
                this.integerAdapter = integerAdapter = this.gson.getAdapter(Integer.class);
            }
            integerAdapter.write(jsonWriter, object.getVersionCode());
            jsonWriter.name("devRevision");
            com.google.gson.TypeAdapter<Integer> integerAdapter2 = this.integerAdapter;
            if (integerAdapter2 == null) {
                this.integerAdapter = integerAdapter2 = this.gson.getAdapter(Integer.class);
            }
            integerAdapter2.write(jsonWriter, object.getDevRevision());

            jsonWriter.name("minSupportVersion");
            com.google.gson.TypeAdapter<Integer> integerAdapter3 = this.integerAdapter;
            if (integerAdapter3 == null) {
                this.integerAdapter = integerAdapter3 = this.gson.getAdapter(Integer.class);
            }
            integerAdapter3.write(jsonWriter, object.getMinSupportVersion());

            jsonWriter.name("releaseTime");
            com.google.gson.TypeAdapter<Long> longAdapter = this.longAdapter;
            if (longAdapter == null) {
                this.longAdapter = longAdapter = this.gson.getAdapter(Long.class);
            }
            // releaseTime uses the Long adapter, the same type read uses for it, so large values
            // written here read back unchanged.
            longAdapter.write(jsonWriter, object.getReleaseTime());
            jsonWriter.name("releaseNote");
            if (object.getReleaseNote() == null) {
                jsonWriter.nullValue();
            } else {
                com.google.gson.TypeAdapter<String> stringAdapter4 = this.stringAdapter;
                if (stringAdapter4 == null) {
                    this.stringAdapter = stringAdapter4 = this.gson.getAdapter(String.class);
                }
                stringAdapter4.write(jsonWriter, object.getReleaseNote());
            }

            jsonWriter.name("md5");
            if (object.getMd5() == null) {
                jsonWriter.nullValue();
            } else {
                com.google.gson.TypeAdapter<String> stringAdapter5 = this.stringAdapter;
                if (stringAdapter5 == null) {
                    this.stringAdapter = stringAdapter5 = this.gson.getAdapter(String.class);
                }
                stringAdapter5.write(jsonWriter, object.getMd5());
            }

            jsonWriter.name("type");
            if (object.getType() == null) {
                jsonWriter.nullValue();
            } else {
                com.google.gson.TypeAdapter<String> stringAdapter6 = this.stringAdapter;
                if (stringAdapter6 == null) {
                    this.stringAdapter = stringAdapter6 = this.gson.getAdapter(String.class);
                }
                stringAdapter6.write(jsonWriter, object.getType());
            }

            // The names are written in a fixed order, but read matches fields by name and accepts
            // any order, so reading this output back does not depend on that order.
            jsonWriter.endObject();
        }
    }
}
