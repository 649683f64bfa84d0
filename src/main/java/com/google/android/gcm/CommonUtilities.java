/*
 * Holds constants shared by the GCM demo and sends a text message as a broadcast intent with the
 * display action, carrying the text under the message extra key.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities 
{
	/* GCM 註冊用的 SENDER ID */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public static final String SERVER_URL = "http://192.168.0.9:8080/gcm-demo";
	
	public static final String TAG = "GCMDemo";
	
	public static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.DISPLAY_MESSAGE";
	
	public static final String EXTRA_MESSAGE = "message";
	
	public static void displayMessage(Context context, String message)
	{
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		// Receivers of this action must read the text back with this same EXTRA_MESSAGE key.
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
