/*
 * Parses one SDP media section. The m= line is split into media name, port, protocol and payload
 * format, and the i=, c=, b=, k= and a= lines after it fill the other fields. parse receives the
 * whole array of SDP lines and the index of the m= line, reads on until a line it does not accept,
 * and returns the index of the last line it used, so the caller's loop resumes after the section.
 * Each a= line becomes an SdpMattr that getMattr can find by name.
 */
package com.sc.lib.proto.sdp;

import java.util.Vector;

/**
 * @description	SDP--Media Description Type
 */
public class SdpMdesc 
{
	// mattr会话上的属性(多行) [a=rtpmap:97 mpeg4-generic/48000/2]
	public String sName;			// [audio / video]
	public String sPort;			// [49280]
	public String sProtocol;		// [RTP/AVP]
	/**
	 * Stays -1 when the m= line has fewer than four words or its fourth word is not a number.
	 */
	public int iPayloadTyp;			// [97]
	public String sPayload;			// [97]
	public String sMediaTitle;		// (i=) [=]
	public String sConnInfo;		// (c=) [=]
	public String sBandWidth;		// (b=) [=]
	public String sEncryptKey;		// (k=) [=]
	public Vector vecMattr;			// (a=) [使用SdpMattr]
	
	public SdpMdesc()
	{
		sName = null;
		sPort = null;
		sProtocol = null;
		iPayloadTyp = -1;
		sPayload = null;
		sMediaTitle = null;
		sConnInfo = null;
		sBandWidth = null;
		sEncryptKey = null;
		vecMattr = new Vector();
	}
	
	/* 数据实例
	 * [m=audio 0 RTP/AVP 97]
	 * [   i=]
	 * [   c=]
	 * [   b=]
	 * [   k=]
	 * [   a=rtpmap:97 mpeg4-generic/8000/2]
	 * [   a=fmtp:97 profile-level-id=1; config=0210; streamType=5; Mode=contcatenated]
	 * [m=video 49280 RTP/AVP 96]
	 * [   i=Live]
	 * [   c=]
	 * [   b=]
	 * [   a=rtpmap:96 H264/90000]
	 * [   a=fmtp:96 profile-level-id=512A; sprop-parameter-sets=Z0LgH9kAyClCf+rg8QrQoC0pIXJJcvC8uLzoAPIfhfi4X5A5OasiQA==,aM/IPIA=]
	 */
	/***************************************************************
	 * 解析SDPMdesc
	 * @param astrSDP	SDP段描述组
	 * @param lStart	开始位置
	 * @return			本段最后一个字段的位置
	 **************************************************************/
	public int parse(String[] astrSDP, int lStart)
	{
		// [1] Basic
		parseMediaNameAndTransportAddress(astrSDP[lStart].substring(2));
		
		// [2] Detail
		int i = lStart+1;
		String sLine;
		boolean bBreak = false;
		// Ends at the first null, short or non x= line, or at any letter other than i, c, b, k or
		// a; for example a following m=video line closes an audio section so ParseSDP starts a new
		// SdpMdesc for it.
		for ( ; i<astrSDP.length; i++)
		{
			/* 无内容，结束 */
			if (null==astrSDP[i]) break;
			/* 太短的句子，结束 */
			if (astrSDP[i].length()<3) break;
			/* 第二个字符不是等号，结束 */
			if ('='!=astrSDP[i].charAt(1)) break;
			sLine = astrSDP[i].substring(2);
			/* 解析字段 */
			switch (astrSDP[i].charAt(0))
			{
			case 'i':
				this.sMediaTitle = sLine;
				break;
			case 'c':
				this.sConnInfo = sLine;
				break;
			case 'b':
				this.sBandWidth = sLine;
				break;
			case 'k':
				this.sEncryptKey = sLine;
				break;
			case 'a':
				/* Atribute */
				int idxColon = sLine.indexOf(':');
				// Attribute text with no colon, or starting with one, is dropped without ending
				// the section.
				if (idxColon<=0) break;
				String sKey = sLine.substring(0, idxColon);
				// Only the first colon splits, so rtpmap:97 x:y gives name rtpmap and value 97
				// x:y.
				String sVal = sLine.substring(idxColon+1);
				this.vecMattr.addElement(new SdpMattr(sKey, sVal));
				break;
			default:
				bBreak = true;
				break;
			}
			/* 不在识别字符列表中，跳出循环 */
			if (true==bBreak)
				break;
		}
		// i rests on the line that stopped the loop or one past the array end, so i-1 is the last
		// line of this section; with no detail lines it equals lStart.
		return (i-1);
	}

