/*
 * Turns a JSON object made of twelve string settings plus a connectionTest array into a
 * ServerConfig value and back, through a Gson TypeAdapter. readServerConfig collects each known
 * key into a local, skips unknown keys and leaves null for missing or null keys. It then passes
 * all thirteen locals to the constructor in a fixed order. writeServerConfig emits the same keys
 * in that order, passing absent values to nullValue. A String adapter and a List<ConnectionTest>
 * adapter are fetched lazily from the constructor's Gson instance and shared by both directions.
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

/**
 * Adds no state of its own; every constructor argument goes to ServerConfigValue in the same
 * order.
 */
public final class ServerConfig extends ServerConfigValue {
    /**
     * Twelve of the thirteen parameters are String, so the compiler cannot catch two of them being
     * swapped at a call site. The single call in readServerConfig must list them in exactly this
     * order.
     */
    ServerConfig(String logServer,
                 String accessServer,
                 String contentSourceServer,
                 String semanticServer,
                 String serviceNumber,
                 String vodBrokerHost,
                 String customerServiceNemo,
                 String nemoPstnChargeUrl,
                 String nemoManualUrl,
                 String conferenceControlUrl,
                 String sharingServerUrl,
                 String matrixApplicationServer,
                 List<ConnectionTest> connectionTest) {
        super(logServer,
                accessServer,
                contentSourceServer,
                semanticServer,
                serviceNumber,
                vodBrokerHost,
                customerServiceNemo,
                nemoPstnChargeUrl,
                nemoManualUrl,
                conferenceControlUrl,
                sharingServerUrl,
                matrixApplicationServer,
                connectionTest);
    }

    public static final class ServerConfigAdapter extends TypeAdapter {
        private final Gson gson;
        /**
         * Serves all twelve string keys in both directions and is set on first use. It is volatile
         * so that other threads see a fully built adapter. A race only means the adapter is
         * fetched more than once, and the last write to the field stays.
         */
        private volatile TypeAdapter<String> stringAdapter;
        /**
         * Holds an adapter for the parameterized type List<ConnectionTest>, so each element of
         * connectionTest is read and written by Gson's adapter for ConnectionTest.
         */
        private volatile TypeAdapter<List<ConnectionTest>> serverListAdapter;

        public ServerConfigAdapter(Gson gson) {
            this.gson = gson;
        }

        /**
         * Example: {"accessServer":"a","connectionTest":[],"extra":true} gives accessServer "a",
         * an empty connectionTest list, and null for the other eleven strings; extra is skipped. A
         * top-level JSON null returns null.
         */
        public ServerConfig readServerConfig(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            // Every local starts as null, and that is the value the constructor receives for any
            // key that is absent or holds a JSON null.
            String logServer = null;
            String accessServer = null;
            String contentSourceServer = null;
            String semanticServer = null;
            String serviceNumber = null;
            String vodBrokerHost = null;
            String customerServiceNemo = null;
            String nemoPstnChargeUrl = null;
            String nemoManualUrl = null;
            String conferenceControlUrl = null;
            String sharingServerUrl = null;
            String matrixApplicationServer = null;
            List<ConnectionTest> connectionTest = null;
            while (jsonReader.hasNext()) {
                String _name = jsonReader.nextName();
                // Because the null is consumed here, an explicit null cannot overwrite a value
                // read earlier under the same key: {"logServer":"x","logServer":null} keeps "x".
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                // The String switch matches keys case-sensitively, so "LogServer" falls to the
                // default branch and is skipped.
                switch (_name) {
                    case "logServer": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            stringAdapter = this.gson.getAdapter(String.class);
                            this.stringAdapter = stringAdapter;
                        }

                        logServer = stringAdapter.read(jsonReader);
                        // Each case ends with continue, so control returns to the loop head
                        // instead of reaching skipValue, which is meant only for values that no
                        // case has read.
                        continue;
                    }
                    case "accessServer": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            stringAdapter = this.gson.getAdapter(String.class);
                            this.stringAdapter = stringAdapter;
                        }

