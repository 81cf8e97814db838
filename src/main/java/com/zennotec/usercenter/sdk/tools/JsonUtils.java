package com.zennotec.usercenter.sdk.tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson conversions. The static methods turn one object into JSON and back; the instance method
 * reads a JSON array into a list of T.
 */
public class JsonUtils<T> {

    private static final Gson GSON = new Gson();

    public static <E> E jsonToBean(String json, Class<E> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    public List<T> jsonToList(String json, Class<T> clazz) {
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
