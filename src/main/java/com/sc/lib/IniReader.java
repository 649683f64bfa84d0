package com.sc.lib;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * 重寫後的 INI reader, 在從 InputStream 讀取資料時, 會使用自身的 readLine 函數, 需注意多國語及摻雜多種換行的讀取模式
 * 
 * 此版會因提供一個叫做 lstSecKey 的函數, 它從 InputStream 中依序讀取, 過程中碰到 4 種會需要轉成 String 的方式, 會讀到 CR, LF, CR+LF, LF+CR, 其中 CR+LF, LF+CR 會直接忽略不看, 其餘單一 CR, LF 會被看成換行符號使回傳的 String 有最後一個不會是 CR 或 LF 的情意
 */
public class IniReader
{
	/**
	 * The buffer and cLAST are shared statics, so only one thread at a time may read lines.
	 */
	static ExtendBAOS xBAOS = new ExtendBAOS();
	static int cLAST = -1;
	
	/**
	 * 每個數值 0x0A, 0x0D 只會處理成一個的狀態, 函式是非同步的, 並沒有加上 synchronized 來保護 cLAST 變數, 因此只能使用一個執行緒呼叫此函數, 使用較為通用的單一 byte 讀取而非按行方式, 這類會區別換行是 CR 或 LF 同時也是多數語言 String 編碼是 utf 8
	 * 
	 * @param is : 要從哪邊讀
	 * @return 讀不到時會回 null, utf 8 的格式, 但不含換行字元
	 */
	static String readLine(InputStream is)
	{
		int c;
		String sLine = null;
		boolean isEnd = false;
		xBAOS.reset();
		for (;;)
		{
			c = -1;
			/* 從 InputStream 讀資料時很有機率會 Exception, 直接當作讀到結尾 */
			try { c = is.read(); } catch (Throwable t) { }
			if (-1 == c)
			{
				isEnd = true;
				break;
			}
			if (0x0D == c || 0x0A == c)
			{
				// Only the first terminator ends a line. A different terminator right after it (LF
				// after CR, or CR after LF) is skipped on the next call. A repeat of the same one
				// ends an empty line. For "a\r\nb" the results are "a", then "b".
				if (-1 == cLAST || c == cLAST)
					break;
			}
			else
				xBAOS.write(c);
			// Past the first byte any terminator ends the line, so "a\r\nb\nc" gives "a", "b", "c".
			cLAST = -1;
		}
		// This keeps the terminator that ended this call, or -1 at end of stream, so the next call
		// can tell a CR+LF pair from a new line.
		cLAST = c;
		
		/* 最後一行沒有換行字元時, 也要把已讀到的內容回傳 */
		if (!isEnd || xBAOS.size() > 0)
			sLine = xBAOS.toString2("UTF-8");
		
		return (sLine);
	}
	
	/**
	 * 從 InputStream 中讀取 key, value 值, 最後會關閉 InputStream
	 * 
	 * @param is : 8 BIT 資料, 最後的資料會處理成 UTF 8
	 * @param data : 將處理好的資料放到 Hashtable 中, 此型態為 thread-safe 的
	 * @return is 與 data 都不為 null 時會回 true
	 */
	public static boolean lstSecKey(InputStream is, Hashtable data)
	{
		boolean isOk = true;
		ScLibs.Out("IniReader: lstSecKey +\n");
		if (is == null || data == null) { isOk = false; }
		else
		{
			try
			{
				// This is reset so a terminator left from an earlier stream does not affect the
				// first line of this one.
				cLAST = -1;
				String nLine, cSection = "";
				StringBuffer sBuffer = new StringBuffer();
				while ((nLine = readLine(is)) != null )
				{
					nLine = nLine.trim();
					int nLen = nLine.length();
					/* 小於 3 要是註解, 也可能是空行, 因為最小單位是 key=v 所以小於 3 的而忽略 */
					if (2 >= nLen || ';' == nLine.charAt(0) || '#' == nLine.charAt(0)) { continue; }
					if ('[' == nLine.charAt(0) && ']' == nLine.charAt(nLen - 1))
					{
						/* 取得 Section 名稱 */
						cSection = nLine.substring(1, nLen - 1);
					}
					else
					{
						/* 找尋 key, value 的分隔處 */
						int idx = nLine.indexOf('=');
						// idx > 0 requires a non-empty key. Lines without '=' are ignored. Keys
						// before any section become ".key", and a later duplicate key overwrites
						// the earlier value.
						if (0 < idx)
						{
							sBuffer.setLength(0);
							/* 將每個 Key 變成 Sec.key 分段(使用完全路徑), 另外 key 前後的空格會去掉 */
							sBuffer.append(cSection); sBuffer.append("."); sBuffer.append(nLine.substring(0, idx).trim());
							/* value 部份, 一樣去掉前後的空格, 並把字面上的 \n 轉成換行字元 */
							String val = ScLibs.strReplace(nLine.substring(idx + 1).trim(), "\\n", "\n");
							data.put(sBuffer.toString(), val);
							
							ScLibs.Out("IniReader: lstSecKey: data put (" + sBuffer.toString() + " , " + val + " )\n");
						}
					}
				}
			}
			finally
			{
				// This close runs even if parsing throws, so the stream is always closed.
				try
				{
					is.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			ScLibs.Out("IniReader: lstSecKey -\n");
		}
		return (isOk);
	}
}
