/*
 * Sends HTTP or HTTPS requests through ProtoHTTP to the configured server or a given one, and
 * buffers each full response in memory. doLogin posts a hashed credential form and extracts the
 * PHPSESSID session token from the response headers. setHttpAuthorization sends the token held in
 * Utils.g_token as a Cookie for CGI calls that need a login. Most failures post a numbered message
 * to Utils.statusHandler, with the caller's context as obj, and the method then returns null.
 */
package com.sc.netvisionpro.compact.utils;

import android.content.Context;
import android.os.Message;

import com.sc.lib.ScLibs;
import com.sc.lib.proto.http.ProtoHTTP;
import com.sc.lib.proto.http.ProtoHTTPFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class HttpUtils {

	/** 连接等待时间 毫秒 */
	public static final int CONNECT_WAIT 	  	= 10000;
	
	/** 网络接收等待时间 毫秒 */
	public static final int NETWORK_WAIT  	 	= 20000;
	
	/** 网络接收等待时间 红外 毫秒 */
	public static final int IR_NETWORK_WAIT 	= 15000;
	
	/**
	 * Returns true only when both the remembered user name and the token are non-empty. Otherwise
	 * the request is left unchanged, and callers that need a login skip the call.
	 */
	public static boolean setHttpAuthorization(ProtoHTTP http) {
		if (http != null) {
			if (Utils.g_cfg.rmd_user != null && Utils.g_token != null) {
				if (Utils.g_cfg.rmd_user.length() > 0 && Utils.g_token.length() > 0) {
					http.setParameter("Cookie", "PHPSESSID=" + Utils.g_token + ";");
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns false only when the status element reads unauth, ignoring case. Example: in
	 * "<r><status>unauth</status>" the start tag is at index 3, and the remainder
	 * "unauth</status>" is cut at index 6 to "unauth", so the result is false. A missing tag, or
	 * one at position 0, counts as logged in. Without an end tag the whole remainder is compared.
	 */
	public static boolean checkLoginStatus(String res) {
		String tok_start = "<status>";
		String tok_end  = "</status>";
		int index = res.indexOf(tok_start);
		if (index > 0) {
			res = res.substring(index + tok_start.length());
			index = res.indexOf(tok_end);
			if (index > 0) {
				res = res.substring(0, index);
			}
			if (res.equalsIgnoreCase("unauth")) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 判断用户名密码是否格式正确，发出登陆请求
	 * 
	 * @param url
	 *            HTTP协议URL
	 * @param user
	 *            设备登录用户名
	 * @param pswd
	 *            设备登录密码
	 * @return session_id
	 */
	public static String doLogin(String url, String user, String pswd, String ser,
			int port, boolean ishttps, Context context) {
		boolean ret = false;
		String token = null;
		String tok_start = null;
		String tok_end = null;
		if (user == null || pswd == null || ser == null || user.length() <= 0
				|| pswd.length() <= 0 || ser.length() <= 0) {
			return null;
		}
		// The password itself is not sent. Its lowercase MD5 is hashed again together with the
		// user name and its own first 12 hex characters. The form carries only the user name, that
		// nonce and the resulting key.
		String rpswd = ScLibs.md5Str(pswd).toLowerCase();
		String nonce = rpswd.substring(0, 12);
		String tmp = user + ":" + rpswd + ":" + nonce;
		String key = ScLibs.md5Str(tmp).toLowerCase();
		tmp = "username=" + user + "&nonce=" + nonce + "&key=" + key;
		ProtoHTTP http = ProtoHTTPFactory.getInstance(ishttps, ser, port, url);
		// The assignment also resets ret. False is passed as the GET flag because the credentials
		// travel in the request body.
		http.setMethodGet((ret = false));
		http.setParameter("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		http.setParameter("Content-Length", Integer.toString(tmp.length()));
		Message msg = Message.obtain();
		msg.obj = context;
		if (!Utils.checkNetworkInfo(context)) {
			msg.what = 5;
			Utils.statusHandler.sendMessage(msg);
		} else if (!http.connect(NETWORK_WAIT, false, true)) {
			msg.what = 7;
			Utils.statusHandler.sendMessage(msg);
		} else if (!http.sndRequest(tmp)) {
			http.close();
			msg.what = 7;
			Utils.statusHandler.sendMessage(msg);
		} else {
			String rcv_header = http.rcvHttpHeader(NETWORK_WAIT);
			InputStream inputstream = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The body is read even when the header read failed. The connection is closed before
			// any parsing, so everything below works only on the header string and the buffered
			// bytes.
			ret =http.rcvResponse(CONNECT_WAIT, 0, baos);
			if(ret)
			{
				byte buf[] = baos.toByteArray();//取出数据
				inputstream = new ByteArrayInputStream(buf);//新建
			}
			http.close();
			if (rcv_header == null) {
				msg.what = 4;
				Utils.statusHandler.sendMessage(msg);
			} else {
				String headdar_list[] = rcv_header.split("\r\n");
				String rcv_cookie = null;
				if (headdar_list != null && headdar_list.length >= 1) {
					// Only the status line is checked, and any first line without "200 OK" posts
					// 8.
					if (headdar_list[0].contains("200 OK") == false) {
						msg.what = 8;
						Utils.statusHandler.sendMessage(msg);
					}
					else {
						// If the body check fails, no message is posted here and null is returned.
						ret = Utils.responseStateCheck(inputstream,context);//检查状态
						if(ret){
							// Takes the first header line where PHPSESSID appears after position
							// 0, so a line that starts with it is skipped.
							for (String rcv_data : headdar_list) {
								tok_start = "PHPSESSID";
								if (rcv_data.indexOf(tok_start) > 0) {
									rcv_cookie = rcv_data;
									break;
								}
							}
							if (rcv_cookie == null) {
								msg.what = 3;
								Utils.statusHandler.sendMessage(msg);
								return null;
							}
							tok_start = "PHPSESSID=";
							tok_end = ";";
							// Example: for "Set-Cookie: PHPSESSID=abc; path=/", i_start is 12 and
							// i_end is 25, giving the token "abc". The end is the first semicolon
							// anywhere in the line, so a semicolon before the cookie, or none at
							// all, posts 3 instead.
							int i_start = rcv_cookie.indexOf(tok_start);
							int i_end = rcv_cookie.indexOf(tok_end);
							if (i_start <= 0 || i_end <= 0 || i_end <= i_start) {
								msg.what = 3;
								Utils.statusHandler.sendMessage(msg);
								return null;
							} else {
								token = rcv_cookie.substring(i_start
										+ tok_start.length(), i_end);
							}
						}
					}
				} else {
					msg.what = 4;
					Utils.statusHandler.sendMessage(msg);
				}
			}
		}
		return token;
	}
	
	public static InputStream doNoNeedLoginCGI(String link,Context context)
	{
		// Sends the request without a cookie, using the protocol chosen by the saved HTTPS
		// setting.
		boolean isHttps = Utils.getIsHttps(Utils.g_cfg.rmd_httpsStauts);
		InputStream inputstream = doCGI(link,false,isHttps,context);
		// Prints the response, then returns the same stream object to the caller.
		System.out.println("InputStream="+Utils.inputStreamToString(inputstream));
		return inputstream;
	}
	
	public static InputStream doMainCGI(String param,Context context)
	{
		boolean  isHttps =	Utils.getIsHttps(Utils.g_cfg.rmd_httpsStauts);//获取http协议 http/https
		// Places the configured path prefix before the caller's parameters. doCGI takes the host
		// and port from the saved configuration.
		param = Utils.g_cfg.rmd_after_serv+param;//地址
		InputStream inputstream = doCGI(param,true,isHttps,context);
		System.out.println("InputStream="+Utils.inputStreamToString(inputstream));
		return inputstream;
	}	
	
	/**
	 * 获取服务器数据，使用默认的服务器地址
	 * 
	 * @param link链接
	 * @return返回服务器数据流，失败返回null
	 */
	public static InputStream doCGI(String link, boolean need_login,boolean ishttps,Context context) {
		InputStream inputstream = null;
		boolean ret = false;
		Message msg = Message.obtain();//创建msg
		msg.obj = context;
		if (link != null && link.length() > 0) {
			ProtoHTTP http = ProtoHTTPFactory.getInstance(ishttps,Utils.g_cfg.rmd_serv, Utils.g_cfg.rmd_port, link);
			if (!Utils.checkNetworkInfo(context)) {//检查网络
				msg.what = 5;
				Utils.statusHandler.sendMessage(msg);
			}
			else if (need_login == false || (need_login && setHttpAuthorization(http))) {//无需登录，或已设置登录认证
				// A 404 response code is told apart from other connect failures, so the status
				// handler can show a different message.
				if (!http.connect(NETWORK_WAIT, false, false)) {
					if(http.getRespCode() == 404)
					{
						msg.what = 6;//无效命令
					}
					else
					{
						msg.what = 7;//服务器不可到达
					}
					Utils.statusHandler.sendMessage(msg);//处理信息
				} else {
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						ret = http.rcvResponse(CONNECT_WAIT, 0, baos);//接收数据
						if (ret) {
							// The body is decoded with the platform charset only to look for the
							// status tag, and the returned stream keeps the raw bytes.
							if (need_login && checkLoginStatus(baos.toString())== false) {
								msg.what = 92003;//需要认证
								Utils.statusHandler.sendMessage(msg);
								return null;
							}
							byte buf[] = baos.toByteArray();//取出数据
							inputstream = new ByteArrayInputStream(buf);//新建
							return inputstream;
						}
						else
						{
							msg.what = 4;//获取失败
							Utils.statusHandler.sendMessage(msg);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						msg.what = 5;
						Utils.statusHandler.sendMessage(msg);
					} finally {
						// Runs on every path after connecting, including the early returns above,
						// so the connection is closed before the stream is handed back.
						http.close();//访问完毕 关闭
					}
				}
			}
		}
		return inputstream;
	}
	
	/**
	 * 发送命令，使用指定的服务器地址
	 * 
	 * @param link链接
	 * @return返回服务器数据流，失败返回null
	 */
	 public static InputStream doCGI(String link,String serv,int port,Context context) {
		boolean isHttps = Utils.getIsHttps(Utils.g_cfg.rmd_httpsStauts);
		return doCGI(link,false, isHttps, serv, port,context);
	}
	
	/**
	 * 获取指定服务器的数据
	 * 
	 * @param link链接
	 * @return返回服务器数据流，失败返回null
	 */
	public static InputStream doCGI(String link, boolean need_login,boolean ishttps,String serv,int port,Context context) {
		InputStream inputstream = null;
		boolean ret = false;
		Message msg = Message.obtain();
		msg.obj = context;
		if (link != null && link.length() > 0) {
			 
			 ProtoHTTP http = ProtoHTTPFactory.getInstance(ishttps,serv, port, link);
			if (!Utils.checkNetworkInfo(context)) {//检查网络
				msg.what = 5;
				Utils.statusHandler.sendMessage(msg);
			}
			else if (need_login == false || (need_login && setHttpAuthorization(http))) {//无需登录，或已设置登录认证
				if (!http.connect(IR_NETWORK_WAIT, false, false)) {
					if(http.getRespCode() == 404)
					{
						msg.what = 6;//无效命令
					}
					else
					{
						msg.what = 7;//服务器不可到达
					}
					Utils.statusHandler.sendMessage(msg);//处理信息
				} else {
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						ret = http.rcvResponse(CONNECT_WAIT, 0, baos);//接收数据
						if (ret) {
							if (need_login && checkLoginStatus(baos.toString())== false) {
								msg.what = 92003;//需要认证
								Utils.statusHandler.sendMessage(msg);
								return null;
							}
							byte buf[] = baos.toByteArray();//取出数据
							inputstream = new ByteArrayInputStream(buf);//新建
							return inputstream;
						}
						else
						{
							msg.what = 4;//获取失败
							Utils.statusHandler.sendMessage(msg);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						http.close();//访问完毕 关闭
					}
				}
			}
		}
		return inputstream;
	}
}
