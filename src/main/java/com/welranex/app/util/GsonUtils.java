/*
 * Wraps one shared Gson whose Date adapters write a date as its epoch milliseconds and read it
 * back from a JSON number. The fromJson overloads parse through that shared instance, while map
 * serialization with complex keys builds a Gson of its own.
 */
package com.welranex.app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

@SuppressWarnings("unused")
public class GsonUtils {
    private static GsonUtils instance = new GsonUtils();

    private static Gson gson = createGson();

    private static Gson createGson(){
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Adapters registered for Date take precedence over the date format, so each Date goes out
        // as getTime() and the LONG format set here does not shape it.
        gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer()).setDateFormat(DateFormat.LONG);
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer()).setDateFormat(DateFormat.LONG);
        return gsonBuilder.create();
    }
    public static class DateSerializer implements JsonSerializer<Date> {

        public JsonElement serialize(Date src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            return new JsonPrimitive(src.getTime());
        }

    }

    public static class DateDeserializer implements JsonDeserializer<Date> {

        public Date deserialize(JsonElement json, Type typeOfT,
                                JsonDeserializationContext context) throws JsonParseException {
            // A value that is not a JSON primitive makes getAsJsonPrimitive throw, and a
            // non-numeric string fails in getAsLong.
            return new Date(json.getAsJsonPrimitive().getAsLong());
        }
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        // TypeToken carries the full generic type, e.g. new TypeToken<List<Foo>>(){} keeps the
        // element type that a plain Class would lose.
        return gson.fromJson(json, typeToken.getType());
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    //实现高级序列化功能
    public static String toJsonWithComplexKeys(Map map) {
                // A fresh Gson without the Date adapters; enableComplexMapKeySerialization writes
                // a map whose keys serialize as objects or arrays as an array of key-value pairs
                // instead of using each key's toString.
                Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create();
        return gson.toJson(map);
    }


}
