/*
 * Loads scenes from every device the shared utilities return and shows them, either in a list when
 * the activity starts in landscape or in a cover-flow carousel with a caption otherwise. Each
 * resume or refresh opens a busy dialog and starts run() on a worker thread, which rebuilds datas
 * and posts code 10 to uiHandler; the handler then calls updateView() on the UI thread. A long
 * press on a carousel item asks for confirmation and then triggers that scene on another worker
 * thread, whose result returns as code 11 or 15. The datas field is shared by the worker threads
 * and the UI, and code 10 is the signal that a new list is complete.
 */
package com.sc.netvisionpro.compact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.bean.Scene;
import com.sc.netvisionpro.compact.scene.SceneListAdapter;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;
import com.sercomm.widget.CoverFlow;
import com.sercomm.widget.ReflectingImageAdapter;
import com.sercomm.widget.ResourceImageAdapter;

import java.util.ArrayList;

/**
 * 
 * 
 * 类名称：SceneActivity 类描述：scene界面，定制了两个类型的界面，一个为竖屏，一个为横屏
 * 
 */
public class SceneActivity extends Activity implements Runnable {

	/**
	 * Found only in the landscape branch of init(); updateView() uses a non-null value here to
	 * choose the list path over the carousel.
	 */
	private android.widget.ListView sceneListView = null;
	/**
	 * Scenes from all devices in device order; set to null when a reload starts and then filled by
	 * the worker thread, so it may be null or partly filled until code 10 arrives.
	 */
	private ArrayList<Scene> datas = null;
	private SceneListAdapter adapter = null;
	private Context context = null;
	boolean debug = true;
	private TextView textView = null;
	private TextView no_scene_found_text = null;
	private ImageView img_under_text = null;
	/**
	 * Portrait carousel whose positions index straight into datas, which setTextView and dotrigger
	 * both rely on.
	 */
	private CoverFlow reflectingCoverFlow = null;
	private ImageButton scene_refreshButton = null;

	/* 定义PAD设备上各场景描述 */
	
	private final static String SLEEP = "Have a good night sleep";
	private final static String MUSIC = "Enjoy the music";
	private final static String SING = "Enjoy the Kara OK";
	private final static String TV = "It's show time";
	private final static String WORK = "Leave for work";
	private final static String HOME = "Welcome home";
	private final static String GAME = "It's game time now";
	private final static String COFFEE = "Have a coffee time";
	private final static String THERMOSTAT = "Have a thermo control";
	private final static String PARTY = "It's party time";
	private final static String DINNER = "Enjoy the dinner";
	


	/**
	 * The handler is created on the UI thread, so every worker thread reports here. 10 redraws the
	 * scene view; 11 to 15 show a toast. The busy dialog is closed in finally for every message,
	 * so each background job must send exactly one message.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {

				switch (msg.what) {
				case 10:
					updateView();
					break;

				case 11:
					// Toasts read context, which init() assigns in onCreate, before any worker
					// thread can be started from onResume.
					Utils.showToast(context.getResources().getString(
							R.string.sys_msg_ok), Toast.LENGTH_SHORT);
					break;
				case 12:
					Utils.showToast(context.getResources().getString(
							R.string.name_txt_wrong), Toast.LENGTH_SHORT);
					break;
				case 13:
					Utils.showToast(context.getResources().getString(
							R.string.name_txt_notexisting), Toast.LENGTH_SHORT);
					break;
				case 14:
					Utils.showToast(context.getResources().getString(
							R.string.name_txt_disabled), Toast.LENGTH_SHORT);
					break;
				case 15:
					Utils.showToast(context.getResources().getString(
							R.string.sys_msg_fail), Toast.LENGTH_SHORT);
					break;
				// Code 0, sent when a worker throws before setting a code, and unknown codes give
				// no visible action apart from the dialog closing.
				case 0:
				default:
					super.handleMessage(msg);
					break;
				}

			} finally {

				Utils.closeBusyDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene);
		init();

	}

	@Override
	protected void onResume() {

		// 每次回到scene界面的时候，刷新一下scene信息
		updateData();

		super.onResume();
	}

	private void init() {

		// 设置屏幕常亮
		Utils.setScrennBright(this);

		context = this;
		// Only the views of the current orientation's layout are looked up; the other
		// orientation's fields stay null.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			sceneListView = findViewById(R.id.sceneListView);
			// datas is still null on first creation; the adapter gets the real list later through
			// updateData in updateView().
			adapter = new SceneListAdapter(context, this.datas);
			sceneListView.setAdapter(adapter);

		}

		else { // 竖屏

			// statusText
			textView = findViewById(R.id.statusText);
			no_scene_found_text = findViewById(R.id.no_scene_found_text);
			img_under_text = findViewById(R.id.img_under_text);
			// The caption and its image start hidden until updateView() knows whether any scene
			// was loaded.
			textView.setVisibility(View.GONE);
			img_under_text.setVisibility(View.GONE);

			reflectingCoverFlow = findViewById(R.id.coverflowReflect);

			scene_refreshButton= findViewById(R.id.scene_refreshButton);

		}

	}

	/**
	 * Has the public void (View) shape that a layout onClick attribute requires; the device list
	 * refresh runs before the scenes reload.
	 */
	public void refreshData(View view) {

		// scene界面点击refresh按钮，更新设备列表后重新载入scene
		Utils.refreshDeviceList(context, false);

		updateData();

	}

