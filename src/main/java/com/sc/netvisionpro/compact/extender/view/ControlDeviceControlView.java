/*
 * Shows one air conditioner's power state, current and target temperature and brand, and lets the
 * user switch power or pick a target temperature with a seek bar. setDefaultData must run before
 * any click or redraw, because updateView reads the device's AC config. Power and temperature
 * changes call Utils.setACConfig on a new thread, which updates the shared IPDevice on success and
 * posts a result code to uiHandler. That handler shows a toast, redraws every widget from the
 * device and closes the busy dialog opened before the request. Dragging the seek bar only previews
 * the value through temHandler, and nothing is sent until the user lets go and confirms.
 */
package com.sc.netvisionpro.compact.extender.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sc.netvisionpro.bean.Brand;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.ControlActivity;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

public class ControlDeviceControlView extends LinearLayout implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, Runnable {
	private Context context = null;
	private LayoutInflater layoutInflater = null;

	// top bar
	private TextView centerTextView = null;
	private ImageButton refresh = null;
	private ImageButton back = null;

	private TextView model = null;
	private ToggleButton togButton = null;

	private TextView currentTem = null;
	private TextView targetTem = null;
	private SeekBar seekBar = null;
	private IPDevice device;
	private ImageView brand_more = null;
	private ImageView alert_more = null;

	/**
	 * Last progress reported by onProgressChanged; onStopTrackingTouch adds 18 to it to get the
	 * temperature it proposes.
	 */
	private int seekBarProgress = 0;
	/**
	 * The worker threads post these codes: 5 or 6 when power was switched on or off, 7 when the
	 * target temperature was stored, and 11 when the device status is 3. Code 10 (request failed)
	 * and code 0 from run() match no toast case and fall to default. Whatever the code, the
	 * finally block still redraws and closes the busy dialog.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 2:
					float f = (Float) msg.obj;
					targetTem.setText(f + "");
					break;
				case 3:
					int temp = ((Double) msg.obj).intValue();
					targetTem
							.setText(String.valueOf(temp) + "\u22a5");
					break;
				case 0:
					break;
				case 1:
					break;
				case 4:
					break;
				case 5:
					Utils.showToast(context, R.string.sys_msg_ok,
							Toast.LENGTH_SHORT);
					break;
				case 6:
					Utils.showToast(context, R.string.sys_msg_ok,
							Toast.LENGTH_SHORT);
					break;
				case 7:
					Utils.showToast(context, "set target temperature ok",
							Toast.LENGTH_SHORT);
					break;
				case 11:
					Utils.showToast(context, R.string.status_device_busy,
							Toast.LENGTH_SHORT);
					break;
				default:
					super.handleMessage(msg);
				}
			} finally {
				// Redrawing from the device config after every message means a failed request
				// shows the unchanged stored state again instead of what the user last touched.
				updateView();
				Utils.closeBusyDialog();
			}
		}

	};

	public ControlDeviceControlView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		LinearLayout.LayoutParams LP_FF = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.activity_control_more, null);
		addView(view, LP_FF);
		// init top bar
		centerTextView = view.findViewById(R.id.topBarTextView);
		centerTextView.setVisibility(View.INVISIBLE);

		refresh = view.findViewById(R.id.topBarRightButton);
		refresh.setVisibility(View.VISIBLE);
		refresh.setBackgroundResource(R.drawable.refresh_btn);
		refresh.setOnClickListener(this);

		back = view.findViewById(R.id.topBarleftButton);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.back_btn);
		back.setOnClickListener(this);

		model = view.findViewById(R.id.modelNameView);

		togButton = view.findViewById(R.id.airCondtionButton);
		togButton.setOnClickListener(this);
		currentTem = view.findViewById(R.id.curtemperatureView);
		targetTem = view.findViewById(R.id.tartemperatureView);

		seekBar = view.findViewById(R.id.temptureBar);
		// Progress 0..13 is shifted by 18 everywhere in this class, giving target temperatures
		// 18..31.
		seekBar.setMax(13);

		seekBar.setOnSeekBarChangeListener(this);

		brand_more = view.findViewById(R.id.brand_more);
		brand_more.setOnClickListener(this);
		alert_more = view.findViewById(R.id.alert_more);
		alert_more.setOnClickListener(this);
	}

	/**
	 * Stores the device and draws it at once; the click, seek bar and handler code all dereference
	 * device, so this must come first.
	 */
	public void setDefaultData(IPDevice device) {
		this.device = device;
		updateView();
	}

	public void updateDate() {

	}

	/**
	 * A null brand is ignored, and the next updateView overwrites this text with the brand from
	 * the device's AC config.
	 */
	public void setBrand(Brand brand) {
		if (brand != null) {
			model.setText(brand.toString());
		}
	}

	private void updateView() {

		// Power 0 unchecks the toggle and 1 checks it; any other value leaves the toggle as it
		// was.
		switch (device.getAcconfig().getPower()) {
		case 0:
			togButton.setChecked(false);
			break;
		case 1:
			togButton.setChecked(true);
			break;
		default:
			break;
		}
		currentTem.setText(device.getAcconfig().getCurrentTemp() + "\u22a5");
		targetTem.setText(device.getAcconfig().getTemperature() + "\u22a5");
		model.setText(device.getAcconfig().getBrand().toString());

		// seek bar range 0..13 maps to 18..31 degrees
		int progress = device.getAcconfig().getTemperature() - 18;
		// SeekBar clamps to 0..13, so a stored 16 gives -2 and shows as 0. A changed value also
		// fires onProgressChanged, which rewrites the target label through temHandler.
		seekBar.setProgress(progress);
	}

