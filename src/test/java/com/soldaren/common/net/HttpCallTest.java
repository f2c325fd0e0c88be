/*
 * Tests of the networking utilities against the stub server: Util.getExactXml cutting a named
 * element out of a reply, and HttpCall without a converter mapping replies, wrong replies and a
 * missing server to result codes.
 */
package com.soldaren.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soldaren.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpCallTest {
    private static final String LIST = StubServer.BASE + "/wallpaper/wplist.php?";

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void exactXmlIsCutOutOfTheReply() {
        byte[] reply = "<?xml version=\"1.0\"?>\n<root><list hasmore=\"0\"><item id=\"1\"/></list></root>".getBytes();
        // The element is kept from its opening tag to its closing tag, dropping the XML
        // declaration and the root wrapper.
        assertEquals("<list hasmore=\"0\"><item id=\"1\"/></list>", new String(Util.getExactXml(reply, "list")));
        assertNull(Util.getExactXml("<config/>".getBytes(), "list"));
        assertNull(Util.getExactXml(null, "list"));
    }

    @Test
    public void requestWithoutConverterChecksTheReplyEnvelope() {
        Request log = new Request.Builder().baseUrl(LIST).get().params("type", "personal_recommend_switch").build();
        // A reply in the {"err":..} envelope maps to code 0.
        assertEquals(0, HttpCall.<Void>create(log).execute().getCode());
        // a list reply is no {"err":..} envelope
        Request list = new Request.Builder().baseUrl(LIST).get().params("type", "getlist").params("pg", "0").build();
        assertEquals(-607, HttpCall.<Void>create(list).execute().getCode());
        // no server: the converter gets no data
        Request down = new Request.Builder().baseUrl("http://127.0.0.1:1/wplist.php?").get().build();
        // Nothing listens on port 1 of localhost, so the connection fails and the call reports
        // -606.
        assertEquals(-606, HttpCall.<Void>create(down).execute().getCode());
    }
}
