package com.sc.lib.codec.audio.g726;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class G726Test {

    // Codeword 7 three times at 32 kbit/s from the reset state, worked out by hand from the
    // G.726 blocks: the predictor gives SE = 0, Y = 544, 697, 865 (MIX with AL = 0, 8, 15),
    // DQL = 425 + Y/4, ANTILOG gives DQ = SR = 22, 26, 32; PCM is SR * 4.
    // RFC 3551 packing: the first codeword is in the low nibble.
    @Test
    public void decodesFirstSamplesOf32kbitStream() {
        byte[] pcm = new G726(32, false).decode(new byte[] { 0x77, 0x07 }, 0, 2);
        assertEquals(8, pcm.length);
        assertEquals(88, sample(pcm, 0));
        assertEquals(104, sample(pcm, 1));
        assertEquals(128, sample(pcm, 2));
    }

    private static int sample(byte[] pcm, int i) {
        return (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
    }
}
