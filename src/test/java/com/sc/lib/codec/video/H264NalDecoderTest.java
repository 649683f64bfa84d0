package com.sc.lib.codec.video;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Instrumented, so Robolectric passes over the decoder's System.loadLibrary (no native decoder
// here); the SPS parser is plain Java.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sc.lib.codec.video")
public class H264NalDecoderTest {

    /** Packs a string of '0' and '1' into bytes, padding the last with zero bits. */
    private static byte[] bits(String s) {
        // Rounds up, so 9 bits take 2 bytes.
        byte[] b = new byte[(s.length() + 7) / 8];
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) == '1')
                b[i / 8] |= 0x80 >> (i % 8);
        return b;
    }

    // High profile 320x240 SPS whose first scaling list has deltas +1 then -9 (ue codes 1 and 18):
    // nextScale goes 9, then 0, so the list ends after those two.
    @Test
    public void highProfileScalingListKeepsSizeParsing() {
        String sps = "01100111" + "01100100" + "00000000" + "00011110" // NAL 7, profile 100, level 30
                + "1" + "010" + "1" + "1" + "0"      // sps id 0, chroma 4:2:0, 8-bit, no bypass
                + "1" + "1" + "010" + "000010011"    // scaling matrix, list 0: +1, -9
                + "0000000"                          // lists 1..7 absent
                + "1" + "1" + "1" + "010" + "0"      // frame num, poc type 0, poc lsb, 1 ref, no gaps
                + "000010100" + "0001111" + "1"      // 20 x 15 macroblocks, frames only
                + "1" + "0" + "0" + "1";             // direct 8x8, no crop, no VUI, stop bit
        byte[] data = bits(sps);
        H264NalDecoder dec = new H264NalDecoder();
        // The buffer begins at the NAL header byte, with no start code before it.
        dec.NAL_retrieveFrameDimension(data, 0, data.length);
        // A misread scaling list would shift every later field. Right sizes confirm the parse: 20
        // * 16 = 320 and 15 * 16 = 240.
        assertEquals(320, dec.m_picWidthSampleLuma);
        assertEquals(240, dec.m_picHeightSampleLuma);
    }
}
