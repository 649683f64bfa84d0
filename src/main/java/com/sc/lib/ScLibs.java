package com.sc.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;

public class ScLibs
{
	/**
	 * This buffer is shared by every strReplace call and is only used while synchronized on
	 * itself.
	 */
	static StringBuffer sBuffer = new StringBuffer();
	
	/** 這是為了方便在 android 下要 debug 的部份 */
    public static void Out(Object value) { System.out.println(value.toString()); }

    /** 這是為了方便在 android 下要 debug 的部份 */
    public static void Out(String value) { System.out.println(value); }
    
    static Activity aApp = null;
    
    public static void setApp(Activity app) { aApp = app; }
    
    public static Activity getApp() { return (aApp); }
    
    public static String md5Str(String value) { return md5Str(value, null); }
    
    /**
     * 計算傳進來的值, 轉成 Byte[] 的 MD5 雜湊值
     * 
     * @param value 要計算雜湊的字串
     * @param enc 字串編碼方式, 為 null 時使用預設編碼
     * @return 大寫十六進位的雜湊字串, 失敗時回傳 null; 每個 byte 會先做 & 0xFF 以避免負值
     */
    public static String md5Str(String value, String enc)
    {
    	String rString = null;
    	byte[] bMD5;
    	
    	if (null == enc)
    		bMD5 = value.getBytes();
    	else
    	{
        	try { bMD5 = value.getBytes(enc); } catch (Exception e) { return (rString); }
    	}
    	
    	try
    	{
        	MessageDigest md = MessageDigest.getInstance("MD5");
        	md.reset();
    		md.update(bMD5);
    		bMD5 = md.digest();
    	}
    	catch (Exception e) { return (rString); }
    	
        StringBuffer hexString = new StringBuffer();
        for(int i=0;i<bMD5.length;i++)
        {
        	String shaHex = Integer.toHexString(bMD5[i] & 0xFF);
            // Each byte is padded to two hex digits, so 0x0A becomes "0A" rather than "A" and the
            // result is always 32 characters.
            if (1 == shaHex.length()) { hexString.append("0"); }
            hexString.append(shaHex);
        }
        return ( hexString.toString().toUpperCase() );
    	
    }
    
    /**
     * 將一數字轉成指定長度的字串
     * 
     * @param v 要轉成字串的數值
     * @param len 最後希望回傳的長度
     * @return 回傳 <b>len</b> 大小的字串
     */
    public static String getNStr(int v, int len)
    {
    	String tString = Integer.toString(v);
    	// Strings already at least len long are returned unchanged. For example, (7, 3) gives
    	// "007".
    	while (tString.length() < len) { tString = "0" + tString; }
    	return (tString);
    }
    
    /**
     * 將一小數收到指定幾個小數位數
     * 
     * @param v 原本的資料都會以 String 輸出
     * @param n 最後是留幾個位置
     */
    public static String getStrN(float v, int n)
    {
    	String tString = Float.toString(v);
    	// Below 0.001 or from ten million up this is in exponent notation ("1.0E-4"), so it is
    	// written out in plain digits first, with at least n+1 of them after the '.'.
    	if (tString.indexOf('E') > 0)
    		tString = new BigDecimal(tString).setScale(n + 1, RoundingMode.DOWN).toPlainString();
    	int sLen = tString.length(), dLen = tString.indexOf('.');
    	// This truncates rather than rounds. For example, (3.14159f, 2) gives "3.14" and (2.5f, 3)
    	// gives "2.500".
    	if (dLen + n < sLen)
    		tString = tString.substring(0, dLen + n + 1);
    	else
    		for (int i=0 ; i<dLen+n-sLen+1 ; i++)
    			tString += '0';
    	return (tString);
    }
    
    public static int toInteger(byte[] data, int offset, int sizeInBytes,
            boolean bigEndian) {
    	int result = 0, idx;
    	
        for (int i=0 ; i<sizeInBytes ; i++)
        {
        	// For bytes 0x12 0x34 with size 2, big-endian gives 0x1234 and little-endian gives
        	// 0x3412.
        	idx = bigEndian ? (sizeInBytes - i - 1) : i;
        	result |= ((data[offset + i] & 0xFF) << (8 * idx));
        }
        
        return result;
    }
    
	/**
	 * 指定一字串取代另一字串
	 * 
	 * 請注意此函數會以共用的 sBuffer 做 synchronized
	 * 
	 * @param source 來源字串
	 * @param key 被尋找替換的字串, 此字串如果剛好與 value 一樣, 會回傳原本的值
	 * @param value 要替換的字串
	 * @return 會回傳修正後的字串
	 */
	public static String strReplace(String source, String key, String value)
	{
		int idx, from = 0;
		String rtnValue = source;
		if (source != null && key != null && value != null && !key.equals(value))
			synchronized (sBuffer)
			{
				sBuffer.setLength(0);
				// Each pass replaces the next match and then searches on from the end of the
				// inserted value, so a value that contains the key is not replaced again.
				while (true)
				{
					idx = source.indexOf(key, from);
					if (idx < 0) { break; }
					sBuffer.setLength(0);
					sBuffer.append(source.substring(0, idx));
					sBuffer.append(value);
					sBuffer.append(source.substring(idx + key.length()));
					source = sBuffer.toString();
					from = idx + value.length();
				}
				rtnValue = source;
			}
		return ( rtnValue );
	}
	
	/** 此函數是要將圖儲存在指定位置, 此函數會自動建立好資料夾, 但由於寫磁碟會需要時間, 請不要使用在 UI Thread */
	public static boolean saveBitmap(String full_path, Bitmap bmp)
	{
		boolean isOk = false;
		/* 引數檢核 */
		if (full_path == null || full_path.length() <= 0 || bmp == null) { return (isOk); }
		/* 取得附檔名 */
		int idx = full_path.lastIndexOf('.');
		// Paths with no '.' or only a leading '.' are rejected, as is any extension other than
		// JPG, JPEG or PNG.
		if (0 >= idx) { return (isOk); }
		String ext = full_path.substring(idx + 1).toUpperCase();
		Bitmap.CompressFormat bcf;
		if (ext.equals("JPG") || ext.equals("JPEG")) { bcf = Bitmap.CompressFormat.JPEG; }
		else if (ext.equals("PNG")) { bcf = Bitmap.CompressFormat.PNG; }
		else { return (isOk); }
		
		try
		{
			File f = new File(full_path), p = f.getParentFile();
			/* 如果上層資料夾不存在, 就建立資料夾 */
			if (p != null && !p.exists()) { p.mkdirs(); }
			
			/* 如果檔案不存在, 會試圖重新建檔 */
			if (!f.exists()) f.createNewFile();
			
			FileOutputStream out = new FileOutputStream(f);
			
			// Quality 100 is the maximum for JPEG. PNG is lossless and ignores the quality value.
			bmp.compress(bcf, 100, out);
			out.flush();
			out.close();
			isOk = true;
		} catch (Exception e) { e.printStackTrace(); }
		return isOk;
	}
	
	public static DisplayMetrics getDisplayMetrics(Activity sActivity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		// With a null activity, the returned metrics are left unfilled.
		if (sActivity != null) {
			sActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		return (dm);
	}
}
