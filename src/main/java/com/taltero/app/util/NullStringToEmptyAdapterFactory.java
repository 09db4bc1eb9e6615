package com.taltero.app.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a JSON null as "" wherever a String is expected, so non-null Kotlin String fields of the
 * beans do not end up holding null. A field missing from the JSON is not covered.
 */
public class NullStringToEmptyAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null lets Gson use its other adapters for this type.
        if (type.getRawType() != String.class) {
            return null;
        }
        return (TypeAdapter<T>) new StringAdapter();
    }

    private static class StringAdapter extends TypeAdapter<String> {
        @Override
        public String read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            // nextNull consumes the null; otherwise the reader would stay on it.
            if (token == JsonToken.NULL) {
                in.nextNull();
                return "";
            }
            // A boolean becomes "true" or "false". Numbers are read as their text by nextString.
            if (token == JsonToken.BOOLEAN) {
                return Boolean.toString(in.nextBoolean());
            }
            return in.nextString();
        }

        @Override
        public void write(JsonWriter out, String value) throws IOException {
            // Only reading maps null to "". Writing keeps a null as JSON null.
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }
    }
}
