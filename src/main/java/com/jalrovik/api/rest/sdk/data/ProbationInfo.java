/*
 * Converts between a JSON object with expTime, effectiveDays, probation and showTip members and a
 * ProbationInfo, a LicenseInfoValue2 subclass built from a string, an int and two flags. The
 * nested adapter writes any DeviceOption through its name(), count(), enabled() and visible()
 * accessors. It reads the four members in any order into locals and passes them to the constructor
 * once the object ends. String, Integer and Boolean adapters come lazily from the shared Gson and
 * are cached in volatile fields; one Boolean adapter serves both flags.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Adds no state of its own; the constructor forwards its four arguments unchanged and in order to
 * LicenseInfoValue2.
 */
final class ProbationInfo extends LicenseInfoValue2 {

    ProbationInfo(String expTime, int effectiveDays, boolean probation, boolean showTip) {
        super(expTime, effectiveDays, probation, showTip);
    }

    /**
     * Accepts any DeviceOption for writing, but every non-null result of read is a ProbationInfo.
     */
    public static final class ProbationInfoAdapter extends TypeAdapter<DeviceOption> {
        private final Gson gson;
        /**
         * Shared by the probation and showTip flags in both directions; volatile so a stored
         * adapter is visible to other threads, and two racing threads may each fetch and store
         * one.
         */
        private volatile TypeAdapter<Boolean> booleanAdapter;
        private volatile TypeAdapter<String> stringAdapter;
        private volatile TypeAdapter<Integer> integerAdapter;

        public ProbationInfoAdapter(Gson gson) {
            this.gson = gson;
        }

        public void write(JsonWriter jsonWriter, DeviceOption probationInfo) throws IOException {
            // A null value becomes a JSON null, which read turns back into a null result.
            if (probationInfo == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.beginObject();
            jsonWriter.name("expTime");
            // name() supplies the expTime member; a null string goes to nullValue so the String
            // adapter only sees non-null strings.
            if (probationInfo.name() == null) {
                jsonWriter.nullValue();
            } else {
                // The field is read once into a local so the null check and the write use the same
                // reference even if another thread stores to the field meanwhile.
                TypeAdapter<String> adapter1 = this.stringAdapter;
                if (adapter1 == null) {
                    adapter1 = this.gson.getAdapter(String.class);
                    this.stringAdapter = adapter1;
                }
                adapter1.write(jsonWriter, probationInfo.name());
            }

            jsonWriter.name("effectiveDays");
            TypeAdapter<Integer> adapter2 = this.integerAdapter;
            if (adapter2 == null) {
                adapter2 = this.gson.getAdapter(Integer.class);
                this.integerAdapter = adapter2;
            }
            // count() is boxed for the Integer adapter and written on every call, so an
            // effectiveDays of 0 appears explicitly.
            adapter2.write(jsonWriter, Integer.valueOf(probationInfo.count()));

            jsonWriter.name("probation");
            TypeAdapter<Boolean> adapter3 = this.booleanAdapter;
            if (adapter3 == null) {
                adapter3 = this.gson.getAdapter(Boolean.class);
                this.booleanAdapter = adapter3;
            }
            // enabled() supplies probation and visible() supplies showTip below; both are written
            // on every call, so false appears rather than being omitted.
            adapter3.write(jsonWriter, Boolean.valueOf(probationInfo.enabled()));


            jsonWriter.name("showTip");
            TypeAdapter<Boolean> adapter4 = this.booleanAdapter;
            if (adapter4 == null) {
                adapter4 = this.gson.getAdapter(Boolean.class);
                this.booleanAdapter = adapter4;
            }
            adapter4.write(jsonWriter, Boolean.valueOf(probationInfo.visible()));

            jsonWriter.endObject();
        }

        public DeviceOption read(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            // Defaults reach the constructor for members that are absent or null:
            // {"expTime":"x","effectiveDays":30} yields ProbationInfo("x", 30, false, false).
            String readExpTime = null;
            int readEffectiveDays = 0;
            boolean readProbation = false;
            boolean readShowTip = false;
            Integer readValInteger;
            while (jsonReader.hasNext()) {
                String keyName = jsonReader.nextName();
                // An explicit null is consumed by nextNull and the member keeps its default, which
                // also keeps the Integer and Boolean unboxing below from ever seeing null.
                if (jsonReader.peek() != JsonToken.NULL) {
                    // 65535 lies outside the indices 0 to 3 handled below, so any unmatched name
                    // falls to default and its value is skipped.
                    char c = 65535;
                    // Cases follow hash order, not member order; each confirms with equals because
                    // different names can share a hash, and sets the index the next switch uses.
                    switch (keyName.hashCode()) {
                        case -1309869430:
                            if (keyName.equals("expTime")) {
                                c = 0;
                                break;
                            }
                            break;
                        case -1127062336:
                            if (keyName.equals("probation")) {
                                c = 2;
                                break;
                            }
                            break;
                        case -930389346:
                            if (keyName.equals("effectiveDays")) {
                                c = 1;
                                break;
                            }
                            break;
                        case 2067279966:
                            if (keyName.equals("showTip")) {
                                c = 3;
                                break;
                            }
                            break;
                    }
                    // Holds the boxed Boolean from either flag's read until it is unboxed into
                    // readProbation or readShowTip.
                    Boolean readValString;
                    switch (c) {
                        case 0:
                            TypeAdapter<String> adapter = this.stringAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(String.class);
                                this.stringAdapter = adapter;
                            }
                            String readValString2 = adapter.read(jsonReader);
                            readExpTime = readValString2;
                            break;
                        case 1:
                            TypeAdapter<Integer> adapter2 = this.integerAdapter;
                            if (adapter2 == null) {
                                adapter2 = this.gson.getAdapter(Integer.class);
                                this.integerAdapter = adapter2;
                            }
                            readValInteger = adapter2.read(jsonReader);
                            // The Integer result is unboxed into the int local; null can't reach
                            // here because null tokens never enter this switch.
                            readEffectiveDays = readValInteger;
                            break;
                        case 2:
                            TypeAdapter<Boolean> adapter3 = this.booleanAdapter;
                            if (adapter3 == null) {
                                adapter3 = this.gson.getAdapter(Boolean.class);
                                this.booleanAdapter = adapter3;
                            }
                            readValString = adapter3.read(jsonReader);
                            readProbation = readValString;
                            break;
                        case 3:
                            TypeAdapter<Boolean> adapter4 = this.booleanAdapter;
                            if (adapter4 == null) {
                                adapter4 = this.gson.getAdapter(Boolean.class);
                                this.booleanAdapter = adapter4;
                            }
                            readValString = adapter4.read(jsonReader);
                            readShowTip = readValString;
                            break;
                        default:
                            // Skips the whole value of an unknown name, nested structures
                            // included, so extra members are tolerated.
                            jsonReader.skipValue();
                            break;
                    }
                } else {
                    jsonReader.nextNull();
                }

            }
            jsonReader.endObject();
            // Built only after the object ends, so member order in the JSON doesn't matter; a
            // repeated name contributes its last value.
            return new ProbationInfo(readExpTime, readEffectiveDays, readProbation, readShowTip);
        }
    }

}
