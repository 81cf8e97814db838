package com.zennotec.services;

/**
 * The services' JSON conversion: hands on to usercenter's JsonUtils, so both read and write one format.
 */
public class JsonUtils {

    public static <T> T jsonToBean(String json, Class<T> cls) {
        return com.zennotec.usercenter.sdk.tools.JsonUtils.jsonToBean(json, cls);
    }

    public static String objectToJson(Object object) {
        return com.zennotec.usercenter.sdk.tools.JsonUtils.objectToJson(object);
    }
}
