/*
 * Base decoder whose static and instance methods all return null, zero or false; the G711 and G726
 * decoders hide the statics and override the instance methods with working versions.
 */
package com.sc.lib.codec.audio;

public class AudioDecoder {

    public AudioDecoder()
    {

    }

    public static String getName()
    {
        return null;
    }

    public static float getVersion()
    {
        return 0.0f;
    }

    public static boolean isSupport(int pt, String rtpmap)
    {
        return false;
    }


    public int getRate()
    {
        return 0;
    }

    public byte[] decode(boolean mark, byte[] data, int off, int len)
    {
        return null;
    }

    public String getDecoderName()
    {
        return null;
    }


}
