/*
 * Picks a Gson type adapter for this package's data types by testing the requested raw type
 * against a fixed chain of classes and delegating to the matched class's static typeAdapter(gson).
 * The checks run in order and the first match wins, so a type assignable to two listed classes
 * gets the adapter of the one tested first. Any type outside the chain yields null.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

public final class AutoValueTypeAdapterFactory extends AdapterFactoryProvider {

  @Override
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    // Only the erased class is tested, so the generic arguments of the requested type play no part
    // in the choice.
    Class<? super T> rawType = type.getRawType();
    // isAssignableFrom matches the class itself and any subclass or implementation, so a subtype
    // of ConferenceInfo is served by ConferenceInfo's adapter too.
    if (ConferenceInfo.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) ConferenceInfo.typeAdapter(gson);
    }
    if (CameraBind.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) CameraBind.typeAdapter(gson);
    }
    if (CheckData.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) CheckData.typeAdapter(gson);
    }
    if (CloudMeetingRoom.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) CloudMeetingRoom.typeAdapter(gson);
    }
    if (ConnectionTest.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) ConnectionTest.typeAdapter(gson);
    }
    if (ConferenceInfo2.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) ConferenceInfo2.typeAdapter(gson);
    }
    if (AuxInfo.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) AuxInfo.typeAdapter(gson);
    }
    if (FeatureFlags.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) FeatureFlags.typeAdapter(gson);
    }
    if (DeviceOption.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) DeviceOption.typeAdapter(gson);
    }
    if (ServerEntry.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) ServerEntry.typeAdapter(gson);
    }
    if (LicenseInfo.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) LicenseInfo.typeAdapter(gson);
    }
    if (Token.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) Token.typeAdapter(gson);
    }
    if (ItemList.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) ItemList.typeAdapter(gson);
    }
    if (ItemList.Item.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) ItemList.Item.typeAdapter(gson);
    }
    if (Health.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) Health.typeAdapter(gson);
    }
    if (ActiveSession.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) ActiveSession.typeAdapter(gson);
    }
    if (Attachment.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) Attachment.typeAdapter(gson);
    }
    if (SessionCount.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) SessionCount.typeAdapter(gson);
    }
    if (TestDetail.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) TestDetail.typeAdapter(gson);
    }
    if (CheckDataPage.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) CheckDataPage.typeAdapter(gson);
    }
    if (NameValuePair.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) NameValuePair.typeAdapter(gson);
    }
    if (VersionResponse.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) VersionResponse.typeAdapter(gson);
    }
    if (LoginResponse.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) LoginResponse.typeAdapter(gson);
    }
    // The two request types below are supertypes of ServerEntry and CheckDataPage, which are
    // checked above.
    if (LoginRequest.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) LoginRequest.typeAdapter(gson);
    }
    // TopologyCheckResult is tested last, so it only catches types that none of the earlier
    // classes accept.
    if (TopologyCheckResult.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) TopologyCheckResult.typeAdapter(gson);
    }
    // Under Gson's factory convention, null means this factory has no adapter for the type, and
    // lookup moves on to the other registered factories.
    return null;
  }
}
