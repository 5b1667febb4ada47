package com.neusoft.commpay.base.common.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON编解码工具(Jackson)
 */
public class JsonUtil {

    /**
     * Fields the beans do not declare are skipped rather than failing the whole decode.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * JSON序列化
     */
    public static String encode(Object object) throws IOException {
        return mapper.writeValueAsString(object);
    }

    /**
     * JSON反序列化
     */
    public static <T> T decode(String json, Class<T> clazz) throws IOException {
        return mapper.readValue(json, clazz);
    }
}
