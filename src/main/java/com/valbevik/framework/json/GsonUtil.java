/*
 * Wraps one Gson instance that converts objects to a JSON tree and parses text into the type
 * captured by a GsonType, turning null input and parse errors into null.
 */
package com.valbevik.framework.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Des: Gson 工具
 */
public class GsonUtil {

    private final Gson gson = new Gson();

    public JsonElement getJsonElement(Object object) {
        return gson.toJsonTree(object);
    }

    /**
     * 空或无法解析的文本返回 null
     */
    public <T> T getJsonList(String json, GsonType<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
