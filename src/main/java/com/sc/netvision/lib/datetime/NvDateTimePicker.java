/*
 * Shows a two-row list, date then time, that the user taps to change each value through the
 * platform's date or time picker dialog. initialize fills the rows either from the current clock
 * or from an optional string of the form year-month-day hour:minute. onItemClick remembers the
 * tapped row view and its Data, and the dialog callbacks write the picked value into both.
 * getDate, getTime and getDateTime read the values back from the same Data objects the adapter
 * holds.
 */
package com.sc.netvision.lib.datetime;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.sc.lib.ScLibs;
import com.sc.netvision.lib.listview.NvListView;
import com.sc.netvisionpro.compactii.R;

import java.util.ArrayList;
import java.util.Calendar;

public class NvDateTimePicker extends NvListView implements DatePickerDialog.OnDateSetListener, OnItemClickListener, TimePickerDialog.OnTimeSetListener {
	
	private Context ctx = null;
	private DateTimeListItemView dtView = null;
	private DateTimeListItemView.Data dtData = null;
	private String time = null;
	/**
	 * Parsed parts of the start string, set only when one was given; month stays 1-based as
	 * written.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	
	public NvDateTimePicker(Context context, int rDate, int rClock, String atime) {
		super(context);
		this.time = atime;
		initialize(context, rDate, rClock);
	}
	
	public NvDateTimePicker(Context context, AttributeSet attrs, int rDate, int rClock) {
		super(context, attrs);
		initialize(context, rDate, rClock);
	}

	void initialize(Context context, int rDate, int rClock) {
		ctx = context;
		setBackgroundColor(Color.WHITE);
		setDivider(new ColorDrawable(Color.BLACK));
		setDividerHeight(1);
		// These locals hide the field time inside this method, which is why the parse below names
		// this.time.
		DateTimeListItemView.Data date, time;

		ArrayList<DateTimeListItemView.Data> list = new ArrayList<DateTimeListItemView.Data>();
		Calendar c = Calendar.getInstance();
		String strD = ScLibs.getNStr(c.get(Calendar.YEAR), 4) + "-" + ScLibs.getNStr(c.get(Calendar.MONTH)+1, 2) + "-" + ScLibs.getNStr(c.get(Calendar.DATE), 2);
		String strT = ScLibs.getNStr(c.get(Calendar.HOUR_OF_DAY), 2) + ":" + ScLibs.getNStr(c.get(Calendar.MINUTE), 2);
		// A start string replaces the clock values; if parsing throws, the error is printed and
		// any string not yet replaced keeps the clock value.
		try{
			if(this.time!=null)
			{
				System.out.println(this.time);
				String ymd = this.time.split(" ")[0];
				String hmm = this.time.split(" ")[1];
				String[] ymds=ymd.split("-");
				String[] hmms=hmm.split(":");
				year = Integer.parseInt(ymds[0]);
				month = Integer.parseInt(ymds[1]);
				day =  Integer.parseInt(ymds[2]);
				strD = ymds[0] + "-" + ymds[1] + "-" + ymds[2];
				hour = Integer.parseInt(hmms[0]);
				minute = Integer.parseInt(hmms[1]);
				strT = hmms[0] + ":" + hmms[1];
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// date
		date = new DateTimeListItemView.Data();
		date.dateTimeTitle = getResources().getString(R.string.sys_txt_date);
		date.dateTimeArea = strD;
		date.bDateMode = true;
		list.add(date);
		// time
		time = new DateTimeListItemView.Data();
		time.dateTimeTitle = getResources().getString(R.string.sys_txt_time);
		time.dateTimeArea = strT;
		time.bDateMode = false;
		list.add(time);

		setAdapter(new DateTimeListAdapter(context, list, rDate, rClock));
		setOnItemClickListener(this);
	}
	
	public String getDate() {
		DateTimeListItemView.Data u = (DateTimeListItemView.Data)getItemAtPosition(0);
		// Row 0 is the date row as built in initialize; the literal is returned only for a null
		// row.
		return (u == null) ? "2011-01-01" : u.dateTimeArea;
	}
	
	public String getTime() {
		DateTimeListItemView.Data u = (DateTimeListItemView.Data)getItemAtPosition(1);
		return (u == null) ? "00:00" : u.dateTimeArea;
	}
	
	public String getDateTime() {
		// Appends zero seconds, giving the date, a space, the time and ":00".
		return getDate() + " " + getTime() + ":00";
	}
	
	void doDate() {
		Calendar c = Calendar.getInstance();
		Dialog d;
		if(time!=null)
		{
			// The stored month is 1-based while DatePickerDialog expects 0-based, hence month-1: a
			// parsed month of 3 opens the dialog at index 2, the third month.
			d = new DatePickerDialog(ctx, NvDateTimePicker.this,
				year, 
				month-1,
				day);
		}else
		{
			d = new DatePickerDialog(ctx, NvDateTimePicker.this, 
				c.get(Calendar.YEAR), 
				c.get(Calendar.MONTH),
				c.get(Calendar.DATE));	
		}
		d.show();
	}
	
	void doTime() {
		Calendar c = Calendar.getInstance();
		Dialog d;
		if(time!=null)
		{
			d = new TimePickerDialog(ctx, NvDateTimePicker.this, 
				hour, 
				minute,
				true);
		}
		else
		{
			d = new TimePickerDialog(ctx, NvDateTimePicker.this, 
				c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE),
				true);
		}
		d.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if(dtView != null && dtData != null) {
			// monthOfYear is 0-based, so 1 is added back before formatting.
			String s = ScLibs.getNStr(year, 4) + "-" + ScLibs.getNStr(monthOfYear+1, 2) + "-" + ScLibs.getNStr(dayOfMonth, 2);
			// Writing into dtData changes the adapter's own row object, which getDate and getTime
			// read later; the text view is set too so the change shows without rebuilding the
			// list.
			dtData.dateTimeArea = s;
			dtView.dtareaTV.setText(s);
		}
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		if(dtView != null && dtData != null) {
			String s = ScLibs.getNStr(hourOfDay, 2) + ":" + ScLibs.getNStr(minute, 2);
			dtData.dateTimeArea = s;
			dtView.dtareaTV.setText(s);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dtView = (DateTimeListItemView) view;
		dtData = (DateTimeListItemView.Data)parent.getItemAtPosition(position);
		if(dtView != null && dtData != null) {
			// The adapter's ids equal positions, so 0 is the date row and 1 the time row.
			if (0 == id) {
				doDate();
			} else if (1 == id) {
				doTime();
			}
		}
	}
}
