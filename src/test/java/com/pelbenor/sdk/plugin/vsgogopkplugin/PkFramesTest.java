/*
 * Checks that Util frames a PK socket message as a 4-byte unsigned message id followed by the
 * body, and that a JSON address answer becomes a URI that UriParser reads back.
 */
package com.pelbenor.sdk.plugin.vsgogopkplugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * PK socket frames and the socket address.
 */
@RunWith(RobolectricTestRunner.class)
public class PkFramesTest {
    @Test
    public void frameCarriesMessageIdUnsignedThenBody() {
        byte[] body = {7, 8, 9};
        byte[] frame = Util.buildSendData(1001L, body);
        assertEquals(1001L, Util.bytesToUint(Arrays.copyOf(frame, 4)));
        assertArrayEquals(body, Arrays.copyOfRange(frame, 4, frame.length));
        // 0xFFFFFFF0 exceeds Integer.MAX_VALUE, so this fails if the id comes back sign-extended.
        assertEquals(0xFFFFFFF0L, Util.bytesToUint(Arrays.copyOf(Util.buildSendData(0xFFFFFFF0L, body), 4)));
    }

    @Test
    public void addressAnswerBecomesAUriTheParserReads() throws Exception {
        WSHostData data = Util.parseJson("{\"code\":0,\"data\":{\"host\":\"10.0.0.2\",\"port\":\"9001\",\"isWSS\":true}}");
        // isWSS true should give the wss scheme, and the string port "9001" the number 9001.
        UriParser uri = new UriParser(data.getWSUri());
        assertEquals("wss", uri.getScheme());
        assertEquals("10.0.0.2", uri.getHost());
        assertEquals(9001, uri.getPort());
        assertEquals("", uri.getPath());

        // A nonzero code gives null.
        assertNull(Util.parseJson("{\"code\":3,\"msg\":\"unknown token\"}"));
    }
}
