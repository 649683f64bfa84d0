package com.sc.lib.codec.audio.g726;

//
// G726 class
// ITU-T G.726 ADPCM decoder (16, 24, 32 or 40 kbit/s: 2, 3, 4 or 5 bits per codeword, 8000
// codewords a second) giving 16-bit little-endian linear PCM. The decoder state is kept from one
// decode call to the next, as the stream is one continuous signal.
//
// The blocks below follow the recommendation's fixed-point definitions (block names in capitals):
// the adaptive predictor (FMULT, ACCUM), the inverse adaptive quantiser (RECONST, ADDA, ANTILOG),
// the quantiser scale factor adaptation (FUNCTW, FILTD, LIMB, FILTE, MIX), the adaptation speed
// control (FUNCTF, FILTA, FILTB, SUBTC, FILTC, TRIGA, LIMA), the predictor coefficient update
// (UPA2, LIMC, UPA1, LIMD, UPB, TRIGB, FLOATA, FLOATB) and the tone/transition detector (TONE,
// TRANS). The reconstructed signal SR is on the 14-bit uniform PCM scale and is output times 4.
//
public class G726 {
    // Per rate, indexed by the codeword magnitude |I| (the codeword's lower bits, complemented
    // when the sign bit is set):
    // DQLN: normalised log quantiser output, log2|DQ| - Y in 1/128 units (-2048 = no output),
    // W: scale factor multiplier in 1/16 units, F: speed control function.
    private static final int[] DQLN_16 = { 116, 365 };
    private static final int[] W_16 = { -22, 439 };
    private static final int[] F_16 = { 0, 7 };

    private static final int[] DQLN_24 = { -2048, 135, 273, 373 };
    private static final int[] W_24 = { -4, 30, 137, 582 };
    private static final int[] F_24 = { 0, 1, 2, 7 };

    private static final int[] DQLN_32 = { -2048, 4, 135, 213, 273, 323, 373, 425 };
    private static final int[] W_32 = { -12, 18, 41, 64, 112, 198, 355, 1122 };
    private static final int[] F_32 = { 0, 0, 0, 1, 1, 1, 3, 7 };

    private static final int[] DQLN_40 = { -2048, -66, 28, 104, 169, 224, 274, 318,
            358, 395, 429, 459, 488, 514, 539, 566 };
    private static final int[] W_40 = { 14, 14, 24, 39, 40, 41, 58, 100,
            141, 179, 219, 280, 358, 440, 529, 696 };
    private static final int[] F_40 = { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 3, 4, 5, 6, 6 };

    private final int m_bits;
    private final boolean m_aal2;
    private final int[] m_dqln, m_w, m_f;

    // state
    private int yu = 544;        // unlocked scale factor, 1/512 log2 units (LIMB: 544..5120)
    private int yl = 34816;      // locked scale factor, 1/32768 log2 units
    private int dms = 0;         // short term mean of F, 1/512 units
    private int dml = 0;         // long term mean of F, 1/2048 units
    private int ap = 0;          // speed control, 1/256 units
    private int td = 0;          // tone detected
    private int a1 = 0, a2 = 0;  // pole coefficients, 1/16384 units
    private int[] b = new int[6];        // zero coefficients, 1/16384 units
    private int[] dq = new int[6];       // last 6 DQ in FLOAT A format (sign, 4-bit exp, 6-bit mantissa)
    private int sr1 = 32, sr2 = 32;      // last 2 SR in FLOAT B format
    private int pk1 = 0, pk2 = 0;        // signs of the last 2 DQSEZ (1 = negative)

    // codeword unpacking left over between calls
    private int m_acc = 0, m_accBits = 0;

    //
    // rate: 16, 24, 32 or 40 (kbit/s); any other value is taken as 32.
    // aal2: codeword packing in the bytes. false (the RTP "G726-xx" payload format of RFC 3551):
    // the first codeword sits in the least significant bits of the first byte. true (ITU-T
    // I.366.2 AAL2 packing): the first codeword sits in the most significant bits.
    //
    public G726(int rate, boolean aal2)
    {
        switch (rate) {
            case 16:
                m_bits = 2; m_dqln = DQLN_16; m_w = W_16; m_f = F_16;
                break;
            case 24:
                m_bits = 3; m_dqln = DQLN_24; m_w = W_24; m_f = F_24;
                break;
            case 40:
                m_bits = 5; m_dqln = DQLN_40; m_w = W_40; m_f = F_40;
                break;
            default:
                m_bits = 4; m_dqln = DQLN_32; m_w = W_32; m_f = F_32;
                break;
        }
        m_aal2 = aal2;
        // 32 is the FLOAT A value of zero (exponent 0, mantissa 32), as toFloat gives for 0. sr1
        // and sr2 start at it too.
        for (int i = 0; i < 6; i++) {
            dq[i] = 32;
        }
    }

