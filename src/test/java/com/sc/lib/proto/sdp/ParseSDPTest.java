/*
 * Checks ParseSDP on a description whose lines end in LF alone: the session name, the one time
 * line, and each media section's attribute and payload type must still be read.
 */
package com.sc.lib.proto.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParseSDPTest {

    @Test
    public void readsLinesEndingInLineFeedOnly() {
        ParseSDP sdp = new ParseSDP();
        assertTrue(sdp.parse("v=0\no=- 1 1 IN IP4 10.0.0.2\ns=Cam\nt=0 0\n"
                + "m=video 0 RTP/AVP 26\na=control:video\nm=audio 0 RTP/AVP 0\na=control:audio\n"));
        assertEquals("Cam", sdp.sName);
        assertEquals(1, sdp.vecTime.size());
        assertEquals("video", sdp.getMediaDesc("video").getMattr("control").sValue);
        assertEquals(0, sdp.getMediaDesc("audio").iPayloadTyp);
    }
}
