/*
 * Wraps a list of Item entries: items and getPresenceInfoList both return what a returns, and each
 * Item exposes identifier and name, also reachable as getId and getState. Whole lists go through
 * PresenceResultValue.JsonAdapter and single entries go through PresenceInfoValue.JsonAdapter,
 * each built from the supplied Gson.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.List;

abstract public class ItemList {
    public abstract List<Item> a();

    public List<Item> items() {
        return a();
    }

    public List<Item> getPresenceInfoList() {
        return items();
    }

    public static TypeAdapter<ItemList> typeAdapter(Gson gson) {
        return new PresenceResultValue.JsonAdapter(gson);
    }

    abstract static public class Item {
        public abstract String a();

        public abstract String b();

        @SerializedName("id")
        public String identifier() {
            return a();
        }

        public String name() {
            return b();
        }

        public String getId() {
            return identifier();
        }

        public String getState() {
            return name();
        }

        public static TypeAdapter<Item> typeAdapter(Gson gson) {
            return new PresenceInfoValue.JsonAdapter(gson);
        }

    }
}
