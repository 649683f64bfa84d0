/*
 * Builds the JPEG header bytes that go in front of RTP Motion-JPEG scan data, so that a standard
 * image decoder can read each frame. genJPEGHeader picks the quantization tables: either a
 * 128-byte in-band block split into luma and chroma, or tables that jpeg_get_qtbl scales from the
 * two base tables. It then calls GetJPEGHeader, which writes the fixed segments in order (SOI,
 * DQT, DHT, SOF, optional DRI, SOS), patches copies of SOF and DRI with the frame size and restart
 * interval, and has SetDQTJPEGHeader fill the DQT tables through ZigzagScan. The static arrays are
 * shared templates, and genJPEGHeader also publishes the pixel size in two static strings of
 * MJPEGDecoder.
 */
package com.sc.lib.codec.video;

import com.sc.lib.ExtendBAOS;

/**
 * All members are static, so the class is used only through its static methods.
 */
public class JPEGHeader {

	/**
	 * Position of the chroma table's first value inside byJPEGDQT: marker (2), length (2), one
	 * byte, 64 luma values and one more byte give 70. SetDQTJPEGHeader adds SOI_SIZE because it
	 * indexes the whole output stream.
	 */
	static final int	CHROMA_OFFSET	= 70;

	/**
	 * Length of byJPEGSOI; the DQT segment starts this many bytes into the output stream, so both
	 * table offsets are shifted by it.
	 */
	static final int	SOI_SIZE		= 2;

	/**
	 * Position of the luma table's first value inside byJPEGDQT, after the two marker bytes, the
	 * two length bytes and the byte at offset 4, which is left zero.
	 */
	static final int	LUMA_OFFSET		= 5;

	/**
	 * Base luma table, indexed in the same order as the tables jpeg_get_qtbl fills; it is scaled
	 * by the quality factor and then reordered through ZigzagScan when written. Entries are read
	 * as signed Java bytes during scaling.
	 */
	static final byte	std_lum_qtbl[]	= {
										(byte) 0x10, (byte) 0x0B, (byte) 0x0A, (byte) 0x10,
										(byte) 0x18, (byte) 0x28, (byte) 0x33, (byte) 0x3D,
										(byte) 0x0C, (byte) 0x0C, (byte) 0x0E, (byte) 0x13,
										(byte) 0x1A, (byte) 0x3A, (byte) 0x3C, (byte) 0x37,
										(byte) 0x0E, (byte) 0x0D, (byte) 0x10, (byte) 0x18,
										(byte) 0x28, (byte) 0x39, (byte) 0x45, (byte) 0x38,
										(byte) 0x0E, (byte) 0x11, (byte) 0x16, (byte) 0x1D,
										(byte) 0x33, (byte) 0x57, (byte) 0x50, (byte) 0x3E,
										(byte) 0x12, (byte) 0x16, (byte) 0x25, (byte) 0x38,
										(byte) 0x44, (byte) 0x6D, (byte) 0x67, (byte) 0x4D,
										(byte) 0x18, (byte) 0x23, (byte) 0x37, (byte) 0x40,
										(byte) 0x51, (byte) 0x68, (byte) 0x71, (byte) 0x5C,
										(byte) 0x31, (byte) 0x40, (byte) 0x4E, (byte) 0x57,
										(byte) 0x67, (byte) 0x79, (byte) 0x78, (byte) 0x65,
										(byte) 0x48, (byte) 0x5C, (byte) 0x5F, (byte) 0x62,
										(byte) 0x70, (byte) 0x64, (byte) 0x67, (byte) 0x63 };

