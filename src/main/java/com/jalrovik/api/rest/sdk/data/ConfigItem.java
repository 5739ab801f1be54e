/*
 * Converts between a JSON object with name, value and reboot members and a ConfigItem, a
 * FeatureProvisionValue subclass built from a name, a value and a reboot flag. The nested adapter
 * writes any FeatureFlags through its key(), value() and enabled() accessors. It reads by
 * collecting the three members in any order and calls the constructor once, after the object ends.
 * String and Boolean adapters are fetched lazily from the shared Gson and cached in volatile
 * fields that write and read both reuse.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Adds no state of its own; the constructor forwards its three arguments unchanged and in order to
 * FeatureProvisionValue.
 */
final class ConfigItem extends FeatureProvisionValue {

    ConfigItem(String name, String value, boolean reboot) {
        super(name, value, reboot);
    }

    /**
     * Constructing it does no lookup; each delegate adapter is fetched from the given Gson the
     * first time a member of its type is written or read.
     */
    public static final class ConfigItemAdapter extends TypeAdapter<FeatureFlags> {
        private final Gson gson;
        /**
         * One String adapter is cached for both name and value in both directions; volatile so a
         * stored adapter is visible to other threads, and two racing threads may each fetch and
         * store one.
         */
        private volatile TypeAdapter<String> stringAdapter;
        private volatile TypeAdapter<Boolean> booleanAdapter;

        public ConfigItemAdapter(Gson gson) {
            this.gson = gson;
        }

        public void write(JsonWriter jsonWriter, FeatureFlags configItem) throws IOException {
            // A null item becomes a JSON null instead of an object, matching read, which returns
            // null for a null token.
            if (configItem == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.beginObject();
            jsonWriter.name("name");
            // A null key goes to nullValue, so the String adapter below is only ever handed a
            // non-null string.
            if (configItem.key() == null) {
                jsonWriter.nullValue();
            } else {
                // The field is read once into a local so the null check and the write act on the
                // same reference even if another thread stores to the field meanwhile.
                TypeAdapter<String> adapter = this.stringAdapter;
                if (adapter == null) {
                    adapter = this.gson.getAdapter(String.class);
                    this.stringAdapter = adapter;
                }
                adapter.write(jsonWriter, configItem.key());
            }
            jsonWriter.name("value");
            if (configItem.value() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter1 = this.stringAdapter;
                if (adapter1 == null) {
                    adapter1 = this.gson.getAdapter(String.class);
                    this.stringAdapter = adapter1;
                }
                adapter1.write(jsonWriter, configItem.value());
            }
            jsonWriter.name("reboot");
            TypeAdapter<Boolean> adapter2 = this.booleanAdapter;
            if (adapter2 == null) {
                adapter2 = this.gson.getAdapter(Boolean.class);
                this.booleanAdapter = adapter2;
            }
            // enabled() is boxed for the Boolean adapter; reboot is written on every call, so a
            // false flag appears as false rather than being left out.
            adapter2.write(jsonWriter, Boolean.valueOf(configItem.enabled()));
            jsonWriter.endObject();
        }

        public FeatureFlags read(JsonReader jsonReader) throws IOException {
            String readValString;
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            String readName = null;
            String readValue = null;
            // These defaults reach the constructor for members that are absent or null:
            // {"name":"a","reboot":true} yields ConfigItem("a", null, true), and {"reboot":null}
            // leaves z false.
            boolean z = false;
            while (jsonReader.hasNext()) {
                String keyName = jsonReader.nextName();
                // An explicit null is consumed by nextNull and the member keeps its default, which
                // also keeps the Boolean unboxing in case 2 from ever seeing null.
                if (jsonReader.peek() != JsonToken.NULL) {
                    // 65535 lies outside the indices 0 to 2 used below, so a key that matches no
                    // case falls to default and its value is skipped.
                    char c = 65535;
                    // Dispatches on hashCode first and confirms with equals, because a different
                    // key can share a hash; the resulting index selects the branch in the next
                    // switch.
                    switch (keyName.hashCode()) {
                        case -934938715:
                            if (keyName.equals("reboot")) {
                                c = 2;
                                break;
                            }
                            break;
                        case 3373707:
                            if (keyName.equals("name")) {
                                c = 0;
                                break;
                            }
                            break;
                        case 111972721:
                            if (keyName.equals("value")) {
                                c = 1;
                                break;
                            }
                            break;
                    }
                    // Each case overwrites its local, so when a key appears twice the last value
                    // wins.
                    switch (c) {
                        case 0:
                            TypeAdapter<String> adapter = this.stringAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(String.class);
                                this.stringAdapter = adapter;
                            }
                            readValString = adapter.read(jsonReader);
                            readName = readValString;
                            break;
                        case 1:
                            TypeAdapter<String> adapter1 = this.stringAdapter;
                            if (adapter1 == null) {
                                adapter1 = this.gson.getAdapter(String.class);
                                this.stringAdapter = adapter1;
                            }
                            readValString = adapter1.read(jsonReader);
                            readValue = readValString;
                            break;
                        case 2:
                            TypeAdapter<Boolean> adapter2 = this.booleanAdapter;
                            if (adapter2 == null) {
                                adapter2 = this.gson.getAdapter(Boolean.class);
                                this.booleanAdapter = adapter2;
                            }
                            z = adapter2.read(jsonReader);
                            break;
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                } else {
                    jsonReader.nextNull();
                }
            }
            jsonReader.endObject();
            // Built only after every member has been consumed, so member order in the JSON doesn't
            // matter.
            return new ConfigItem(readName, readValue, z);
        }
    }

}
