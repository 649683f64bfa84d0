package com.sc.lib.codec.audio.g711;

import static org.junit.Assert.assertEquals;

import com.sc.lib.codec.audio.G711Decoder;

import org.junit.Test;

public class G711Test {

    // Expected values worked out by hand from G.711: u-law output (2q + 33) * 2^s - 33 on the
    // 14-bit scale (x4 to 16 bits), A-law output segment midpoints on the 13-bit scale (x8).
    @Test
    public void ulawCodesMatchTheStandard() {
        assertEquals(0, G711.ulaw2linear((byte) 0xFF));       // s=0 q=0, positive
        assertEquals(32124, G711.ulaw2linear((byte) 0x80));   // s=7 q=15: 8031 * 4
        assertEquals(-32124, G711.ulaw2linear((byte) 0x00));
        assertEquals(1052, G711.ulaw2linear((byte) 0xCD));    // s=3 q=2: 263 * 4
        assertEquals(0xCD, G711.linear2ulaw(1052));
        // Zero encodes to the positive code of the lowest step.
        assertEquals(0xFF, G711.linear2ulaw(0));
    }

    @Test
    public void alawCodesMatchTheStandard() {
        assertEquals(8, G711.alaw2linear((byte) 0xD5));       // s=0 q=0: 1 * 8
        assertEquals(-8, G711.alaw2linear((byte) 0x55));
        assertEquals(32256, G711.alaw2linear((byte) 0xAA));   // s=7 q=15: 4032 * 8
        assertEquals(1312, G711.alaw2linear((byte) 0xE1));    // s=3 q=4: 164 * 8
        assertEquals(0xE1, G711.linear2alaw(1312));
        assertEquals(0xD5, G711.linear2alaw(0));
    }

    // One made as the registry makes it (probe, then a new instance), one by its constructor;
    // a later probe of the other law changes neither.
    @Test
    public void decodersOfBothLawsSideBySide() {
        // The probes are static calls. Placing one before each construction shows that each
        // instance keeps the law it was made with.
        G711Decoder.isSupport(0, "PCMU/8000");
        G711Decoder ulaw = new G711Decoder();
        G711Decoder alaw = new G711Decoder(8);
        G711Decoder.isSupport(8, "PCMA/8000");
        assertEquals(1052, sample(ulaw.decode(true, new byte[] { (byte) 0xCD }, 0, 1)));
        assertEquals(1312, sample(alaw.decode(true, new byte[] { (byte) 0xE1 }, 0, 1)));
    }

    private static int sample(byte[] pcm) {
        // PCM is 16-bit little-endian: low byte first, sign taken from the high byte.
        return (short) ((pcm[0] & 0xFF) | (pcm[1] << 8));
    }
}
