/*
 * Abstract base activity that registers the video and audio decoders once when the class loads,
 * shows one current TaskIntf whose view is the content, and stops that task on pause. setTask
 * stops the previous task under the instance lock before it shows and starts the new one. The
 * static netvision and vLast fields expose the latest instance and task to other code. The back
 * key asks to confirm exit, and every resource lookup first gives a subclass the chance to reapply
 * its language.
 */
package com.sc.netvision;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.ServerUtilities;
import com.sc.lib.ScLibs;
import com.sc.lib.codec.Registry;
import com.sc.lib.codec.audio.G711Decoder;
import com.sc.lib.codec.audio.G726Decoder;
import com.sc.lib.codec.video.H264NalDecoder;
import com.sc.lib.codec.video.MJPEGDecoder;
import com.sc.netvision.lib.BaseUtils;
import com.sc.netvision.lib.TaskIntf;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

public abstract class NetVision extends Activity {
	/**
	 * Runs once when the class loads, so the decoders are registered before any instance exists.
	 */
	static 
	{
		Registry.regVideoDecoder(MJPEGDecoder.class);
		Registry.regVideoDecoder(H264NalDecoder.class);
		Registry.regAudioDecoder(G711Decoder.class);
		Registry.regAudioDecoder(G726Decoder.class);
	}

	/**
	 * Static, so the task outlives an instance; setTask and onPause change it under the instance
	 * lock, and onCreate clears it.
	 */
	protected static TaskIntf vLast = null;
	/**
	 * Set to the newest instance in onCreate.
	 */
	public static NetVision netvision = null;
	AsyncTask<Void, Void, Void> mRegisterTask;

	private boolean systemRunSetLanguage = false;
	private String regId;
	
	protected abstract String getAppName();
	protected abstract void readConfigResume();

	public NetVision() {
		super();

		ScLibs.Out("NetVision: constructor +\n");

		ScLibs.Out("NetVision: constructor -\n");
	}

