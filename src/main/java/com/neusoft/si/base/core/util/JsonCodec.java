/*
 * Static wrapper over one shared Jackson ObjectMapper: encode writes JSON text, and both decode
 * overloads read it back with the same configuration.
 */
package com.neusoft.si.base.core.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON 编解码（Jackson）。解码时忽略类中没有的字段，页面多传的字段不会报错。
 */
public class JsonCodec {

    /**
     * Built once at class load and shared by all three methods; Jackson's ObjectMapper supports
     * concurrent use once configured, so no locking is done.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    /**
     * 对象编码为 JSON 文本
     */
    public static String encode(Object object) throws IOException {
        return mapper.writeValueAsString(object);
    }

    /**
     * JSON 文本解码为 clazz 对象
     */
    public static <T> T decode(String json, Class<T> clazz) throws IOException {
        return mapper.readValue(json, clazz);
    }

    /**
     * JSON 文本解码为泛型对象，如 new TypeReference&lt;HashMap&lt;String, String&gt;&gt;() {}
     */
    public static <T> T decode(String json, TypeReference<T> typeRef) throws IOException {
        // Needed for generic targets such as maps or lists, whose type arguments a Class object
        // cannot carry because of erasure.
        return mapper.readValue(json, typeRef);
    }
}
