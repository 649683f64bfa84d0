/*
 * Builds the event-query form: a title, a date-time picker seeded with the current end time, and a
 * single-choice list of event conditions taken from EventActivity.gEventTypes. The constructor
 * stores the incoming selection and end time, then initialize reads both to build the view.
 * Tapping a row moves the check mark and updates select. The caller then reads getDateTime and
 * getSelection to run its query.
 */
package com.sc.netvision.event.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sc.lib.ui.MyBoldBigTextView;
import com.sc.lib.ui.MyScrollView;
import com.sc.netvision.event.cond.EventConditionListAdapter;
import com.sc.netvision.event.cond.EventConditionListItem;
import com.sc.netvision.lib.datetime.NvDateTimePicker;
import com.sc.netvision.lib.listview.NvListView;
import com.sc.netvisionpro.compact.EventActivity;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

import java.util.ArrayList;

public class EventSettingView extends MyScrollView implements AdapterView.OnItemClickListener {

	private NvDateTimePicker dpDT = null;
	private ArrayList<EventConditionListItem.Data> alCond = null;
	private EventConditionListAdapter adapter = null;
	
	/**
	 * Both fields must be set before initialize runs, because building the picker and the list
	 * reads them.
	 */
	private String queryEndDT = null;
	/**
	 * -1 means "no condition"; any other value is the list position of the chosen condition.
	 */
	private int select = -1;
	public EventSettingView(Context context, int sel, String queryEndDataTime){
		super(context);
		select = sel;
		queryEndDT = queryEndDataTime;
		initialize(context);
	}

	private void initialize(Context context) {
		ScrollView scroll = new ScrollView(context);

		LinearLayout main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setPadding(6, 0, 6, 0);

		// title
		MyBoldBigTextView tvDT = new MyBoldBigTextView(context);
		tvDT.setText(R.string.el_txt_set_date_time);
		main.addView(tvDT, Utils.lpFW);

		// datepicker
		dpDT = new NvDateTimePicker(context, R.drawable.date, R.drawable.clock, queryEndDT);
		main.addView(dpDT, Utils.lpFW);

		// conditions
		MyBoldBigTextView tvCond = new MyBoldBigTextView(context);
		tvCond.setText(R.string.el_txt_set_conditions);
		main.addView(tvCond, Utils.lpFW);

		// conditions list
		NvListView lvCond = new NvListView(context);
		alCond = new ArrayList<EventConditionListItem.Data>();
		
		// Each gEventTypes entry gives a code at [0], compared with select, and a label at [1].
		// For example, sel 2 checks the row whose code is "2", and sel -1 checks the row whose
		// code is "-1", if one exists.
		for(int i = 0; i < EventActivity.gEventTypes.length;i++)
		{
			EventConditionListItem.Data d = new EventConditionListItem.Data();
			d.setMotionType(EventActivity.gEventTypes[i][1]);
			
			// String.valueOf turns select into the same text form as the code, e.g. -1 becomes
			// "-1".
			if(EventActivity.gEventTypes[i][0].equals(String.valueOf(select))){
				d.setViewImage(true);
			}
			else{
				d.setViewImage(false);
			}
			alCond.add(d);
		}
		adapter = new EventConditionListAdapter(context);
		adapter.setDatas(alCond);
		lvCond.setDivider(new ColorDrawable(Color.BLACK));
		lvCond.setDividerHeight(1);
		lvCond.setAdapter(adapter);
		lvCond.setOnItemClickListener(this);
		main.addView(lvCond, Utils.lpFW);
		
		
		scroll.addView(main);
		addView(scroll, Utils.lpFF);
		
	}
	
	public String getDateTime() {
		return dpDT.getDateTime();
	}

	public int getSelection(){
		return select;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clearing every flag and then setting one keeps exactly one row checked, and the list is
		// passed back to the adapter so the rows are redrawn.
		for(EventConditionListItem.Data data : alCond){
			data.setViewImage(false);
		}
		alCond.get(position).setViewImage(true);
		adapter.setDatas(alCond);
		// the first item means no condition
		if(position == 0){
			select = -1;
		
		}
		else{
			// The stored value is the list position: a tap on position 3 makes select 3, and a tap
			// on position 0 makes it -1.
			select = position;
		}
	}

}// end EventSettingView
