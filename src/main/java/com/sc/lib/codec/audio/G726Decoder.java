package com.sc.lib.codec.audio;

import com.sc.lib.ScLibs;
import com.sc.lib.codec.audio.g726.G726;

import java.io.ByteArrayOutputStream;

public class G726Decoder extends AudioDecoder {

    /**
     * Static state: isSupport and constructors reconfigure every instance at once.
     */
    static int m_pt = -1;
    static G726 m_audio_decoder = null;
    static int m_bit_per_sample = 0;
    static int m_sample_size = 0;
    ByteArrayOutputStream m_baos = new ByteArrayOutputStream();
    int m_baos_size = 0;

    public G726Decoder()
    {
    }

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
     * Checks are ordered 16, 24, 32, 40 and the first substring found wins; rtpmap must be
     * non-null.
     */
    public static boolean isSupport(int pt, final String rtpmap)
    {
        // Reset first so an unmatched rtpmap leaves both fields at 0 and returns false.
        m_bit_per_sample = 0;
        m_sample_size = 0;
        // Example: "G726-32/8000" gives 4 bits per sample, rate 32.
        CharSequence target = new String("G726-16");
        if(rtpmap.contains(target))
        {
            m_bit_per_sample = 2;
            m_sample_size = 16;
            ScLibs.Out("G726Decoder: G726-16");
        }
        else
        {
            target = new String("G726-24");
            if(rtpmap.contains(target))
            {
                m_bit_per_sample = 3;
                m_sample_size = 24;
                ScLibs.Out("G726Decoder: G726-24");
            }
            else
            {
                target = new String("G726-32");
                if(rtpmap.contains(target))
                {
                    m_bit_per_sample = 4;
                    m_sample_size = 32;
                    ScLibs.Out("G726Decoder: G726-32");
                }
                else
                {
                    target = new String("G726-40");
                    if(rtpmap.contains(target))
                    {
                        m_bit_per_sample = 5;
                        m_sample_size = 40;
                        ScLibs.Out("G726Decoder: G726-40");
                    }
                }
            }
        }

        if(m_bit_per_sample!=0)
        {
            m_pt = pt;
            // Rebuilt on every successful probe, replacing the codec shared by existing instances.
            m_audio_decoder = new G726(m_sample_size, false);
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
     * Falls back to G726-32 with payload type 96; always returns true because the object was just
     * created.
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

        // Non-mark packets are only buffered; callers get null until a mark packet flushes
        // everything collected so far.
        if(!mark)
            return null;

        //Mark包，可以解码并清空
        G726 g726dec = (G726)m_audio_decoder;
        if(g726dec!=null)
        {
            // Decodes the whole accumulated buffer at once, then clears it so the next frame
            // starts empty.
            ret_byte = g726dec.decode(m_baos.toByteArray(), 0, m_baos_size);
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
