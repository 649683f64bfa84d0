package com.sc.lib.proto.sdp;

import java.util.Vector;

/**
 * SDP协议描述的解析类.
 * 以SDP字符串作为参数，使用parse方法进行解析.
 * 可以使用toString打印出各字段解析结果.
 */
public class ParseSDP 
{
	/* v=  (version) */
	public String sVersion;
	
	/* o=  (originator) */
	public String sCreator;
	
	/* s=  (session name) */
	public String sName;
	
	/* i=  (session information) */
	/* Optional */
	public String sInfo;
	
	/* u=  (URI of description) */
	/* Optional */
	public String sURI;
	
	/* e=  (email address) */
	/* Optional */
	public String sEmail;
	
	/* p=  (phone number) */
	/* Optional */
	public String sPhone;
	
	/* c=  (connection information) */
	/* Optional */
	public String sConnInfo;
	
	/* b=  (bandwidth)*/
	/* Optional */
	public String sBandwidth;
	
	/* t=  (time the session is active) */
	public Vector vecTime;
	
	/* z=  (time zone adjustments) */
	/* Optional*/
	public String sTimezone;
	
	/* k=  (encryption key) */
	/* Optional*/
	public String sEncryptKey;
	
	/* a=  (zero or more session attribute lines)
	 * Vector<SdpMattr>
	 */
	/* Optional*/
	public Vector vecMattr;
	
	/* Media descriptions
	 * Vector<SdpMdesc>
	 */
	public Vector vecMdesc;
	
	public ParseSDP()
	{
		sVersion = null;
		sCreator = null;
		sName = null;
		sInfo = null;
		sURI = null;
		sEmail = null;
		sPhone = null;
		sConnInfo = null;
		sBandwidth = null;
		sTimezone = null;
		sEncryptKey = null;
		vecTime = new Vector();
		vecMattr = new Vector();
		vecMdesc = new Vector();
	}
	
	/************************************************************************
	 * 解析SDP
	 * @param sdp		SDP描述字符串
	 * @return			true-解析成功,false-解析失败
	 ***********************************************************************/
	public boolean parse(String sdp)
	{
		if (null==sdp || sdp.length()<=0) return false;
		
		// Lines end in CRLF or in a bare LF.
		String[] aryLine = sdp.split("\r?\n");
		if (null==aryLine || aryLine.length<=0) return false;
		
		SdpTime sdt;		// SPEC: one or more time descriptions follows
		SdpMdesc smd;		// SPEC: zero or more media descriptions 
		int i;
		// Lines shorter than three characters or without '=' second are skipped silently, so "v="
		// with an empty value is ignored.
		for (i=0; i<aryLine.length; i++)
		{
			/* 无内容，跳过 */
			if (null==aryLine[i]) continue;
			
			/* 太短的句子，跳过 */
			if (aryLine[i].length()<3) continue;
			
			/* 第二个字符不是等号，跳过 */
			if ('='!=aryLine[i].charAt(1)) continue;
			
			String string = aryLine[i].substring(2);
			switch (aryLine[i].charAt(0))
			{
			/* Protocol version */
			case 'v':
				sVersion = string;
				break;
			/* Origin */
			case 'o':
				sCreator = string;
				break;
			/* Subject/Title */
			case 's':
				sName = string;
				break;
			/* Session information */
			case 'i':
				sInfo = string;
				break;
			/* URI */
			case 'u':
				sURI = string;
				break;
			/* Email Address */
			case 'e':
				sEmail = string;
				break;
			/* Phone Number */
			case 'p':
				sPhone = string;
				break;
			/* Connection Info */
			case 'c':
				sConnInfo = string;
				break;
			/* Bandwidth Info */
			case 'b':
				sBandwidth = string;
				break;
			/* Timing */
			case 't':
				sdt = new SdpTime();
				// The sub-parser returns the index of its last consumed line, so the loop's i++
				// resumes on the first line it did not take.
				i = sdt.parse(aryLine, i);
				vecTime.addElement(sdt);
				break;
			/* Zone Adjustment */
			case 'z':
				sTimezone = string;
				break;
			/* Encryption Key */
			case 'k':
				sEncryptKey = string;
				break;
			/* Atribute */
			case 'a':
				// 这里的mattr应该是用于会话描述部分的
				int idxColon = string.indexOf(':');
				// A colon at index 0 or no colon drops the line, so flag attributes such as
				// "a=recvonly" are never stored.
				if (idxColon>0)
				{
					String sKey = string.substring(0, idxColon);
					// Only the first colon splits; "rtpmap:96 H264/90000" gives key "rtpmap" and
					// value "96 H264/90000".
					String sVal = string.substring(idxColon+1, string.length());
					vecMattr.addElement(new SdpMattr(sKey, sVal));
				}
				break;
			/* Media descriptions
			 * Media-Description: M=(media),I=(Title),C=(Connection Info),B=(Bandwidth information),K=(Encryption key),A=(Attribute)...
			 * M: Media Info=Media(Name/Port(/Number)),Proto,Fmt (Always at First)
			 */
			case 'm':
				smd = new SdpMdesc();
				// Same index hand-off as for t=; i, c, b, k and a lines after an m= line go to
				// that media block, not to the session.
				i = smd.parse(aryLine, i);
				vecMdesc.addElement(smd);
				break;
			}
		}

		// Returns true for any non-empty input, even when no field was recognised.
		return true;
	}
	
