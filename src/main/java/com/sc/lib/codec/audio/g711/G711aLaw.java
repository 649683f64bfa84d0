package com.sc.lib.codec.audio.g711;

//
// G711aLaw class
// 對G711a-Law的編碼、解碼最主要運算作單元。
//
public class G711aLaw extends G711 {
    //
    // encode 將PCM音訊資料編碼成為G711a-Law編碼資料。
    // input:   data  PCM音訊資料陣列。
    //          off   PCM音訊資料陣列位移。
    //          len   PCM音訊資料陣列長度。
    // return   G711a-Law音訊資料
    public byte[] encode(byte[] data, int off, int len)
    {
        m_baos.reset();
        // Two bytes per 16-bit sample; a trailing odd byte is dropped, so 5 input bytes give 2
        // output bytes.
        int even_len = len-(len%2);	//even byte
        for(int i=0; i<even_len; i+=2)
        {
            short pcmv = (short) (data[off+i]&0xff);
            // Little-endian: the low byte comes first, the high byte is shifted up 8 bits.
            pcmv = (short) (((data[off+i+1]<<8)&0xff00)+pcmv);
            m_baos.write(linear2alaw(pcmv));
        }
        return m_baos.toByteArray();
    }

    //
    // decode 將G711a-Law編碼資料解碼成為PCM音訊資料。
    // input:   data  G711a-Law音訊資料陣列。
    //          off   G711a-Law音訊資料陣列位移。
    //          len   G711a-Law音訊資料陣列長度。
    // return   PCM音訊資料
    public byte[] decode(byte[] data, int off, int len)
    {
        // The shared buffer is reset, so each call returns only this call's samples.
        m_baos.reset();
        for(int i=0; i<len; i++)
        {
            short sample = (short) alaw2linear(data[off+i]);
            m_baos.write(sample&0xff);
            // Written low byte first, matching the little-endian order encode reads.
            m_baos.write((sample&0xff00)>>8);
        }

        return m_baos.toByteArray();
    }

    public String getName()
    {
        return "G711 aLaw";
    }

}
