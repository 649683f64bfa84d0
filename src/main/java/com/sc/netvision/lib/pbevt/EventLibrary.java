/*
 * Static helpers that turn compact digit strings into display text: dates and times get
 * separators, and a comma-joined pair of timestamps becomes an elapsed-seconds string.
 */
package com.sc.netvision.lib.pbevt;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventLibrary {
	
	public static final int MAX_ARRAY_LENGTH = 50;
	public static final int START_REQUEST_NUMBER = 0;
	public static final int REQUEST_ARRAY_LENGTH = 25;
	
	/**
	 * Only an 8-character input is rearranged, so "12345678" becomes "56-78-1234". Null or any
	 * other length comes back unchanged, and timeFormat does the same for 6 characters ("123456"
	 * becomes "12:34:56").
	 */
	public static String dateForamt(final String sDate) {
		
		String strDate = sDate;
		if (strDate != null && 8 == strDate.length()) {
			strDate = strDate.substring(4, 6) + "-" + sDate.substring(6, 8) + "-" + 
					sDate.substring(0, 4);
		}
		return strDate;
	}
	
	public static String timeFormat(final String sTime) {
		
		String strTime = sTime;
		if (strTime != null && 6 == strTime.length()) {
			strTime = strTime.substring(0, 2) + ":" + sTime.substring(2, 4) + ":" + 
					sTime.substring(4, 6);
		}
		return strTime;
	}
	
	/**
	 * Expects two yyyyMMddHHmmss stamps joined by one comma. Stamps 90 seconds apart give "90sec",
	 * and an end before the start gives a negative count. A parse error or any other count of
	 * parts gives "unknown".
	 */
	public static String calcTime(final String duration) {
		
		String[] dt = duration.split(",");
		if (dt != null && 2 == dt.length) {
			
			// Pattern uses HH (0-23 hour), so 12 reads as noon.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			try {
				Date beg = sdf.parse(dt[0]);
				Date end = sdf.parse(dt[1]);
				return (end.getTime() - beg.getTime()) / 1000 + "sec";
			} catch(Exception e) {
				
			}
		}

		return "unknown";
	}
}
