package com.sc.lib.proto.rtp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParseRTPTest {

    @Test
    public void skipsHeaderExtension() {
        byte[] p = { (byte) 0x90, 26, 0, 1, 0, 0, 0, 2, 0, 0, 0, 3, // V=2, X=1, PT 26, SN 1, TS 2, SSRC 3
                (byte) 0xBE, (byte) 0xDE, 0, 1, 1, 2, 3, 4, // extension of one 32-bit word
                9, 8, 7 };
        ParseRTP rtp = new ParseRTP();
        rtp.setRawData(p, 0, p.length);
        // 12 fixed header bytes + 4 extension header bytes + one 4-byte word = 20. 23 - 20 leaves
        // 3 payload bytes.
        assertEquals(20, rtp.getDataOffset());
        assertEquals(3, rtp.getDataLength());
    }
}
