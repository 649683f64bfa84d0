/*
 * Shows the arm state of the first gateway device and lets the user arm, stay-arm, disarm or
 * quick-exit it. Each button handler sets indexAction and starts run() on a new thread. run()
 * calls a command or a status query, then posts a result code to uiHandler, which redraws from
 * indexAction and closes the busy dialog. indexAction is shared by the UI and worker threads: it
 * holds the requested action before run() and the resulting state after it, and defaultAction
 * holds the state to roll back to. The status query caches hmgDevice, which every command needs.
 * The activity also swaps its content among the main, sensor list, setting and account views,
 * tracked in indexId for onResume and the back key.
 */
package com.sc.netvisionpro.compact;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.sc.netvision.Impl.ActionId;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.security.AccountSettingView;
import com.sc.netvisionpro.compact.security.SensorListView;
import com.sc.netvisionpro.compact.security.SettingView;
import com.sc.netvisionpro.compact.utils.PinCodeDialog;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

import java.util.ArrayList;

public class HomeSecurityActivity extends Activity implements Runnable,ActionId {

	// 布防，撤防，设防， 快速离开按钮
	private ImageButton arm = null;
	private ImageButton stayArm = null;
	private ImageButton disArm = null;
	private ImageButton quickExit = null;

	// 小圆圈
	private ImageView smallCircle = null;
	// 锁
	private ImageView lock = null;
	/**
	 * Codes: 0 away arm, 1 stay arm, 2 disarm, 3 quick exit. 4 is used only as a request to query
	 * the status.
	 */
	private int indexAction = 0;// 区分不同的操作,对各个功能按钮的值进行赋值
	/**
	 * Last state drawn by updateView. The action methods and the query restore indexAction to it
	 * when they fail.
	 */
	private int defaultAction = 0;
	private PinCodeDialog secDlg = null;
	/**
	 * PIN sent with every command. Arm and stay arm clear it to an empty string; disarm and quick
	 * exit take it from the PIN dialog.
	 */
	private String pass = null;

	// DEBUG
	private boolean debug = false;

	/**
	 * Visible content: 0 main, 1 sensor list, 2 setting, 3 account. onResume and onKeyDown switch
	 * on it.
	 */
	private int indexId = 0;

	private View mainView = null;

	private SensorListView sensorListView = null;
	private SettingView settingView = null;
	private AccountSettingView accountView = null;

	private Context context = null;

	private LayoutInflater layoutInflater = null;

	/**
	 * Set only by defaultAction(). While it is null, setStatus fails without sending anything.
	 */
	private IPDevice hmgDevice = null;

	/**
	 * Set by the command handlers. run() uses it once, so a failed command leads to one fresh
	 * status query.
	 */
	private boolean needQueryStatus = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onResume() {
		// Only the main view re-queries the status on resume. The sensor list refreshes its own
		// data, and the other views just hide the preview.
		switch (getIndexId()) {
		case 0:
			MainActivity.setPreViewVisible();
			this.updateData();
			break;

		case 1:
			MainActivity.setPreViewInvisible();
			this.sensorListView.updateData();
			break;

		case 2:
			MainActivity.setPreViewInvisible();
			break;

		case 3:
			MainActivity.setPreViewInvisible();
			break;
		default:
			break;
		}
		super.onResume();
	}

	private void init() {
		Utils.setScrennBright(this);
		context = this;
		accountView = null;
		
		layoutInflater = LayoutInflater.from(context);

		// Kept so the back paths can return to it with setContentView without inflating it again.
		mainView = layoutInflater.inflate(R.layout.homesecurity, null);
		setContentView(mainView);

		arm = mainView.findViewById(R.id.arm);
		stayArm = mainView.findViewById(R.id.stayArm);
		disArm = mainView.findViewById(R.id.disArm);
		quickExit = mainView.findViewById(R.id.quickexitButton);
		// Hidden until stayArmStatus shows it.
		quickExit.setVisibility(View.GONE);

		smallCircle = mainView.findViewById(R.id.smallCircle);
		lock = mainView.findViewById(R.id.lock);
	}

