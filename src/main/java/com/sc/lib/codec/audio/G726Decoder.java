/*
 * Decodes G726 audio by buffering payload bytes until a marked packet arrives, then decoding the
 * whole buffer at once. The static isSupport probe reads the rate from the rtpmap text and builds
 * a G726 codec, which each instance created afterward picks up through its field initializers, so
 * instances made between two probes share one codec object. The pt constructor instead fixes the
 * 32 variant, and decode falls back to createDefaultG726Decoder when no codec was set.
 */
package com.sc.lib.codec.audio;

import com.sc.lib.ScLibs;
import com.sc.lib.codec.audio.g726.G726;

import java.io.ByteArrayOutputStream;

public class G726Decoder extends AudioDecoder {

    /**
     * The payload type, codec and rate chosen by the last isSupport call (static, as the probe
     * is); each new instance takes them as its own, so a later probe or another instance leaves
     * its rate and codec state alone.
     */
    static int s_pt = -1;
    static G726 s_audio_decoder = null;
    static int s_bit_per_sample = 0;
    static int s_sample_size = 0;
    int m_pt = s_pt;
    G726 m_audio_decoder = s_audio_decoder;
    int m_bit_per_sample = s_bit_per_sample;
    int m_sample_size = s_sample_size;
    ByteArrayOutputStream m_baos = new ByteArrayOutputStream();
    int m_baos_size = 0;

    public G726Decoder()
    {
    }

    /**
     * The pt value is only stored; the codec is always the 32 variant with 4 bits per sample,
     * whatever pt is.
     */
    public G726Decoder(int pt)
    {
        m_pt = pt;
        m_bit_per_sample = 4;
        m_sample_size = 32;
        m_audio_decoder = new G726(m_sample_size, false);
    }

    public static String getName()
    {
        return "G726";
    }

    public static float getVersion()
    {
        return 1.0f;
    }

    /**
     * Checks 16, 24, 32 and 40 in that order and the first match wins, so "96 G726-32/8000" gives
     * 4 bits and 32. A miss leaves s_pt and s_audio_decoder from any earlier probe in place. A
     * null rtpmap throws NullPointerException at contains.
     */
    public static boolean isSupport(int pt, final String rtpmap)
    {
        // Zeroing first lets the check below read a bit count of 0 as no match.
        s_bit_per_sample = 0;
        s_sample_size = 0;
        CharSequence target = new String("G726-16");
        if(rtpmap.contains(target))
        {
            s_bit_per_sample = 2;
            s_sample_size = 16;
            ScLibs.Out("G726Decoder: G726-16");
        }
        else
        {
            target = new String("G726-24");
            if(rtpmap.contains(target))
            {
                s_bit_per_sample = 3;
                s_sample_size = 24;
                ScLibs.Out("G726Decoder: G726-24");
            }
            else
            {
                target = new String("G726-32");
                if(rtpmap.contains(target))
                {
                    s_bit_per_sample = 4;
                    s_sample_size = 32;
                    ScLibs.Out("G726Decoder: G726-32");
                }
                else
                {
                    target = new String("G726-40");
                    if(rtpmap.contains(target))
                    {
                        s_bit_per_sample = 5;
                        s_sample_size = 40;
                        ScLibs.Out("G726Decoder: G726-40");
                    }
                }
            }
        }

        if(s_bit_per_sample!=0)
        {
            s_pt = pt;
            // Rebuilt on every successful probe, for the next new instance to take.
            s_audio_decoder = new G726(s_sample_size, false);
        }
        else
            return false;

        return true;
    }

    public int getRate()
    {
        return 8000;
    }

    /**
     * Sets payload type 96 and the 32 variant; because new never yields null, this returns true
     * whenever the constructor completes.
     */
    public boolean createDefaultG726Decoder()
    {
        m_audio_decoder = null;
        m_pt = 96;
        m_bit_per_sample = 4;
        m_sample_size = 32;
        m_audio_decoder = new G726(m_sample_size, false);
        return (m_audio_decoder!=null);
    }

    public byte[] decode(boolean mark, byte[] data, int off, int len)
    {
        byte[] ret_byte = null;

        //未初始化时使用默认的G726-32解码器
        if(m_audio_decoder==null)
        {
            if(!createDefaultG726Decoder())
                return null;
        }


        m_baos.write(data, off, len);
        m_baos_size+=len;

        // Unmarked packets only accumulate: three 40-byte packets with the third marked decode 120
        // bytes together, and the first two calls return null.
        if(!mark)
            return null;

        //Mark包，可以解码并清空
        G726 g726dec = m_audio_decoder;
        if(g726dec!=null)
        {
            ret_byte = g726dec.decode(m_baos.toByteArray(), 0, m_baos_size);
            // Resetting both the stream and m_baos_size keeps them equal, so the next frame starts
            // empty.
            m_baos.reset();
            m_baos_size = 0;
        }
        return ret_byte;
    }

    public String getDecoderName()
    {
        return "G726";
    }

}