	private void updateData() {

		// Clearing first means any read before the worker finishes sees no scenes rather than the
		// previous list.
		datas = null;
		Utils.openBusyDialog(getResources().getString(
				R.string.sys_wait_hint), getResources().getString(
						R.string.sys_load_hint), this);

		// run() does the loading off the UI thread and posts one message from its finally, which
		// closes this busy dialog.
		new Thread(this).start();
	}

	/**
	 * In landscape init() looks up the list alone, which takes the loaded scenes. Otherwise this
	 * uses the text and image views found in the portrait branch of init().
	 */
	private void updateView() {

		if (sceneListView != null) {
			adapter.updateData(datas);
			return;
		}

		// With at least one scene the caption and its image show; a null or empty list shows the
		// no-scene text instead.
		if (datas != null && datas.size() > 0) {

			// statusText
			textView.setVisibility(View.VISIBLE);
			img_under_text.setVisibility(View.VISIBLE);
			no_scene_found_text.setVisibility(View.GONE);

		} else {
			textView.setVisibility(View.GONE);
			img_under_text.setVisibility(View.GONE);
			no_scene_found_text.setVisibility(View.VISIBLE);

		}

		// The carousel is rebuilt after every load, even an empty one, so items from an earlier
		// load do not linger.
		setupCoverFlow(reflectingCoverFlow, true);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		}

