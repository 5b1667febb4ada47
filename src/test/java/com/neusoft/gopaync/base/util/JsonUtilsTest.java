/*
 * Checks JsonUtils' encode and decode on a small public-field type. A round trip keeps a string
 * and a Date, and properties the type lacks are ignored. A null string decodes to null, and a
 * Jackson JsonNode decodes either into a class or, through a TypeReference, into a generic list.
 */
package com.neusoft.gopaync.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import java.util.Date;
import java.util.List;

public class JsonUtilsTest {

    /**
     * Public, static and with public fields, so Jackson can create and fill it without an outer
     * instance or accessors.
     */
    public static class Person {
        public String name;
        public Date birthday;
    }

    @Test
    public void encodeDecodeRoundTripSkipsUnknownProperties() throws Exception {
        Person p = new Person();
        p.name = "张三";
        // A fixed millisecond value; equality after the round trip shows that the Date survives
        // whatever form encode writes it in.
        p.birthday = new Date(631152000000L);
        Person back = JsonUtils.decode(JsonUtils.encode(p), Person.class);
        assertEquals("张三", back.name);
        assertEquals(p.birthday, back.birthday);

        // extra has no field on Person, so decode must skip it instead of failing.
        Person fromServer = JsonUtils.decode("{\"name\":\"李四\",\"extra\":1}", Person.class);
        assertEquals("李四", fromServer.name);
        assertNull(JsonUtils.decode((String) null, Person.class));
    }

    @Test
    public void decodesJsonNodeIntoClassOrTypeReference() throws Exception {
        // The first element also carries an unknown property, so the list path ignores unknown
        // properties too.
        JsonNode data = new ObjectMapper().readTree("[{\"name\":\"a\",\"x\":0},{\"name\":\"b\"}]");
        List<Person> list = JsonUtils.decode(data, new TypeReference<List<Person>>() {});
        assertEquals("b", list.get(1).name);
        // A single element of the same tree decodes on its own into the class.
        assertEquals("a", JsonUtils.decode(data.get(0), Person.class).name);
    }
}
