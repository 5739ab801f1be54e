/*
 * Static helpers around one shared default Gson for turning objects to JSON and back. Input can be
 * a String or a ByteBuffer read through ByteBufferInputStream, and one shortcut parses a JSON
 * object into a string-to-string map.
 */
package com.valvirex.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.Map;

public class JsonUtils {
	public static Type stringMapType = new TypeToken<Map<String, String>>() {
	}.getType();

	private static final Gson gson = new GsonBuilder().create();

	public static <T> T fromJson(String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}

	public static <T> T fromJson(String json, Type t) {
		return gson.fromJson(json, t);
	}

	public static <T> T fromJson(ByteBuffer buffer, Class<T> classOfT) {
		// The reader uses the platform default charset. Closing it closes the stream, which clears
		// the buffer, and close errors are ignored.
		InputStreamReader reader = new InputStreamReader(
				new ByteBufferInputStream(buffer));
		T result = gson.fromJson(reader, classOfT);

		try {
			reader.close();
		} catch (IOException e) {
		}

		return result;
	}

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	public static Map<String, String> parseStringMap(String json) {
		return fromJson(json, stringMapType);
	}
}