	/**
	 * A null task is ignored. Stopping the old task and hiding its keyboard before the swap keeps
	 * one task running; the title is the task name plus the app name, or Login when the name is
	 * null, so a task named Cam1 in app X shows Cam1 - X. The new task starts only after its view
	 * is the content.
	 */
	public void setTask(final TaskIntf task) {
		ScLibs.Out("wwwww NetVision: setTask +\n");

		if (task != null) {
			synchronized (this) {
				if (vLast != null) {
					vLast.stopTask();
					BaseUtils.hideSoftKeyboard(vLast.getView());
				}

				vLast = task;
			}

			final String name = task.getName();
			if (name == null) {
				setTitle("Login - " + getAppName());
			} else {
				setTitle(name + " - " + getAppName());
			}

			setContentView(task.getView());

			vLast.startTask();

			ScLibs.Out("wwwww NetVision: setTask -\n");
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ScLibs.Out("wwwww NetVision: onCreate +\n");

		super.onCreate(savedInstanceState);

		vLast = null;

		ScLibs.setApp(this);

		netvision = this;
		
		ScLibs.Out("wwwww NetVision: onCreate -\n");
	}

	// Create a broadcast receiver to get message and show on screen 
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		// Prints the message extra of the display broadcast.
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
			System.out.println("NetVisionFull GCM BroadcastReceiver newMessage:"+newMessage);
		}
	};
	
	/**
	 * Checks the device and manifest and listens for display broadcasts, then asks GCM for a
	 * registration id if none is stored; with a stored id the server is checked, and if it does
	 * not know the device, server registration runs on a background RegisterTask.
	 */
	private void registerGCM()
	{	
		checkNotNull("http://192.168.0.9:8080/gcm-demo", "SERVER_URL");
		checkNotNull("YOUR_SENDER_ID", "SENDER_ID");
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		
		registerReceiver(mHandleMessageReceiver,new IntentFilter("com.google.android.gcm.DISPLAY_MESSAGE"));
		regId = GCMRegistrar.getRegistrationId(this);
		
		// Check if regid already presents
		if (regId.equals("")) {
			// Registration is not present, register now with GCM			
			System.out.println("GCM=====>Automatically registers application on startup.");					
			GCMRegistrar.register(this, new String[] { "YOUR_SENDER_ID" });
		} else {
			// Device is already registered on GCM, check server.
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				// Skips registration.				
				System.out.println("GCM=====>" + getString(R.string.already_registered));
			} else {
				// Try to register again, but not in the UI thread.
				final Context context = this;
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						System.out.println("register asynvtask started");
						boolean registered = ServerUtilities.register(context,regId);
						// Registration with the server failed, so unregister the device from GCM
						if (!registered) {
							GCMRegistrar.unregister(context);
						}

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}

				};
				mRegisterTask = new RegisterTask();		
				mRegisterTask.execute(null, null, null);
			}
		}
	}
	
	/**
	 * Throws with the error_config text, filled in with name, when the reference is null.
	 */
	private void checkNotNull(Object reference, String name)
	{
		if (reference == null)
		{
			throw new NullPointerException(getString(R.string.error_config, name));
		}
	}

	
	@Override
	protected void onStart() {
		ScLibs.Out("wwwww NetVision: onStart +\n");

		super.onStart();

		ScLibs.Out("wwwww NetVision: onStart -\n");
	}

	/**
	 * Subclasses reload their configuration here, after super, when the activity returns from
	 * stopped.
	 */
	@Override
	protected void onRestart() {
		ScLibs.Out("wwwww NetVision: onRestart +\n");

		super.onRestart();

		readConfigResume();

		ScLibs.Out("wwwww NetVision: onRestart -\n");
	}

	@Override
	protected void onResume() {
		ScLibs.Out("wwwww NetVision: onResume +\n");

		super.onResume();

		ScLibs.Out("wwwww NetVision: onResume -\n");
	}

	/**
	 * Stops the current task but keeps it in vLast, under the same lock setTask uses.
	 */
	@Override
	protected void onPause() {
		ScLibs.Out("wwwww NetVision: onPause +\n");

		super.onPause();

		synchronized (this) {
			if (vLast != null) {
				vLast.stopTask();
			}
		}

		ScLibs.Out("wwwww NetVision: onPause -\n");
	}

	@Override
	protected void onStop() {
		ScLibs.Out("wwwww NetVision: onStop +\n");

		super.onStop();

		ScLibs.Out("wwwww NetVision: onStop -\n");
	}

	/**
	 * The task outlives this instance through static vLast, and a view that still has a parent
	 * cannot be added to another layout, so its view is detached here.
	 */
	@Override
	protected void onDestroy() {
		ScLibs.Out("wwwww NetVision: onDestroy +\n");

		super.onDestroy();
		
		if ((vLast != null) && (vLast.getView() != null) && (vLast.getView().getParent() != null)) {
			ViewGroup vg = (ViewGroup) vLast.getView().getParent();
			vg.removeView(vLast.getView());
		}

		ScLibs.Out("wwwww NetVision: onDestroy -\n");
	}

	/**
	 * Back is consumed and shows the exit confirmation; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (KeyEvent.KEYCODE_BACK == keyCode) { // 종료
			Utils.confirmExit(this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Back's key-up is consumed as well, matching onKeyDown, so the platform's default back action
	 * does not run.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) { // 종료
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Repeated back presses also lead to the confirmation.
	 */
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		boolean result = false;

		if (KeyEvent.KEYCODE_BACK == keyCode) { // 종료
			Utils.confirmExit(this);
			result = true;
		} else {
			result = super.onKeyMultiple(keyCode, repeatCount, event);
		}

		return result;
	}

	/**
	 * Only calls super, which the platform requires, so configuration changes declared in the
	 * manifest change nothing else here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Shows or hides the item; a null menu or missing item is ignored.
	 */
	protected void setMenuItemVisible(Menu m, int itemID, boolean visible) {
		MenuItem mi;

		if (m != null) {
			mi = m.findItem(itemID);
			if (mi != null) {
				mi.setVisible(visible);
			}
		}
	}
	
	/**
	 * setLanguage does nothing in this class, so the work is done by a subclass override, and only
	 * when systemRunSetLanguage is set.
	 */
	public void setLanguageSytem()
	{
		if(systemRunSetLanguage)
		{// 시스템이 언어를 변경 해주면 다시 변경하도록 한다.
			setLanguage();
		}
	}
	
	public void setLanguage()
	{
	}
	
	/**
	 * Each resource lookup first runs setLanguageSytem, so while the flag is set an override of
	 * setLanguage that calls getResources would recurse without end.
	 */
	@Override
	public Resources getResources()
	{
		setLanguageSytem();
		return super.getResources();
	}
	
	//GCM AsyncTask register
	class RegisterTask extends AsyncTask<Void, Void, Void> {	 
        /**
         * Runs on a background thread and reads regId as registerGCM stored it.
         */
        @Override
        protected Void doInBackground(Void... params) {
        	System.out.println("register asynvtask started");
    		boolean registered = ServerUtilities.register(NetVision.this,regId);
            // Registration with the server failed, so unregister the device from GCM
            if (!registered) {
                GCMRegistrar.unregister(NetVision.this);
            }
            return null;
        }
 
        /**
         * Runs on the UI thread after doInBackground and clears the field that held this task.
         */
        @Override
        protected void onPostExecute(Void result) {
            mRegisterTask = null;
        }
 
    }
}
