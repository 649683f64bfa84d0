package com.google.android.gcm;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class ServerUtilities 
{
	/**
	 * Posts the GCM registration id to SERVER_URL/register as the form field regId. Blocks on the
	 * network, so call it off the UI thread. True only when the server answers 200.
	 */
	public static boolean register(Context context, String regId)
	{
		HttpURLConnection conn = null;
		try
		{
			// The id is URL-encoded so that characters such as '+', '&' or '=' stay inside the one
			// form field.
			byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(CommonUtilities.SERVER_URL + "/register").openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			// Fixed-length mode sends Content-Length and streams the body without buffering it. It
			// has to be set before getOutputStream.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		}
		catch (IOException e)
		{
			System.out.println("GCM=====>register on server failed: " + e);
			return false;
		}
		finally
		{
			if (conn != null)
			{
				// Runs on success, on a non-200 reply and after an IOException alike.
				conn.disconnect();
			}
		}
	}
}
