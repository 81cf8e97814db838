package com.zennotec.services;

import com.google.gson.Gson;

/**
 * Plain Gson conversion, the same format usercenter's JsonUtils.objectToJson writes.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T jsonToBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }
}