		else { // 竖屏 1
		}

	}

	// 中间居中scene图片策略
	private void setupCoverFlow(final CoverFlow mCoverFlow,
			final boolean reflect) {

		// With reflect true the scene adapter over datas is wrapped to add reflections; the false
		// branch builds an adapter without the scene list.
		BaseAdapter coverImageAdapter;
		if (reflect) {

			coverImageAdapter = new ReflectingImageAdapter(
					new ResourceImageAdapter(this, datas));

		}

		else {
			coverImageAdapter = new ResourceImageAdapter(this);

		}

		mCoverFlow.setAdapter(coverImageAdapter);
		
		// Selecting item 0 and then captioning position 0 keeps caption and carousel in step after
		// a reload; the selection listener keeps them in step after that.
		mCoverFlow.setSelection(0, true);

		// 每次刷新后, 重新指定textview文字
		setTextView(0);

		setupListeners(mCoverFlow);
	}

	// 添加退出scene效果 testview变化
	private void setTextView(int position) {

		// A null or empty list leaves the caption as it is; updateView() has hidden it in that
		// case.
		if (datas == null || datas.size()<1) {
			// 未添加scene, 显示空的效果

		} else {
			// 有scene 进行分析及文字显示
			int type = datas.get(position).getPredefined_type();
			switch (type) {
			case 0:
				textView.setText(R.string.scene_text_birth);
				break;

			case 1:
				textView.setText(R.string.scene_text_dinner);
				break;

			case 2:
				textView.setText(R.string.scene_text_go_home);
				break;

			case 3:
				textView.setText(R.string.scene_text_meeting);
				break;

			case 4:
				textView.setText(R.string.scene_text_show);
				break;

			case 5:
				textView.setText(R.string.scene_text_leave_home);
				break;

			case 6:
				textView.setText(R.string.scene_text_part);
				break;

			case 7:
				textView.setText(R.string.scene_text_sleep);
				break;

			case 8:
				textView.setText(R.string.scene_text_exercises);
				break;

			case 9:
				textView.setText(R.string.scene_text_welcome);
				break;

			case 10:
				textView.setText(R.string.scene_text_coffee);
				break;

			case 11:
				textView.setText(R.string.scene_text_tea);
				break;

			case 12:
				textView.setText(R.string.scene_text_game);
				break;

			case 13:
				textView.setText(R.string.scene_text_music);
				break;

			case 14:
				textView.setText(R.string.scene_text_kara);
				break;

			case 15:
				textView.setText(R.string.scene_text_thermo);
				break;

			case 16:
				textView.setText(R.string.scene_text_leave_work);
				break;
				
			default:
				textView.setText(R.string.scene_text_default);
				break;

			}

		}

	}

	private void setupListeners(CoverFlow mCoverFlow) {

		mCoverFlow.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position is read from datas only when the user confirms, not at the moment
				// of the press.
				createDialog(position);
				// return true;不执行其他点击事件
				return true;
			}
		});

		mCoverFlow
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// 点击后scene 文字显示
						// 场景点击完毕后,可对相关场景简单描述
						setTextView(position);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// don't care.
					}
				});
	}

	private void createDialog(final int position) {

		// 提醒是否trigger
		AlertDialog.Builder builder = new AlertDialog.Builder(SceneActivity.this);
		// Only the positive button triggers the scene; cancel just dismisses the dialog and
		// nothing is sent.
		builder.setMessage(getResources().getString(R.string.sys_trigger_scene)).setTitle(getResources().getString(R.string.sys_trigger_scene_notice))
		.setPositiveButton(getResources().getString(R.string.sys_btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {


				dotrigger(position);

			}
		}).setNegativeButton(getResources().getString(R.string.sys_btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();

		dialog.show();

	}

	private void dotrigger(final int position) {

		// This busy dialog stays open until the worker's message reaches uiHandler.
		Utils.openBusyDialog(null, context.getResources().getString(
				R.string.sys_scene_hint), context);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message is created before the try so the finally can always post it; if the
				// trigger throws, what stays 0 and the handler only closes the dialog.
				Message msg = new Message();
				try {

					Scene scene = datas.get(position);
					// Blocking call made on the worker thread; true becomes code 11 (success
					// toast) and false becomes code 15 (failure toast).
					boolean status = Utils.sceneTrigger(scene, context);
					if (status) {
						msg.what = 11;
					} else {
						msg.what = 15;
					}

				} finally {
					uiHandler.sendMessage(msg);

				}
			}
		}).start();

	}

	@Override
	public void run() {
		// 场景加载
		Message msg = new Message();
		try {
			// A fresh list is assigned at the start, so scenes from a previous load never appear
			// in this result.
			datas = new ArrayList<Scene>();

			// 获取host 列表
			Utils.waitRefresh();
			ArrayList<IPDevice> devs = Utils.getDevices(1);
			
			// With no devices it returns early with code 10, so the UI shows the empty state; the
			// finally still posts the message.
			if (devs == null || devs.size() == 0) {
				msg.what = 10;
				return;
			}
			
			int hmgNum =devs.size();

			// 载入场景，循环遍历所有的sc
			for (int i = 0; i < hmgNum; i++) {
				// 返回hmg下所有的场景实体列表
				ArrayList<Scene> pscenes = Utils.getScene(devs.get(i), context);

				if (pscenes != null && pscenes.size() > 0) {
					// 添加到总设备场景组列表中共享交互
					for (int j = 0; j < pscenes.size(); j++) {
						datas.add(pscenes.get(j));
					}

				}

			}

			msg.what = 10;// 无论是否测试成功都刷新界面
		} finally {
			// Posting in finally means a failure during loading still sends a message; what is
			// then 0 and only the busy dialog closes.
			uiHandler.sendMessage(msg);
		}
	}

}
