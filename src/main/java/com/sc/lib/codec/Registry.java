package com.sc.lib.codec;

import com.sc.lib.codec.audio.AudioDecoder;
import com.sc.lib.codec.video.VideoDecoder;

import java.lang.reflect.Method;
import java.util.Vector;

public class Registry
{
	/** 存放註冊的 Audio 解碼器 */
	static Vector<Class> vAudioDec = new Vector<Class>();
	/** 存放註冊的 Video 解碼器 */
	static Vector<Class> vVideoDec = new Vector<Class>();
	
	/** 傳進來的 Class 是否有直接實作指定的 Interface */
	public static boolean isInterface(Class cls, Class ic)
	{
		boolean rtn = false;
		if (cls != null && ic != null)
		{
			Class[] ary = cls.getInterfaces();
			// Only interfaces declared directly on cls count. Interfaces inherited from
			// superclasses or superinterfaces do not match.
			for (int i=0 ; !rtn && i<ary.length ; i++) { if (ary[i] == ic) { rtn = true; } }
		}
		return (rtn);
	}
	
	/** 此 Class 的直接父類別是不是指定的類別, 或是否直接實作指定的 Interface */
	public static boolean isParent(Class cls, Class parent)
	{
		boolean rtn = false;
		// A null cls throws here. Only the immediate superclass is compared, not ancestors further
		// up.
		if (parent == cls.getSuperclass()) { rtn = true; }
		else { rtn = isInterface(cls, parent); }
		return (rtn);
	}
	
	/** Register an audio decoder */
	public static boolean regAudioDecoder(Class clS)
	{
		boolean rtn = false;
		
		if (isParent(clS, AudioDecoder.class))
		{
			// The same class can be added more than once. Each unregister call removes only one
			// entry.
			synchronized (vAudioDec) { vAudioDec.addElement(clS); rtn = true; }
		}
		
		return rtn;
	}
	
	/** Unregister an audio decoder */
	public static boolean unregAudioDecoder(Class clS)
	{
		boolean rtn = false;
		
		if (isParent(clS, AudioDecoder.class))
		{
			// remove returns false when the class was never registered.
			synchronized (vAudioDec) { rtn = vAudioDec.remove(clS); }
		}
		
		return rtn;
	}
	
	/** Get the first registered AudioDecoder whose isSupport accepts the payload type and rtpmap */
	public static AudioDecoder getAudioDecoder(int PT, String codec)
	{
		// The lock is held during the reflective calls and construction, so registration waits
		// until the lookup finishes.
		synchronized (vAudioDec)
		{
			int len = vAudioDec.size();
			for (int i=0 ; i<len ; i++)
			{
				Class cls = vAudioDec.elementAt(i);
				if (cls != null)
				{
					try
					{
						/** 這個 method 也是放在 cls 上面的, 必定要有, 否則還是直接跳過比較好 */
						Method m = cls.getMethod("isSupport", new Class[]{ int.class, String.class });
						if (m != null)
						{
							Boolean isOk = (Boolean)m.invoke(null, new Object[]{ PT, codec });
							// The first match in registration order wins. newInstance needs a
							// public no-argument constructor, and any failure is printed and the
							// next class is tried.
							if (isOk) { return ((AudioDecoder) cls.newInstance()); }
						}
					}
					catch (Exception e) { e.printStackTrace(); }
				}
			}
			return null;
		}
	}
	
	/** Register an video decoder */
	public static boolean regVideoDecoder(Class clS)
	{
		boolean rtn = false;
		
		if (isParent(clS, VideoDecoder.class))
		{
			synchronized (vVideoDec) { vVideoDec.addElement(clS); rtn = true; }
		}
		
		return rtn;
	}
	
	/** Unregister an video decoder */
	public static boolean unregVideoDecoder(Class clS)
	{
		boolean rtn = false;
		
		if (isParent(clS, VideoDecoder.class))
		{
			synchronized (vVideoDec) { rtn = vVideoDec.remove(clS); }
		}
		
		return rtn;
	}
	
	/** Get the first registered VideoDecoder whose isSupport accepts the payload type and rtpmap */
	public static VideoDecoder getVideoDecoder(int PT, String codec)
	{
		synchronized (vVideoDec)
		{
			int len = vVideoDec.size();
			for (int i=0 ; i<len ; i++)
			{
				Class cls = vVideoDec.elementAt(i);
				if (cls != null)
				{
					try
					{
						/** 這個 method 也是放在 cls 上面的, 必定要有, 否則還是直接跳過比較好 */
						Method m = cls.getMethod("isSupport", new Class[]{ int.class, String.class });
						if (m != null)
						{
							Boolean isOk = (Boolean)m.invoke(null, new Object[]{ PT, codec });
							if (isOk) { return ((VideoDecoder) cls.newInstance()); }
						}
					}
					catch (Exception e) { e.printStackTrace(); }
				}
			}
			return null;
		}
	}
}
