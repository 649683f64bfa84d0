package com.sc.lib.codec.video;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JPEGHeaderTest {

    /** The luma sampling factors (h << 4 | v) that the header's SOF0 declares. */
    private static int lumaSampling(byte[] hdr) {
        for (int i = 0; i + 1 < hdr.length; i++)
            if ((hdr[i] & 0xFF) == 0xFF && (hdr[i + 1] & 0xFF) == 0xC0)
                return hdr[i + 11] & 0xFF;
        return -1;
    }

    // RFC 2435: type 0 is 4:2:2 (luma 2x1), type 1 is 4:2:0 (luma 2x2); 64 and 65 add restart markers.
    @Test
    public void sofSamplingFollowsTheFrameType() {
        assertEquals(0x21, lumaSampling(JPEGHeader.genJPEGHeader(0, 50, 40, 30, 0, null)));
        // Restart markers leave the sampling alone: type 64 still declares 2x1.
        assertEquals(0x21, lumaSampling(JPEGHeader.genJPEGHeader(64, 50, 40, 30, 4, null)));
        assertEquals(0x22, lumaSampling(JPEGHeader.genJPEGHeader(1, 50, 40, 30, 0, null)));
    }
}