	/************************************************************************
	 * 获取会话层属性
	 * @param name		属性名
	 * @return			成功返回属性，失败返回null
	 ***********************************************************************/
	public SdpMattr getMediaAttr(String name)
	{
		if (null==name || name.length()<=0) return null;
		
		// Returns the first match; later duplicate session attributes stay reachable only through
		// vecMattr.
		for (int i=0; i<vecMattr.size(); i++)
		{
			SdpMattr sma = (SdpMattr)vecMattr.get(i);
			if (null==sma) continue;
			if (name.equals(sma.sName)) return sma;
		}
		
		return null;
	}
	
	/************************************************************************
	 * 获取传输层信息
	 * @param name	传输层Name字段(audio/video)
	 * @return: 	传输层描述类，找不到或name为空时返回null
	 ***********************************************************************/
	public SdpMdesc getMediaDesc(String name)
	{
		if (null==name || name.length()<=0) return null;
		
		// Matches on the m= media name, so with two video blocks only the first is returned.
		for (int i=0; i<vecMdesc.size(); i++)
		{
			SdpMdesc smd = (SdpMdesc)vecMdesc.get(i);
			if (null==smd) continue;
			if (name.equals(smd.sName)) return smd;
		}
		
		return null;
	}

	/************************************************************************
	 * 打印会话描述信息
	 * @return		会话描述信息
	 ***********************************************************************/
	public String toString()
	{
		String str = null;
		int i;
		// Session description
		str = "";
		str += "sVersion:   " + sVersion + "\r\n";
		str += "sCreator:   " + sCreator + "\r\n";
		str += "sName:      " + sName + "\r\n";
		str += "sInfo:      " + sInfo + "\r\n";
		str += "sURI:       " + sURI + "\r\n";
		str += "sEmail:     " + sEmail + "\r\n";
		str += "sPhone:     " + sPhone + "\r\n";
		str += "sConnInfo:  " + sConnInfo + "\r\n";
		str += "sBandwidth: " + sBandwidth + "\r\n";
		str += "sTimezone:  " + sTimezone + "\r\n";
		str += "sEncryptKey:" + sEncryptKey + "\r\n";
		// Time description
		for (i=0; i<this.vecTime.size(); i++)
			str += "=== vecTime (" + (i+1) + ") === \r\n" + this.vecTime.get(i);
		str += "\r\n";
		// Attribute
		for (i=0; i<this.vecMattr.size(); i++)
			str += "=== vecMattr (" + (i+1) + ") === \r\n" + this.vecMattr.get(i);
		str += "\r\n";
		// Media descriptions
		for (i=0; i<this.vecMdesc.size(); i++)
			str += "=== vecMdesc (" + (i+1) + ") === \r\n" + this.vecMdesc.get(i);
		str += "\r\n";
		return str;
	}
	
}
