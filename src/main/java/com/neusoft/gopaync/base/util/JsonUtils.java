package com.neusoft.gopaync.base.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON 序列化/反序列化（Jackson）。
 * <p>
 * Like the HTTP converter, properties the target type does not know are skipped, and dates are
 * written as epoch milliseconds, so what the server sent and what is stored locally decode the
 * same way. Errors are thrown to the caller.
 */
public class JsonUtils {

    private static final ObjectMapper mapper = new ObjectMapper();

    static {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * JSON序列化
     */
    public static String encode(Object object) throws IOException {
        return mapper.writeValueAsString(object);
    }

    /**
     * JSON反序列化；json 为 null 时返回 null。
     */
    public static <T> T decode(String json, Class<T> clazz) throws IOException {
        if (json == null) {
            return null;
        }
        return mapper.readValue(json, clazz);
    }

    public static <T> T decode(String json, TypeReference<T> typeRef) throws IOException {
        if (json == null) {
            return null;
        }
        return mapper.readValue(json, typeRef);
    }

    /**
     * 由已解析的 JsonNode（如接口返回的 data 节点）转换为对象。
     */
    public static <T> T decode(JsonNode jsonNode, Class<T> clazz) throws IOException {
        return mapper.readValue(mapper.treeAsTokens(jsonNode), clazz);
    }

    public static <T> T decode(JsonNode jsonNode, TypeReference<T> typeRef) throws IOException {
        return mapper.readValue(mapper.treeAsTokens(jsonNode), typeRef);
    }
}
