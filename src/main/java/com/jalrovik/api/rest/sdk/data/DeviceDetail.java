/*
 * Maps a 22-member device JSON object to and from a DeviceDetail, a DeviceInfoValue2 subclass
 * whose constructor takes the same members in a fixed order. The nested adapter writes any
 * ConferenceInfo2 by reading its accessors in that order. It reads by collecting each known member
 * into a local with a default, then passes all of them positionally to the constructor. Delegate
 * adapters for Long, Integer, String, Boolean and Map<String, String> are fetched lazily from the
 * shared Gson and cached in volatile fields; the one named autoBound serves both boolean members.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

/**
 * Adds no state of its own; every constructor argument is forwarded unchanged and in the same
 * order to DeviceInfoValue2.
 */
final class DeviceDetail extends DeviceInfoValue2 {

    DeviceDetail(long id, int type, long userProfileID, String displayName, String deviceSN, String securityKey,
                        long expirationTime, int presence, Map<String, String> config, String nemoNumber, long bindTimestamp,
                        String deviceModel, String avatar, String adminDisplayName, long firstBindTime, boolean autoBound,
                        String fingerprint, int subType, String category, String enterpriseId, String departmentId, boolean isOfficeDevice) {
        // Argument order must match both the superclass constructor and the positional call at the
        // end of read; swapping two parameters of the same type, such as two of the long
        // timestamps, still compiles but silently swaps their values.
        super(id, type, userProfileID, displayName, deviceSN, securityKey, expirationTime,
                presence, config, nemoNumber, bindTimestamp, deviceModel, avatar, adminDisplayName, firstBindTime, autoBound,
                fingerprint, subType, category, enterpriseId, departmentId, isOfficeDevice);
    }

    /**
     * Accepts any ConferenceInfo2 for writing, but every non-null result of read is a
     * DeviceDetail.
     */
    public static final class DeviceDetailAdapter extends TypeAdapter<ConferenceInfo2> {
        private final Gson gson;
        /**
         * Cached adapter for the config member; it is requested with a parameterized TypeToken
         * because Map.class alone carries no String type arguments.
         */
        private volatile TypeAdapter<Map<String, String>> mapConfig;
        /**
         * Cached Boolean adapter, used for both the autoBound and isOfficeDevice members in write
         * and in read.
         */
        private volatile TypeAdapter<Boolean> autoBound;
        /**
         * Shared by all eleven String members: displayName, deviceSN, securityKey, nemoNumber,
         * deviceModel, avatar, adminDisplayName, fingerprint, category, enterpriseId and
         * departmentId.
         */
        private volatile TypeAdapter<String> stringAdapter;
        /**
         * Shared by the five long members: id, userProfileID, expirationTime, bindTimestamp and
         * firstBindTime.
         */
        private volatile TypeAdapter<Long> longAdapter;
        /**
         * Shared by the three int members: type, presence and subType.
         */
        private volatile TypeAdapter<Integer> integerAdapter;

        public DeviceDetailAdapter(Gson gson) {
            this.gson = gson;
        }

