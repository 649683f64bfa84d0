/*
 * Static helpers for an Android client of a home-automation server. Login stores a session token
 * in g_token, and setHttpAuthorization and getCookies turn g_user and g_token into a Cookie value
 * for later requests. Most request methods build a CGI path, send it through HttpUtils.doMainCGI,
 * or through doRelayCgi via the portal named in serverInfo, and pass the response to
 * responseStateCheck. That method returns true for an OK status and otherwise posts the status
 * code to statusHandler, which shows a toast for it. setDevice and refreshDeviceList fill the
 * device list and serverInfo, which playClip and doRelayCgi need before they can build URLs. The
 * rest covers date-string arithmetic, gradient drawables, layout params, unit conversion and lists
 * of open activities.
 */
package com.sc.netvisionpro.compact.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.sc.lib.Base64;
import com.sc.lib.ScLibs;
import com.sc.lib.proto.http.ProtoHTTP;
import com.sc.lib.ui.MyLinearLayout;
import com.sc.netvision.compact.ConstantDef;
import com.sc.netvision.lib.BaseUtils;
import com.sc.netvision.xml.PowerSwicthData;
import com.sc.netvisionpro.bean.ACConfig;
import com.sc.netvisionpro.bean.AddCantactStatus;
import com.sc.netvisionpro.bean.Brand;
import com.sc.netvisionpro.bean.CameraLedStatus;
import com.sc.netvisionpro.bean.Contact;
import com.sc.netvisionpro.bean.Event;
import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.bean.HmgDevice;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.bean.ResponseStatus;
import com.sc.netvisionpro.bean.Scene;
import com.sc.netvisionpro.bean.Security;
import com.sc.netvisionpro.bean.ServerInfomation;
import com.sc.netvisionpro.compact.LoginActivity;
import com.sc.netvisionpro.compact.MainActivity;
import com.sc.netvisionpro.compact.config.Config;
import com.sc.netvisionpro.compactii.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

public final class Utils extends BaseUtils {

	public static  Config.ConfigInfo g_cfg = null;
	/**
	 * Session credentials shared by the whole app: Login sets g_token, reLogin clears it, and
	 * setHttpAuthorization and getCookies read both fields.
	 */
	public static String g_user = null;
	public static String g_pswd = null;
	public static String g_token = null;

	public static boolean g_bHMG = false;
	public static String g_HMG_IP = null;
	public static int g_HMG_Port = 80;

	/**
	 * Integer flags for the HTTPS setting; getIsHttps treats only HTTPS_OPEN (1) as on.
	 */
	public static int HTTPS_OPEN = 1;
	public static int HTTPS_CLOSE = 0;
	/**
	 * Adds the Cookie header only when http, g_user and g_token are all non-null and non-empty,
	 * and reports whether it did. For example, user "admin" and token "t1" give "user_name=admin;
	 * user_token=t1;".
	 */
	public static boolean setHttpAuthorization(ProtoHTTP http) {
		if (http != null && g_user != null && g_token != null && g_user.length() > 0
				&& g_token.length() > 0) {
			http.setParameter("Cookie", "user_name=" + g_user + "; user_token="
					+ g_token + ";");
			return true;
		}
		return false;
	}

	/**
	 * Builds the same cookie text as setHttpAuthorization but with no checks, so a null field
	 * appears as the word null through string concatenation.
	 */
	public static String getCookies() {
		return "user_name=" + g_user + "; user_token=" + g_token + ";";
	}

	/**
	 * Returns false only when the text between <status> and </status> equals "unauth", ignoring
	 * case; any other text gives true. For example, "<r><status>unauth</status></r>" finds the tag
	 * at index 3, keeps "unauth</status></r>", cuts at index 6 to "unauth" and returns false. The
	 * index > 0 test means a tag at the very start is not examined, and a missing closing tag
	 * compares the whole remainder.
	 */
	public static boolean checkLoginStatus(String text) {
		boolean rt = true;
		int index = text.indexOf("<status>");

		if (index > 0) {
			text = text.substring(index + 8);
			index = text.indexOf("</status>");
			if (index > 0)
				text = text.substring(0, index);
			if (text.equalsIgnoreCase("unauth"))
				rt = false;
		}

		return rt;
	}

