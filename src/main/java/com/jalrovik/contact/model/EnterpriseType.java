/*
 * Abstract wrapper for one integer enterprise type; of builds an EnterpriseTypeImpl and
 * typeAdapter returns its Gson adapter.
 */
package com.jalrovik.contact.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

public abstract class EnterpriseType {
    public abstract int getEnterpriseType();

    public static TypeAdapter<EnterpriseType> typeAdapter(Gson gson) {
        return new EnterpriseTypeImpl.EnterpriseTypeAdapter(gson);
    }

    public static EnterpriseType of(int enterpriseType) {
        return new EnterpriseTypeImpl(enterpriseType);
    }
}
