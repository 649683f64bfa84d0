/*
 * Lists scenes, each row with an icon, the scene name and an activate button that is enabled only
 * for enabled scenes. Pressing the button calls `dotrigger` with the row's position. `dotrigger`
 * opens a busy dialog and calls `Utils.sceneTrigger` on a new thread, then posts the result to
 * `uiHandler`, which shows a toast and closes the dialog. When `debug` is true, the thread sleeps
 * 1.5 seconds and reports success without triggering anything.
 */
package com.sc.netvisionpro.compact.scene;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.netvisionpro.bean.Scene;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

import java.util.ArrayList;

/**
 *Adapter for the scene list.
 *
 */
public class SceneListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Scene> datas;
	private LayoutInflater layoutInflater = null;
	//for debug.
	private boolean debug = false;
	
	/**
	 * Codes 0 to 4 each map to one toast; any other code, such as the -10 that a failed trigger
	 * posts, goes to the superclass and shows no toast. The `finally` closes the busy dialog in
	 * every case.
	 */
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch(msg.what){
				case 0:
					Utils.showToast(context.getResources().getString(R.string.sys_msg_ok),Toast.LENGTH_SHORT);
					break;
				case 1:
					Utils.showToast(context.getResources().getString(R.string.name_txt_wrong),Toast.LENGTH_SHORT);
					break;
				case 2:
					Utils.showToast(context.getResources().getString(R.string.name_txt_notexisting),Toast.LENGTH_SHORT);
					break;
				case 3:
					Utils.showToast(context.getResources().getString(R.string.name_txt_disabled),Toast.LENGTH_SHORT);
					break;
				case 4:
					Utils.showToast(context.getResources().getString(R.string.sys_msg_fail),Toast.LENGTH_SHORT);
					break;
				default:
					super.handleMessage(msg);
				}
			} finally {
				Utils.closeBusyDialog();
			}
		};
	};
	
	public SceneListAdapter(Context context){
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}
	
	public SceneListAdapter(Context context,ArrayList<Scene> datas) {
		this(context);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// Null or empty data gives a count of 0, so the list asks for no rows.
		if((datas == null) || (datas.size() < 1)) {
		    return 0;
		} else {
		    return datas.size();
		}
	}

	@Override
	public Object getItem(int location) {
		return datas.get(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}
	
	public void updateData(ArrayList<Scene> datas) {
		this.datas = datas;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int location, View view, ViewGroup parent) {
		ViewHolder holder = null;
		View result = null;
		if(datas != null) {
			Scene scene = datas.get(location);
			// Holder pattern: a new row is inflated and its child views are looked up once, then
			// cached in the tag; a recycled row reuses the cached views.
			if(view == null) {
				view = layoutInflater.inflate(R.layout.scenelistitem, null);
				holder = new ViewHolder();
				holder.devIcon = view.findViewById(R.id.sceneIcon);
				holder.actionButton = view.findViewById(R.id.actionButtton);
				holder.devName = view.findViewById(R.id.sceneNameText);
				holder.devDescription = view.findViewById(R.id.sceneDescriptionText);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.devIcon.setImageResource(R.drawable.homectrl_scene);
			holder.actionButton.setText(R.string.hc_txt_activate);
			// Only scenes with enable == 1 keep the button active; a recycled row that was
			// disabled is enabled again for an enabled scene.
			if(scene.getEnable() != 1) {
				holder.actionButton.setEnabled(false);
			} else {
				holder.actionButton.setEnabled(true);
			}
			// A new listener on each bind captures this row's current position, because a recycled
			// button may have been bound to another position before.
			holder.actionButton.setOnClickListener(new ButtonListener(location));
			holder.devName.setText(scene.getName());
			holder.devDescription.setText(scene.getName());
			result = view;
		}
		return result;
	}
	
	class ButtonListener implements View.OnClickListener {
		/**
		 * The position in `datas` that this button triggers.
		 */
		private int position;
		
		ButtonListener(int pos){
			position = pos;
		}
		
		@Override
		public void onClick(View v) {
			dotrigger(position);
		}
	}
	
	private void dotrigger(final int location) {
		Utils.openBusyDialog(null, context.getResources().getString(R.string.sys_scene_hint), context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try	{
					if(debug) {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else{
						// Reads `datas` on the worker thread at the stored position, so a list
						// swapped in by `updateData` meanwhile is the one that is indexed.
						Scene scene = datas.get(location);
						boolean status = Utils.sceneTrigger(scene, context);
						if(status) {
							msg.what = 0;
						} else {
							msg.what = -10;
						}
					}
					// In debug mode the result is always reported as success.
					if(debug) {
						msg.what = 0;
					}
				} finally {
					// Sending in `finally` means a message always arrives, so the busy dialog is
					// closed even if the trigger throws.
					uiHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	public final class ViewHolder {
		public ImageView devIcon = null;
		public Button actionButton = null;
		public TextView devName = null;
		public TextView devDescription = null;
		public View view = null;
	}
}
