package com.sc.lib.codec.audio.g711;

//
// G711uLaw class
// 對G711u-Law的編碼、解碼最主要運算作單元。
//
public class G711uLaw extends G711 {
    //
    // encode 將PCM音訊資料編碼成為G711u-Law編碼資料。
    // input:   data  PCM音訊資料陣列。
    //          off   PCM音訊資料陣列位移。
    //          len   PCM音訊資料陣列長度。
    // return   G711u-Law音訊資料
    public byte[] encode(byte[] data, int off, int len)
    {
        m_baos.reset();
        // Odd lengths lose the last byte: 7 bytes become 3 samples and 3 output bytes.
        int even_len = len-(len%2);	//even byte
        for(int i=0; i<even_len; i+=2)
        {
            short pcmv = (short) (data[off+i]&0xff);
            // Combines a little-endian pair; bytes 0x34, 0x12 give the sample 0x1234.
            pcmv = (short) (((data[off+i+1]<<8)&0xff00)+pcmv);
            m_baos.write(linear2ulaw(pcmv));
        }
        return m_baos.toByteArray();
    }

    //
    // decode 將G711u-Law編碼資料解碼成為PCM音訊資料。
    // input:   data  G711u-Law音訊資料陣列。
    //          off   G711u-Law音訊資料陣列位移。
    //          len   G711u-Law音訊資料陣列長度。
    // return   PCM音訊資料
    public synchronized byte[] decode(byte[] data, int off, int len)
    {
        // Reset per call; the returned array holds only this call's output.
        m_baos.reset();
        for(int i=0; i<len; i++)
        {
            short sample = (short) ulaw2linear(data[off+i]);
            m_baos.write(sample&0xff);
            // Each code byte expands to two PCM bytes, low byte first.
            m_baos.write((sample&0xff00)>>8);
        }

        return m_baos.toByteArray();
    }

    public String getName()
    {
        return "G711 uLaw";
    }
}