	private void updateData() {
		// 4: query the current security status in run()
		indexAction = 4;
		Utils.openBusyDialog(getResources()
				.getString(R.string.sys_wait_hint), getResources().getString(
				R.string.sys_load_get_security_status), this);
		new Thread(this).start();
	}

	protected Animation animation;

	/**
	 * Spins smallCircle around its centre once per second, repeating until imageHandler case 2
	 * cancels it.
	 */
	private void startImageRoate() {
		animation = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(1000);
		animation.setRepeatMode(Animation.RESTART);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
		smallCircle.startAnimation(animation);
	}

	private void updateView() {
		// Re-enables the buttons that imageHandler disabled during a command. Quick exit (3) uses
		// the stay-arm look. A value outside 0-3 leaves both the images and defaultAction
		// unchanged.
		setButtonEnable();
		switch (indexAction) {
		case 0:
			defaultAction = indexAction;
			armStatus();
			break;
		case 1:
			defaultAction = indexAction;
			stayArmStatus();
			break;
		case 2:
			defaultAction = indexAction;
			disArmStatus();
			break;
		case 3:
			defaultAction = indexAction;
			stayArmStatus();
			break;
		default:
			break;
		}
	}

	/**
	 * A new dialog is made on each call. Its getIndex() is 0 while it is open; the polling threads
	 * go on only when it returns 1.
	 */
	private void getDialog() {
		secDlg = new PinCodeDialog(this, R.style.mydialog, 0, true,
				getResources().getString(R.string.sys_iput_pin_code));
		secDlg.show();
	}

	/**
	 * Lets the PIN-polling thread open the busy dialog on the UI thread. Only the disarm path
	 * posts to it, with what 0.
	 */
	private Handler dialogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Utils.openBusyDialog(getResources().getString(
						R.string.sys_wait_hint), getResources().getString(
						R.string.sys_disarm_hint));
				break;

