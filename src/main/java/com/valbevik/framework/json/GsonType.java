/*
 * Captures a full generic type at runtime: an anonymous subclass records its type argument in its
 * superclass signature, and the constructor reads it once so that Gson can deserialize it.
 */
package com.valbevik.framework.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Des: 泛型类型捕获，用法 new GsonType&lt;List&lt;X&gt;&gt;() {}
 */
public abstract class GsonType<T> {

    private final Type type;

    protected GsonType() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
