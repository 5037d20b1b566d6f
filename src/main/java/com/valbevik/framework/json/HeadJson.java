/*
 * Parses a server reply once into a JsonObject and reads the header fields flag, msg and
 * isLastPage from it. Callers then pull sibling data fields out of the same object by key. Absent
 * and JSON-null keys read as null, or as 0 for the integer fields. Text that is not a JSON object
 * leaves an empty object, flag 0 and a failure message.
 */
package com.valbevik.framework.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Des: 服务器返回数据的头：flag（1 成功）、msg、isLastPage（1 最后一页），数据字段与其同级
 */
public class HeadJson {

    private final Gson gson = new Gson();
    private JsonObject object;
    private int flag;
    private String msg;
    private int isLastPage;

    public HeadJson(String response) {
        try {
            object = JsonParser.parseString(response).getAsJsonObject();
            flag = getInt("flag");
            msg = parsingString("msg");
            isLastPage = getInt("isLastPage");
        } catch (RuntimeException e) {
            // 无法解析的返回当作失败
            object = new JsonObject();
            flag = 0;
            msg = "数据解析失败";
        }
    }

    private int getInt(String key) {
        JsonElement element = get(key);
        // getAsInt also accepts numeric text such as "1" but throws on other text, and in the
        // constructor that exception falls into the failure branch.
        return element == null ? 0 : element.getAsInt();
    }

    private JsonElement get(String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element;
    }

    public int getFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getIsLastPage() {
        return isLastPage;
    }

    /**
     * 字段不存在时返回 null
     */
    public <T> T parsingObject(String key, Class<T> cls) {
        JsonElement element = get(key);
        return element == null ? null : gson.fromJson(element, cls);
    }

    public <T> T parsingListArray(String key, GsonType<T> type) {
        JsonElement element = get(key);
        return element == null ? null : gson.<T>fromJson(element, type.getType());
    }

    public String parsingString(String key) {
        JsonElement element = get(key);
        if (element == null) {
            return null;
        }
        // A non-primitive value comes back as its JSON text, e.g. the object {"a":1} gives the
        // string {"a":1}.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }
}
