/*
 * Holds one SDP time description: the text of a t= line plus any r= repeat lines that directly
 * follow it. parse takes all SDP lines and the t= index, collects r= lines until any other line
 * appears, and returns the last index consumed so ParseSDP continues after it.
 */
package com.sc.lib.proto.sdp;

import java.util.Vector;

/**
 * @description	SDP--Time Type
 */
public class SdpTime 
{
	public String sTime;
	public Vector vecRepeat;
	
	public SdpTime()
	{
		sTime = null;
		vecRepeat = new Vector();
	}
	
	/*
	 * 字段数据实例
	 * [t=0 0], [t=0 256354239]
	 * [r=x y z] (x=br/x=1day/x=7days),(y=0/y=?),(z=1hour/z=?)
	 */
	/****************************************************************
	 * 解析SdpTime
	 * @param astrSDP	SDP段描述组
	 * @param lStart	开始位置
	 * @return			本段最后一个字段的位置
	 ***************************************************************/
	public int parse(String[] astrSDP, int lStart)
	{
		// [1] Basic
		this.sTime = astrSDP[lStart].substring(2);
		
		// [2] Detail
		int i = lStart+1;
		String sLine;
		boolean bBreak = false;
		// A malformed line or any letter but r ends the description; for t=0 0, r=x, m=audio the
		// loop stops at m= and returns lStart+1.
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
			case 'r':
				this.vecRepeat.addElement(sLine);
				break;
			default:
				bBreak = true;
				break;
			}
			/* 不在识别字符列表中，跳出循环 */
			if (true==bBreak)
				break;
		}
		return (i-1);
	}
	
	public String toString()
	{
		String str = "";
		str += "sTime:     " + this.sTime + "\r\n";
		for (int i=0; i<this.vecRepeat.size(); i++)
			str += "  [" + (i+1) + "]: " + this.vecRepeat.get(i) + "\r\n";
		return str;
	}
}