			case 1:
				Utils.openBusyDialog(getResources().getString(
						R.string.sys_wait_hint), getResources().getString(
						R.string.sys_arm_hint));
				break;
			case 2:
				Utils.openBusyDialog(getResources().getString(
						R.string.sys_wait_hint), getResources().getString(
						R.string.sys_stayarm_hint));
				break;
			}

		}
		
	};

	@Override
	public void run() {
		// what ends as 4 on success and -1 on failure. If indexAction is outside 0-4, what stays
		// 0, and uiHandler shows the failure toast.
		Message msg = new Message();
		try {
			switch (indexAction) {
			case 0:
				if(armAction()) {
					msg.what = 4;
				}else {
					msg.what = -1;
				}
				break;
			case 1:
				if(stayArmAction()) {
					msg.what = 4;
				}else {
					msg.what = -1;
				}
				break;
			case 2:
				if(disArmAction()) {
					msg.what = 4;
				}else {
					msg.what = -1;
				}
				break;
			case 3:
				if(quickExitAction()) {
					msg.what = 4;
				}else {
					msg.what = -1;
				}
				break;
			case 4:
				if(defaultAction()) {
					msg.what = 4;
				}else {
					msg.what = -1;
				}
				break;
			}
		} finally{
		// Worked case: disarm with a wrong PIN gives -1; needQueryStatus is true, so what becomes
		// 7 and uiHandler re-queries. updateData never sets the flag, so a failing query cannot
		// repeat itself.
		if(needQueryStatus && msg.what == -1) {
			needQueryStatus = false;
			msg.what = 7;
		}
			uiHandler.sendMessage(msg);
		}

	}

	/**
	 * Every message, including -1 (handled by default), ends with a redraw from indexAction and a
	 * closed busy dialog.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					Utils.showToast(
							HomeSecurityActivity.this,
							getResources().getString(R.string.sys_msg_fail),
							Toast.LENGTH_SHORT);
					break;
				case 4:
					
					break;
				case 5:
					Utils.showToast(
							HomeSecurityActivity.this,
							getResources().getString(R.string.sys_msg_fail),
							Toast.LENGTH_SHORT);
					break;
				case 6:
					Utils.showToast(HomeSecurityActivity.this,
							getResources().getString(R.string.sys_pin_code_wrong),
									Toast.LENGTH_SHORT);
					break;
				case 7:
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			} finally {
				// Inside finally so the buttons and dialog recover even if showing the toast
				// throws.
				updateView();
				Utils.closeBusyDialog();

				// Runs after updateView, which has already drawn the rolled-back state. The query
				// then replaces it with the device's real state.
				if (msg.what == 7) {
					updateData();
				}
			}

		}

	};

	/**
	 * Runs on the worker thread, so views are touched only through imageHandler. Message 1 draws
	 * the requested state and disables the buttons, 0 starts the spin, setStatus blocks, and 2
	 * stops the spin. indexAction becomes 0 on success or defaultAction on failure, for updateView
	 * to draw.
	 */
	private boolean armAction() {

		Message msg = new Message();
		msg.what = 1;
		imageHandler.sendMessage(msg);

		Message msg2 = new Message();
		msg2.what = 0;
		imageHandler.sendMessage(msg2);

		// With debug set, the code waits 5 s and reports success whatever the device replied.
		boolean result = false;
		
		result = setStatus(0);
		if (debug) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			result = true;
		}
		
		Message msg3 = new Message();
		msg3.what = 2;
		imageHandler.sendMessage(msg3);

		if (result) {
			indexAction = 0;
		} else {
			indexAction = defaultAction;
		}
		return result;
	}

	/**
	 * Same sequence as armAction with status 1.
	 */
	private boolean stayArmAction() {

		Message msg = new Message();
		msg.what = 1;
		imageHandler.sendMessage(msg);

		Message msg2 = new Message();
		msg2.what = 0;
		imageHandler.sendMessage(msg2);

		boolean result = setStatus(1);
		if (debug) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Message msg3 = new Message();
		msg3.what = 2;
		imageHandler.sendMessage(msg3);

		if (result) {
			indexAction = 1;
		} else {
			indexAction = defaultAction;
		}
		return result;
	}

	/**
	 * Same sequence with status 2, using the PIN taken from the dialog.
	 */
	private boolean disArmAction() {

		Message msg = new Message();
		msg.what = 1;
		imageHandler.sendMessage(msg);

		Message msg2 = new Message();
		msg2.what = 0;
		imageHandler.sendMessage(msg2);

		boolean result = setStatus(2);
		if (debug) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			result = true;
		}

		Message msg3 = new Message();
		msg3.what = 2;
		imageHandler.sendMessage(msg3);

		if (result) {
			indexAction = 2;
		} else {
			indexAction = defaultAction;
		}
		return result;
	}

	/**
	 * Same sequence with status 3. imageHandler case 1 has no branch for 3, so the images and
	 * buttons stay as they are while the command runs.
	 */
	private boolean quickExitAction() {

		Message msg = new Message();
		msg.what = 1;
		imageHandler.sendMessage(msg);

		Message msg2 = new Message();
		msg2.what = 0;
		imageHandler.sendMessage(msg2);

		boolean result = setStatus(3);
		if (debug) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			result = true;
		}

		Message msg3 = new Message();
		msg3.what = 2;
		imageHandler.sendMessage(msg3);

		if (result) {
			indexAction = 3;
		} else {
			indexAction = defaultAction;
		}
		return result;
	}

	/**
	 * Each message is handled in the order it was posted, so the spin started by 0 exists before 2
	 * cancels it.
	 */
	private Handler imageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				startImageRoate();
				break;
			case 1:
				switch (indexAction) {
				case 0:
					armStatus();
					setButtonDisable();
					break;
				case 1:
					stayArmStatus();
					setButtonDisable();
					break;
				case 2:
					disArmStatus();
					setButtonDisable();
					break;
				}
				break;
			case 2:
				animation.cancel();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}

	};

	/**
	 * Queries the first device returned by Utils.getDevices(1) and caches it in hmgDevice.
	 * setStatus needs that cache, so no command can succeed before one query has found a device.
	 */
	private boolean defaultAction() {
		boolean result = false;
		if (debug) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Get the new HMG device from dev arrayList
		Utils.waitRefresh();
		// Only the first device in the list is used.
		ArrayList<IPDevice> hmgs = Utils.getDevices(1);

		if (hmgs == null || hmgs.size() < 1) {
			result = false;
		} else {
			hmgDevice = hmgs.get(0);
			if (hmgDevice != null) {
				String isArmedStatus = Utils.getSecurityStatus(
						context, hmgDevice);
				// These are the same strings setStatus sends. An unrecognised status restores
				// defaultAction and reports failure.
				if (isArmedStatus.equals("away_arm")) {
					indexAction = 0;
					result = true;
				} else if (isArmedStatus.equals("disyarm")) {
					indexAction = 2;
					result = true;
				} else if (isArmedStatus.equals("stay_arm")) {
					indexAction = 1;
					result = true;
				} else if (isArmedStatus.equals("quick_exit")) {
					indexAction = 3;
					result = true;
				} else {
					indexAction = defaultAction;
					result = false;
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Maps states 0-3 to the command strings defaultAction() parses. Any other value leaves
	 * saction null.
	 */
	private boolean setStatus(int iStat) {

		String saction = null;
		switch (iStat) {
		case 0:
			saction = "away_arm";
			break;
		case 1:
			saction = "stay_arm";
			break;
		case 2:
			saction = "disyarm";
			break;
		case 3:
			saction = "quick_exit";
			break;
		}
		boolean reVal = false;
		
		if(hmgDevice == null) {
			reVal = false;
		}else {
			reVal = Utils.setSecurityStatus(saction,pass, hmgDevice, context);
		}
		return reVal;
	}

	/**
	 * Each of the three painters sets the circle colour, the lock image and the highlighted
	 * button. Only stayArmStatus shows quickExit.
	 */
	private void armStatus() {
		quickExit.setVisibility(View.GONE);
		smallCircle.setImageResource(R.drawable.circlered_450);
		lock.setImageResource(R.drawable.lockbuttonarm);
		arm.setImageResource(R.drawable.armselect);
		stayArm.setImageResource(R.drawable.stayarm);
		disArm.setImageResource(R.drawable.disarm);
		quickExit.setVisibility(View.GONE);
	}

	private void stayArmStatus() {
		quickExit.setVisibility(View.GONE);
		smallCircle.setImageResource(R.drawable.circleorange_450);
		lock.setImageResource(R.drawable.lockbuttonstayarm);
		arm.setImageResource(R.drawable.arm);
		stayArm.setImageResource(R.drawable.stayarmselect);
		disArm.setImageResource(R.drawable.disarm);
		quickExit.setVisibility(View.VISIBLE);
	}

	private void disArmStatus() {
		quickExit.setVisibility(View.GONE);
		smallCircle.setImageResource(R.drawable.circlegreen_450);
		lock.setImageResource(R.drawable.lockbuttondisarm);
		arm.setImageResource(R.drawable.arm2);
		stayArm.setImageResource(R.drawable.stayarm);
		disArm.setImageResource(R.drawable.disarmselect);
		quickExit.setVisibility(View.GONE);
	}

	private void setButtonEnable() {
		quickExit.setEnabled(false);
		arm.setEnabled(true);
		stayArm.setEnabled(true);
		disArm.setEnabled(true);
	}

	private void setButtonDisable() {
		quickExit.setEnabled(false);
		arm.setEnabled(false);
		stayArm.setEnabled(false);
		disArm.setEnabled(false);
	}

	/**
	 * The account view is made on first use and reused. Preview updates and the security button in
	 * MainActivity stop until a back path restarts the preview.
	 */
	public void accountSetting() {
		
		MainActivity.setPreViewInvisible();
		
		if (accountView == null) {
			accountView = new AccountSettingView(context);
		}
		indexId = 3;
		setContentView(accountView);
		accountView.updateData();
		
		MainActivity.stopPreviewImage(false);
		MainActivity.setSecurityClickable(false);
	}

	public void configuation(View view) {
		accountSetting();
	}
	
	/**
	 * Refreshes the device list, then queries the status against it.
	 */
	public void onRefresh(View view) {
		Utils.refreshDeviceList(context, false);
		updateData();
	}

	public void sensorList(View view) {
		MainActivity.setPreViewInvisible();
		if (this.sensorListView == null) {
			this.sensorListView = new SensorListView(this.context);
		}
		indexId = 1;
		setContentView(sensorListView);
		sensorListView.updateData();
		MainActivity.stopPreviewImage(false);
		MainActivity.setSecurityClickable(false);
	}

	/**
	 * Arm needs no PIN, so pass is cleared and the command starts at once.
	 */
	public void armAction(View view) {

		Utils.openBusyDialog(getResources().getString(
						R.string.sys_wait_hint), getResources().getString(
						R.string.sys_arm_hint));
		pass = "";
		indexAction = 0;
		needQueryStatus = true;
		new Thread(this).start();
	}

	public void stayArmAction(View view) {

		Utils.openBusyDialog(getResources().getString(
						R.string.sys_wait_hint), getResources().getString(
						R.string.sys_stayarm_hint));
		pass = "";
		indexAction = 1;
		needQueryStatus = true;
		new Thread(this).start();
	}

	/**
	 * Waits for the PIN dialog on a background thread, sleeping 10 ms between checks of
	 * getIndex(). The command then runs on a further thread.
	 */
	public void disArmAction(View view) {
		getDialog();
		new Thread(new Runnable() {
			public void run() {
				boolean go = true;
				while (go) {
					if (secDlg.getIndex() != 0) {
						go = false;
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// A non-zero index other than 1 ends the wait with no command sent and no busy
				// dialog opened.
				if (secDlg.getIndex() == 1) {
					pass = secDlg.getPass();
					needQueryStatus = true;
					indexAction = 2;
					Message msg = Message.obtain();
					msg.what = 0;
					dialogHandler.sendMessage(msg);
					new Thread(HomeSecurityActivity.this).start();
				}
			}
		}).start();
	}

	/**
	 * Same wait as disArmAction, but no busy dialog is posted before the command starts.
	 */
	public void quickExitAction(View view) {

		getDialog();
		new Thread(new Runnable() {
			public void run() {
				boolean go = true;
				while (go) {
					if (secDlg.getIndex() != 0) {
						go = false;
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (secDlg.getIndex() == 1) {

					pass = secDlg.getPass();
					needQueryStatus = true;
					indexAction = 3;
					new Thread(HomeSecurityActivity.this).start();
				}
			}
		}).start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	@Override
	public int getIndexId() {
		return indexId;
	}

	/**
	 * Shows settingView, made on first use as accountSetting makes accountView.
	 */
	public void accountSettintToSetting() {
		if (settingView == null) {
			settingView = new SettingView(context);
		}
		indexId = 2;
		setContentView(settingView);
	}

	/**
	 * With update true, the code re-queries the status and sends message 6 to
	 * MainActivity.uiHandler with isLiveViewFirstRun set. Back from the account view passes false.
	 */
	public void accountSettingToMain(boolean update) {

		if (update) {
			this.updateData();
			MainActivity.isLiveViewFirstRun = true;
			Message msg = Message.obtain();
			msg.what = 6;
			
			MainActivity.uiHandler.sendMessage(msg);
		}
		MainActivity.setPreViewVisible();
		MainActivity.startPreviewImage();
		indexId = 0;
		setContentView(mainView);
	}

	/**
	 * Always re-queries the status, unlike sensorToMain.
	 */
	public void settingToMain() {

		MainActivity.setPreViewVisible();
		MainActivity.startPreviewImage();
		indexId = 0;
		setContentView(mainView);
		this.updateData();
	}

	public void sensorToMain() {

		MainActivity.setPreViewVisible();
		MainActivity.startPreviewImage();
		setContentView(mainView);
		indexId = 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns any sub-view to main. On the main view (0), the key gets its default
		// handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			switch (getIndexId()) {
			case 0:
				return super.onKeyDown(keyCode, event);

			case 1:
				sensorToMain();
				return true;
			case 2:
				settingToMain();
				return true;
			case 3:
				accountSettingToMain(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
