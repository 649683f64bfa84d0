/*
 * Screen for power-consumption statistics: a top bar switches between a PowerStatsSettingView,
 * where the query is chosen, and a ChartGenerator that draws the result. Construction and each
 * query tap copy the settings into pCond, open a busy dialog and start a worker thread running
 * run. run calls ChartGenerator.doQueryStats off the UI thread and then posts a message;
 * uiHandler, on the thread that built the view, calls updateStatistics, closes the dialog and
 * clears thWork.
 */
package com.sc.netvision.homectrl.powerconsumpstats;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sc.lib.ui.MyLinearLayout;
import com.sc.netvision.lib.TaskIntf;
import com.sc.netvision.lib.TopCommander;
import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

public class PowerConsumpStatsView extends MyLinearLayout implements TaskIntf,View.OnClickListener,Runnable {
	private Context ctx = null;

	private Button btnSetg = null;
	private Button btnQury = null;
	private ChartGenerator vStsLayout = null;
	private PowerStatsSettingView vSetting = null;

	public HMGObject hmgobject = null;
	public String beacon = null;
	private IPDevice dev = null;

	/**
	 * Worker thread of the running query; uiHandler sets it back to null when that query finishes.
	 */
	private Thread thWork = null;

	/**
	 * Conditions read by run; replaced, never edited, before each new query.
	 */
	PowerConsumpCond pCond  = null;
	private static final int SAMPLE_BASE_CONSUMPTION_PER_UNIT = 0;
	private static final int SAMPLE_BASE_ACCUMULATION = 1;

	
	private static final int SAMPLE_FREQ_HOUR = 0;
	private static final int SAMPLE_FREQ_DAY = 1;
	private static final int SAMPLE_FREQ_MONTHY = 2;
	private static final int SAMPLE_FREQ_YEAR = 3;
	private static final int SAMPLE_FREQ_WEEK =4;	

	private static final int SAMPLE_TOTAL_DEFAULT = 12;


	public PowerConsumpStatsView(Context context) {
		super(context);
		initial(context);
	}
	public PowerConsumpStatsView(Context context,HMGObject hmgobject,String beacon,IPDevice dev) {
		super(context);
		this.hmgobject = hmgobject;
		this.beacon = beacon;
		this.dev = dev;
		initial(context);
	}

	void initial(Context context) {
		ctx = context;
		setOrientation(LinearLayout.VERTICAL);
		
		TopCommander top = new TopCommander(ctx);
		//Setting and query buttons
		btnSetg = top.addButton(false,R.string.el_btn_setting,this);
		btnQury = top.addButton(false,R.string.sys_btn_query,this);
		// Only one of the two buttons shows at a time: settings while the chart is up, query while
		// the settings view is up.
		btnSetg.setVisibility(View.VISIBLE);
		btnQury.setVisibility(View.GONE);
		//Initial setting view
		vSetting = new PowerStatsSettingView(context);
		//default query
		
		
		pCond  = new PowerConsumpCond();
		
		// The first query uses the settings view's defaults, so the chart loads without user
		// input; 0 and 1 select the begin and end dates.
		pCond.setBegDT(vSetting.getDateTime(0));
		pCond.setEndDT(vSetting.getDateTime(1));
		pCond.setbCompModeEnabled(vSetting.bCompModeEnabled);
		pCond.setFrequency(vSetting.sampleFreqVal);
		pCond.setSimpleType(vSetting.SampleTypeVal);
		pCond.setTotal(vSetting.sampleCntVal);
		
		
		//Chart generator layout
		vStsLayout = new ChartGenerator(context,beacon,pCond
				,this.hmgobject,this.dev);
		
		addView(top);
		addView(vStsLayout);		
		//run task
		Utils.openBusyDialog(
				getResources().getString(R.string.sys_wait_hint),
				getResources().getString(R.string.sys_load_hint),ctx);		
		thWork = new Thread(this);
		thWork.start();
	}
	
	@Override
	public void onClick(View v) {
		if(v==btnSetg)
		{
			btnSetg.setVisibility(View.GONE);
			btnQury.setVisibility(View.VISIBLE);
			removeView(vStsLayout);
			addView(vSetting);
			vSetting.setTimeVisiable();
			return;
		}
		if(v==btnQury)
		{
			// Rebuilt from the settings view the same way as in initial, then the chart is shown
			// again and refetched.
			pCond  = new PowerConsumpCond();
			
			pCond.setBegDT(vSetting.getDateTime(0));
			pCond.setEndDT(vSetting.getDateTime(1));
			pCond.setbCompModeEnabled(vSetting.bCompModeEnabled);
			pCond.setFrequency(vSetting.sampleFreqVal);
			pCond.setSimpleType(vSetting.SampleTypeVal);
			pCond.setTotal(vSetting.sampleCntVal);
			
			btnSetg.setVisibility(View.VISIBLE);
			btnQury.setVisibility(View.GONE);
			removeView(vSetting);
			addView(vStsLayout);
			
			Utils.openBusyDialog(
					getResources().getString(R.string.sys_wait_hint),
					getResources().getString(R.string.sys_load_hint),ctx);		
			thWork = new Thread(this);
			thWork.start();
			
			return;
		}
		
	}	
	@Override
	public View getView() {
		return this;
	}
	@Override
	public void startTask() {
		
	}
	@Override
	public void stopTask() {
		
	}
	@Override
	public String getName() {
		return getResources().getString(R.string.name_txt_pwrsts);
	}

	/**
	 * Created as a field, so it binds to the looper of the thread constructing this view, and
	 * handleMessage changes views on that thread.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// run sends a new Message whose what stays at 0, so this case handles every
				// finished query; obj is never read.
				case 0:
					vStsLayout.updateStatistics();
					break;
				case 1:
					break;
				case 2:
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			} finally {
				// The finally block closes the busy dialog and clears thWork for every message,
				// even when updateStatistics throws.
				Utils.closeBusyDialog();
				synchronized (PowerConsumpStatsView.this) {
					PowerConsumpStatsView.this.thWork = null;
				}
			}
		}
	};
	@Override
	public void run() {
		// Runs on the worker thread; only the data fetch happens here, and the chart is rebuilt
		// later on the handler's thread.
		vStsLayout.doQueryStats(pCond.getBegDT(),pCond.getFrequency(),
				pCond.getTotal(),pCond.getSimpleType(),pCond.isbCompModeEnabled(),pCond.getEndDT());
		Message msg = new Message();
		msg.obj = 0;
		uiHandler.sendMessage(msg);
	}
}