                        // A repeated key overwrites the earlier value:
                        // {"accessServer":"a","accessServer":"b"} yields "b".
                        accessServer = stringAdapter.read(jsonReader);
                        continue;
                    }
                    case "contentSourceServer": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            stringAdapter = this.gson.getAdapter(String.class);
                            this.stringAdapter = stringAdapter;
                        }

                        // This value becomes the third constructor argument; the argument list at
                        // the end of this method keeps that position.
                        contentSourceServer = stringAdapter.read(jsonReader);
                        continue;
                    }
                    case "semanticServer": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            stringAdapter = this.gson.getAdapter(String.class);
                            this.stringAdapter = stringAdapter;
                        }

                        semanticServer = stringAdapter.read(jsonReader);
                        continue;
                    }
                    case "serviceNumber": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            stringAdapter = this.gson.getAdapter(String.class);
                            this.stringAdapter = stringAdapter;
                        }

                        // serviceNumber is read as a string like every other key except
                        // connectionTest, so a JSON number here goes through the String adapter
                        // rather than a numeric one.
                        serviceNumber = stringAdapter.read(jsonReader);
                        continue;
                    }
                    case "vodBrokerHost": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            stringAdapter = this.gson.getAdapter(String.class);
                            this.stringAdapter = stringAdapter;
                        }

                        vodBrokerHost = stringAdapter.read(jsonReader);
                        continue;
                    }
                    case "customerServiceNemo": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            stringAdapter = this.gson.getAdapter(String.class);
                            this.stringAdapter = stringAdapter;
                        }

                        customerServiceNemo = stringAdapter.read(jsonReader);
                        continue;
                    }
                    case "nemoPstnChargeUrl": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            stringAdapter = this.gson.getAdapter(String.class);
                            this.stringAdapter = stringAdapter;
                        }

                        nemoPstnChargeUrl = stringAdapter.read(jsonReader);
                        continue;
                    }
                    case "nemoManualUrl": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            stringAdapter = this.gson.getAdapter(String.class);
                            this.stringAdapter = stringAdapter;
                        }

                        nemoManualUrl = stringAdapter.read(jsonReader);
                        continue;
                    }
                    case "conferenceControlUrl": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            stringAdapter = this.gson.getAdapter(String.class);
                            this.stringAdapter = stringAdapter;
                        }

                        conferenceControlUrl = stringAdapter.read(jsonReader);
                        continue;
                    }
                    case "sharingServerUrl": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            stringAdapter = this.gson.getAdapter(String.class);
                            this.stringAdapter = stringAdapter;
                        }

                        sharingServerUrl = stringAdapter.read(jsonReader);
                        continue;
                    }
                    case "matrixApplicationServer": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            stringAdapter = this.gson.getAdapter(String.class);
                            this.stringAdapter = stringAdapter;
                        }

                        matrixApplicationServer = stringAdapter.read(jsonReader);
                        continue;
                    }
                    // This is the only case that uses the list adapter. Its value is expected to
                    // be a JSON array, read element by element by Gson's collection adapter.
                    case "connectionTest": {
                        TypeAdapter<List<ConnectionTest>> listAdapter = this.serverListAdapter;
                        if (listAdapter == null) {
                            // getParameterized supplies the full List<ConnectionTest> type at
                            // runtime, which lets Gson choose the element adapter. getAdapter
                            // hands back a wildcard-typed adapter, which is why the cast is
                            // needed.
                            listAdapter = (TypeAdapter<List<ConnectionTest>>) this.gson.getAdapter(
                                    TypeToken.getParameterized(List.class,
                                            ConnectionTest.class)
                            );
                            this.serverListAdapter = listAdapter;
                        }

                        connectionTest = listAdapter.read(jsonReader);
                        continue;
                    }
                    default: {
                    }
                }
                // Reached only from the default branch. It discards the whole value of an
                // unrecognized key, including any nested objects or arrays.
                jsonReader.skipValue();
            }
            // By this point every member has been consumed by a case, by nextNull or by skipValue,
            // so the reader sits at the end of the object as endObject requires.
            jsonReader.endObject();
            // The argument order here must match the constructor's parameter order; the order of
            // keys in the JSON input has no effect.
            return new ServerConfig(logServer,
                    accessServer,
                    contentSourceServer,
                    semanticServer,
                    serviceNumber,
                    vodBrokerHost,
                    customerServiceNemo,
                    nemoPstnChargeUrl,
                    nemoManualUrl,
                    conferenceControlUrl,
                    sharingServerUrl,
                    matrixApplicationServer,
                    connectionTest);
        }

        /**
         * A null object is written as a JSON null. Otherwise keys come out in a fixed order,
         * logServer first and connectionTest last, whatever order they arrived in.
         */
        public void writeServerConfig(JsonWriter jsonWriter,
                                      ServerConfig object) throws IOException {
            if (object == null) {
                jsonWriter.nullValue();
                return;
            }

            jsonWriter.beginObject();
            jsonWriter.name("logServer");
            // A null field has its name written first and is then passed to nullValue. With a
            // writer that does not serialize nulls, Gson drops both the name and the null, so the
            // key is missing from the output.
            if (object.logServer() == null) {
                jsonWriter.nullValue();
            } else {
                // Each block copies the volatile field into its own local, so the null check and
                // the write use the same adapter instance even if another thread sets the field in
                // between.
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    stringAdapter = this.gson.getAdapter(String.class);
                    this.stringAdapter = stringAdapter;
                }

                stringAdapter.write(jsonWriter, object.logServer());
            }
            jsonWriter.name("accessServer");
            if (object.accessServer() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter0 = this.stringAdapter;
                if (stringAdapter0 == null) {
                    stringAdapter0 = this.gson.getAdapter(String.class);
                    this.stringAdapter = stringAdapter0;
                }

                stringAdapter0.write(jsonWriter, object.accessServer());
            }
            jsonWriter.name("contentSourceServer");
            if (object.contentSourceServer() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter1 = this.stringAdapter;
                if (stringAdapter1 == null) {
                    stringAdapter1 = this.gson.getAdapter(String.class);
                    this.stringAdapter = stringAdapter1;
                }

                stringAdapter1.write(jsonWriter, object.contentSourceServer());
            }
            jsonWriter.name("semanticServer");
            if (object.semanticServer() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter2 = this.stringAdapter;
                if (stringAdapter2 == null) {
                    stringAdapter2 = this.gson.getAdapter(String.class);
                    this.stringAdapter = stringAdapter2;
                }

                stringAdapter2.write(jsonWriter, object.semanticServer());
            }
            jsonWriter.name("serviceNumber");
            if (object.serviceNumber() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter3 = this.stringAdapter;
                if (stringAdapter3 == null) {
                    stringAdapter3 = this.gson.getAdapter(String.class);
                    this.stringAdapter = stringAdapter3;
                }

                stringAdapter3.write(jsonWriter, object.serviceNumber());
            }
            jsonWriter.name("vodBrokerHost");
            if (object.vodBrokerHost() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter4 = this.stringAdapter;
                if (stringAdapter4 == null) {
                    stringAdapter4 = this.gson.getAdapter(String.class);
                    this.stringAdapter = stringAdapter4;
                }

                stringAdapter4.write(jsonWriter, object.vodBrokerHost());
            }
            jsonWriter.name("customerServiceNemo");
            if (object.customerServiceNemo() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter5 = this.stringAdapter;
                if (stringAdapter5 == null) {
                    stringAdapter5 = this.gson.getAdapter(String.class);
                    this.stringAdapter = stringAdapter5;
                }

                stringAdapter5.write(jsonWriter, object.customerServiceNemo());
            }
            jsonWriter.name("nemoPstnChargeUrl");
            if (object.nemoPstnChargeUrl() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter6 = this.stringAdapter;
                if (stringAdapter6 == null) {
                    stringAdapter6 = this.gson.getAdapter(String.class);
                    this.stringAdapter = stringAdapter6;
                }

                stringAdapter6.write(jsonWriter, object.nemoPstnChargeUrl());
            }
            jsonWriter.name("nemoManualUrl");
            if (object.nemoManualUrl() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter7 = this.stringAdapter;
                if (stringAdapter7 == null) {
                    stringAdapter7 = this.gson.getAdapter(String.class);
                    this.stringAdapter = stringAdapter7;
                }

                stringAdapter7.write(jsonWriter, object.nemoManualUrl());
            }
            jsonWriter.name("conferenceControlUrl");
            if (object.conferenceControlUrl() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter8 = this.stringAdapter;
                if (stringAdapter8 == null) {
                    stringAdapter8 = this.gson.getAdapter(String.class);
                    this.stringAdapter = stringAdapter8;
                }

                stringAdapter8.write(jsonWriter, object.conferenceControlUrl());
            }
            jsonWriter.name("sharingServerUrl");
            if (object.sharingServerUrl() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter9 = this.stringAdapter;
                if (stringAdapter9 == null) {
                    stringAdapter9 = this.gson.getAdapter(String.class);
                    this.stringAdapter = stringAdapter9;
                }

                stringAdapter9.write(jsonWriter, object.sharingServerUrl());
            }
            // Like the other string keys, this one shares the single cached stringAdapter;
            // whichever block runs first on a fresh adapter instance fills it for the rest.
            jsonWriter.name("matrixApplicationServer");
            if (object.matrixApplicationServer() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter10 = this.stringAdapter;
                if (stringAdapter10 == null) {
                    stringAdapter10 = this.gson.getAdapter(String.class);
                    this.stringAdapter = stringAdapter10;
                }

                stringAdapter10.write(jsonWriter, object.matrixApplicationServer());
            }
            jsonWriter.name("connectionTest");
            // On a round trip, an empty list is written as [] and reads back as an empty list. A
            // null list goes to nullValue and reads back as null.
            if (object.connectionTest() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<List<ConnectionTest>> serverListAdapter0 = this.serverListAdapter;
                if (serverListAdapter0 == null) {
                    serverListAdapter0 = (TypeAdapter<List<ConnectionTest>>) this.gson.getAdapter(
                            TypeToken.getParameterized(List.class,
                                    ConnectionTest.class)
                    );
                    this.serverListAdapter = serverListAdapter0;
                }

                // Each element is written by the adapter Gson supplied for ConnectionTest when
                // serverListAdapter was built.
                serverListAdapter0.write(jsonWriter, object.connectionTest());
            }
            jsonWriter.endObject();
        }

        @Override
        public void write(JsonWriter jsonWriter,
                          Object object) throws IOException {
            // The cast accepts only ServerConfig. Any other object passed to write throws
            // ClassCastException before anything is emitted.
            ServerConfig v = (ServerConfig) object;
            this.writeServerConfig(jsonWriter, v);
        }

        @Override
        public Object read(JsonReader jsonReader) throws IOException {
            // Returns the ServerConfig typed as Object because the raw TypeAdapter declares read
            // with an Object result.
            return this.readServerConfig(jsonReader);
        }
    }
}
