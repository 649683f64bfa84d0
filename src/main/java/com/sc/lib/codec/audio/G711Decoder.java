package com.sc.lib.codec.audio;

import com.sc.lib.codec.audio.g711.G711;
import com.sc.lib.codec.audio.g711.G711aLaw;
import com.sc.lib.codec.audio.g711.G711uLaw;

import java.io.ByteArrayOutputStream;

public class G711Decoder extends AudioDecoder {

    /**
     * The payload type and codec chosen by the last isSupport call (static, as the probe is); each
     * new instance takes them as its own, so a later probe or another instance leaves it alone.
     */
    static int s_pt = -1;
    static G711 s_audio_decoder = null;
    int m_pt = s_pt;
    G711 m_audio_decoder = s_audio_decoder;
    ByteArrayOutputStream m_baos = new ByteArrayOutputStream();
    int m_baos_size = 0;

    public G711Decoder()
    {

    }

    /************************************************************************
     * @param pt:
     * 0表示G711-uLaw
     * 8表示G711-aLaw
     ***********************************************************************/
    public G711Decoder(int pt)
    {
        // Any pt other than 0 or 8 still overwrites m_pt but leaves m_audio_decoder unchanged.
        m_pt = pt;
        if(pt==0)
        {
            m_audio_decoder = new G711uLaw();
        }
        else
            if(pt==8)
            {
                m_audio_decoder = new G711aLaw();

            }

    }

    public static String getName()
    {
        return "G711";
    }

    public static float getVersion()
    {
        return 1.0f;
    }

    public static boolean isSupport(int pt, String rtpmap)
    {
        // Probing with pt 0 or 8 sets the codec that the next new instance takes.
        if(pt==0)
        {
            s_pt = pt;
            s_audio_decoder = new G711uLaw();
        }
        else
            if(pt==8)
            {
                s_pt = pt;
                s_audio_decoder = new G711aLaw();
            }
            else
                return false;

        return true;
    }


    public int getRate()
    {
        return 8000;
    }

    public byte[] decode(boolean mark, byte[] data, int off, int len)
    {
        byte[] ret_byte = null;
        // Buffers the input so that any bytes held from earlier calls are decoded together with
        // it.
        m_baos.write(data, off, len);
        m_baos_size+=len;
        // With m_pt not 0 or 8, data keeps accumulating and null is returned on every call.
        if(m_pt==0)
        {
            // The cast relies on m_pt and m_audio_decoder being set together, by the constructor
            // or by the probe this instance was made after.
            G711uLaw adec = (G711uLaw)m_audio_decoder;
            if(adec!=null)
            {
                // Each input byte yields two output bytes, so 160 bytes in give 320 bytes of PCM.
                ret_byte = adec.decode(m_baos.toByteArray(), 0, m_baos_size);
                m_baos.reset();
                m_baos_size = 0;
            }
        }
        else
            if(m_pt==8)
            {
                G711aLaw adec = (G711aLaw)m_audio_decoder;
                if(adec!=null)
                {
                    ret_byte = adec.decode(m_baos.toByteArray(), 0, m_baos_size);
                    m_baos.reset();
                    m_baos_size = 0;
                }
            }

        return ret_byte;
    }

    public String getDecoderName()
    {
        // Throws if no codec was ever created.
        return m_audio_decoder.getName();
    }

}
