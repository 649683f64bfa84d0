/*
 * Holds one SDP attribute as a name and value pair; the SDP parsers fill it by splitting an a=
 * line at its first colon.
 */
package com.sc.lib.proto.sdp;

/**
 * SDP中的a字段类
 * 由sName和sValue两个字符串组成
 */
public class SdpMattr 
{
	public String sName;
	public String sValue;

	public SdpMattr(String name, String value)
	{
		sName = name;
		sValue = value;
	}
	
	public String toString()
	{
		String str = "";
		str += "sName:     " + sName + "\r\n";
		str += "sValue:    " + sValue + "\r\n";
		return str;
	}
}