	/**
	 * Base chroma table, scaled and reordered the same way as std_lum_qtbl to fill the second DQT
	 * table.
	 */
	static final byte	std_chm_qtbl[]	= {
										(byte) 0x11, (byte) 0x12, (byte) 0x18, (byte) 0x2F, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63,
										(byte) 0x12, (byte) 0x15, (byte) 0x1A, (byte) 0x42, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63,
										(byte) 0x18, (byte) 0x1A, (byte) 0x38, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63,
										(byte) 0x2F, (byte) 0x42, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63,
										(byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63,
										(byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63,
										(byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63,
										(byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63, (byte) 0x63 };

	/**
	 * For output position i, gives the index of the table value written there; entry 0 keeps its
	 * default of 0. SetDQTJPEGHeader reads QLuma[ZigzagScan[i]], so every entry must stay in 0..63
	 * for the 64-value tables.
	 */
	static final byte	ZigzagScan[]	= new byte[64];
	static {
		ZigzagScan[1] = 1;
		ZigzagScan[2] = 8;
		ZigzagScan[3] = 16;
		ZigzagScan[4] = 9;
		ZigzagScan[5] = 2;
		ZigzagScan[6] = 3;
		ZigzagScan[7] = 10;
		ZigzagScan[8] = 17;
		ZigzagScan[9] = 24;
		ZigzagScan[10] = 32;
		ZigzagScan[11] = 25;
		ZigzagScan[12] = 18;
		ZigzagScan[13] = 11;
		ZigzagScan[14] = 4;
		ZigzagScan[15] = 5;
		ZigzagScan[16] = 12;
		ZigzagScan[17] = 19;
		ZigzagScan[18] = 26;
		ZigzagScan[19] = 33;
		ZigzagScan[20] = 40;
		ZigzagScan[21] = 48;
		ZigzagScan[22] = 41;
		ZigzagScan[23] = 34;
		ZigzagScan[24] = 27;
		ZigzagScan[25] = 20;
		ZigzagScan[26] = 13;
		ZigzagScan[27] = 6;
		ZigzagScan[28] = 7;
		ZigzagScan[29] = 14;
		ZigzagScan[30] = 21;
		ZigzagScan[31] = 28;
		ZigzagScan[32] = 35;
		ZigzagScan[33] = 42;
		ZigzagScan[34] = 49;
		ZigzagScan[35] = 56;
		ZigzagScan[36] = 57;
		ZigzagScan[37] = 50;
		ZigzagScan[38] = 43;
		ZigzagScan[39] = 36;
		ZigzagScan[40] = 29;
		ZigzagScan[41] = 22;
		ZigzagScan[42] = 15;
		ZigzagScan[43] = 23;
		ZigzagScan[44] = 30;
		ZigzagScan[45] = 37;
		ZigzagScan[46] = 44;
		ZigzagScan[47] = 51;
		ZigzagScan[48] = 58;
		ZigzagScan[49] = 59;
		ZigzagScan[50] = 52;
		ZigzagScan[51] = 45;
		ZigzagScan[52] = 38;
		ZigzagScan[53] = 31;
		ZigzagScan[54] = 39;
		ZigzagScan[55] = 46;
		ZigzagScan[56] = 53;
		ZigzagScan[57] = 60;
		ZigzagScan[58] = 61;
		ZigzagScan[59] = 54;
		ZigzagScan[60] = 47;
		ZigzagScan[61] = 55;
		ZigzagScan[62] = 62;
		ZigzagScan[63] = 63;
	}

	/**
	 * Start-of-image marker, written first; its length is SOI_SIZE.
	 */
	static final byte	byJPEGSOI[]	= { (byte) 0xFF, (byte) 0xD8 };

	/**
	 * DQT template for two 64-value tables. Its zero bytes at 5..68 and 70..133 are not filled
	 * here but in the output stream by SetDQTJPEGHeader. The length field in bytes 2-3 (0x0084 =
	 * 132) equals the array length minus the two marker bytes, so resizing the array means
	 * updating both.
	 */
	static final byte	byJPEGDQT[]	= new byte[134];
	static {
		byJPEGDQT[0] = (byte) 0xFF;
		byJPEGDQT[1] = (byte) 0xDB;
		byJPEGDQT[3] = (byte) 0x84;
		// Separator before the second table; offset 4, before the first table, stays zero, so this
		// byte is what tells the two tables apart.
		byJPEGDQT[69] = (byte) 0x01;
	}

	/**
	 * Fixed DHT segment written unchanged into every header. Its length field in bytes 2-3 (0x01A2
	 * = 418) matches the 420-byte array minus the marker. Indices never assigned stay zero and are
	 * part of the content, so the size must not change.
	 */
	static final byte	byJPEGDHT[]	= new byte[420];
	static {
		byJPEGDHT[0] = (byte) 0xFF;
		byJPEGDHT[1] = (byte) 0xC4;
		byJPEGDHT[2] = (byte) 0x01;
		byJPEGDHT[3] = (byte) 0xA2;
		byJPEGDHT[6] = (byte) 0x01;
		byJPEGDHT[7] = (byte) 0x05;
		byJPEGDHT[8] = (byte) 0x01;
		byJPEGDHT[9] = (byte) 0x01;
		byJPEGDHT[10] = (byte) 0x01;
		byJPEGDHT[11] = (byte) 0x01;
		byJPEGDHT[12] = (byte) 0x01;
		byJPEGDHT[13] = (byte) 0x01;
		byJPEGDHT[22] = (byte) 0x01;
		byJPEGDHT[23] = (byte) 0x02;
		byJPEGDHT[24] = (byte) 0x03;
		byJPEGDHT[25] = (byte) 0x04;
		byJPEGDHT[26] = (byte) 0x05;
		byJPEGDHT[27] = (byte) 0x06;
		byJPEGDHT[28] = (byte) 0x07;
		byJPEGDHT[29] = (byte) 0x08;
		byJPEGDHT[30] = (byte) 0x09;
		byJPEGDHT[31] = (byte) 0x0A;
		byJPEGDHT[32] = (byte) 0x0B;
		byJPEGDHT[33] = (byte) 0x10;
		byJPEGDHT[35] = (byte) 0x02;
		byJPEGDHT[36] = (byte) 0x01;
		byJPEGDHT[37] = (byte) 0x03;
		byJPEGDHT[38] = (byte) 0x03;
		byJPEGDHT[39] = (byte) 0x02;
		byJPEGDHT[40] = (byte) 0x04;
		byJPEGDHT[41] = (byte) 0x03;
		byJPEGDHT[42] = (byte) 0x05;
		byJPEGDHT[43] = (byte) 0x05;
		byJPEGDHT[44] = (byte) 0x04;
		byJPEGDHT[45] = (byte) 0x04;
		byJPEGDHT[48] = (byte) 0x01;
		byJPEGDHT[49] = (byte) 0x7D;
		byJPEGDHT[50] = (byte) 0x01;
		byJPEGDHT[51] = (byte) 0x02;
		byJPEGDHT[52] = (byte) 0x03;
		byJPEGDHT[54] = (byte) 0x04;
		byJPEGDHT[55] = (byte) 0x11;
		byJPEGDHT[56] = (byte) 0x05;
		byJPEGDHT[57] = (byte) 0x12;
		byJPEGDHT[58] = (byte) 0x21;
		byJPEGDHT[59] = (byte) 0x31;
		byJPEGDHT[60] = (byte) 0x41;
		byJPEGDHT[61] = (byte) 0x06;
		byJPEGDHT[62] = (byte) 0x13;
		byJPEGDHT[63] = (byte) 0x51;
		byJPEGDHT[64] = (byte) 0x61;
		byJPEGDHT[65] = (byte) 0x07;
		byJPEGDHT[66] = (byte) 0x22;
		byJPEGDHT[67] = (byte) 0x71;
		byJPEGDHT[68] = (byte) 0x14;
		byJPEGDHT[69] = (byte) 0x32;
		byJPEGDHT[70] = (byte) 0x81;
		byJPEGDHT[71] = (byte) 0x91;
		byJPEGDHT[72] = (byte) 0xA1;
		byJPEGDHT[73] = (byte) 0x08;
		byJPEGDHT[74] = (byte) 0x23;
		byJPEGDHT[75] = (byte) 0x42;
		byJPEGDHT[76] = (byte) 0xB1;
		byJPEGDHT[77] = (byte) 0xC1;
		byJPEGDHT[78] = (byte) 0x15;
		byJPEGDHT[79] = (byte) 0x52;
		byJPEGDHT[80] = (byte) 0xD1;
		byJPEGDHT[81] = (byte) 0xF0;
		byJPEGDHT[82] = (byte) 0x24;
		byJPEGDHT[83] = (byte) 0x33;
		byJPEGDHT[84] = (byte) 0x62;
		byJPEGDHT[85] = (byte) 0x72;
		byJPEGDHT[86] = (byte) 0x82;
		byJPEGDHT[87] = (byte) 0x09;
		byJPEGDHT[88] = (byte) 0x0A;
		byJPEGDHT[89] = (byte) 0x16;
		byJPEGDHT[90] = (byte) 0x17;
		byJPEGDHT[91] = (byte) 0x18;
		byJPEGDHT[92] = (byte) 0x19;
		byJPEGDHT[93] = (byte) 0x1A;
		byJPEGDHT[94] = (byte) 0x25;
		byJPEGDHT[95] = (byte) 0x26;
		byJPEGDHT[96] = (byte) 0x27;
		byJPEGDHT[97] = (byte) 0x28;
		byJPEGDHT[98] = (byte) 0x29;
		byJPEGDHT[99] = (byte) 0x2A;
		byJPEGDHT[100] = (byte) 0x34;
		byJPEGDHT[101] = (byte) 0x35;
		byJPEGDHT[102] = (byte) 0x36;
		byJPEGDHT[103] = (byte) 0x37;
		byJPEGDHT[104] = (byte) 0x38;
		byJPEGDHT[105] = (byte) 0x39;
		byJPEGDHT[106] = (byte) 0x3A;
		byJPEGDHT[107] = (byte) 0x43;
		byJPEGDHT[108] = (byte) 0x44;
		byJPEGDHT[109] = (byte) 0x45;
		byJPEGDHT[110] = (byte) 0x46;
		byJPEGDHT[111] = (byte) 0x47;
		byJPEGDHT[112] = (byte) 0x48;
		byJPEGDHT[113] = (byte) 0x49;
		byJPEGDHT[114] = (byte) 0x4A;
		byJPEGDHT[115] = (byte) 0x53;
		byJPEGDHT[116] = (byte) 0x54;
		byJPEGDHT[117] = (byte) 0x55;
		byJPEGDHT[118] = (byte) 0x56;
		byJPEGDHT[119] = (byte) 0x57;
		byJPEGDHT[120] = (byte) 0x58;
		byJPEGDHT[121] = (byte) 0x59;
		byJPEGDHT[122] = (byte) 0x5A;
		byJPEGDHT[123] = (byte) 0x63;
		byJPEGDHT[124] = (byte) 0x64;
		byJPEGDHT[125] = (byte) 0x65;
		byJPEGDHT[126] = (byte) 0x66;
		byJPEGDHT[127] = (byte) 0x67;
		byJPEGDHT[128] = (byte) 0x68;
		byJPEGDHT[129] = (byte) 0x69;
		byJPEGDHT[130] = (byte) 0x6A;
		byJPEGDHT[131] = (byte) 0x73;
		byJPEGDHT[132] = (byte) 0x74;
		byJPEGDHT[133] = (byte) 0x75;
		byJPEGDHT[134] = (byte) 0x76;
		byJPEGDHT[135] = (byte) 0x77;
		byJPEGDHT[136] = (byte) 0x78;
		byJPEGDHT[137] = (byte) 0x79;
		byJPEGDHT[138] = (byte) 0x7A;
		byJPEGDHT[139] = (byte) 0x83;
		byJPEGDHT[140] = (byte) 0x84;
		byJPEGDHT[141] = (byte) 0x85;
		byJPEGDHT[142] = (byte) 0x86;
		byJPEGDHT[143] = (byte) 0x87;
		byJPEGDHT[144] = (byte) 0x88;
		byJPEGDHT[145] = (byte) 0x89;
		byJPEGDHT[146] = (byte) 0x8A;
		byJPEGDHT[147] = (byte) 0x92;
		byJPEGDHT[148] = (byte) 0x93;
		byJPEGDHT[149] = (byte) 0x94;
		byJPEGDHT[150] = (byte) 0x95;
		byJPEGDHT[151] = (byte) 0x96;
		byJPEGDHT[152] = (byte) 0x97;
		byJPEGDHT[153] = (byte) 0x98;
		byJPEGDHT[154] = (byte) 0x99;
		byJPEGDHT[155] = (byte) 0x9A;
		byJPEGDHT[156] = (byte) 0xA2;
		byJPEGDHT[157] = (byte) 0xA3;
		byJPEGDHT[158] = (byte) 0xA4;
		byJPEGDHT[159] = (byte) 0xA5;
		byJPEGDHT[160] = (byte) 0xA6;
		byJPEGDHT[161] = (byte) 0xA7;
		byJPEGDHT[162] = (byte) 0xA8;
		byJPEGDHT[163] = (byte) 0xA9;
		byJPEGDHT[164] = (byte) 0xAA;
		byJPEGDHT[165] = (byte) 0xB2;
		byJPEGDHT[166] = (byte) 0xB3;
		byJPEGDHT[167] = (byte) 0xB4;
		byJPEGDHT[168] = (byte) 0xB5;
		byJPEGDHT[169] = (byte) 0xB6;
		byJPEGDHT[170] = (byte) 0xB7;
		byJPEGDHT[171] = (byte) 0xB8;
		byJPEGDHT[172] = (byte) 0xB9;
		byJPEGDHT[173] = (byte) 0xBA;
		byJPEGDHT[174] = (byte) 0xC2;
		byJPEGDHT[175] = (byte) 0xC3;
		byJPEGDHT[176] = (byte) 0xC4;
		byJPEGDHT[177] = (byte) 0xC5;
		byJPEGDHT[178] = (byte) 0xC6;
		byJPEGDHT[179] = (byte) 0xC7;
		byJPEGDHT[180] = (byte) 0xC8;
		byJPEGDHT[181] = (byte) 0xC9;
		byJPEGDHT[182] = (byte) 0xCA;
		byJPEGDHT[183] = (byte) 0xD2;
		byJPEGDHT[184] = (byte) 0xD3;
		byJPEGDHT[185] = (byte) 0xD4;
		byJPEGDHT[186] = (byte) 0xD5;
		byJPEGDHT[187] = (byte) 0xD6;
		byJPEGDHT[188] = (byte) 0xD7;
		byJPEGDHT[189] = (byte) 0xD8;
		byJPEGDHT[190] = (byte) 0xD9;
		byJPEGDHT[191] = (byte) 0xDA;
		byJPEGDHT[192] = (byte) 0xE1;
		byJPEGDHT[193] = (byte) 0xE2;
		byJPEGDHT[194] = (byte) 0xE3;
		byJPEGDHT[195] = (byte) 0xE4;
		byJPEGDHT[196] = (byte) 0xE5;
		byJPEGDHT[197] = (byte) 0xE6;
		byJPEGDHT[198] = (byte) 0xE7;
		byJPEGDHT[199] = (byte) 0xE8;
		byJPEGDHT[200] = (byte) 0xE9;
		byJPEGDHT[201] = (byte) 0xEA;
		byJPEGDHT[202] = (byte) 0xF1;
		byJPEGDHT[203] = (byte) 0xF2;
		byJPEGDHT[204] = (byte) 0xF3;
		byJPEGDHT[205] = (byte) 0xF4;
		byJPEGDHT[206] = (byte) 0xF5;
		byJPEGDHT[207] = (byte) 0xF6;
		byJPEGDHT[208] = (byte) 0xF7;
		byJPEGDHT[209] = (byte) 0xF8;
		byJPEGDHT[210] = (byte) 0xF9;
		byJPEGDHT[211] = (byte) 0xFA;
		byJPEGDHT[212] = (byte) 0x01;
		byJPEGDHT[214] = (byte) 0x03;
		byJPEGDHT[215] = (byte) 0x01;
		byJPEGDHT[216] = (byte) 0x01;
		byJPEGDHT[217] = (byte) 0x01;
		byJPEGDHT[218] = (byte) 0x01;
		byJPEGDHT[219] = (byte) 0x01;
		byJPEGDHT[220] = (byte) 0x01;
		byJPEGDHT[221] = (byte) 0x01;
		byJPEGDHT[222] = (byte) 0x01;
		byJPEGDHT[223] = (byte) 0x01;
		byJPEGDHT[230] = (byte) 0x01;
		byJPEGDHT[231] = (byte) 0x02;
		byJPEGDHT[232] = (byte) 0x03;
		byJPEGDHT[233] = (byte) 0x04;
		byJPEGDHT[234] = (byte) 0x05;
		byJPEGDHT[235] = (byte) 0x06;
		byJPEGDHT[236] = (byte) 0x07;
		byJPEGDHT[237] = (byte) 0x08;
		byJPEGDHT[238] = (byte) 0x09;
		byJPEGDHT[239] = (byte) 0x0A;
		byJPEGDHT[240] = (byte) 0x0B;
		byJPEGDHT[241] = (byte) 0x11;
		byJPEGDHT[243] = (byte) 0x02;
		byJPEGDHT[244] = (byte) 0x01;
		byJPEGDHT[245] = (byte) 0x02;
		byJPEGDHT[246] = (byte) 0x04;
		byJPEGDHT[247] = (byte) 0x04;
		byJPEGDHT[248] = (byte) 0x03;
		byJPEGDHT[249] = (byte) 0x04;
		byJPEGDHT[250] = (byte) 0x07;
		byJPEGDHT[251] = (byte) 0x05;
		byJPEGDHT[252] = (byte) 0x04;
		byJPEGDHT[253] = (byte) 0x04;
		byJPEGDHT[255] = (byte) 0x01;
		byJPEGDHT[256] = (byte) 0x02;
		byJPEGDHT[257] = (byte) 0x77;
		byJPEGDHT[259] = (byte) 0x01;
		byJPEGDHT[260] = (byte) 0x02;
		byJPEGDHT[261] = (byte) 0x03;
		byJPEGDHT[262] = (byte) 0x11;
		byJPEGDHT[263] = (byte) 0x04;
		byJPEGDHT[264] = (byte) 0x05;
		byJPEGDHT[265] = (byte) 0x21;
		byJPEGDHT[266] = (byte) 0x31;
		byJPEGDHT[267] = (byte) 0x06;
		byJPEGDHT[268] = (byte) 0x12;
		byJPEGDHT[269] = (byte) 0x41;
		byJPEGDHT[270] = (byte) 0x51;
		byJPEGDHT[271] = (byte) 0x07;
		byJPEGDHT[272] = (byte) 0x61;
		byJPEGDHT[273] = (byte) 0x71;
		byJPEGDHT[274] = (byte) 0x13;
		byJPEGDHT[275] = (byte) 0x22;
		byJPEGDHT[276] = (byte) 0x32;
		byJPEGDHT[277] = (byte) 0x81;
		byJPEGDHT[278] = (byte) 0x08;
		byJPEGDHT[279] = (byte) 0x14;
		byJPEGDHT[280] = (byte) 0x42;
		byJPEGDHT[281] = (byte) 0x91;
		byJPEGDHT[282] = (byte) 0xA1;
		byJPEGDHT[283] = (byte) 0xB1;
		byJPEGDHT[284] = (byte) 0xC1;
		byJPEGDHT[285] = (byte) 0x09;
		byJPEGDHT[286] = (byte) 0x23;
		byJPEGDHT[287] = (byte) 0x33;
		byJPEGDHT[288] = (byte) 0x52;
		byJPEGDHT[289] = (byte) 0xF0;
		byJPEGDHT[290] = (byte) 0x15;
		byJPEGDHT[291] = (byte) 0x62;
		byJPEGDHT[292] = (byte) 0x72;
		byJPEGDHT[293] = (byte) 0xD1;
		byJPEGDHT[294] = (byte) 0x0A;
		byJPEGDHT[295] = (byte) 0x16;
		byJPEGDHT[296] = (byte) 0x24;
		byJPEGDHT[297] = (byte) 0x34;
		byJPEGDHT[298] = (byte) 0xE1;
		byJPEGDHT[299] = (byte) 0x25;
		byJPEGDHT[300] = (byte) 0xF1;
		byJPEGDHT[301] = (byte) 0x17;
		byJPEGDHT[302] = (byte) 0x18;
		byJPEGDHT[303] = (byte) 0x19;
		byJPEGDHT[304] = (byte) 0x1A;
		byJPEGDHT[305] = (byte) 0x26;
		byJPEGDHT[306] = (byte) 0x27;
		byJPEGDHT[307] = (byte) 0x28;
		byJPEGDHT[308] = (byte) 0x29;
		byJPEGDHT[309] = (byte) 0x2A;
		byJPEGDHT[310] = (byte) 0x35;
		byJPEGDHT[311] = (byte) 0x36;
		byJPEGDHT[312] = (byte) 0x37;
		byJPEGDHT[313] = (byte) 0x38;
		byJPEGDHT[314] = (byte) 0x39;
		byJPEGDHT[315] = (byte) 0x3A;
		byJPEGDHT[316] = (byte) 0x43;
		byJPEGDHT[317] = (byte) 0x44;
		byJPEGDHT[318] = (byte) 0x45;
		byJPEGDHT[319] = (byte) 0x46;
		byJPEGDHT[320] = (byte) 0x47;
		byJPEGDHT[321] = (byte) 0x48;
		byJPEGDHT[322] = (byte) 0x49;
		byJPEGDHT[323] = (byte) 0x4A;
		byJPEGDHT[324] = (byte) 0x53;
		byJPEGDHT[325] = (byte) 0x54;
		byJPEGDHT[326] = (byte) 0x55;
		byJPEGDHT[327] = (byte) 0x56;
		byJPEGDHT[328] = (byte) 0x57;
		byJPEGDHT[329] = (byte) 0x58;
		byJPEGDHT[330] = (byte) 0x59;
		byJPEGDHT[331] = (byte) 0x5A;
		byJPEGDHT[332] = (byte) 0x63;
		byJPEGDHT[333] = (byte) 0x64;
		byJPEGDHT[334] = (byte) 0x65;
		byJPEGDHT[335] = (byte) 0x66;
		byJPEGDHT[336] = (byte) 0x67;
		byJPEGDHT[337] = (byte) 0x68;
		byJPEGDHT[338] = (byte) 0x69;
		byJPEGDHT[339] = (byte) 0x6A;
		byJPEGDHT[340] = (byte) 0x73;
		byJPEGDHT[341] = (byte) 0x74;
		byJPEGDHT[342] = (byte) 0x75;
		byJPEGDHT[343] = (byte) 0x76;
		byJPEGDHT[344] = (byte) 0x77;
		byJPEGDHT[345] = (byte) 0x78;
		byJPEGDHT[346] = (byte) 0x79;
		byJPEGDHT[347] = (byte) 0x7A;
		byJPEGDHT[348] = (byte) 0x82;
		byJPEGDHT[349] = (byte) 0x83;
		byJPEGDHT[350] = (byte) 0x84;
		byJPEGDHT[351] = (byte) 0x85;
		byJPEGDHT[352] = (byte) 0x86;
		byJPEGDHT[353] = (byte) 0x87;
		byJPEGDHT[354] = (byte) 0x88;
		byJPEGDHT[355] = (byte) 0x89;
		byJPEGDHT[356] = (byte) 0x8A;
		byJPEGDHT[357] = (byte) 0x92;
		byJPEGDHT[358] = (byte) 0x93;
		byJPEGDHT[359] = (byte) 0x94;
		byJPEGDHT[360] = (byte) 0x95;
		byJPEGDHT[361] = (byte) 0x96;
		byJPEGDHT[362] = (byte) 0x97;
		byJPEGDHT[363] = (byte) 0x98;
		byJPEGDHT[364] = (byte) 0x99;
		byJPEGDHT[365] = (byte) 0x9A;
		byJPEGDHT[366] = (byte) 0xA2;
		byJPEGDHT[367] = (byte) 0xA3;
		byJPEGDHT[368] = (byte) 0xA4;
		byJPEGDHT[369] = (byte) 0xA5;
		byJPEGDHT[370] = (byte) 0xA6;
		byJPEGDHT[371] = (byte) 0xA7;
		byJPEGDHT[372] = (byte) 0xA8;
		byJPEGDHT[373] = (byte) 0xA9;
		byJPEGDHT[374] = (byte) 0xAA;
		byJPEGDHT[375] = (byte) 0xB2;
		byJPEGDHT[376] = (byte) 0xB3;
		byJPEGDHT[377] = (byte) 0xB4;
		byJPEGDHT[378] = (byte) 0xB5;
		byJPEGDHT[379] = (byte) 0xB6;
		byJPEGDHT[380] = (byte) 0xB7;
		byJPEGDHT[381] = (byte) 0xB8;
		byJPEGDHT[382] = (byte) 0xB9;
		byJPEGDHT[383] = (byte) 0xBA;
		byJPEGDHT[384] = (byte) 0xC2;
		byJPEGDHT[385] = (byte) 0xC3;
		byJPEGDHT[386] = (byte) 0xC4;
		byJPEGDHT[387] = (byte) 0xC5;
		byJPEGDHT[388] = (byte) 0xC6;
		byJPEGDHT[389] = (byte) 0xC7;
		byJPEGDHT[390] = (byte) 0xC8;
		byJPEGDHT[391] = (byte) 0xC9;
		byJPEGDHT[392] = (byte) 0xCA;
		byJPEGDHT[393] = (byte) 0xD2;
		byJPEGDHT[394] = (byte) 0xD3;
		byJPEGDHT[395] = (byte) 0xD4;
		byJPEGDHT[396] = (byte) 0xD5;
		byJPEGDHT[397] = (byte) 0xD6;
		byJPEGDHT[398] = (byte) 0xD7;
		byJPEGDHT[399] = (byte) 0xD8;
		byJPEGDHT[400] = (byte) 0xD9;
		byJPEGDHT[401] = (byte) 0xDA;
		byJPEGDHT[402] = (byte) 0xE2;
		byJPEGDHT[403] = (byte) 0xE3;
		byJPEGDHT[404] = (byte) 0xE4;
		byJPEGDHT[405] = (byte) 0xE5;
		byJPEGDHT[406] = (byte) 0xE6;
		byJPEGDHT[407] = (byte) 0xE7;
		byJPEGDHT[408] = (byte) 0xE8;
		byJPEGDHT[409] = (byte) 0xE9;
		byJPEGDHT[410] = (byte) 0xEA;
		byJPEGDHT[411] = (byte) 0xF2;
		byJPEGDHT[412] = (byte) 0xF3;
		byJPEGDHT[413] = (byte) 0xF4;
		byJPEGDHT[414] = (byte) 0xF5;
		byJPEGDHT[415] = (byte) 0xF6;
		byJPEGDHT[416] = (byte) 0xF7;
		byJPEGDHT[417] = (byte) 0xF8;
		byJPEGDHT[418] = (byte) 0xF9;
		byJPEGDHT[419] = (byte) 0xFA;
	}

	/**
	 * SOF template. GetJPEGHeader works on a copy, overwriting bytes 5-6 with the height, bytes
	 * 7-8 with the width and, for type 0, byte 11, so the values set here in those bytes act only
	 * as defaults. The length 0x11 = 17 is the array length minus the marker.
	 */
	static final byte	byJPEGSOF[]	= new byte[19];

	static {
		byJPEGSOF[0] = (byte) 0xFF;
		byJPEGSOF[1] = (byte) 0xC0;
		byJPEGSOF[3] = (byte) 0x11;
		byJPEGSOF[4] = (byte) 0x08;
		byJPEGSOF[5] = (byte) 0x01;
		byJPEGSOF[6] = (byte) 0xE0;
		byJPEGSOF[7] = (byte) 0x02;
		byJPEGSOF[8] = (byte) 0x80;
		byJPEGSOF[9] = (byte) 0x03;
		byJPEGSOF[10] = (byte) 0x01;
		byJPEGSOF[11] = (byte) 0x22;
		byJPEGSOF[13] = (byte) 0x02;
		byJPEGSOF[14] = (byte) 0x11;
		byJPEGSOF[15] = (byte) 0x01;
		byJPEGSOF[16] = (byte) 0x03;
		byJPEGSOF[17] = (byte) 0x11;
		byJPEGSOF[18] = (byte) 0x01;
	}

	/**
	 * DRI template. GetJPEGHeader copies it, always replaces byte 5 with the restart interval, and
	 * writes the copy only when that interval is nonzero.
	 */
	static final byte	byJPEGDRI[]	= new byte[6];

	static {
		byJPEGDRI[0] = (byte) 0xFF;
		byJPEGDRI[1] = (byte) 0xDD;
		byJPEGDRI[3] = (byte) 0x04;
		byJPEGDRI[5] = (byte) 0x54;
	}

	/**
	 * SOS segment, written last and unchanged; the caller appends the frame's scan data directly
	 * after it, so nothing else may be written after this segment.
	 */
	static final byte	byJPEGSOS[]	= new byte[14];

	static {
		byJPEGSOS[0] = (byte) 0xFF;
		byJPEGSOS[1] = (byte) 0xDA;
		byJPEGSOS[3] = (byte) 0x0C;
		byJPEGSOS[4] = (byte) 0x03;
		byJPEGSOS[5] = (byte) 0x01;
		byJPEGSOS[7] = (byte) 0x02;
		byJPEGSOS[8] = (byte) 0x11;
		byJPEGSOS[9] = (byte) 0x03;
		byJPEGSOS[10] = (byte) 0x11;
		byJPEGSOS[12] = (byte) 0x3F;
	}

	/**
	 * Fills lumtbl and chmtbl with the base tables scaled for quality Qfactor. It returns false
	 * only when an array is null, and each array needs at least 64 entries or the loop throws.
	 */
	static boolean jpeg_get_qtbl(byte[] lumtbl, byte[] chmtbl, int Qfactor) {
		byte[] basetbl;
		byte[] qtbl;
		int scale_factor, val;
		int i, j;

		if (lumtbl == null || chmtbl == null)
			return false;

		// Q is clamped to 1..100 before use, so an in-band-style Q of 128 or more that reaches
		// here acts as 100, and the division below never sees zero.
		if (Qfactor <= 0)
			Qfactor = 1;
		if (Qfactor > 100)
			Qfactor = 100;

		// The scale is a percentage. Q below 50 gives 5000/Q (Q 10 → 500, values ×5); otherwise it
		// is 200-2Q (Q 50 → 100, unchanged; Q 75 → 50, halved; Q 100 → 0).
		if (Qfactor < 50)
			scale_factor = 5000 / Qfactor;
		else
			scale_factor = 200 - Qfactor * 2;

		// Pass 0 writes lumtbl from std_lum_qtbl and pass 1 writes chmtbl from std_chm_qtbl, with
		// the same scale for both.
		for (j = 0; j < 2; j++) {
			if (j == 0)
				qtbl = lumtbl;
			else
				qtbl = chmtbl;

			if (j == 0)
				basetbl = std_lum_qtbl;
			else
				basetbl = std_chm_qtbl;

			for (i = 0; i < 64; i++) {
				// Adding 50 before dividing by 100 rounds to nearest: base 16 at scale 50 gives
				// (800+50)/100 = 8.
				val = (basetbl[i] * scale_factor + 50) / 100;
				// Clamps to 1..255 so that no entry is zero and each fits an unsigned byte: at Q
				// 100 every (0+50)/100 = 0 becomes 1, and base 99 at scale 5000 gives 4950, cut to
				// 255.
				if (val <= 0)
					val = 1;
				if (val > 255)
					val = 255;
				// Values 128..255 are stored as negative Java bytes; only the bit pattern matters
				// in the header.
				qtbl[i] = (byte) val;
			}
		}

		return true;
	}

	/**
	 * Writes the 64 luma and 64 chroma values into the DQT segment already written to xos, in the
	 * order given by ZigzagScan. All edits go through the array returned by toByteArray(false),
	 * and the offsets assume that array starts with byJPEGSOI followed by byJPEGDQT, which
	 * GetJPEGHeader ensures by calling it right after those two writes. Any exception, such as a
	 * null or short table, is caught and reported as false.
	 */
	static boolean SetDQTJPEGHeader(ExtendBAOS xos, byte[] QLuma, byte[] QChroma) {
		byte[] ary = null;
		int i;

		try {
			ary = xos.toByteArray(false);
			// Luma fills stream bytes 7..70. Position i gets QLuma[ZigzagScan[i]]; for example, i
			// = 2 takes QLuma[8].
			for (i = 0; i < 64; i++)
				ary[i + LUMA_OFFSET + SOI_SIZE] = QLuma[ZigzagScan[i]];
			// Chroma fills stream bytes 72..135, after the separator at stream offset 71.
			for (i = 0; i < 64; i++)
				ary[i + CHROMA_OFFSET + SOI_SIZE] = QChroma[ZigzagScan[i]];
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Assembles the full header for one frame: SOI, DQT with the given tables, DHT, patched SOF,
	 * DRI only when drl is nonzero, then SOS. That gives 589 bytes, or 595 with DRI. w and h are
	 * pixel sizes, and only their low 16 bits are kept.
	 */
	static byte[] GetJPEGHeader(int type, int w, int h, int drl, byte[] QLuma, byte[] QChroma) {
		final ExtendBAOS xBAOS = new ExtendBAOS();
		// The template is copied so that per-call patches do not carry over into later headers.
		final byte[] SOF = new byte[byJPEGSOF.length];
		System.arraycopy(byJPEGSOF, 0, SOF, 0, byJPEGSOF.length);
		// RFC 2435 type 0 (64 with restart markers) is 4:2:2, luma 2x1; type 1 (65) is 4:2:0, 2x2.
		if ((type & 0x3F) == 0)
			SOF[11] = (byte) 0x21;
		// Sizes are big-endian: a width of 640 is written as 0x02, 0x80 and a height of 480 as
		// 0x01, 0xE0.
		SOF[5] = (byte) (h >> 8 & 0xFF);
		SOF[6] = (byte) (h & 0xFF);
		SOF[7] = (byte) (w >> 8 & 0xFF);
		SOF[8] = (byte) (w & 0xFF);
		final byte[] DRI = new byte[byJPEGDRI.length];
		System.arraycopy(byJPEGDRI, 0, DRI, 0, byJPEGDRI.length);
		// Only the low 8 bits of drl go into byte 5; byte 4 of the copy stays zero.
		DRI[5] = (byte) drl;

		byte[] result = null;
		try {
			xBAOS.write(byJPEGSOI);
			xBAOS.write(byJPEGDQT);
			// It patches bytes already in the stream, so it has to follow the SOI and DQT writes.
			SetDQTJPEGHeader(xBAOS, QLuma, QChroma);
			xBAOS.write(byJPEGDHT);
			xBAOS.write(SOF);
			// A zero interval leaves the DRI segment out entirely.
			if (drl != 0)
				xBAOS.write(DRI);

			xBAOS.write(byJPEGSOS);
		} catch (Exception e) {
			// On a write failure the method returns null rather than a partial header.
			return result;
		}
		result = xBAOS.toByteArray();
		return result;
	}

	/**
	 * Called by MJPEGDecoder with type, q, w, h and dri taken from the payload header, where w and
	 * h are in 8-pixel units. table holds in-band quantization data, or is null when none was
	 * sent.
	 */
	public static byte[] genJPEGHeader(int type, int q, int w, int h, int dri, byte[] table) {
		byte[] Luma = new byte[64];
		byte[] Chroma = new byte[64];

		// Only a block of exactly 128 bytes is used: the first 64 bytes as luma and the next 64 as
		// chroma, both passed on for reordering through ZigzagScan. Any other length, such as a
		// 64-byte block, falls back to tables derived from q.
		if (table != null && 128 == table.length) {
			System.arraycopy(table, 0, Luma, 0, Luma.length);
			System.arraycopy(table, Luma.length, Chroma, 0, Chroma.length);
		} else {
			// The return value can be ignored because both arrays were just allocated and are
			// never null.
			jpeg_get_qtbl(Luma, Chroma, q);
		}
		// Writes shared static state: the pixel size of the most recently built header, so w 80
		// and h 60 become "640" and "480".
		MJPEGDecoder.MJPEGWIDTH = "" + (w * 8);
		MJPEGDecoder.MJPEGHEIGHT = "" + (h * 8);
		// Units are converted to pixels before the call, so GetJPEGHeader receives 640 for w = 80.
		return GetJPEGHeader(type, w * 8, h * 8, dri, Luma, Chroma);
	}
}