        public void write(JsonWriter jsonWriter, ConferenceInfo2 deviceInfo2) throws IOException {
            // A null value is written as a JSON null, which read turns back into a null result.
            if (deviceInfo2 == null) {
                jsonWriter.nullValue();
                return;
            }
            // Members are written in the constructor's order; read doesn't depend on that order,
            // since it accepts members in any sequence.
            jsonWriter.beginObject();
            jsonWriter.name("id");
            // Each delegate is read once into a local, fetched from Gson and stored back only if
            // still null, and then used through the local so the check and the write see the same
            // reference.
            TypeAdapter<Long> adapter4 = this.longAdapter;
            if (adapter4 == null) {
                adapter4 = this.gson.getAdapter(Long.class);
                this.longAdapter = adapter4;
            }
            // id() is boxed with Long.valueOf for the Long adapter; the long, int and boolean
            // members are written on every call, so zero and false appear explicitly rather than
            // being left out.
            adapter4.write(jsonWriter, Long.valueOf(deviceInfo2.id()));
            jsonWriter.name("type");
            TypeAdapter<Integer> adapter5 = this.integerAdapter;
            if (adapter5 == null) {
                adapter5 = this.gson.getAdapter(Integer.class);
                this.integerAdapter = adapter5;
            }
            adapter5.write(jsonWriter, Integer.valueOf(deviceInfo2.type()));

            jsonWriter.name("userProfileID");
            TypeAdapter<Long> adapter6 = this.longAdapter;
            if (adapter6 == null) {
                adapter6 = this.gson.getAdapter(Long.class);
                this.longAdapter = adapter6;
            }
            adapter6.write(jsonWriter, Long.valueOf(deviceInfo2.userProfileID()));
            jsonWriter.name("displayName");
            // A null displayName goes to nullValue, so the String adapter is only handed non-null
            // strings; the same pattern is repeated for each String member below.
            if (deviceInfo2.displayName() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter1 = this.stringAdapter;
                if (adapter1 == null) {
                    adapter1 = this.gson.getAdapter(String.class);
                    this.stringAdapter = adapter1;
                }
                adapter1.write(jsonWriter, deviceInfo2.displayName());
            }

            jsonWriter.name("deviceSN");
            if (deviceInfo2.deviceSN() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter2 = this.stringAdapter;
                if (adapter2 == null) {
                    adapter2 = this.gson.getAdapter(String.class);
                    this.stringAdapter = adapter2;
                }
                adapter2.write(jsonWriter, deviceInfo2.deviceSN());
            }
            jsonWriter.name("securityKey");
            if (deviceInfo2.securityKey() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter3 = this.stringAdapter;
                if (adapter3 == null) {
                    adapter3 = this.gson.getAdapter(String.class);
                    this.stringAdapter = adapter3;
                }
                adapter3.write(jsonWriter, deviceInfo2.securityKey());
            }

            jsonWriter.name("expirationTime");
            TypeAdapter<Long> adapter7 = this.longAdapter;
            if (adapter7 == null) {
                adapter7 = this.gson.getAdapter(Long.class);
                this.longAdapter = adapter7;
            }
            adapter7.write(jsonWriter, Long.valueOf(deviceInfo2.expirationTime()));

            jsonWriter.name("presence");
            TypeAdapter<Integer> adapter8 = this.integerAdapter;
            if (adapter8 == null) {
                adapter8 = this.gson.getAdapter(Integer.class);
                this.integerAdapter = adapter8;
            }
            adapter8.write(jsonWriter, Integer.valueOf(deviceInfo2.presence()));

            jsonWriter.name("config");
            // A null config is written as a JSON null, so it stays distinct from an empty map,
            // which the map adapter writes as an empty object.
            if (deviceInfo2.config() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<Map<String, String>> adapter3 = this.mapConfig;
                if (adapter3 == null) {
                    // The cast is unchecked because getAdapter on a TypeToken<?> returns
                    // TypeAdapter<?>; the token describes Map<String, String>, so the adapter it
                    // returns handles that type.
                    adapter3 = (TypeAdapter<Map<String, String>>) this.gson.getAdapter(TypeToken.getParameterized(Map.class, String.class, String.class));
                    this.mapConfig = adapter3;
                }
                adapter3.write(jsonWriter, deviceInfo2.config());
            }

            jsonWriter.name("nemoNumber");
            if (deviceInfo2.nemoNumber() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter2 = this.stringAdapter;
                if (adapter2 == null) {
                    adapter2 = this.gson.getAdapter(String.class);
                    this.stringAdapter = adapter2;
                }
                adapter2.write(jsonWriter, deviceInfo2.nemoNumber());
            }

            jsonWriter.name("bindTimestamp");
            TypeAdapter<Long> adapter9 = this.longAdapter;
            if (adapter9 == null) {
                adapter9 = this.gson.getAdapter(Long.class);
                this.longAdapter = adapter9;
            }
            adapter9.write(jsonWriter, Long.valueOf(deviceInfo2.bindTimestamp()));

            jsonWriter.name("deviceModel");
            if (deviceInfo2.deviceModel() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter2 = this.stringAdapter;
                if (adapter2 == null) {
                    adapter2 = this.gson.getAdapter(String.class);
                    this.stringAdapter = adapter2;
                }
                adapter2.write(jsonWriter, deviceInfo2.deviceModel());
            }

            jsonWriter.name("avatar");
            if (deviceInfo2.avatar() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter2 = this.stringAdapter;
                if (adapter2 == null) {
                    adapter2 = this.gson.getAdapter(String.class);
                    this.stringAdapter = adapter2;
                }
                adapter2.write(jsonWriter, deviceInfo2.avatar());
            }

            jsonWriter.name("adminDisplayName");
            if (deviceInfo2.adminDisplayName() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter2 = this.stringAdapter;
                if (adapter2 == null) {
                    adapter2 = this.gson.getAdapter(String.class);
                    this.stringAdapter = adapter2;
                }
                adapter2.write(jsonWriter, deviceInfo2.adminDisplayName());
            }

            jsonWriter.name("firstBindTime");
            TypeAdapter<Long> adapter10 = this.longAdapter;
            if (adapter10 == null) {
                adapter10 = this.gson.getAdapter(Long.class);
                this.longAdapter = adapter10;
            }
            // firstBindTime is written through the same cached Long adapter as id, so it keeps its
            // full long value.
            adapter10.write(jsonWriter, Long.valueOf(deviceInfo2.firstBindTime()));

            jsonWriter.name("autoBound");
            // autoBound here is the cached-adapter field, not the member being written; the member
            // comes from deviceInfo2.autoBound() below.
            TypeAdapter<Boolean> adapter11 = this.autoBound;
            if (adapter11 == null) {
                adapter11 = this.gson.getAdapter(Boolean.class);
                this.autoBound = adapter11;
            }
            adapter11.write(jsonWriter, Boolean.valueOf(deviceInfo2.autoBound()));

            jsonWriter.name("fingerprint");
            if (deviceInfo2.fingerprint() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter2 = this.stringAdapter;
                if (adapter2 == null) {
                    adapter2 = this.gson.getAdapter(String.class);
                    this.stringAdapter = adapter2;
                }
                adapter2.write(jsonWriter, deviceInfo2.fingerprint());
            }

            jsonWriter.name("subType");
            TypeAdapter<Integer> adapter12 = this.integerAdapter;
            if (adapter12 == null) {
                adapter12 = this.gson.getAdapter(Integer.class);
                this.integerAdapter = adapter12;
            }
            adapter12.write(jsonWriter, Integer.valueOf(deviceInfo2.subType()));

            jsonWriter.name("category");
            if (deviceInfo2.category() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter2 = this.stringAdapter;
                if (adapter2 == null) {
                    adapter2 = this.gson.getAdapter(String.class);
                    this.stringAdapter = adapter2;
                }
                adapter2.write(jsonWriter, deviceInfo2.category());
            }

            jsonWriter.name("enterpriseId");
            if (deviceInfo2.enterpriseId() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter2 = this.stringAdapter;
                if (adapter2 == null) {
                    adapter2 = this.gson.getAdapter(String.class);
                    this.stringAdapter = adapter2;
                }
                adapter2.write(jsonWriter, deviceInfo2.enterpriseId());
            }

            jsonWriter.name("departmentId");
            if (deviceInfo2.departmentId() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter2 = this.stringAdapter;
                if (adapter2 == null) {
                    adapter2 = this.gson.getAdapter(String.class);
                    this.stringAdapter = adapter2;
                }
                adapter2.write(jsonWriter, deviceInfo2.departmentId());
            }

            jsonWriter.name("isOfficeDevice");
            // isOfficeDevice reuses the autoBound cache, so whichever boolean member is handled
            // first fetches the adapter that both use.
            TypeAdapter<Boolean> adapter13 = this.autoBound;
            if (adapter13 == null) {
                adapter13 = this.gson.getAdapter(Boolean.class);
                this.autoBound = adapter13;
            }
            adapter13.write(jsonWriter, deviceInfo2.isOfficeDevice());

            // Closes the object opened above once every one of the 22 names has received exactly
            // one value.
            jsonWriter.endObject();
        }