	public IPDevice getDevice() {
		return device;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Message msg = Message.obtain();
		msg.what = 0;
		uiHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		if (v == refresh) {
			updateDate();
		} else if (v == togButton) {
			// Sends the opposite of the stored power: 0 becomes 1, and any other value becomes 0.
			int power_status = 0;
			if (device.getAcconfig().getPower() == 0) {
				power_status = 1;
			}
			// The busy dialog opened here is closed by uiHandler once the worker thread posts its
			// result.
			Utils.openBusyDialog(context, R.string.sys_wait_hint,
					R.string.sys_load_hint);
			doSetAcCondtion(power_status);
		} else if (v == back) {
			((ControlActivity) context).backToListView();
		} else if (v == brand_more) {
			((ControlActivity) context).changeToBrandView(device.getMac(),
					this.getBrand(model.getText().toString().trim()));
		}
	}

	/**
	 * Status 3 short-circuits with code 11 and sends nothing. Otherwise parameter "2" carries the
	 * power value. On success the stored power is flipped from its current value rather than set
	 * to power_state, and the code tells uiHandler which toast to show.
	 */
	private void doSetAcCondtion(final int power_state) {
		new Thread() {
			public void run() {
				Looper.prepare();
				Message msg = Message.obtain();
				if (device.getDev_status() == 3) {
					msg.what = 11;
					uiHandler.sendMessage(msg);
				} else {
					String param = "2";
					String value = String.valueOf(power_state);
					boolean state = Utils.setACConfig(device.getMac(), param,
							value, context);
					if (state) {
						if (device.getAcconfig().getPower() == 0) {
							device.getAcconfig().setPower(1);
							msg.what = 5;
						} else if (device.getAcconfig().getPower() == 1) {
							device.getAcconfig().setPower(0);
							msg.what = 6;
						}

					} else {
						msg.what = 10;
					}
					uiHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Same flow as the power request but with parameter "4". It opens its own busy dialog, and on
	 * success stores the new temperature so updateView and the next drag compare against it.
	 */
	private void doSetTargetTemperature(final int temperature) {
		Utils.openBusyDialog(context, R.string.sys_wait_hint,
				R.string.sys_load_hint);
		new Thread() {
			public void run() {
				Looper.prepare();
				Message msg = Message.obtain();
				if (device.getDev_status() == 3) {
					msg.what = 11;
					uiHandler.sendMessage(msg);
				} else {
					boolean state = Utils.setACConfig(device.getMac(), "4",
							String.valueOf(temperature), context);
					if (state) {
						device.getAcconfig().setTemperature(temperature);
						msg.what = 7;
					} else {
						msg.what = 10;
					}
					uiHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Runs for user drags and for setProgress in updateView alike, and only previews the
		// value. For example, progress 6 posts the Integer 24 to temHandler, which writes 24 into
		// the target label.
		System.out.println("XControl-->onProgressChanged value=" + progress);
		seekBarProgress = progress;
		Message msg = Message.obtain();
		msg.what = 3;
		msg.obj = seekBarProgress + 18;
		temHandler.sendMessage(msg);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Releasing on the stored temperature does nothing. A higher value picks the too-high text
		// and a lower one the too-low text. Yes sends the value, and No redraws, moving the bar
		// and label back to the stored temperature.
		final int temp = seekBarProgress + 18;
		if (temp != device.getAcconfig().getTemperature()) {
			String message = null;
			if (temp > device.getAcconfig().getTemperature()) {
				message = context.getResources().getString(
						R.string.alert_text_tem_to_high);
			} else {
				message = context.getResources().getString(
						R.string.alert_text_tem_to_low);
			}

			AlertDialog.Builder adb = new AlertDialog.Builder(context);
			adb.setTitle(R.string.sys_txt_confirm);
			adb.setMessage(message);
			adb.setPositiveButton(context.getResources().getString(
					R.string.sys_btn_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doSetTargetTemperature(temp);
						}
					});
			adb.setNegativeButton(context.getResources().getString(
					R.string.sys_btn_no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateView();
						}
					});
			adb.show();
		}

	}

	/**
	 * Only updates the label, with no busy dialog or redraw. Case 3 casts to Integer because
	 * onProgressChanged boxes an int, unlike uiHandler's Double cast.
	 */
	private Handler temHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				float f = (Float) msg.obj;
				targetTem.setText(f + "");
				break;
			case 3:
				int temp = (Integer) msg.obj;
				targetTem
						.setText(String.valueOf(temp) + "\u22a5");
				break;
			case 0:
				break;
			case 1:
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Splits the model text on "/" and needs exactly two parts. For example, "X/12" gives name X
	 * and code number 12. "X" gives null, and so does "X/", because split drops the trailing empty
	 * part. The result goes to changeToBrandView.
	 */
	private Brand getBrand(String text) {
		Brand b = null;
		if (text != null && text.length() >= 1) {
			String[] ss = text.split("/");
			if (ss != null && ss.length == 2) {
				b = new Brand();
				b.setName(ss[0]);
				b.setCodenum(ss[1]);
			}
		}
		return b;
	}

}