	/*
	 * 传输绑定请求解析(组合型)
	 * @ps	[m=audio 0 RTP/AVP 97],[m=video 49280 RTP/AVP 96]
	 * @@经过完全解析
	 * [1] Media Name
	 * [2] Transport Port
	 * [3] Transport
	 * [4] Payload Type
	 */
	/* @input	"audio 0 RTP/AVP 97" 
	 */
	private void parseMediaNameAndTransportAddress(String sInNaPoPrPa)
	{
		// The caller passes the m= line minus its first two characters.
		if (null==sInNaPoPrPa || sInNaPoPrPa.length()<=0) return;
		// Splits on single spaces, so audio 0 RTP/AVP 97 gives name audio, port 0, protocol
		// RTP/AVP and payload 97; words past the fourth, such as extra payload formats, are
		// ignored.
		String[] astrStep = sInNaPoPrPa.split(" ");
		if (null==astrStep || astrStep.length<=0) return;
		if (astrStep.length>0) this.sName = astrStep[0];
		if (astrStep.length>1) this.sPort = astrStep[1];
		if (astrStep.length>2) this.sProtocol = astrStep[2];
		if (astrStep.length>3)
		{
			this.sPayload = astrStep[3];
			try {
				// A non-numeric format keeps its text in sPayload while iPayloadTyp falls back to
				// -1.
				this.iPayloadTyp = Integer.parseInt(this.sPayload);
			} catch (Exception e) {
				this.iPayloadTyp = -1;
			}
		}
	}
	
	/***************************************************************
	 * 获取其属性
	 * @param name		属性名
	 * @return			成功返回属性，失败返回null
	 **************************************************************/
	public SdpMattr getMattr(String name)
	{
		// Returns the first attribute whose name matches exactly, so when a name repeats only its
		// earliest line is found.
		if (null==name || name.length()<=0) return null;
		for (int i=0; i<this.vecMattr.size(); i++)
		{
			SdpMattr sma = (SdpMattr)this.vecMattr.get(i);
			if (null==sma) continue;
			if (name.equals(sma.sName)) return sma;
		}
		return null;
	}
	
	/**************************************************************
	 * 获取SdpMdesc类的格式化输出
	 * @return		SdpMdesc类的格式化后信息
	 *************************************************************/
	public String toString()
	{
		String str = "";
		str += "sName:      " + this.sName + "\r\n";
		str += "sPort:      " + this.sPort + "\r\n";
		str += "sProtocol:  " + this.sProtocol + "\r\n";
		str += "sPayload:   " + this.sPayload + "\r\n";
		str += "sMediaTitle:" + this.sMediaTitle + "\r\n";
		str += "sConnInfo:  " + this.sConnInfo + "\r\n";
		str += "sBandWidth: " + this.sBandWidth + "\r\n";
		str += "sEncryptKey:" + this.sEncryptKey + "\r\n";
		for (int i=0; i<this.vecMattr.size(); i++)
		{
			SdpMattr sma = (SdpMattr) this.vecMattr.elementAt(i);
			str += "  [" + (i+1) + "]:\r\n" + sma;
		}
		str += "\r\n";
		return str;
	}
}
