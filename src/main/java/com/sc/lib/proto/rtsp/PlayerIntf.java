/*
 * Declares what an RTSP player needs from the object that hosts it. It reads connection settings
 * (host, ports, URI, user agent, P2P and HTTPS flags), and it hands out everything it produces
 * through these calls: decoded images, audio setup and buffers, screen text and state changes.
 */
package com.sc.lib.proto.rtsp;

import android.graphics.Bitmap;

/**
 * Rtsp播放器接口类
 */
public interface PlayerIntf {

	public int getRealPort();
	
	public String getRealHost();
	
	public String getHost();
	
	public void setHost(String sHost);
	
	public int getPort();
	
	public int getPortHTTP();
	
	public void setPortHTTP(int nPort);
	
	public String getURI();
	
	public String getUserAgent();
	
	public boolean isP2P();
	
	/**
	 * 是否是https
	 */
	public boolean getIsHttps();
	
	/**
	 * 获取其挂接的Tag
	 */
	Object getTag();
	
	
	/**
	 * 通知Busy状态
	 * @param bBusy		已经Busy
	 * 当发送Play请求后调用；彻底Start后，在DispPlayer中调用
	 * stop的时候，必须调用一次，返回DispPlayer中，将Busy状态还原 
	 * 
	 */
	void setBusy(boolean bBusy);
	
	/**
	 * 通知Disconnect
	 * 当发送发现连接错误无法修复的时执行
	 */
	void disconnected();
	
	
	/*****************************************************************************
	 * 这里定义此接口的目的是：播放器里面所有的信息都通过这个接口传递给下载播放器的Tag
	 * 
	 */
	public void dspScreenInfo(String str, long timeStamp, boolean showAtOnce);
	
	public void putImage(Bitmap bmp);
	
	public void setupAudio(int chns);
	
	public void putAudio(byte[] data, int len);
	
	public void stopPlayAudio();
	
}
