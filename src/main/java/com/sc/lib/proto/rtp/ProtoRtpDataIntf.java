/*
 * Callback that gets ProtoRTP packet bytes and the end of an unclosed receive loop.
 */
package com.sc.lib.proto.rtp;

public interface ProtoRtpDataIntf {
	public void recv(int port,byte[] data,int off,int len);
	public void broken();
};
