/*
 * Turns RTP Motion-JPEG payloads into Android bitmaps by rebuilding a JPEG file from the packets.
 * Each decode call parses the payload header, builds the JPEG header from the first packet seen
 * and caches it in m_hdr, and appends the scan data to m_baos. On the marked packet it decodes the
 * buffer and clears it. The cached header is reused for every later frame.
 */
package com.sc.lib.codec.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sc.lib.ExtendBAOS;
import com.sc.lib.ScLibs;

import java.lang.reflect.Field;

public class MJPEGDecoder extends VideoDecoder {
  
  public static String MJPEGWIDTH = "";
  
  public static String MJPEGHEIGHT = "";
  
  public static String getName() {
    return "Motion-JPEG";
  }
  
  public static float getVersion() {
    return 1.0F;
  }
  
  /**
   * 26 is the static RTP payload type for JPEG; the rtpmap string is not consulted.
   */
  public static boolean isSupport(int utRtpPayloadType, String utRtpmap) {
    return (26 == utRtpPayloadType);
  }
  
  private byte[] m_hdr = null;
  
  private ExtendBAOS m_baos = new ExtendBAOS(32768);
  
  private BitmapFactory.Options bfo = null;
  
  public MJPEGDecoder() {
    bfo = new BitmapFactory.Options();
    bfo.inDither = true;
    bfo.inTempStorage = new byte[16384];
    try {
      // inBitmap is set by reflection so that a 640x480 bitmap is reused where the field exists;
      // any failure is swallowed and decoding continues without it.
      Field fBitmap = bfo.getClass().getField("inBitmap");
      if (fBitmap != null)
        fBitmap.set(bfo, Bitmap.createBitmap(640, 480, null));
    } catch (Exception e) {
    }
  }
  
  @Override
  public Bitmap decode(boolean mark, byte[] utpMbuf, int uiOffsetOfRTPHeader, int uiLengthOfData) {
    // skip starts past the 8-byte main header: fragment offset at 1..3, type at 4, Q at 5, width
    // at 6, height at 7.
    int skip = 8, dri = 0, len;
    byte[] table = null;
    // type field above 63: a restart marker header follows the main header
    if (utpMbuf[uiOffsetOfRTPHeader + 4] > 63) {
      if (m_hdr == null)
        dri = ScLibs.toInteger(utpMbuf, uiOffsetOfRTPHeader + skip, 2, true);
      // The 4-byte restart header is always skipped, but its interval is read only while no header
      // is cached.
      skip = skip + 4;
    }
    // Q of 128 or more on the first fragment: quantization tables are carried in-band
    if ((utpMbuf[uiOffsetOfRTPHeader + 5] < 0)
        && (ScLibs.toInteger(utpMbuf, uiOffsetOfRTPHeader + 1, 3, true) == 0)) {
      // Skips the two bytes before the length field.
      skip = skip + 2;
      // A table block that would run past the packet makes the method return null and leaves
      // m_baos untouched.
      if (skip + 2 > uiLengthOfData || uiOffsetOfRTPHeader + skip + 2 > utpMbuf.length)
        return null;
      len = ScLibs.toInteger(utpMbuf, uiOffsetOfRTPHeader + skip, 2, true);
      if (len < 0 || skip + 2 + len > uiLengthOfData || uiOffsetOfRTPHeader + skip + 2 + len > utpMbuf.length)
        return null;
      if (m_hdr == null) {
        table = new byte[len];
        System.arraycopy(utpMbuf, uiOffsetOfRTPHeader + skip + 2, table, 0, len);
      }
      skip = skip + len + 2;
    }
    // An empty buffer is treated as the start of a frame, whatever the fragment offset, and gets
    // the cached header first.
    if (0 >= m_baos.size()) {
      if (m_hdr == null)
        m_hdr = JPEGHeader.genJPEGHeader(utpMbuf[uiOffsetOfRTPHeader + 4] & 0xFF, utpMbuf[uiOffsetOfRTPHeader + 5] & 0xFF,
            utpMbuf[uiOffsetOfRTPHeader + 6] & 0xFF, utpMbuf[uiOffsetOfRTPHeader + 7] & 0xFF, dri, table);
      m_baos.write(m_hdr, 0, m_hdr.length);
    }
    // uiLengthOfData counts from the payload header, so a 1000-byte payload with no extra headers
    // appends 992 bytes.
    m_baos.write(utpMbuf, uiOffsetOfRTPHeader + skip, uiLengthOfData - skip);
    if (mark) {
      try {
        return BitmapFactory.decodeByteArray(m_baos.toByteArray(false), 0, m_baos.size(), bfo);
      } finally {
        // Reset in finally so that the next frame starts empty even if decoding throws.
        m_baos.reset();
      }
    }
    return null;
  }
  
  @Override
  public String getVedioDecoderType() {
    return "MJPEG";
  }
}
