/*
 * Defines a login-response value with twelve fields (a long id, an int day count, three booleans
 * and seven strings) and a Gson TypeAdapter that maps it to and from a flat JSON object whose
 * property names match the field names. Reading starts every field at its Java default, overwrites
 * it for each recognised non-null property, and then calls the constructor once with all twelve
 * values. Writing takes any LoginResponse and emits all twelve properties in a fixed order. Four
 * volatile fields cache the Long, String, Integer and Boolean adapters, each fetched from Gson the
 * first time a read or write needs it.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

final class LicenseInfoValue extends LoginResponseValue
{
  /**
   * The twelve values are forwarded unchanged, in the same positional order, to
   * LoginResponseValue.
   */
  LicenseInfoValue(long id, String securityKey, String sn, String number, String name, String expTime, int effectiveDays, boolean probation, boolean showTip, boolean distributor, String conferenceNumber, String confDisplayName)
  {
    super(id, securityKey, sn, number, name, expTime, effectiveDays, probation, showTip, distributor, conferenceNumber, confDisplayName);
  }

  /**
   * Gson adapter for LoginResponse; read always yields a LicenseInfoValue.
   */
  public static final class JsonAdapter extends TypeAdapter<LoginResponse> {
    /**
     * Only used to look up the four primitive and String adapters below on demand.
     */
    private final Gson gson;
    /**
     * Each cached adapter stays null until first use and is then reused by every later read and
     * write on this adapter instance.
     */
    private volatile TypeAdapter<Long> longAdapter;
    private volatile TypeAdapter<String> stringAdapter;
    private volatile TypeAdapter<Integer> integerAdapter;
    private volatile TypeAdapter<Boolean> booleanAdapter;

    public JsonAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public LoginResponse read(JsonReader in) throws IOException {
      // A top-level JSON null returns null instead of an instance, mirroring write.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      // These defaults survive when a property is missing or null: a response of {} gives id 0,
      // effectiveDays 0, all three flags false and every string null.
      long id = 0L;
      String securityKey = null;
      String sn = null;
      String number = null;
      String name = null;
      String expTime = null;
      int effectiveDays = 0;
      boolean probation = false;
      boolean showTip = false;
      boolean distributor = false;
      String conferenceNumber = null;
      String confDisplayName = null;

      in.beginObject();
      while (in.hasNext()) {
        String name2 = in.nextName();
        // The null check runs before any adapter read, so the Long, Integer and Boolean adapters
        // only ever see non-null tokens, and the unboxing calls below never receive null.
        if (in.peek() == JsonToken.NULL) {
          in.nextNull();
        } else {
          // Names are matched exactly and case-sensitively, so "ID" or "expTIME" go to the default
          // branch and are skipped.
          switch (name2) {
          case "id": {
            TypeAdapter<Long> longAdapter = this.longAdapter;
            if (longAdapter == null) {
              this.longAdapter = (longAdapter = this.gson.getAdapter(Long.class));
            }
            // If the value cannot be read as a long, the adapter throws and the whole read fails;
            // no partial object is returned.
            id = ((Long)longAdapter.read(in)).longValue();
            break;
          }
          case "securityKey": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
            }
            // The shared String adapter serves all seven string properties, so whichever of them
            // comes first triggers the one lookup.
            securityKey = (String)stringAdapter.read(in);
            break;
          }
          case "sn": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
            }
            sn = (String)stringAdapter.read(in);
            break;
          }
          case "number": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
            }
            number = (String)stringAdapter.read(in);
            break;
          }
          case "name": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
            }
            name = (String)stringAdapter.read(in);
            break;
          }
          case "expTime": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
            }
            expTime = (String)stringAdapter.read(in);
            break;
          }
          case "effectiveDays": {
            TypeAdapter<Integer> integerAdapter = this.integerAdapter;
            if (integerAdapter == null) {
              this.integerAdapter = (integerAdapter = this.gson.getAdapter(Integer.class));
            }
            // A number outside int range makes the Integer adapter fail instead of wrapping into
            // effectiveDays.
            effectiveDays = ((Integer)integerAdapter.read(in)).intValue();
            break;
          }
          case "probation": {
            TypeAdapter<Boolean> booleanAdapter = this.booleanAdapter;
            if (booleanAdapter == null) {
              this.booleanAdapter = (booleanAdapter = this.gson.getAdapter(Boolean.class));
            }
            // probation, showTip and distributor share one Boolean adapter, and for each the last
            // non-null occurrence in the input wins.
            probation = ((Boolean)booleanAdapter.read(in)).booleanValue();
            break;
          }
          case "showTip": {
            TypeAdapter<Boolean> booleanAdapter = this.booleanAdapter;
            if (booleanAdapter == null) {
              this.booleanAdapter = (booleanAdapter = this.gson.getAdapter(Boolean.class));
            }
            showTip = ((Boolean)booleanAdapter.read(in)).booleanValue();
            break;
          }
          case "distributor": {
            TypeAdapter<Boolean> booleanAdapter = this.booleanAdapter;
            if (booleanAdapter == null) {
              this.booleanAdapter = (booleanAdapter = this.gson.getAdapter(Boolean.class));
            }
            distributor = ((Boolean)booleanAdapter.read(in)).booleanValue();
            break;
          }
          case "conferenceNumber": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
            }
            conferenceNumber = (String)stringAdapter.read(in);
            break;
          }
          case "confDisplayName": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
            }
            confDisplayName = (String)stringAdapter.read(in);
            break;
          }
          default:
            // Unrecognised properties are skipped with their whole value, so extra server fields
            // do not break parsing.
            in.skipValue();
          }
        }
      }
      in.endObject();
      // The arguments are positional and six of them are Strings, so swapping two string locals
      // would still compile while silently mixing up fields.
      return new LicenseInfoValue(id, securityKey, sn, number, name, expTime, effectiveDays, probation, showTip, distributor, conferenceNumber, confDisplayName);
    }

    @Override
    public void write(JsonWriter out, LoginResponse value) throws IOException {
      if (value == null) {
        out.nullValue();
        return;
      }
      // The order here is id, securityKey, sn, number, name, expTime, effectiveDays, probation,
      // showTip, distributor, conferenceNumber, confDisplayName, independent of the input order on
      // read.
      out.beginObject();
      out.name("id");
      // id has no null branch because getId is unboxed via Long.valueOf, so it is always written;
      // a value read from {} writes back "id":0.
      TypeAdapter<Long> longAdapter = this.longAdapter;
      if (longAdapter == null) {
        this.longAdapter = (longAdapter = this.gson.getAdapter(Long.class));
      }
      longAdapter.write(out, Long.valueOf(value.getId()));
      out.name("securityKey");
      // Each string property writes an explicit null through nullValue when absent; whether the
      // name survives depends on the writer's serializeNulls setting.
      if (value.getSecurityKey() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
        }
        stringAdapter.write(out, value.getSecurityKey());
      }
      out.name("sn");
      if (value.getSn() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
        }
        stringAdapter.write(out, value.getSn());
      }
      out.name("number");
      if (value.getNumber() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
        }
        stringAdapter.write(out, value.getNumber());
      }
      out.name("name");
      if (value.getName() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
        }
        stringAdapter.write(out, value.getName());
      }
      out.name("expTime");
      if (value.getExpTime() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
        }
        stringAdapter.write(out, value.getExpTime());
      }
      out.name("effectiveDays");
      TypeAdapter<Integer> integerAdapter = this.integerAdapter;
      if (integerAdapter == null) {
        this.integerAdapter = (integerAdapter = this.gson.getAdapter(Integer.class));
      }
      // Like id, effectiveDays and the three flags are always emitted with their current value, so
      // a false or zero from the defaults is written out rather than omitted.
      integerAdapter.write(out, Integer.valueOf(value.getEffectiveDays()));
      out.name("probation");
      TypeAdapter<Boolean> booleanAdapter = this.booleanAdapter;
      if (booleanAdapter == null) {
        this.booleanAdapter = (booleanAdapter = this.gson.getAdapter(Boolean.class));
      }
      booleanAdapter.write(out, Boolean.valueOf(value.isProbation()));
      out.name("showTip");
      // Re-reads the cached field, which was already set just above, so the lookup branch only
      // runs if the field somehow became null.
      booleanAdapter = this.booleanAdapter;
      if (booleanAdapter == null) {
        this.booleanAdapter = (booleanAdapter = this.gson.getAdapter(Boolean.class));
      }
      booleanAdapter.write(out, Boolean.valueOf(value.isShowTip()));
      out.name("distributor");
      booleanAdapter = this.booleanAdapter;
      if (booleanAdapter == null) {
        this.booleanAdapter = (booleanAdapter = this.gson.getAdapter(Boolean.class));
      }
      booleanAdapter.write(out, Boolean.valueOf(value.isDistributor()));
      out.name("conferenceNumber");
      if (value.getConferenceNumber() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
        }
        stringAdapter.write(out, value.getConferenceNumber());
      }
      // confDisplayName is the last property, and endObject below closes the object opened by
      // beginObject.
      out.name("confDisplayName");
      if (value.getConfDisplayName() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = (stringAdapter = this.gson.getAdapter(String.class));
        }
        stringAdapter.write(out, value.getConfDisplayName());
      }
      out.endObject();
    }
  }
}
