/*
 * Calls Utils.setServerInfo with the stored context each time a Timer runs this task.
 */
package com.sc.netvisionpro.compact.utils;

import android.content.Context;

import java.util.TimerTask;

public class GetServerTask extends TimerTask{

	private Context context = null;
	
	public GetServerTask(Context context){
		this.context = context;
	}
	
	@Override
	public void run() {
		Utils.setServerInfo(context);
	}

}
