/*
 * Checks JsonResponse, which reads errorCode and msg from a reply. When the code is 0, it fills an
 * instance of the given class from result, or from data when result is absent. Fields are matched
 * by name, including nested objects and lists of inner-class beans. A nonzero code yields null
 * with getCode and getMessage set, and a reply without errorCode throws JSONException.
 */
package com.branoro.iot.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonResponseTest {

    @Test
    public void replyFillsABeanWithAnInnerClassList() throws Exception {
        JsonResponse<DeviceListReply> parser = new JsonResponse<>(DeviceListReply.class);
        DeviceListReply reply = parser.parse("{\"errorCode\":0,\"result\":{\"total\":2,\"owner\":{\"name\":\"Ann\"},"
                + "\"list\":[{\"id\":\"17\",\"online\":true},{\"id\":\"18\",\"online\":false}]}}");

        assertTrue(parser.isValid());
        assertEquals(2, reply.total);
        assertEquals("Ann", reply.owner.name);
        assertEquals(2, reply.list.size());
        assertEquals("17", reply.list.get(0).id);
        assertTrue(reply.list.get(0).online);
        assertFalse(reply.list.get(1).online);

        // JSON nulls leave the fields as they are
        DeviceListReply nulls = parser.parse("{\"errorCode\":0,\"result\":{\"total\":null,\"owner\":{\"name\":null}}}");
        assertEquals(0, nulls.total);
        assertNull(nulls.owner.name);
    }

    @Test
    public void serverErrorsAndMalformedRepliesYieldNoBean() throws Exception {
        JsonResponse<DeviceListReply> parser = new JsonResponse<>(DeviceListReply.class);
        // The message is read from msg; a nonzero code returns null and makes isValid false.
        assertNull(parser.parse("{\"errorCode\":3101,\"msg\":\"session expired\"}"));
        assertFalse(parser.isValid());
        assertEquals(3101, parser.getCode());
        assertEquals("session expired", parser.getMessage());

        // data stands in for a missing result
        assertEquals(5, parser.parse("{\"errorCode\":0,\"data\":{\"total\":5}}").total);
        // With Void as the bean class there is nothing to fill, so even a successful reply parses
        // to null.
        assertNull(new JsonResponse<>(Void.class).parse("{\"errorCode\":0}"));
        try {
            parser.parse("{\"result\":{}}");
            fail("a reply without errorCode is rejected");
        } catch (JSONException expected) {
        }
    }
}

/**
 * Bean the parser fills, with field names matching the JSON keys total, owner and list.
 */
class DeviceListReply {
    public int total;
    public Owner owner;
    public List<Device> list;

    /**
     * Owner and Device are non-static inner classes, so each needs an enclosing DeviceListReply to
     * be created; the parser has to supply one when building them from JSON.
     */
    public class Owner {
        public String name;
    }

    public class Device {
        public String id;
        public boolean online;
    }
}
