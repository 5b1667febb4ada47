package com.neusoft.commpay.base.util.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON解码工具(Jackson)，用于解析H5桥接传来的参数
 */
public class JsonUtil {

    /**
     * Fields the beans do not declare are skipped rather than failing the whole decode.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * JSON反序列化
     */
    public static <T> T decode(String json, Class<T> clazz) throws IOException {
        return mapper.readValue(json, clazz);
    }
}
