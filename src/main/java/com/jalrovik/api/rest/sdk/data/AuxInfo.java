package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

abstract public class AuxInfo {
    public abstract String key();

    public abstract String value();

    public abstract String extra();

    /**
     * Returns the adapter defined in EnterpriseInfo for this type.
     */
    public static TypeAdapter<AuxInfo> typeAdapter(Gson gson) {
        return new EnterpriseInfo.EnterpriseInfoAdapter(gson);
    }
}
