/*
 * Concrete connection-test value, plus a Gson TypeAdapter that writes and reads it as a JSON
 * object with the keys addr, test and timeout. The nested test object is handed to whatever
 * adapter the same Gson supplies for TestDetail. The String, TestDetail and Integer adapters are
 * looked up on first use and cached for both directions.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class NetToolServerValue extends ConnectionTestBody {
  NetToolServerValue(String addr, TestDetail test, int timeout) {
    super(addr, test, timeout);
  }

  /**
   * Read always produces a NetToolServerValue, while write accepts any ConnectionTest through
   * addr(), test() and timeout().
   */
  public static final class NetToolServerAdapter extends TypeAdapter<ConnectionTest> {
    private final Gson gson;
    private volatile TypeAdapter<String> stringAdapter;
    private volatile TypeAdapter<TestDetail> testServerAdapter;
    private volatile TypeAdapter<Integer> integerAdapter;

    public NetToolServerAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter out, ConnectionTest value) throws IOException {
      if (value == null) {
        out.nullValue();
        return;
      }
      out.beginObject();
      out.name("addr");
      if (value.addr() == null) {
        out.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(out, value.addr());
      }
      out.name("test");
      // A null addr or test is written as a null value, but timeout is a primitive and is always
      // written, 0 included.
      if (value.test() == null) {
        out.nullValue();
      } else {
        TypeAdapter<TestDetail> testServerAdapter = this.testServerAdapter;
        if (testServerAdapter == null) {
          this.testServerAdapter = testServerAdapter = gson.getAdapter(TestDetail.class);
        }
        testServerAdapter.write(out, value.test());
      }
      out.name("timeout");
      TypeAdapter<Integer> integerAdapter = this.integerAdapter;
      if (integerAdapter == null) {
        this.integerAdapter = integerAdapter = gson.getAdapter(Integer.class);
      }
      integerAdapter.write(out, value.timeout());
      out.endObject();
    }

    @Override
    public ConnectionTest read(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      in.beginObject();
      String addr = null;
      TestDetail test = null;
      // Absent or null keys leave addr and test null and timeout at 0. Nulls are skipped before
      // the switch, so the Integer adapter never unboxes null into timeout. For
      // {"addr":"h","timeout":500,"x":[1]} the result has addr h, test null and timeout 500, with
      // x skipped.
      int timeout = 0;
      while (in.hasNext()) {
        String _name = in.nextName();
        if (in.peek() == JsonToken.NULL) {
          in.nextNull();
          continue;
        }
        switch (_name) {
          case "addr": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            addr = stringAdapter.read(in);
            break;
          }
          case "test": {
            TypeAdapter<TestDetail> testServerAdapter = this.testServerAdapter;
            if (testServerAdapter == null) {
              this.testServerAdapter = testServerAdapter = gson.getAdapter(TestDetail.class);
            }
            test = testServerAdapter.read(in);
            break;
          }
          case "timeout": {
            TypeAdapter<Integer> integerAdapter = this.integerAdapter;
            if (integerAdapter == null) {
              this.integerAdapter = integerAdapter = gson.getAdapter(Integer.class);
            }
            timeout = integerAdapter.read(in);
            break;
          }
          default: {
            // Skips the full value of any unknown key, so the reader stays positioned at the next
            // name.
            in.skipValue();
          }
        }
      }
      in.endObject();
      return new NetToolServerValue(addr, test, timeout);
    }
  }
}
