package com.sc.lib;

import java.io.ByteArrayOutputStream;

public class ExtendBAOS extends ByteArrayOutputStream
{
	/** 初始化為原本的 ByteArrayOutputStream */
	public ExtendBAOS() { super(); }
	
	/**
	 * 初始化為原本的 ByteArrayOutputStream
	 * 
	 * @param size : 僅作最初的容量大小
	 */
	public ExtendBAOS(int size) { super(size); }
	
	/**
	 * 實作將 String 的內容寫入 ExtendBAOS
	 * 
	 * @param value 要寫入的 String 值
	 */
	public void write(String value)
	{
		// getBytes() with no argument uses the platform default charset, so the bytes written can
		// differ between devices.
		byte[] val = value.getBytes();
		write(val, 0, val.length);
	}
	
	/**
	 * 實作將指定編碼的 String 的內容寫入 ExtendBAOS
	 * 
	 * @param value : 要寫入的 String 值
	 * @param enc : 要用何種編碼方式
	 */
	public void write(String value, String enc)
	{
		try
		{
			write(value.getBytes(enc));
		}
		catch (Throwable t)
		{
			// Any failure, such as an unsupported encoding name, falls back to the default charset
			// instead of throwing.
			write(value);
		}
	}
	
    /**
     * 取得指定位置上的 byte 值, 如果超出範圍會回傳 -1
     * 
     * @param pos : 要取得哪一個位置上的值
     * 
     * @return 如果超出範圍會回傳 -1, byte 值會被還為不會是負值的 unsigned int, 會是大部份語言 unsigned byte 的樣子
     */
    public synchronized int getByte(int pos)
    {
    	/* 防守型寫法, 如果超出範圍會回傳 -1, 注意要用一個 synchronized, 怕會取到中途寫到一半的值(例如寫了二個 byte, 但只寫完 1 個時) */
    	return (pos >= 0 && pos < count) ? buf[pos] & 0xFF : -1;
    }
    
    /**
     * 如果傳遞進來的資料假如要分析用的話, 為了方便, 會抽一個出來讓最後位置的值比較好讀
     * 
     * @return 整個 ExtendBAOS 最後一個 byte 的值, 型態一樣是 unsigned char, 是整體寫入的流, 而不是現在 buf 容量的最尾端
     */
    public synchronized int getLastByte() { return getByte(size() - 1); }
    
    /**
     * 刪除指定起始位置, 指定長度的 bytes, 參數越界時不做任何事
     * 
     * @param pos : 要從何處開始刪除
     * @param len : 要刪除幾個字元
     */
    public synchronized void delBytes(int pos, int len)
    {
    	// pos equal to count with len > 0 fails the pos + len check, so nothing is deleted. With
    	// count 10, pos 3 and len 4, the 6 remaining bytes are kept.
    	if (pos < 0 || pos > count || len <= 0 || (pos + len) > count)
    		return;
    	
        /* 底下要保留下來的大小會是, 現在全部的大小 + 要開始刪除的位置 - 要刪除的長度 */
    	byte[] tBuf = new byte[count + pos - (pos + len)];
    	
    	/* 如果要從第 0 位開始刪除, 那前半段不需要複製 */
        if (pos > 0)
            System.arraycopy(buf, 0, tBuf, 0, pos);
        
        /* 後半段一定會需要複製的 */
        System.arraycopy(buf, pos + len, tBuf, pos, count - (pos + len));
        
        /* 將現在的 buf 設為剪過之後的 */
        buf = tBuf;
        
        /* 將存在的容量大小設為 buf 最後的大小 */
        count = buf.length;
	}
    
    /**
     * 取得底層的陣列
     * 
     * @arg isCopy : 會先把傳進來的資料複製一份後再回傳
     */
    public synchronized byte[] toByteArray(boolean isCopy)
    {
        // With false, the live internal array is returned. It can be longer than size(), only its
        // first size() bytes are valid, and later writes may change or replace it.
        return isCopy ? super.toByteArray() : buf;
    }
    
    public synchronized int[] toIntArray()
    {
    	int[] tem_buf = new int[size()];
    	for (int i=0 ; i<size() ; i++)
    		tem_buf[i] = (buf[i] & 0xFF);
    	return tem_buf;
    }
    
    /**
     * 回傳指定範圍內的資料
     */
    public synchronized byte[] toByteArray(int index, int size)
    {
		// An out-of-range request returns null rather than an empty array, so callers must check
		// for null.
		if (index < 0 || index > count || size <= 0 || (index + size) > count)
			return null;
		
		byte[] rvb = new byte[size];
		
		System.arraycopy(buf, index, rvb, 0, size);
		
		return rvb;
    }
    
    /** 取得編碼後的字串 */
    public synchronized String toString2(String encoding)
    {
    	try
    	{
    		return (new String(buf, 0, size(), encoding));
    	}
    	catch (Throwable t) { }
    	// Used when the named encoding fails, so the text falls back to the default charset.
    	return (new String(buf, 0, size()));
    }
}
