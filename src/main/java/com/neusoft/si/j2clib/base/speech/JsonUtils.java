/*
 * Jackson JSON helpers built around one shared, public, statically configured ObjectMapper. encode
 * turns an object into indented JSON that leaves out null fields but keeps null map values; the
 * decode overloads read a String or a JsonNode into a Class or a TypeReference. Unknown properties
 * are ignored and unknown enum values become null. No method passes an error on despite the throws
 * clause: encode returns "" and decode returns null after logging.
 */
package com.neusoft.si.j2clib.base.speech;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.text.SimpleDateFormat;

public class JsonUtils {

    /**
     * Public and mutable, so any caller that changes its settings changes them for every other
     * user of this class.
     */
    public static ObjectMapper mapper = new ObjectMapper();

    static {
        try {
            //序列化时忽略null值
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            //设置Map中Null值的条目进行序列化时也输出
            mapper.enable(SerializationFeature.WRITE_NULL_MAP_VALUES);
            //设置缩进输出，即格式化
            mapper.enable(SerializationFeature.INDENT_OUTPUT);
            //允许反序列化时不存在的枚举值作为null处理
            mapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL);
            //当json串多了几个属性,在反序列化成对象时,防止出现未知属性报错
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            // Dates are written as text in the yyyy-MM-dd HH:mm:ss pattern set below instead of
            // epoch numbers.
            mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
            mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        } catch (Exception e) {
            Log.e(JsonUtils.class.getSimpleName(), e.getMessage());
        }
    }

    /**
     * JSON序列化
     */
    public static String encode(Object object) throws Exception {
        // "" is what a caller receives when serialization fails.
        String json = "";
        try {
            json = mapper.writeValueAsString(object);
        } catch (Exception e) {
            Log.e(JsonUtils.class.getSimpleName(), e.getMessage());
        }

        return json;
    }

    /**
     * JSON反序列化
     */
    public static <T> T decode(String json, Class<T> clazz) throws Exception {
        // null is returned both for a JSON null and for a parse failure, so callers cannot tell
        // them apart.
        T object = null;
        try {
            object = mapper.readValue(json, clazz);
        } catch (Exception e) {
            Log.e(JsonUtils.class.getSimpleName(), e.getMessage());
        }

        return object;
    }


    /**
     * JSON反序列化(方法类型重载)
     */
    public static <T> T decode(String json, TypeReference<T> clazz) throws Exception {
        T object = null;
        try {
            object = mapper.readValue(json, clazz);
        } catch (Exception e) {
            Log.e(JsonUtils.class.getSimpleName(), e.getMessage());
        }

        return object;
    }

    /**
     * JSON反序列化(方法参数类型重载)
     */
    public static <T> T decode(JsonNode jsonNode, Class<T> clazz) throws Exception {
        T object = null;
        try {
            // traverse() gives a parser over the already-parsed tree, so the node is bound without
            // being turned back into text.
            object = mapper.readValue(jsonNode.traverse(), clazz);
        } catch (Exception e) {
            Log.e(JsonUtils.class.getSimpleName(), e.getMessage());
        }

        return object;
    }

    /**
     * JSON反序列化(方法参数类型重载)
     */
    public static <T> T decode(JsonNode jsonNode, TypeReference<T> clazz) throws Exception {
        T object = null;
        try {
            object = mapper.readValue(jsonNode.traverse(), clazz);
        } catch (Exception e) {
            Log.e(JsonUtils.class.getSimpleName(), e.getMessage());
        }

        return object;
    }

}
