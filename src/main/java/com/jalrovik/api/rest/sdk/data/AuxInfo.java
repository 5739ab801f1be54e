/*
 * Names the three abstract strings a, b and c as key, value and extra, with getEnterpriseName
 * returning the same as extra; JSON conversion uses EnterpriseInfo.EnterpriseInfoAdapter.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

abstract public class AuxInfo {
    public abstract String a();

    public abstract String b();

    public abstract String c();

    public String key() {
        return a();
    }

    public String value() {
        return b();
    }

    public String extra() {
        return c();
    }

    public String getEnterpriseName() {
        return extra();
    }

    public static TypeAdapter<AuxInfo> typeAdapter(Gson gson) {
        return new EnterpriseInfo.EnterpriseInfoAdapter(gson);
    }
}