	/**
	 * Builds a vertical MyLinearLayout that holds a VideoView streaming the clip from the storage
	 * server, with a MediaController attached, and opens a busy dialog. The dialog is closed by
	 * the prepared or error listener. Returning false from onError lets the platform go on with
	 * its default error handling.
	 */
	public static MyLinearLayout playClip(Context act, String clip_uri) {
		MyLinearLayout rt;
		// read once: a server info refresh sets serverInfo to null while it runs
		ServerInfomation info = serverInfo;

		// Without server info or a storage address there is no URL to build, so null is returned
		// and no busy dialog is opened.
		if (act == null || clip_uri == null || clip_uri.length() <= 0
				|| info == null || info.getStorage_ip() == null)
			return null;
		StringBuffer bf = new StringBuffer();
		bf.append("http://");
		bf.append(info.getStorage_ip());
		bf.append(":");
		bf.append(info.getStorage_port());
		bf.append(clip_uri);
		rt = new MyLinearLayout(act);
		rt.setOrientation(LinearLayout.VERTICAL);
		VideoView vv = new VideoView(act);

		MediaController mediaco = new MediaController(act);
		mediaco.show();
		vv.setMediaController(mediaco);
		vv.setVideoURI(Uri.parse(bf.toString()));
		vv.requestFocus();

		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				closeBusyDialog();
			}
		});
		// Closing the dialog on error as well as on prepare keeps a failed stream from leaving the
		// busy dialog open.
		vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				closeBusyDialog();
				return false;
			}
		});
		vv.start();

		rt.addView(vv, lpFF);
		openBusyDialog(act.getResources().getString(R.string.sys_wait_hint),
				act.getResources().getString(R.string.sys_load_hint), act);
		return rt;
	}

	/**
	 * Top-to-bottom two-colour green gradient with rounded corners of the given radius.
	 */
	public static GradientDrawable getGreenDrawable(int w, int h, float radius) {
		GradientDrawable rt = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xffb5eb52, 0xff84aa39 });

		rt.setCornerRadius(radius);
		return rt;
	}

	/**
	 * Same green gradient as getGreenDrawable, used for top menu buttons.
	 */
	public static GradientDrawable getTopMenuButtonDrawable(float radius) {
		GradientDrawable rt = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xffb5eb52, 0xff84aa39 });

		rt.setCornerRadius(radius);
		return rt;
	}

	/**
	 * Uses a corner radius of 5.
	 */
	public static GradientDrawable getTopMenuButtonDrawable() {
		return getTopMenuButtonDrawable(5);
	}

	/**
	 * Grey variant of the same gradient.
	 */
	public static GradientDrawable getDefaultDrawable(int w, int h, float radius) {
		GradientDrawable rt = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xffdedfde, 0xffcecbce });

		rt.setCornerRadius(radius);
		return rt;
	}

	/**
	 * Red variant of the same gradient.
	 */
	public static GradientDrawable getRedDrawable(int w, int h, float radius) {
		GradientDrawable rt = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xffea2b15, 0xffd52b3c });

		rt.setCornerRadius(radius);
		return rt;
	}

	/**
	 * Full width, wrap-content height and weight 1, so buttons placed in one row share its space
	 * equally, with fixed pixel margins of 1, 2, 3 and 2.
	 */
	public static LinearLayout.LayoutParams getButtonLayoutParams() {
		LinearLayout.LayoutParams LP_Top = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		LP_Top.setMargins(1, 2, 3, 2);
		return LP_Top;
	}

	/**
	 * Same weighted params as getButtonLayoutParams, but the caller chooses the margins.
	 */
	public static LinearLayout.LayoutParams getLayoutParams(int left, int top,
			int right, int bottom) {
		LinearLayout.LayoutParams LP_Top = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		LP_Top.setMargins(left, top, right, bottom);
		return LP_Top;
	}

	/**
	 * Builds the current local time as year-month-day hour:minute:second, joined by "-", " " and
	 * ":".
	 */
	public static String getNowTime() {
		Time now = new Time();

		now.setToNow();

		StringBuffer bf = new StringBuffer();

		bf.append(ScLibs.getNStr(now.year, 4));
		// Time.month counts from zero, so one is added before it is formatted.
		bf.append("-").append(ScLibs.getNStr(now.month + 1, 2));
		bf.append("-").append(ScLibs.getNStr(now.monthDay, 2));
		bf.append(" ");
		bf.append(ScLibs.getNStr(now.hour, 2));
		bf.append(":").append(ScLibs.getNStr(now.minute, 2));
		bf.append(":").append(ScLibs.getNStr(now.second, 2));

		return bf.toString();
	}

	/*
	 * dyMinute = yyyyMMddHHmmss in local time; returns e.g. "25 May 2012 01:03:00 +0800"
	 */
	public static String getFormatTime(String dyMinute) {
		// Returns null for null input and also when parsing fails; the exception is only logged.
		// Locale.US keeps the month abbreviation in English, and Z adds the numeric offset of the
		// default zone.
		String rt = null;
		if (dyMinute == null)
			return rt;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getDefault());
		try {
			Date date = sdf.parse(dyMinute);
			rt = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z", Locale.US).format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return rt;
	}

	/*
	 * time = yyyy-MM-dd HH:mm:ss
	 */
	public static String convTimeZone(String time, String src_zone,
			String dest_zone) {
		// Zones are suffixes appended to "GMT", such as "+08:00"; a null zone uses the device
		// default. For example, "… 09:00:00" converted from "+08:00" to "+00:00" becomes "…
		// 01:00:00" on the same day.
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			if (src_zone != null)
				sdf.setTimeZone(TimeZone.getTimeZone("GMT" + src_zone));
			else
				sdf.setTimeZone(TimeZone.getDefault());
			date = sdf.parse(time);
		} catch (Exception e) {
			e.printStackTrace();
			// If the pattern does not match, the text is parsed with the Date(String) constructor,
			// and text that even that cannot read is returned unchanged.
			try {
				date = new Date(time);
			} catch (Exception ex) {
				return time;
			}
		}
		// The same formatter is reused after its zone is switched, so the output keeps the
		// yyyy-MM-dd HH:mm:ss pattern.
		if (dest_zone != null)
			sdf.setTimeZone(TimeZone.getTimeZone("GMT" + dest_zone));
		else
			sdf.setTimeZone(TimeZone.getDefault());
		time = sdf.format(date);
		return time;
	}

	/**
	 * Returns the default zone's offset in RFC 822 form, such as "+0800". It is taken at a fixed
	 * calendar day in May instead of now, so in zones with daylight saving the result is that
	 * day's offset.
	 */
	public static String getSystemUTC() {
		Calendar CurrentDay = Calendar.getInstance(TimeZone.getDefault());
		String DATE_FORMAT = "Z";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

		sdf.setTimeZone(TimeZone.getDefault());
		CurrentDay.set(2012, Calendar.MAY, 25);

		return sdf.format(CurrentDay.getTime());
	}

	/**
	 * Returns the length of the longest string times 10, for example 50 for {"ab", "hello"}, and 0
	 * for a null or empty array; a null element throws.
	 */
	public static int getLongestLength(String[] str) {
		if (str == null || str.length < 1)
			return 0;
		int longest = 0;

		for (int i = 0; i < str.length; i++) {
			if (str[i].length() > longest)
				longest = str[i].length();
		}

		return longest * 10;
	}

	public static int OPMODE = 0;

	/**
	 * True only for HTTPS_OPEN (1); any other value means plain HTTP.
	 */
	public static boolean getIsHttps(int https) {
		return (https == HTTPS_OPEN);

	}

	public static String LANGUAGE_ZH = "\u7b22\u6045\u6f60\u6781";
	public static String LANGUAGE_TW = "\u7b22\u6045\u695b\u95da";
	public static String LANGUAGE_EN = "English";

	/**
	 * Reads a yyyyMMddHHmmss value in GMT plus orig_tz and writes it in GMT plus dest_tz; text
	 * that cannot be parsed gives null. For example, hour 09 read at "+8" and written at "+0"
	 * becomes hour 01 of the same day.
	 */
	public static String timeZoneChange(String DateTime1, String orig_tz,
			String dest_tz) {
		TimeZone tz1 = TimeZone.getTimeZone("GMT" + orig_tz);
		TimeZone tz2 = TimeZone.getTimeZone("GMT" + dest_tz);
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyyMMddHHmmss");
		dateFormatGmt.setTimeZone(tz1);
		String ret = null;
		Date date = null;
		try {
			date = dateFormatGmt.parse(DateTime1);
		} catch (ParseException e) {
			return ret;
		}

		SimpleDateFormat dateFormatLocal = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		dateFormatLocal.setTimeZone(tz1);
		// The second setTimeZone replaces the first, so the output is in dest_tz.
		dateFormatLocal.setTimeZone(tz2);
		ret = dateFormatLocal.format(date);

		return ret;
	}

	/**
	 * Yes ends the whole VM with System.exit(0); the No button has no listener, so it only
	 * dismisses the dialog.
	 */
	public static void confirmExit(final Context conetext) {
		AlertDialog.Builder adb = new AlertDialog.Builder(conetext);
		adb.setTitle(R.string.sys_txt_confirm);
		adb.setMessage(conetext.getResources().getString(
				R.string.sys_txt_exit_con));
		adb.setPositiveButton(
				conetext.getResources().getString(R.string.sys_btn_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				});
		adb.setNegativeButton(
				conetext.getResources().getString(R.string.sys_btn_no), null);
		adb.show();
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing LoginActivity in the task
	 * instead of stacking a new one on top.
	 */
	public static void goToLogin(Context contxt) {
		Intent intent1 = new Intent();
		intent1.setClass(contxt, LoginActivity.class);
		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		contxt.startActivity(intent1);
	}

	/**
	 * Activities registered through add and remove, which finishProgram finishes. Vector
	 * synchronises each single add or remove.
	 */
	private static Vector<Activity> activityList = new Vector<Activity>();

	public static void remove(Activity activity) {
		activityList.remove(activity);
	}

	public static void add(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Asks each registered activity to finish, then kills the app's own process.
	 */
	public static void finishProgram() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * setScrennBright keeps the screen on at full brightness
	 */
	public static void setScrennBright(Context act) {
		// The activity's window keeps the screen on only while it shows, so nothing stays held
		// after it closes.
		((Activity) act).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static void relaseWakeLock() {
	}

	/**
	 * Gregorian leap-year rule: divisible by 4 but not by 100, or divisible by 400. So 1900 is
	 * false and 2000 is true.
	 */
	private static boolean isLoopYear(int year) {
		boolean rt = false;
		if (year % 4 == 0 && year % 100 != 0) {
			rt = true;
		} else if (year % 400 == 0) {
			rt = true;
		} else
			rt = false;
		return rt;
	}

	/**
	 * Returns the previous day as "yyyy/MM/dd". Month and day must be two-digit, zero-padded
	 * strings such as "01", since they are compared as text. Day "10" gives "09". Month "03" with
	 * day "01" goes back to "02" and "29" or "28" depending on isLoopYear, and "01"/"01" gives
	 * "12"/"31" of the year before.
	 */
	public static String minDate(String year, String month, String day) {
		String sub = "1";
		String dDay = "";
		String dMon = "";
		String dYar = year;
		if (day.equals("01")) {
			if (month.equals("01")) {
				dMon = "12";
				day = "31";
				year = String.valueOf(Integer.valueOf(year) - 1);
				dDay = day;
				dYar = year;
			} else {
				// On the first of the month the day becomes the length of the previous month.
				// Months 02, 04, 06, 08, 09 and 11 follow a 31-day month, 03 follows February, and
				// the rest follow a 30-day month.
				if (month.equals("03")) {
					if (isLoopYear(Integer.valueOf(year))) {
						day = "29";
					} else
						day = "28";
				} else if (month.equals("02") || month.equals("04")
						|| month.equals("06") || month.equals("08")
						|| month.equals("09") || month.equals("11"))
					day = "31";
				else
					day = "30";
				dDay = day;
				sub = String.valueOf(Integer.valueOf(month) - Integer.valueOf(1));
				// Only results from 1 to 9 get a leading zero, so "10" stays two digits without
				// padding.
				if (Integer.valueOf(sub) >= 1
						&& Integer.valueOf(sub) <= Integer.valueOf(9))
					dMon = "0" + sub;
				else
					dMon = "" + sub;
			}
		} else {
			sub = String.valueOf(Integer.valueOf(day) - Integer.valueOf(1));
			dMon = month;
			if (Integer.valueOf(sub) >= 1
					&& Integer.valueOf(sub) <= Integer.valueOf(9))
				dDay = "0" + sub;
			else
				dDay = "" + sub;
		}
		return (dYar + "/" + dMon + "/" + dDay);
	}

	/**
	 * Returns the next day as "yyyy/MM/dd" from two-digit, zero-padded month and day strings. The
	 * last day is 31 for 01, 03, 05, 07, 08, 10 and 12, 29 or 28 for 02 depending on isLoopYear,
	 * and 30 otherwise. For example, "02"/"28" in a non-leap year gives "03"/"01", and "12"/"31"
	 * gives "01"/"01" of the next year.
	 */
	public static String plusDate(String year, String month, String day) {
		String Plus = "1";
		String dDay = "";
		String dMon = "";
		String dYar = year;
		if (!month.equals("12")) {
			if (month.equals("01") || month.equals("03") || month.equals("05")
					|| month.equals("07") || month.equals("08")
					|| month.equals("10")) {
				if (day.equals("31")) {
					day = "01";
					Plus = String.valueOf(Integer.valueOf(month)
							+ Integer.valueOf(1));
					if (Integer.valueOf(Plus) >= 1
							&& Integer.valueOf(Plus) <= Integer.valueOf(9))
						month = "0" + Plus;
					else
						month = "" + Plus;
					dMon = month;
					dDay = day;
				} else {
					Plus = String.valueOf(Integer.valueOf(day)
							+ Integer.valueOf(1));
					dMon = month;
					if (Integer.valueOf(Plus) >= 1
							&& Integer.valueOf(Plus) <= Integer.valueOf(9))
						dDay = "0" + Plus;
					else
						dDay = "" + Plus;
				}
			} else if (month.equals("02")) {
				if (isLoopYear(Integer.valueOf(year))) {
					if (day.equals("29")) {
						dDay = "01";
						Plus = String.valueOf(Integer.valueOf(month)
								+ Integer.valueOf(1));
						if (Integer.valueOf(Plus) >= 1
								&& Integer.valueOf(Plus) <= Integer.valueOf(9))
							month = "0" + Plus;
						else
							month = "" + Plus;
						dMon = month;
					} else {
						Plus = String.valueOf(Integer.valueOf(day)
								+ Integer.valueOf(1));
						dMon = month;
						if (Integer.valueOf(Plus) >= 1
								&& Integer.valueOf(Plus) <= Integer.valueOf(9))
							dDay = "0" + Plus;
						else
							dDay = "" + Plus;
					}
				} else {
					if (day.equals("28")) {
						dDay = "01";
						Plus = String.valueOf(Integer.valueOf(month)
								+ Integer.valueOf(1));
						if (Integer.valueOf(Plus) >= 1
								&& Integer.valueOf(Plus) <= Integer.valueOf(9))
							month = "0" + Plus;
						else
							month = "" + Plus;
						dMon = month;
					} else {
						Plus = String.valueOf(Integer.valueOf(day)
								+ Integer.valueOf(1));
						dMon = month;
						if (Integer.valueOf(Plus) >= 1
								&& Integer.valueOf(Plus) <= Integer.valueOf(9))
							dDay = "0" + Plus;
						else
							dDay = "" + Plus;
					}
				}
			} else {
				if (day.equals("30")) {
					dDay = "01";
					Plus = String.valueOf(Integer.valueOf(month)
							+ Integer.valueOf(1));
					if (Integer.valueOf(Plus) >= 1
							&& Integer.valueOf(Plus) <= Integer.valueOf(9))
						month = "0" + Plus;
					else
						month = "" + Plus;
					dMon = month;
				} else {
					Plus = String.valueOf(Integer.valueOf(day)
							+ Integer.valueOf(1));
					dMon = month;
					if (Integer.valueOf(Plus) >= 1
							&& Integer.valueOf(Plus) <= Integer.valueOf(9))
						dDay = "0" + Plus;
					else
						dDay = "" + Plus;
				}
			}
		} else {
			if (day.equals("31")) {
				dDay = "01";
				dMon = "01";
				// Only the December 31 case changes the year.
				year = String.valueOf(Integer.valueOf(year) + Integer.valueOf(1));
				dYar = year;
			} else {
				Plus = String.valueOf(Integer.valueOf(day) + Integer.valueOf(1));
				dMon = month;
				if (Integer.valueOf(Plus) >= 1
						&& Integer.valueOf(Plus) <= Integer.valueOf(9))
					dDay = "0" + Plus;
				else
					dDay = "" + Plus;
			}
		}
		return dYar + "/" + dMon + "/" + dDay;
	}

	/**
	 * convert dip to pixels
	 */
	public static int dip2px(Context context, float dipValue) {
		// Adding 0.5 before truncating rounds positive results to the nearest pixel. At density
		// 1.5, 11 dip gives 16.5 + 0.5 = 17.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * convert pixel to dip
	 */
	public static int px2dip(Context context, float pxValue) {
		// Reverse of dip2px with the same rounding. At density 1.5, 25 px gives 16.67 + 0.5, which
		// truncates to 17.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * A second list of activities, separate from activityList. finishActivitys only calls finish
	 * on each entry and leaves the entries in the list.
	 */
	public static Vector<Activity> activitys = new Vector<Activity>();

	public static void addActivityToList(Activity activity) {
		activitys.add(activity);
	}

	public static void finishActivitys() {
		for (Activity activity : activitys) {
			activity.finish();
		}
	}

	/**
	 * Clearing g_token stops setHttpAuthorization from adding the cookie. LoginActivity is started
	 * unless the context already is one, and MainActivity.MAINACTIVITY is finished either way.
	 */
	public static void reLogin(Context context) {
		g_token = null;
		if (!(context instanceof LoginActivity)) {
			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
		finishMainActivitys();
	}

	public static void finishMainActivitys() {
		if (MainActivity.MAINACTIVITY != null)
			MainActivity.MAINACTIVITY.finish();
	}

	/**
	 * Lowercase alphabet from which getRandomNonce draws characters.
	 */
	public static String[] A_Z = { "a", "b", "c", "d", "e", "f", "g", "h", "i",
			"j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v",
			"w", "x", "y", "z" };

	public static class LoginInfo {
		public String token = null;
		public int failFlag = 0;
	}

	/**
	 * 随机产生8到16的长度的字符串
	 */
	public static String getRandomNonce() {
		StringBuffer nonce = new StringBuffer();
		// Math.random() lies in [0, 1), so random times 9 truncates to 0 through 8, and adding 8
		// gives a length from 8 to 16 inclusive.
		int length = (int) (Math.random() * 9) + 8;
		int j;
		for (int i = 0; i < length; i++) {
			// j runs from 0 to 25, always a valid index into A_Z.
			j = (int) (Math.random() * 26);
			nonce.append(A_Z[j]);
		}
		return nonce.toString();
	}

	/**
	 * 产生一个字符串的md5摘要
	 */
	public static String md5Str(String s) {
		// Hashes the string's bytes in the platform default charset.
		return md5Str(s, null);
	}

	/**
	 * Returns the MD5 of the string's bytes as 32 uppercase hex characters. The bytes come from
	 * the charset enc, or from the default charset when enc is null. An unsupported charset or a
	 * missing MD5 provider gives null.
	 */
	public static String md5Str(String s, String enc) {
		byte[] b = null;
		String md5_s = null;

		if (enc == null)
			b = s.getBytes();
		else
			try {
				b = s.getBytes(enc);
			} catch (Exception e) {
				return md5_s;
			}

		MessageDigest messagedigest = null;
		try {
			messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.reset();
			messagedigest.update(b);
		} catch (Exception e) {
			return md5_s;
		}
		byte[] digest = messagedigest.digest();

		StringBuffer hexString = new StringBuffer();

		for (int i = 0; i < digest.length; ++i) {
			// Masking with 0xff turns a signed byte into 0 to 255, so byte -1 becomes "ff". A
			// single digit such as "a" gets a leading zero, giving "0a", and the result is later
			// uppercased.
			String tmp = Integer.toHexString(digest[i] & 0xff);
			if (1 == tmp.length())
				hexString.append("0");
			hexString.append(tmp);
		}

		md5_s = hexString.toString().toUpperCase();

		return md5_s;
	}

	/**
	 * hmg device Common Interface
	 */
	public static String getHmgDeviceType(int type) {
		String devtype;
		switch (type) {
		case HMGObject.HMG_TYPE_BINARY_SENSOR:
			devtype = "binary_sensor";
			break;
		case HMGObject.HMG_TYPE_DWS:
			devtype = "dws";
			break;
		case HMGObject.HMG_TYPE_PIR:
			devtype = "pir";
			break;
		case HMGObject.HMG_TYPE_KEY_FOB:
			devtype = "key_fob";
			break;
		case HMGObject.HMG_TYPE_SIREN:
			devtype = "siren";
			break;
		case HMGObject.HMG_TYPE_POWER_SWITCH:
			devtype = "power_switch";
			break;
		case HMGObject.HMG_TYPE_ENERGY_SWITCH:
			devtype = "energy_switch";
			break;
		case HMGObject.HMG_TYPE_ELECTRIC_METER:
			devtype = "electric_meter";
			break;
		case HMGObject.HMG_TYPE_LOCK:
			devtype = "lock";
			break;
		case HMGObject.HMG_TYPE_DIMMER:
			devtype = "dimmer";
			break;
		case HMGObject.HMG_TYPE_CURTAIN:
			devtype = "curtain";
			break;
		case HMGObject.HMG_TYPE_THERMOSTAT:
			devtype = "thermostat";
			break;
		case HMGObject.HMG_TYPE_COD:
			devtype = "cod";
			break;
		case HMGObject.HMG_TYPE_SMOKE:
			devtype = "smoke";
			break;

		default:
			devtype = "unknow";
			break;
		}
		return devtype;
	}

	/*
	 * Splits the RF objects of each device into sensors and other devices and
	 * keeps the requested group.
	 */
	public static ArrayList<HmgDevice> getHmgDevice(
			ArrayList<HmgDevice> hmgdevices, boolean IsSensor) {
		// Returns new HmgDevice objects that keep each source device's dev but hold only the
		// objects of the requested group; the source devices are not changed. A device with no
		// objects in that group is left out, and null or empty input gives an empty list.
		// BINARY_SENSOR, DWS, PIR, KEY_FOB, COD and SMOKE count as sensors.
		ArrayList<HmgDevice> hmgd = new ArrayList<HmgDevice>();

		if (hmgdevices == null || hmgdevices.size() < 1)
			return hmgd;
		HmgDevice hd2;
		ArrayList<HMGObject> hmgs;
		ArrayList<HMGObject> hmgsensor;
		ArrayList<HMGObject> hmgobj;
		for (HmgDevice hd : hmgdevices) {
			hd2 = new HmgDevice();
			hd2.setDev(hd.getDev());
			hmgs = hd.getHmgobjects();
			hmgsensor = new ArrayList<HMGObject>();
			hmgobj = new ArrayList<HMGObject>();
			for (HMGObject hmg : hmgs) {
				if (hmg.getRf_type() == HMGObject.HMG_TYPE_BINARY_SENSOR ||hmg.getRf_type() == HMGObject.HMG_TYPE_DWS
						|| hmg.getRf_type() == HMGObject.HMG_TYPE_PIR
						|| hmg.getRf_type() == HMGObject.HMG_TYPE_KEY_FOB
						|| hmg.getRf_type() == HMGObject.HMG_TYPE_COD
						|| hmg.getRf_type() == HMGObject.HMG_TYPE_SMOKE) {
					hmgsensor.add(hmg);
				} else {
					hmgobj.add(hmg);
				}
			}
			if (IsSensor) {
				if (hmgsensor.size() > 0) {
					hd2.setHmgobjects(hmgsensor);
					hmgd.add(hd2);
				}
			} else {
				if (hmgobj.size() > 0) {
					hd2.setHmgobjects(hmgobj);
					hmgd.add(hd2);
				}
			}
		}

		return hmgd;
	}

	/**
	 * Reads the stream line by line in the default charset and joins the lines without separators,
	 * so line breaks are lost. A null stream gives null, and an IOException is logged and also
	 * gives null.
	 */
	public static String inputStreamToString(InputStream is) {
		String result = null;
		if (is != null) {
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			String line;

			StringBuffer buffer = new StringBuffer();
			try {
				while ((line = in.readLine()) != null) {
					buffer.append(line);

				}
				result = buffer.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Asks uri with a GET on the calling thread and tells whether it answers 200 (an H264 stream
	 * that is served); a request that fails counts as not served.
	 */
	public static boolean isStreamServed(String uri) {
		HttpResponse response = null;
		try {
			response = new DefaultHttpClient().execute(new HttpGet(uri));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The status line is read only when a response came back, so a thrown request and any code
		// other than 200 both give false.
		return response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
	}

	/**
	 * True when either the Wi-Fi or the mobile network reports CONNECTED, checked in that order;
	 * otherwise false.
	 */
	public static boolean checkNetworkInfo(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// wifi; a device without that radio has no NetworkInfo for it
		NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)
			return true;

		// mobile 3G Data Network
		NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED);
	}

	/*
	 * Shows a message for the status code of a CGI response; msg.obj is the
	 * Context to show it in.
	 */
	public static Handler statusHandler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that loads Utils, so codes
		// posted by responseStateCheck from worker threads are handled on that thread. Code 0 only
		// logs, and -1 and -2 are ignored. Codes 92000 to 92003 show a long toast and call
		// reLogin, and every other listed code shows its own string.
		public void handleMessage(Message msg) {
			// msg.obj must be a Context; responseStateCheck always puts the caller's context
			// there.
			Context c = (Context) msg.obj;
			switch (msg.what) {
			case 0:
				System.out.println("Utils===> cgi ok!");
				break;
			case 3:
				showToast(c, R.string.login_text_password_wrong,
						Toast.LENGTH_SHORT);
				break;
			case 4:
				showToast(c, R.string.sys_msg_no_res, Toast.LENGTH_SHORT);
				break;
			case 5:
				showToast(c, R.string.sys_msg_not_conn, Toast.LENGTH_SHORT);
				break;
			case 6:
				showToast(c, R.string.sys_msg_no_service, Toast.LENGTH_SHORT);
				break;
			case 7:
				showToast(c, R.string.sys_msg_error_conn, Toast.LENGTH_SHORT);
				break;
			case 8:
				showToast(c, R.string.sys_msg_server_response_wrong,
						Toast.LENGTH_SHORT);
				break;
			case -1: // 服务器xml格式错
				break;
			case -2: // 服务无返回值

				break;
			case 10000: // 协议的版本不相匹配。
				showToast(c, R.string.status_hmg_com_soap_version_mismatch,
						Toast.LENGTH_SHORT);
				break;
			case 10001: // URL 长度越过最大值。
				showToast(c, R.string.status_hmg_com_url_length_error,
						Toast.LENGTH_SHORT);
				break;
			case 10002: // 无效的请求。
				showToast(c, R.string.status_hmg_com_invalid_request,
						Toast.LENGTH_SHORT);
				break;
			case 10003: // 请求不被允许。
				showToast(c, R.string.status_hmg_com_request_not_allow,
						Toast.LENGTH_SHORT);
				break;
			case 10004: // 参数的类型错误。
				showToast(c, R.string.status_hmg_com_parameter_paie_error,
						Toast.LENGTH_SHORT);
				break;
			case 10005: // 参数太长，超出最大限制。
				showToast(c, R.string.status_hmg_com_parameter_length_error,
						Toast.LENGTH_SHORT);
				break;
			case 10006: // 无效的参数值。
				showToast(c, R.string.status_hmg_com_invalid_value,
						Toast.LENGTH_SHORT);
				break;
			case 10007: // 密码错。
				showToast(c, R.string.status_hmg_com_password_error,
						Toast.LENGTH_SHORT);
				break;
			case 10008: // 操作超时。
				showToast(c, R.string.status_hmg_com_operation_timeout,
						Toast.LENGTH_SHORT);
				break;
			case 10009: // 此协议的命名空间错误。
				showToast(c, R.string.status_hmg_com_namespace_error,
						Toast.LENGTH_SHORT);
				break;
			case 10010: // XML 无效。
				showToast(c, R.string.status_hmg_com_xml_invalid,
						Toast.LENGTH_SHORT);
				break;
			case 20101: // 设备 ID 不存在
				showToast(c, R.string.status_hmg_dev_not_found,
						Toast.LENGTH_SHORT);
				break;
			case 20102: // 设备不在线
				showToast(c, R.string.status_hmg_dev_offline,
						Toast.LENGTH_SHORT);
				break;
			case 20103: // 设备不支持删除
				showToast(c, R.string.status_hmg_dev_not_delete,
						Toast.LENGTH_SHORT);
				break;
			case 20201: // 密码错
				showToast(c, R.string.status_hmg_sec_pin_error,
						Toast.LENGTH_SHORT);
				break;
			case 20202: // 不允许
				showToast(c, R.string.status_hmg_sec_not_allow,
						Toast.LENGTH_SHORT);
				break;
			case 20203: // 探测器未就绪
				showToast(c, R.string.status_hmg_sec_sensor_not_ready,
						Toast.LENGTH_SHORT);
				break;
			case 20301: // 事件 ID 不存在
				showToast(c, R.string.status_hmg_eve_not_found,
						Toast.LENGTH_SHORT);
				break;
			case 20302: // 事件不支持删除
				showToast(c, R.string.status_hmg_eve_not_delete,
						Toast.LENGTH_SHORT);
				break;
			case 20401: // 语音文件不存在
				showToast(c, R.string.status_hmg_clip_not_found,
						Toast.LENGTH_SHORT);
				break;
			case 20402: // 语音文件打开错误
				showToast(c, R.string.status_hmg_clip_open_error,
						Toast.LENGTH_SHORT);
				break;
			case 20403: // 语音文件读错误
				showToast(c, R.string.status_hmg_clip_read_error,
						Toast.LENGTH_SHORT);
				break;
			case 20404: // 语音文件不支持删除
				showToast(c, R.string.status_hmg_clip_not_delete,
						Toast.LENGTH_SHORT);
				break;
			case 20405: // 语音文件关闭错误
				showToast(c, R.string.status_hmg_clip_close_error,
						Toast.LENGTH_SHORT);
				break;
			case 20406: // 语音文件 seek 出错
				showToast(c, R.string.status_hmg_clip_seek_error,
						Toast.LENGTH_SHORT);
				break;
			case 90000: // 未定义的严重错误。
				showToast(c, R.string.status_system_undefined_fatal_error,
						Toast.LENGTH_SHORT);
				break;
			case 90001: // 函数未被实现。
				showToast(c, R.string.status_system_function_not_implemented,
						Toast.LENGTH_SHORT);
				break;
			case 90002: // 严重错误。
				showToast(c, R.string.status_system_fatal_error,
						Toast.LENGTH_SHORT);
				break;
			case 90003: // 发送到服务器的参数不合法或缺少。
				showToast(c,
						R.string.status_system_parameter_illegal_request,
						Toast.LENGTH_SHORT);
				break;
			case 92000:
			case 92001:
			case 92002:
			case 92003: // 用户登录超时
				showToast(c, R.string.status_user_time_out, Toast.LENGTH_LONG);
				reLogin(c);
				break;
			case 92004: // 用户被锁定
				showToast(c, R.string.status_user_locked, Toast.LENGTH_SHORT);
				break;
			case 92005: // 用户过期
				showToast(c, R.string.status_user_expired, Toast.LENGTH_SHORT);
				break;
			case 92006: // 联系人列表已满
				showToast(c, R.string.status_user_contact_list_full,
						Toast.LENGTH_SHORT);
				break;
			case 93000:
			case 93001:
			case 93002:
			case 93003:
			case 93004:
			case 93005:
				// Codes 93000 to 93005 all share the one message that the device may be offline.
				showToast(c, R.string.status_device_maybe_offline,
						Toast.LENGTH_SHORT);
				break;
			case 93006: // 不被支持的设备
				showToast(c, R.string.status_device_type_not_support,
						Toast.LENGTH_SHORT);
				break;
			case 93007: // 非法命令
				showToast(c, R.string.status_device_invalid_action,
						Toast.LENGTH_SHORT);
				break;
			case 93008: // 设备不在线
				showToast(c, R.string.status_device_offline,
						Toast.LENGTH_SHORT);
				break;
			case 93009: // 设备被禁用
				showToast(c, R.string.status_device_disabled,
						Toast.LENGTH_SHORT);
				break;
			case 93010: // 设备已经添加
				showToast(c, R.string.status_device_already_add,
						Toast.LENGTH_SHORT);
				break;
			case 93011: // 设备还没有添加
				showToast(c, R.string.status_device_not_been_add,
						Toast.LENGTH_SHORT);
				break;
			case 93012: // 解析设备报告的数据失败
				showToast(c,
						R.string.status_device_falied_analysis_report_data,
						Toast.LENGTH_SHORT);
				break;
			case 93013: // 解析设备回应的数据失败
				showToast(c,
						R.string.status_device_falied_analysis_response_data,
						Toast.LENGTH_SHORT);
				break;
			case 94000: // 媒体文件IO错误
				showToast(c, R.string.status_media_io_failed,
						Toast.LENGTH_SHORT);
				break;
			case 94001: // 媒体文件没有找到
				showToast(c, R.string.status_media_not_found,
						Toast.LENGTH_SHORT);
				break;
			case 94002: // 媒体文件不相关
				showToast(c, R.string.status_media_not_relative_with_event,
						Toast.LENGTH_SHORT);
				break;
			case 99400: // 错误请求
				showToast(c, R.string.status_network_400, Toast.LENGTH_SHORT);
				break;
			case 99401: // 未授权
				showToast(c, R.string.status_network_401, Toast.LENGTH_SHORT);
				break;
			default:
				// An unlisted code is shown as the raw number, for example "wrong code: 12345".
				showToast(c, "wrong code: " + msg.what, Toast.LENGTH_SHORT);
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * Returns true only when the parsed status equals ResponseStatus.STATUS_OK. A null stream
	 * posts -2 and an unparseable body posts -1; both are ignored by statusHandler. Any other
	 * status is parsed as an integer and posted for a toast, so a non-numeric status makes
	 * parseInt throw to the caller.
	 */
	public static boolean responseStateCheck(InputStream is, Context context) {
		boolean rt = false;
		Message msg = Message.obtain();
		// The message is only sent when the response is not OK.
		msg.obj = context;
		if (is == null) {
			msg.what = -2;

			statusHandler.sendMessage(msg);
		} else {
			ResponseStatus rs = ResponseStatus.parse(is);
			if (rs == null) {
				msg.what = -1;
				statusHandler.sendMessage(msg);
			} else {
				if (rs.getStatus().equals(ResponseStatus.STATUS_OK)) {
					rt = true;
				} else {
					msg.what = Integer.parseInt(rs.getStatus());
					statusHandler.sendMessage(msg);
				}
			}
		}
		return rt;
	}

	/**
	 * Calls setDev(null) first, then asks HttpUtils.doLogin for a token using the logon path
	 * prefixed with httpType. The local named ip actually holds that path. A non-null token is
	 * stored in g_token and gives true. The log line records only whether a token arrived, not the
	 * token itself.
	 */
	public static boolean Login(String httpType, String username,
								String password, String svrAddr, int svrPort, boolean isHttps,
								Context context) {
		setDev(null);
		// step 1 login

		String ip = httpType + "/cgi/logon.php";
		String token = HttpUtils.doLogin(ip, username, password, svrAddr,
				svrPort, isHttps, context);
		System.out.println("Utils===>login token=" + (token == null ? "null" : "received"));
		if (token == null)
			return false;
		g_token = token;

		return true;
	}

	public static boolean setDevice(Context context) {
		// A failed fetch keeps the previous device list and returns false. The server info is
		// refreshed either way.
		ArrayList<IPDevice> devices = getDevice(context, -1);
		if (devices != null)
			setDev(devices);
		setServerInfo(context);
		return devices != null;
	}

	/**
	 * While true, refreshDeviceList starts no new thread.
	 */
	public static boolean isRunnRefresh = false;
	/**
	 * The most recently started refresh thread, which waitRefresh joins.
	 */
	private static Thread refreshThread;

	/**
	 * Stops preview images, then fetches the device list and server info on a new thread.
	 * Afterwards it sets MainActivity.isLiveViewFirstRun and posts what=7 for live view or 6
	 * otherwise to MainActivity.uiHandler.
	 */
	public static void refreshDeviceList(final Context context,
			final boolean isLiveView) {
		if (!isRunnRefresh) {
			isRunnRefresh = true;
			MainActivity.stopPreviewImage(true);
			(refreshThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Utils.setDevice(context);
					MainActivity.isLiveViewFirstRun = true;
					Message msgto = Message.obtain();
					if (isLiveView) {
						msgto.what = 7;
					} else {
						msgto.what = 6;
					}
					MainActivity.uiHandler.sendMessage(msgto);
				}
			})).start();
		}
	}

	/** Waits until a running refreshDeviceList has stored its list, so a reload reads that list. */
	public static void waitRefresh() {
		// The field is read once, so the null check and the join both act on the same thread.
		Thread t = refreshThread;
		if (t != null)
			try {
				t.join();
			} catch (InterruptedException e) {
				// The interrupt flag is set again so the caller can still see the interruption.
				Thread.currentThread().interrupt();
			}
	}

	/**
	 * While set, setServerInfo skips the fetch.
	 */
	public static boolean isRunServerInfoGet = false;

	/**
	 * getServerInfo sets serverInfo to null before its request, so readers see null until the
	 * parsed result is assigned here.
	 */
	public static void setServerInfo(Context context) {
		if (!isRunServerInfoGet) {
			isRunServerInfoGet = true;
			serverInfo = getServerInfo(context);
			isRunServerInfoGet = false;
		}
	}

	/**
	 * Server details from get_server_info.php; playClip reads its storage address, and doRelayCgi
	 * its portal address.
	 */
	public static ServerInfomation serverInfo = null;

	/**
	 * A type of -1 asks for devices of every type; any other value adds dev_type to the query.
	 * Gives null when no response arrives or the status is not OK.
	 */
	public static ArrayList<IPDevice> getDevice(Context context, int type) {
		ArrayList<IPDevice> rt = null;
		String uri = "/cgi/get_ip_device_list.php";

		if (type != -1)
			uri += "?dev_type=" + type;

		InputStream is = HttpUtils.doMainCGI(uri, context);

		if (is != null) {
			if (responseStateCheck(is, context)) {
				rt = IPDevice.parse(is, context);
			}
		}
		return rt;
	}

	/*
	 * 遥控 RF 设备
	 */
	public static boolean rfDeviceControl(String mac, int fr_id,
			String feature_name, String value, Context context) {
		// Values are appended as given, so they must already be URL-safe. For example, mac "m1",
		// id 3, feature "switch" and value "on" give
		// "/cgi/control_rf_device.php?mac=m1&rf_id=3&feature_name=switch&value=on".
		InputStream in = null;
		StringBuffer rpt = new StringBuffer();
		rpt.append("/cgi/control_rf_device.php?");
		rpt.append("mac=");
		rpt.append(mac);
		rpt.append("&");
		rpt.append("rf_id=");
		rpt.append(fr_id);
		rpt.append("&");
		rpt.append("feature_name=");
		rpt.append(feature_name);
		rpt.append("&");
		rpt.append("value=");
		rpt.append(value);
		in = HttpUtils.doMainCGI(rpt.toString(), context);

		return responseStateCheck(in, context);
	}

	/**
	 * Sends the inner CGI path to the portal server named in serverInfo rather than the main
	 * server. The path is Base64-encoded into cmd and dev_id is sent as beacon. Gives null when
	 * serverInfo has not been loaded.
	 */
	public static InputStream doRelayCgi(String dev_id, String cgi,
			Context context) {
		InputStream is = null;

		if (serverInfo == null)
			return is;

		String sc_ip = serverInfo.getPortal_ip();
		int sc_port = serverInfo.getPortal_port();

		String uri = "/cgi/cmd_relay.php?beacon=" + dev_id + "&cmd="
				+ Base64.encode(cgi);

		is = HttpUtils.doCGI(uri, sc_ip, sc_port, context);

		return is;
	}

	/*
	 * arm modes: "disyarm" = 0, "away_arm" = 1, "stay_arm" = 2,
	 * "quick_exit" = 3
	 */
	public static String getSecurityStatus(Context context, IPDevice d) {
		// The request is made only in server run mode. Otherwise the stream stays null,
		// responseStateCheck posts the silent -2, and the result is "away_arm". Parsed codes 0 to
		// 9 map onto the four mode names, and every other code or failure also gives "away_arm".
		InputStream is = null;
		String result = null;
		if (MainActivity.opMode == ConstantDef.OP_APP_RUN_MODE_SERVER)
			is = HttpUtils.doMainCGI("/cgi/get_security.php?mac=" + d.getMac(),
					context);
		if (!responseStateCheck(is, context)) {
			result = "away_arm";
		} else {
			int ret = Security.parse(is);

			switch (ret) {
			case 0:
				result = "disyarm";
				break;
			case 1:
				result = "away_arm";
				break;
			case 2:
				result = "stay_arm";
				break;
			case 3:
				result = "quick_exit";
				break;
			case 4:
				result = "away_arm";
				break;
			case 5:
				result = "disyarm";
				break;
			case 6:
				result = "away_arm";
				break;
			case 7:
				result = "stay_arm";
				break;
			case 8:
				result = "away_arm";
				break;
			case 9:
				result = "stay_arm";
				break;
			default:
				result = "away_arm";
				break;
			}
		}

		return result;
	}

	public static boolean setSecurityStatus(String mode, String pin,
			IPDevice d, Context context) {
		InputStream is = null;
		String uri = null;
		int status = -1;

		// Mode names map to the codes listed above getSecurityStatus, for example "stay_arm" to
		// arm=2; an unmatched name keeps status -1, which is sent as arm=-1.
		if (mode.equals("away_arm")) {
			status = 1;
		} else if (mode.equals("disyarm")) {
			status = 0;
		} else if (mode.equals("stay_arm")) {
			status = 2;
		} else if (mode.equals("quick_exit")) {
			status = 3;
		}

		// the pin code is only sent when disarming
		if (status == 0) {
			uri = "/cgi/set_security.php?mac=" + d.getMac() + "&arm=" + status
					+ "&pin_code=" + pin;
		} else {
			uri = "/cgi/set_security.php?mac=" + d.getMac() + "&arm=" + status;
		}
		if (MainActivity.opMode == ConstantDef.OP_APP_RUN_MODE_SERVER)
			is = HttpUtils.doMainCGI(uri, context);

		return responseStateCheck(is, context);
	}

	/**
	 * Sends ledOption as given, and only in server run mode; in other modes the null stream makes
	 * the result false.
	 */
	public static boolean CameraLedControl(IPDevice d, int ledOption,
			Context context) {
		InputStream is = null;

		String ext = "/cgi/control_cam_wled.php?mac=" + d.getMac() + "&option="
				+ ledOption;
		if (MainActivity.opMode == ConstantDef.OP_APP_RUN_MODE_SERVER)
			is = HttpUtils.doMainCGI(ext, context);

		return responseStateCheck(is, context);
	}

	/**
	 * Returns the parsed LED status, or -1 when nothing was parsed. The result of
	 * responseStateCheck is not used, so it only serves to show an error toast.
	 */
	public static int GetCameraLedStatus(IPDevice d, Context context) {
		InputStream is = null;
		int rt = -1;
		String url = "/cgi/get_cam_wled.php?mac=" + d.getMac();
		if (MainActivity.opMode == ConstantDef.OP_APP_RUN_MODE_SERVER)
			is = HttpUtils.doMainCGI(url, context);

		responseStateCheck(is, context);
		CameraLedStatus s = CameraLedStatus.parse(is);
		if (s != null) {
			rt = s.getStatus();
		}
		return rt;
	}

	public static void CameraPTControl(IPDevice d, int PT_option,
			Context context) {
		InputStream is = null;
		// degree = 10
		String PTC = "/cgi/control_cam_pan_tilt.php?mac=" + d.getMac()
				+ "&option=" + PT_option + "&degree=" + 10;
		if (MainActivity.opMode == ConstantDef.OP_APP_RUN_MODE_SERVER)
			is = HttpUtils.doMainCGI(PTC, context);

		responseStateCheck(is, context);
	}

	/**
	 * Returns null without a request when name is null. The query is relayed through doRelayCgi
	 * with SCID as the beacon, and only in server run mode. A date is first reformatted by
	 * getFormatTime.
	 */
	public static PowerSwicthData[] getMeterStatus(String SCID, String name,
			IPDevice hmg, String date, int frequency, int total,
			int sampleType, Context context) {
		PowerSwicthData[] data = null;
		InputStream is = null;

		StringBuffer bf = new StringBuffer();

		bf.append("/adm/meter_stat.cgi?");

		if (name == null)
			return data;
		bf.append("name=" + name);
		if (date != null)
			bf.append("&time=" + getFormatTime(date));
		bf.append("&unit=" + frequency);
		bf.append("&num=" + total);
		bf.append("&accumulation=" + sampleType);

		// Spaces are the only characters escaped, so each space in the formatted time becomes %20.
		String uri = bf.toString().replaceAll(" ", "%20");
		if (MainActivity.opMode == ConstantDef.OP_APP_RUN_MODE_SERVER)
			is = doRelayCgi(SCID, uri, context);
		data = PowerSwicthData.parse(is);

		return data;
	}

	/**
	 * Gives null when the status is not OK; otherwise the parsed AC configuration.
	 */
	public static ACConfig getAcconfig(String mac, Context context) {
		InputStream in = null;
		String uri = "/cgi/get_ir_ac_config.php?mac=" + mac;
		in = HttpUtils.doMainCGI(uri, context);

		if (!responseStateCheck(in, context))
			return null;
		return ACConfig.parse(in);
	}

	/**
	 * Gives null when the status is not OK; otherwise the body is parsed together with dev.
	 */
	public static HmgDevice getRFDevice(IPDevice dev, Context context) {
		InputStream in = null;
		String uri = "/cgi/get_rf_device_list.php?mac=" + dev.getMac();
		in = HttpUtils.doMainCGI(uri, context);
		if (!responseStateCheck(in, context))
			return null;

		return HmgDevice.parse(in, dev);
	}

	/**
	 * Gives null when the status is not OK; otherwise the scenes parsed with dev.
	 */
	public static ArrayList<Scene> getScene(IPDevice dev, Context context) {
		InputStream in = null;
		String uri = "/cgi/get_scene_list.php?mac=" + dev.getMac();
		in = HttpUtils.doMainCGI(uri, context);
		if (!responseStateCheck(in, context))
			return null;
		return Scene.parse(in, dev);
	}

	/**
	 * Identifies the scene by its device's MAC and its scene id; returns whether the server
	 * answered OK.
	 */
	public static boolean sceneTrigger(Scene scene, Context context) {
		InputStream in = null;
		String uri = "/cgi/control_scene.php?mac=" + scene.getDev().getMac()
				+ "&scene_id=" + scene.getScene_id();
		in = HttpUtils.doMainCGI(uri, context);
		return responseStateCheck(in, context);
	}

	/**
	 * 请求事件列表*
	 */

	public static ArrayList<Event> queryEvents(Map<String, String> params,
			Context context) {
		InputStream in = null;
		StringBuffer rpt = new StringBuffer();
		rpt.append("/cgi/get_event_list.php?");
		// An empty map gives null without sending a request; a null map throws at this call.
		if (params.isEmpty())
			return null;
		Set<Map.Entry<String, String>> set = params.entrySet();
		Iterator<Map.Entry<String, String>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			// Keys and values are URL encoded here, unlike most other request builders in this
			// class. The map's iteration order sets the parameter order.
			rpt.append(URLEncoder.encode(entry.getKey()));
			rpt.append("=");
			rpt.append(URLEncoder.encode(entry.getValue()));
			if (it.hasNext())
				rpt.append("&");
		}
		in = HttpUtils.doMainCGI(rpt.toString(), context);

		// The status check only shows error toasts; the body is parsed whatever the status.
		responseStateCheck(in, context);

		return Event.parse(in);

	}

	public static boolean setACConfig(String mac, String param, String value,
			Context context) {
		InputStream in = null;
		StringBuffer rpt = new StringBuffer();
		rpt.append("/cgi/set_ir_ac_config.php?");
		rpt.append("mac=");
		rpt.append(mac);
		// With a null param or value it returns false before any request is sent.
		if (param == null || value == null)
			return false;
		rpt.append("&");
		rpt.append("param");
		rpt.append("=");
		rpt.append(param);
		rpt.append("&");
		rpt.append("value");
		rpt.append("=");
		rpt.append(value);
		in = HttpUtils.doMainCGI(rpt.toString(), context);

		return responseStateCheck(in, context);
	}

	/**
	 * 联系人
	 */
	public static ArrayList<Contact> getContact(Context context) {
		InputStream in = null;
		String uri = "/cgi/get_contact_list.php";
		in = HttpUtils.doMainCGI(uri, context);
		// The status result is not used, so null comes back only when no response arrived.
		responseStateCheck(in, context);

		if (in == null)
			return null;

		return Contact.parse(in);
	}

	/**
	 * 添加联系人*
	 */
	public static AddCantactStatus addContact(Contact contact, Context context) {
		InputStream in = null;
		// Uri.encode escapes spaces, @ and + in the contact fields so they survive as query
		// values.
		String uri = "/cgi/add_contact.php?name=" + Uri.encode(contact.getName())
				+ "&email=" + Uri.encode(contact.getEmail()) + "&cellphone="
				+ Uri.encode(contact.getPhone());
		in = HttpUtils.doMainCGI(uri, context);
		responseStateCheck(in, context);
		return AddCantactStatus.parse(in);

	}

	/**
	 * 修改联系人
	 */
	public static boolean modifyContact(Contact contact, Context context) {
		InputStream in = null;
		// Always sends enable=1, so every contact saved through this method ends up enabled.
		String uri = "/cgi/set_contact.php?index=" + contact.getIndex()
				+ "&name=" + Uri.encode(contact.getName()) + "&email=" + Uri.encode(contact.getEmail())
				+ "&cellphone=" + Uri.encode(contact.getPhone()) + "&enable=1";
		in = HttpUtils.doMainCGI(uri, context);
		return responseStateCheck(in, context);
	}

	/**
	 * 删除联系人*
	 */
	public static boolean deleteContact(Contact contact, Context context) {
		InputStream in = null;
		// The contact is identified only by its index.
		String uri = "/cgi/delete_contact.php?index=" + contact.getIndex();
		in = HttpUtils.doMainCGI(uri, context);
		return responseStateCheck(in, context);
	}

	/**
	 * 获取品牌列表*
	 */
	public static ArrayList<Brand> getBrandList(String mac, Context context) {
		InputStream in = null;
		String uri = "/cgi/get_ir_brandlist.php?mac=" + mac;
		in = HttpUtils.doMainCGI(uri, context);
		// The status check only shows toasts; any non-null stream is parsed.
		responseStateCheck(in, context);
		if (in != null) {
			return Brand.parse(in);
		}
		return null;
	}

	/**
	 * 获取服务器信息*
	 */
	public static ServerInfomation getServerInfo(Context context) {
		// Sets serverInfo to null before the request, which is why playClip copies the field
		// first. Callers other than setServerInfo get the parsed result back but leave serverInfo
		// null.
		InputStream in = null;
		String uri = "/cgi/get_server_info.php";
		serverInfo = null;
		in = HttpUtils.doMainCGI(uri, context);
		responseStateCheck(in, context);
		return ServerInfomation.parse(in);

	}

	public static InputStream doCGI(String yrl, Context context) {
		return null;
	}
}
