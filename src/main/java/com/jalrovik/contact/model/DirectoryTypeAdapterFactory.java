/*
 * Routes Gson's adapter requests for the directory model and API types to each type's own
 * typeAdapter method, or to wrap for ContactItem. It tests the requested raw type against a fixed
 * list in order, and only one adapter is created per request.
 */
package com.jalrovik.contact.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.jalrovik.contact.api.ContactPage;
import com.jalrovik.contact.api.DepartmentGroup;
import com.jalrovik.contact.api.DepartmentNode;
import com.jalrovik.contact.api.Response;

// Picks the adapter of the first model type the requested type is assignable to; null for any other type.
public final class DirectoryTypeAdapterFactory extends GsonFactory {


    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        // Stays null unless one of the branches below matches.
        TypeAdapter<T> result = null;
        Class<? super T> clazz = type.getRawType();
        // isAssignableFrom also matches subtypes, so a request for ContactValue itself still gets
        // the CallRecord adapter. For a type that is assignable to more than one listed type, the
        // earlier branch wins.
        if (CallRecord.class.isAssignableFrom(clazz)) {
            result = (TypeAdapter<T>) CallRecord.typeAdapter(gson);
        } else if (CallLog.class.isAssignableFrom(clazz)) {
            result = (TypeAdapter<T>) CallLog.typeAdapter(gson);
        } else if (Department.class.isAssignableFrom(clazz)) {
            result = (TypeAdapter<T>) Department.typeAdapter(gson);
        }else if (DirectoryData.class.isAssignableFrom(clazz)) {
            result = (TypeAdapter<T>) DirectoryData.typeAdapter(gson);
        }else if (EnterpriseType.class.isAssignableFrom(clazz)) {
            result = (TypeAdapter<T>) EnterpriseType.typeAdapter(gson);
        }else if (Participant.class.isAssignableFrom(clazz)) {
            result = (TypeAdapter<T>) Participant.typeAdapter(gson);
        }else if (ContactItem.class.isAssignableFrom(clazz)) {
            result = (TypeAdapter<T>) ContactItem.wrap(gson);
        }else if (Response.class.isAssignableFrom(clazz)) {
            // Response is generic, so the full TypeToken, not only the raw class, is handed to its
            // adapter. The raw casts let that generic type pass through without a compile-time
            // check.
            result = (TypeAdapter<T>) (TypeAdapter) Response.typeAdapter(gson, (TypeToken) type);
        }else if (MeetingRoom.class.isAssignableFrom(clazz)){
            result = (TypeAdapter<T>) MeetingRoom.typeAdapter(gson);
        }else if (ContactPage.class.isAssignableFrom(clazz)){
            result = (TypeAdapter<T>) ContactPage.typeAdapter(gson);
        }else if (DepartmentNode.class.isAssignableFrom(clazz)){
            result = (TypeAdapter<T>) DepartmentNode.typeAdapter(gson);
        }else if (DepartmentGroup.class.isAssignableFrom(clazz)){
            result = (TypeAdapter<T>) DepartmentGroup.typeAdapter(gson);
        }
        // Under Gson's factory contract, a null result means this factory does not handle the
        // type, and Gson moves on to the next factory.
        return result;
    }
}
