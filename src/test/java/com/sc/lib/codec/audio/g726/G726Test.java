package com.sc.lib.codec.audio.g726;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sc.lib.codec.audio.G726Decoder;

import org.junit.Test;

public class G726Test {

    // Codeword 7 three times at 32 kbit/s from the reset state, worked out by hand from the
    // G.726 blocks: the predictor gives SE = 0, Y = 544, 697, 865 (MIX with AL = 0, 8, 15),
    // DQL = 425 + Y/4, ANTILOG gives DQ = SR = 22, 26, 32; PCM is SR * 4.
    // RFC 3551 packing: the first codeword is in the low nibble.
    @Test
    public void decodesFirstSamplesOf32kbitStream() {
        // Two bytes hold four codewords, low nibble first: 7, 7 from 0x77, then 7, 0 from 0x07.
        // Each gives one 16-bit sample, so 8 bytes.
        byte[] pcm = new G726(32, false).decode(new byte[] { 0x77, 0x07 }, 0, 2);
        assertEquals(8, pcm.length);
        assertEquals(88, sample(pcm, 0));
        assertEquals(104, sample(pcm, 1));
        assertEquals(128, sample(pcm, 2));
    }

    // A decoder made after a G726-16 probe keeps its rate and state when a G726-32 stream is
    // probed.
    @Test
    public void secondProbeLeavesFirstDecoderAlone() {
        byte[] in = { 0x77, 0x07 };
        G726Decoder.isSupport(96, "G726-16/8000");
        G726Decoder d16 = new G726Decoder();
        G726Decoder.isSupport(97, "G726-32/8000");
        // The d16 decoder must decode like a fresh G726(16, false) even though a G726-32 probe ran
        // after it was made.
        assertArrayEquals(new G726(16, false).decode(in, 0, 2), d16.decode(true, in, 0, 2));
    }

    private static int sample(byte[] pcm, int i) {
        return (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
    }
}
