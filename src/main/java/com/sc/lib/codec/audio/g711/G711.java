package com.sc.lib.codec.audio.g711;

import java.io.ByteArrayOutputStream;

//
// G711 class
// ITU-T G.711 A-law / u-law conversions between 8-bit codes and 16-bit linear PCM,
// shared by G711aLaw and G711uLaw.
//
public class G711 {
    // Output buffer of the subclasses' encode/decode, reset on each call.
    protected ByteArrayOutputStream m_baos = new ByteArrayOutputStream();

    public G711()
    {
    }

    public String getName()
    {
        return "G711";
    }

    //
    // linear2alaw: 16-bit PCM to an A-law code.
    // A-law quantises a 13-bit value (sign + 12-bit magnitude, here pcm >> 3) in 8 segments:
    // segment 0 covers 0..31 and segment s (1..7) covers 2^(s+4)..2^(s+5)-1, 16 steps each.
    // The code is P SSS QQQQ with P = 1 for positive, then bits 2, 4, 6, 8 inverted (xor 0x55).
    //
    public static int linear2alaw(int pcm)
    {
        // A negative value takes the one's complement rather than the negation, so -1 gives 0 and
        // -32768 gives 32767. The magnitude therefore never passes 4095.
        int mag = ((pcm >= 0) ? pcm : ~pcm) >> 3;   // 0..4095
        int seg = 0;
        // Example: mag 100 passes 32 and 64 but not 128, so seg is 2 (64..127). quant is (100 >>
        // 2) & 15 = 9, since (16 + 9) * 4 = 100.
        while ((seg < 7) && (mag >= (32 << seg))) {
            seg++;
        }
        // Segments 0 and 1 share a step of 2. Segment 0 has no implied leading bit, so it keeps
        // all 4 bits of mag >> 1.
        int quant = (seg == 0) ? (mag >> 1) : ((mag >> seg) & 0x0F);
        int code = (seg << 4) | quant;
        if (pcm >= 0) {
            code |= 0x80;
        }
        return code ^ 0x55;
    }

    //
    // alaw2linear: A-law code to 16-bit PCM, the middle of the code's interval:
    // segment 0: 2q + 1, segment s: (16 + q) * 2^s + 2^(s-1), scaled by 8 to 16 bits.
    //
    public static int alaw2linear(int aval)
    {
        int code = (aval & 0xFF) ^ 0x55;
        int seg = (code >> 4) & 0x07;
        int quant = code & 0x0F;
        // quant | 0x10 restores the implied leading bit of segments 1..7, and 1 << (seg - 1) adds
        // half a step.
        int mag = (seg == 0) ? ((quant << 1) + 1) : (((quant | 0x10) << seg) + (1 << (seg - 1)));
        mag <<= 3;
        return ((code & 0x80) != 0) ? mag : -mag;
    }

    //
    // linear2ulaw: 16-bit PCM to a u-law code.
    // u-law quantises a 14-bit magnitude (here |pcm| >> 2, clipped to 8158) plus the bias 33, so
    // segment s covers biased values 2^(s+5)..2^(s+6)-1 in 16 steps. The code is the one's
    // complement of S SSS QQQQ with S = 1 for negative.
    //
    public static int linear2ulaw(int pcm)
    {
        int sign = (pcm < 0) ? 0x80 : 0x00;
        // -(-32768) >> 2 is 8192. The clip to 8158 below also covers that case.
        int mag = ((pcm < 0) ? -pcm : pcm) >> 2;
        if (mag > 8158) {
            mag = 8158;
        }
        // With the bias, every segment starts at a power of two, so the comparison loop below
        // finds it.
        mag += 33;                                  // 33..8191
        int seg = 0;
        while ((seg < 7) && (mag >= (64 << seg))) {
            seg++;
        }
        int quant = (mag >> (seg + 1)) & 0x0F;
        // Example: pcm 0 gives mag 33, seg 0, quant 0, so the code is 0xFF.
        return (~(sign | (seg << 4) | quant)) & 0xFF;
    }

    //
    // ulaw2linear: u-law code to 16-bit PCM: (2q + 33) * 2^s - 33 on the 14-bit scale, scaled by 4.
    //
    public static int ulaw2linear(int uval)
    {
        int code = ~uval & 0xFF;
        int seg = (code >> 4) & 0x07;
        int quant = code & 0x0F;
        // Example: code 0xFF gives code 0, then (33 - 33) * 4 = 0.
        int mag = ((((quant << 1) + 33) << seg) - 33) << 2;
        return ((code & 0x80) != 0) ? -mag : mag;
    }
}
