/*
 * Models the call details of a conference number as an abstract value that Gson reads through the
 * adapter from typeAdapter. The abstract getters carry the fields. The other methods give the same
 * values under other names: getCallUri and id both return the call URL, getNumber and number
 * return the call number, and getAliases and aliases return the same alias list.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.List;

/**
 * Call information of a conference number: the URI to call, the display data and whether joining
 * needs a password.
 */
public abstract class ConferenceInfo {
    public abstract String getCallUrl();

    public abstract String getNumberType();

    public abstract String getDisplayName();

    public abstract String getAvatar();

    /**
     * "true" when the conference asks for a password; read with Boolean.parseBoolean.
     */
    public abstract String getEnablePwd();

    public abstract String getCallNumber();

    public abstract List<String> getAlias();

    /**
     * Both this method and requirePassword return the raw string, not a boolean. Callers decide by
     * parsing it, so "TRUE" counts as true, while null or any other text counts as false.
     */
    public String getPasswordRequired() {
        return getEnablePwd();
    }

    public String requirePassword() {
        return getEnablePwd();
    }

    public String getNumber() {
        return getCallNumber();
    }

    public String number() {
        return getCallNumber();
    }

    public String getCallUri() {
        return getCallUrl();
    }

    public String id() {
        return getCallUrl();
    }

    public List<String> getAliases() {
        return getAlias();
    }

    public List<String> aliases() {
        return getAlias();
    }

    public String displayName() {
        return getDisplayName();
    }

    /**
     * The avatar URL, which the call history keeps in its md5 column.
     */
    public String md5() {
        return getAvatar();
    }

    /**
     * Returns the adapter defined in AutoValue_CallInfo for this type.
     */
    public static TypeAdapter<ConferenceInfo> typeAdapter(Gson gson) {
        return new AutoValue_CallInfo.CallInfoTypeAdapter(gson);
    }
}
