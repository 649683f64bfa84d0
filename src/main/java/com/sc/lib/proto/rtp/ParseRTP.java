/*
 * Decodes the fixed RTP header of one packet in a caller's array and keeps the fields until the
 * next setRawData call. That call replaces them, or clears them for input of 12 bytes or less.
 * getDataOffset and getDataLength then locate the payload, counted from the packet's first byte,
 * past any CSRC list and header extension and before any padding.
 */
package com.sc.lib.proto.rtp;

import com.sc.lib.ScLibs;

public class ParseRTP {
	
	private byte[] m_data = null;
	private int m_off = 0;
	private int m_len = 0;
	private int m_plen = 0;
	private int m_V = 0;// 0x02 -> RFC3350
	private boolean m_P = false;// if 1 -> data, end contains padding octets
	private boolean m_X = false;// if 1 -> header extention exists after header fields
	private int m_CC = 0; // Contributing source count
	private boolean m_M = false;// application specific
	private int m_PT = 0; // Payload type
	private int m_SN = 0; // Sequence Number
	private long m_TS = 0;// Time Stamp
	private long m_SSRC = 0; // Synchronization Source
	private long[] m_CSRC = null;

	public ParseRTP() {
	}
	
	private void reset() {
		m_data = null;
		m_off = 0;
		m_len = 0;
		m_V = 0;
		m_P = false;
		m_X = false;
		m_CC = 0;
		m_M = false;
		m_PT = 0;
		m_SN = 0;
		m_TS = 0;
		m_SSRC = 0;
		m_CSRC = null;
	}
	
	public void setRawData(byte[] data,int off,int len) {
		if (data == null || off <0 || len <= 12) {
			reset();
			return;
		}
		m_data = data;
		m_V = (data[off +0] & 0xc0)>>6;
		m_P = ((data[off +0] & 0x20) != 0);
		m_X = ((data[off +0] & 0x10) != 0);
		m_CC = data[off +0] & 0x0f;
		
		m_M = ((data[off +1] & 0x80) != 0);
		m_PT = data[off +1] &0x7f;
		// The short cast keeps 16 bits as a signed value, so the upper half of the sequence range
		// reads negative.
		m_SN = (short)ScLibs.toInteger(data,off +2 ,2 , true);
		m_TS =  ScLibs.toInteger(data,off +4 ,4 ,true);
		m_SSRC = ScLibs.toInteger(data,off +8 ,4 ,true);
		// Example: a CC of 2 puts the payload at 20; with an extension of length 2 it moves to
		// 20+4+8 = 32.
		m_off = 12 + m_CC *4;
		if (m_CC > 0) {
			m_CSRC = new long[m_CC];
			for (int i=0; i<m_CC; i++) {
				m_CSRC[i] = ScLibs.toInteger(data,off +12 +i*4 ,4 ,true);
			}
		}
		if (m_X) { // header extension: 4 bytes, then its length in 32-bit words
			m_off += 4 + 4 * ScLibs.toInteger(data,off +m_off +2 ,2 ,true);
		}
		m_len = len -m_off;
		if (m_P) {
			// The last byte counts the padding including itself: a 100-byte packet with CC 0 and
			// last byte 4 gives offset 12 and length 100-12-4 = 84.
			m_plen = m_data[off + len -1];
			m_len -= m_plen;
		}
	}
	
	public int getDataOffset() {
		return m_off;
	}
	
	public int getDataLength() {
		return m_len;
	}
	
	/**
	 * Returns the padding without its final count byte, so a count of 4 yields 3 bytes; null when
	 * P is clear.
	 */
	public byte[] getPaddingData() {
		byte[] t;
		if (!m_P) {
			t = null;
		} else {
			t = new byte[m_plen -1];
			System.arraycopy(m_data, m_off +m_len, t, 0, m_plen -1);
		}
		return t;
	}
	
	public byte getV() {
		return (byte)m_V;
	}
	
	public boolean getP() {
		return m_P;
	}
	
	public boolean getX() {
		return m_X;
	}
	
	public byte getCC() {
		return (byte)m_CC;
	}
	
	public boolean getM() {
		return m_M;		
	}
	
	public byte getPT() {
		return (byte)m_PT;
	}
	
	public short getSN() {
		return (short)m_SN;
	}
	
	public long getTS() {
		return m_TS;
	}
	
	public long getSSRC() {
		return m_SSRC;
	}
	
	public long[] getCSRC() {
		return m_CSRC;
	}
	
};