        public ConferenceInfo2 read(JsonReader jsonReader) throws IOException {
            // A null token yields a null result rather than an object with every member at its
            // default.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            // These defaults reach the constructor for any member that is missing or null; for
            // example {"id":7,"config":null} yields id 7, type 0, config null and every String
            // member null.
            long readValInt = 0;
            int readTypeInt = 0;
            long readUserProfileIDLong = 0;
            String readDisplayName = null;
            String readDeviceSN = null;
            String readSecurityKey = null;
            long readExpirationTimeLong = 0;
            int readPresenceInt = 0;
            Map<String, String> readConfigMap = null;
            String readNemoNumber = null;
            long readBindTimestampLong = 0;
            String readDeviceModel = null;
            String readAvatar = null;
            String readAdminDisplayName = null;
            // Holds a long, matching the long firstBindTime parameter, so values beyond the int
            // range are kept whole.
            long readFirstBindTimeInt = 0;
            boolean readAutoBoundBoolean = false;
            String readFingerprint = null;
            int readSubTypeInt = 0;
            String readCategory = null;
            String readEnterpriseId = null;
            String readDepartmentId = null;
            boolean isOfficeDevice = false;

            // Temporary boxed results; each is unboxed into its primitive right after the read
            // that produced it.
            Long readValLong;
            Integer readValInteger;

            while (jsonReader.hasNext()) {
                String keyName = jsonReader.nextName();
                // A JSON null is consumed by nextNull and the local keeps its default, which also
                // keeps the unboxing of Long, Integer and Boolean results below from ever seeing
                // null.
                if (jsonReader.peek() != JsonToken.NULL) {
                    // A switch on the string compares by content; a name not listed, including one
                    // that differs only in case, falls to default.
                    switch (keyName) {
                        case "id": {
                            TypeAdapter<Long> adapter = this.longAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(Long.class);
                                this.longAdapter = adapter;
                            }
                            readValLong = adapter.read(jsonReader);
                            // The Long result is unboxed into a long local; the same two-step read
                            // then unbox is used for every numeric member.
                            readValInt = readValLong;
                            break;
                        }
                        case "type": {
                            TypeAdapter<Integer> adapter = this.integerAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(Integer.class);
                                this.integerAdapter = adapter;
                            }
                            readValInteger = adapter.read(jsonReader);
                            // The Integer result is unboxed into the int type local; type,
                            // presence and subType share this cached Integer adapter.
                            readTypeInt = readValInteger;
                            break;
                        }
                        case "userProfileID": {
                            TypeAdapter<Long> adapter = this.longAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(Long.class);
                                this.longAdapter = adapter;
                            }
                            readValLong = adapter.read(jsonReader);
                            readUserProfileIDLong = readValLong;
                            break;
                        }
                        case "displayName": {
                            TypeAdapter<String> adapter = this.stringAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(String.class);
                                this.stringAdapter = adapter;
                            }
                            // String members need no unboxing; the result is stored directly and
                            // may replace an earlier value if the name repeats.
                            readDisplayName = adapter.read(jsonReader);
                            break;
                        }
                        case "deviceSN": {
                            TypeAdapter<String> adapter = this.stringAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(String.class);
                                this.stringAdapter = adapter;
                            }
                            readDeviceSN = adapter.read(jsonReader);
                            break;
                        }
                        case "securityKey": {
                            TypeAdapter<String> adapter = this.stringAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(String.class);
                                this.stringAdapter = adapter;
                            }
                            readSecurityKey = adapter.read(jsonReader);
                            break;
                        }
                        case "expirationTime": {
                            TypeAdapter<Long> adapter = this.longAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(Long.class);
                                this.longAdapter = adapter;
                            }
                            readValLong = adapter.read(jsonReader);
                            readExpirationTimeLong = readValLong;
                            break;
                        }
                        case "presence": {
                            TypeAdapter<Integer> adapter = this.integerAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(Integer.class);
                                this.integerAdapter = adapter;
                            }
                            readValInteger = adapter.read(jsonReader);
                            readPresenceInt = readValInteger;
                            break;
                        }
                        case "config": {
                            TypeAdapter<Map<String, String>> adapter = this.mapConfig;
                            if (adapter == null) {
                                adapter = (TypeAdapter<Map<String, String>>) this.gson.getAdapter(TypeToken.getParameterized(Map.class, String.class, String.class));
                                this.mapConfig = adapter;
                            }
                            // An empty JSON object yields an empty map, distinct from the null
                            // kept when config is absent or null.
                            readConfigMap = adapter.read(jsonReader);
                            break;
                        }
                        case "nemoNumber": {
                            TypeAdapter<String> adapter = this.stringAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(String.class);
                                this.stringAdapter = adapter;
                            }
                            readNemoNumber = adapter.read(jsonReader);
                            break;
                        }
                        case "bindTimestamp": {
                            TypeAdapter<Long> adapter = this.longAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(Long.class);
                                this.longAdapter = adapter;
                            }
                            readValLong = adapter.read(jsonReader);
                            readBindTimestampLong = readValLong;
                            break;
                        }
                        case "deviceModel": {
                            TypeAdapter<String> adapter = this.stringAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(String.class);
                                this.stringAdapter = adapter;
                            }
                            readDeviceModel = adapter.read(jsonReader);
                            break;
                        }
                        case "avatar": {
                            TypeAdapter<String> adapter = this.stringAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(String.class);
                                this.stringAdapter = adapter;
                            }
                            readAvatar = adapter.read(jsonReader);
                            break;
                        }
                        case "adminDisplayName": {
                            TypeAdapter<String> adapter = this.stringAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(String.class);
                                this.stringAdapter = adapter;
                            }
                            readAdminDisplayName = adapter.read(jsonReader);
                            break;
                        }
                        case "firstBindTime": {
                            TypeAdapter<Long> adapter = this.longAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(Long.class);
                                this.longAdapter = adapter;
                            }
                            readValLong = adapter.read(jsonReader);
                            // Stored as a long, so a firstBindTime beyond the int range survives
                            // the round trip with write.
                            readFirstBindTimeInt = readValLong;
                            break;
                        }
                        case "autoBound": {
                            TypeAdapter<Boolean> adapter = this.autoBound;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(Boolean.class);
                                this.autoBound = adapter;
                            }
                            // Uses the same Boolean adapter cache as isOfficeDevice below.
                            readAutoBoundBoolean = adapter.read(jsonReader);
                            break;
                        }
                        case "fingerprint": {
                            TypeAdapter<String> adapter = this.stringAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(String.class);
                                this.stringAdapter = adapter;
                            }
                            readFingerprint = adapter.read(jsonReader);
                            break;
                        }
                        case "subType": {
                            TypeAdapter<Integer> adapter = this.integerAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(Integer.class);
                                this.integerAdapter = adapter;
                            }
                            readValInteger = adapter.read(jsonReader);
                            readSubTypeInt = readValInteger;
                            break;
                        }
                        case "category": {
                            TypeAdapter<String> adapter = this.stringAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(String.class);
                                this.stringAdapter = adapter;
                            }
                            readCategory = adapter.read(jsonReader);
                            break;
                        }
                        case "enterpriseId": {
                            TypeAdapter<String> adapter = this.stringAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(String.class);
                                this.stringAdapter = adapter;
                            }
                            readEnterpriseId = adapter.read(jsonReader);
                            break;
                        }
                        case "departmentId": {
                            TypeAdapter<String> adapter = this.stringAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(String.class);
                                this.stringAdapter = adapter;
                            }
                            readDepartmentId = adapter.read(jsonReader);
                            break;
                        }
                        case "isOfficeDevice": {
                            TypeAdapter<Boolean> adapter = this.autoBound;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(Boolean.class);
                                this.autoBound = adapter;
                            }
                            // Unboxed directly into isOfficeDevice; the null check above keeps
                            // this from seeing a null Boolean.
                            isOfficeDevice = adapter.read(jsonReader);
                            break;
                        }
                        default:
                            // Unknown names have their whole value skipped, nested arrays and
                            // objects included, so extra server fields don't break parsing.
                            jsonReader.skipValue();
                            break;
                    }
                } else {
                    // Consumes the null so the reader can move on to the next name; without this
                    // the next nextName call would fail.
                    jsonReader.nextNull();
                }
            }
            jsonReader.endObject();
            // Arguments are passed in the constructor's positional order; each case overwrote its
            // local, so a member repeated in the input contributes only its last value.
            return new DeviceDetail(readValInt, readTypeInt, readUserProfileIDLong, readDisplayName, readDeviceSN, readSecurityKey, readExpirationTimeLong, readPresenceInt, readConfigMap, readNemoNumber, readBindTimestampLong, readDeviceModel, readAvatar, readAdminDisplayName, readFirstBindTimeInt, readAutoBoundBoolean, readFingerprint, readSubTypeInt, readCategory, readEnterpriseId, readDepartmentId, isOfficeDevice);
        }
    }

}