    //
    // decode: unpacks the codewords in data[off..off+len) and returns their samples as 16-bit
    // little-endian PCM, two bytes per codeword. Bits of a codeword split across calls are kept.
    //
    public byte[] decode(byte[] data, int off, int len)
    {
        int mask = (1 << m_bits) - 1;
        // Whole codewords in the held bits plus the new bytes, two bytes each. Example: 3 bits,
        // nothing held, len 10 gives 80 bits. That is 26 codewords (52 bytes), with 2 bits carried
        // to the next call.
        byte[] out = new byte[((m_accBits + len * 8) / m_bits) * 2];
        int o = 0;
        for (int i = 0; i < len; i++) {
            int v = data[off + i] & 0xFF;
            if (m_aal2) {
                // AAL2: the new byte goes below the held bits, and codewords are taken from the
                // top.
                m_acc = (m_acc << 8) | v;
            } else {
                // RTP: the new byte goes above the held bits, and codewords are taken from the
                // bottom.
                m_acc |= v << m_accBits;
            }
            m_accBits += 8;
            while (m_accBits >= m_bits) {
                int code;
                if (m_aal2) {
                    code = (m_acc >> (m_accBits - m_bits)) & mask;
                } else {
                    code = m_acc & mask;
                    m_acc >>>= m_bits;
                }
                m_accBits -= m_bits;
                // SR is a 16-bit short on the 14-bit scale, so times 4 it can leave the 16-bit
                // range. The result is clamped.
                int pcm = decodeSample(code) << 2;
                if (pcm > 32767) {
                    pcm = 32767;
                } else if (pcm < -32768) {
                    pcm = -32768;
                }
                out[o++] = (byte) pcm;
                out[o++] = (byte) (pcm >> 8);
            }
            if (m_aal2) {
                // Drops the bits already consumed, so the accumulator holds fewer than m_bits + 8
                // bits and the left shift cannot overflow.
                m_acc &= (1 << m_accBits) - 1;
            }
        }
        return out;
    }

    // One codeword I to the reconstructed signal SR (14-bit scale), updating the state.
    private int decodeSample(int code)
    {
        int signBit = 1 << (m_bits - 1);
        boolean dqs = (code & signBit) != 0;
        // Example at 4 bits: code 0b1101 has the sign bit set, and ~code & 7 = 2.
        int mag = dqs ? (~code & (signBit - 1)) : code;   // |I|

        // FMULT, ACCUM: signal estimate from the 6 zeros and the 2 poles
        int sezi = 0;
        for (int i = 0; i < 6; i++) {
            sezi += fmult(b[i] >> 2, dq[i]);
        }
        // The 16-bit casts reproduce the wrap-around of the recommendation's 16-bit arithmetic.
        sezi = (short) sezi;
        int sei = (short) (sezi + fmult(a2 >> 2, sr2) + fmult(a1 >> 2, sr1));
        int sez = sezi >> 1;
        int se = sei >> 1;

        // LIMA, MIX: scale factor from the unlocked and locked factors
        int al = (ap >= 256) ? 64 : (ap >> 2);
        int ylp = yl >> 6;
        int dif = yu - ylp;
        // Shifting the magnitude makes the division round toward zero for negative differences
        // too.
        int prod = (dif >= 0) ? ((dif * al) >> 6) : -((-dif * al) >> 6);
        int y = ylp + prod;

        // RECONST, ADDA, ANTILOG: quantised difference signal
        int dql = m_dqln[mag] + (y >> 2);
        int dqmag = 0;
        if (dql >= 0) {
            int dex = (dql >> 7) & 15;
            int dmn = dql & 127;
            // dql is log2|DQ| in 1/128 units: dex is the integer part and dmn the fraction.
            // Example: dql 128 gives dex 1, dmn 0, so (128 << 7) >> 13 = 2.
            dqmag = ((128 + dmn) << 7) >> (14 - dex);
        }
        int dqv = dqs ? -dqmag : dqmag;

        // ADDB: reconstructed signal; ADDC: sign of DQ + SEZ for the pole update
        int sr = (short) (dqv + se);
        int dqsez = (short) (dqv + sez);
        int pk0 = (dqsez < 0) ? 1 : 0;

        // TRANS: a transition out of a tone when DQ exceeds 24 * 2^YL
        int ylint = yl >> 15;
        int ylfrac = (yl >> 10) & 31;
        int thr1 = (32 + ylfrac) << ylint;
        // For ylint above 9 the threshold stops growing at 31 << 10.
        int thr2 = (ylint > 9) ? (31 << 10) : thr1;
        int dqthr = (thr2 + (thr2 >> 1)) >> 1;
        boolean tr = (td == 1) && (dqmag > dqthr);

        // FUNCTW, FILTD, LIMB: unlocked factor; FILTE: locked factor
        yu = y + (((m_w[mag] << 5) - y) >> 5);
        if (yu < 544) {
            yu = 544;
        } else if (yu > 5120) {
            yu = 5120;
        }
        // yl is yu's unit times 64, so this moves yl 2^-6 of the way toward yu.
        yl = yl + yu + ((-yl) >> 6);

        if (tr) {
            // TRIGB: all predictor coefficients are cleared
            a1 = 0;
            a2 = 0;
            for (int i = 0; i < 6; i++) {
                b[i] = 0;
            }
        } else {
            int pks1 = pk0 ^ pk1;
            // UPA2, LIMC
            int a2p = a2 - (a2 >> 7);
            if (dqsez != 0) {
                // F(a1) is limited to -0.5..0.5 (8192 / 16384).
                int fa1 = (pks1 != 0) ? a1 : -a1;
                if (fa1 < -8192) {
                    fa1 = -8192;
                } else if (fa1 > 8191) {
                    fa1 = 8191;
                }
                a2p += fa1 >> 5;
                a2p += ((pk0 ^ pk2) != 0) ? -128 : 128;
                // |a2| is held to 0.75 (12288 / 16384).
                if (a2p < -12288) {
                    a2p = -12288;
                } else if (a2p > 12288) {
                    a2p = 12288;
                }
            }
            a2 = a2p;
            // UPA1, LIMD
            a1 -= a1 >> 8;
            if (dqsez != 0) {
                a1 += (pks1 == 0) ? 192 : -192;
            }
            // |a1| <= 0.9375 - a2 (15360 / 16384) keeps the two-pole section stable.
            int a1ul = 15360 - a2;
            if (a1 < -a1ul) {
                a1 = -a1ul;
            } else if (a1 > a1ul) {
                a1 = a1ul;
            }
            // UPB: leak 2^-8 (2^-9 at 40 kbit/s), gradient 2^-7 when DQ is not 0
            for (int i = 0; i < 6; i++) {
                b[i] -= b[i] >> ((m_bits == 5) ? 9 : 8);
                if (dqmag != 0) {
                    // DQ(k) and DQ(k-i) with the same sign move b[i] up by 2^-7, and opposite
                    // signs move it down.
                    boolean neg = (dq[i] & 0x400) != 0;
                    b[i] += (neg == dqs) ? 128 : -128;
                }
            }
        }

        // FLOATA, FLOATB, DELAY
        for (int i = 5; i > 0; i--) {
            dq[i] = dq[i - 1];
        }
        dq[0] = toFloat(dqs, dqmag);
        sr2 = sr1;
        sr1 = toFloat(sr < 0, (sr < 0) ? (-sr & 32767) : sr);
        pk2 = pk1;
        pk1 = pk0;

        // TONE: a2 below -0.71875 marks a narrow-band signal
        td = (!tr && (a2 < -11776)) ? 1 : 0;

        // FUNCTF, FILTA, FILTB, SUBTC, FILTC, TRIGA
        int fi = m_f[mag];
        dms += ((fi << 9) - dms) >> 5;
        dml += ((fi << 11) - dml) >> 7;
        int dthr = dml >> 3;
        int ddif = Math.abs((dms << 2) - dml);
        // Fast adaptation is chosen while idle (y < 1536), on a tone, or when the short and long
        // means of F differ by 1/8 of the long one. dms << 2 brings dms to dml's 1/2048 units.
        boolean ax = (y < 1536) || (td == 1) || (ddif >= dthr);
        ap += ((ax ? 512 : 0) - ap) >> 4;
        if (tr) {
            // Forcing ap to 256 makes the next AL 64, so the scale factor restarts fully unlocked.
            ap = 256;
        }
        return sr;
    }

    // FLOAT A/B: sign, exponent (bit length of the magnitude) and 6-bit mantissa; 0 has mantissa 32.
    private static int toFloat(boolean neg, int mag)
    {
        // Example: mag 5 gives exp 3 and mant (5 << 6) >> 3 = 40. A nonzero mantissa always lies
        // in 32..63.
        int exp = 32 - Integer.numberOfLeadingZeros(mag);
        int mant = (mag == 0) ? 32 : ((mag << 6) >> exp);
        return (neg ? 0x400 : 0) + (exp << 6) + mant;
    }

    // FMULT: coefficient an (16-bit, already >> 2) times a FLOAT A/B value, as 16-bit two's complement.
    private static int fmult(int an, int srn)
    {
        boolean ans = an < 0;
        // -an & 8191 keeps the magnitude within 13 bits.
        int anmag = ans ? (-an & 8191) : an;
        int anexp = 32 - Integer.numberOfLeadingZeros(anmag);
        int anmant = (anmag == 0) ? 32 : ((anmag << 6) >> anexp);
        boolean srns = (srn & 0x400) != 0;
        int srnexp = (srn >> 6) & 15;
        int srnmant = srn & 63;
        int wanexp = srnexp + anexp;
        // 48 is the rounding constant of FMULT. The >> 4 drops the product back to mantissa size.
        int wanmant = ((srnmant * anmant) + 48) >> 4;
        int wanmag = (wanexp <= 26) ? ((wanmant << 7) >> (26 - wanexp))
                : (((wanmant << 7) << (wanexp - 26)) & 32767);
        return (srns != ans) ? -wanmag : wanmag;
    }
}
