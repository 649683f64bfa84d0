/*
 * Builds one row of the date/time list: an icon beside a vertical column holding a bold title and
 * a value line. The owner first calls setRes with two drawable ids, then updateView with a Data to
 * fill the texts and pick the icon by bDateMode. The value text view is public so NvDateTimePicker
 * can rewrite it directly after a dialog.
 */
package com.sc.netvision.lib.datetime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sc.lib.ui.MyBoldBigTextView;
import com.sc.lib.ui.MyDefaultTextView;

public class DateTimeListItemView extends LinearLayout {
	private Context context;
	public ImageView dtLogoIView;
	public MyBoldBigTextView dttypeNameTV;
	public MyDefaultTextView dtareaTV;
	/**
	 * Plain value holder for one row; the copy constructor takes all three fields from d.
	 */
	public static final class Data {
		public String dateTimeTitle;
		public String dateTimeArea;
		public boolean bDateMode;
		public Data() {
		}
		public Data(Data d) {
			this.dateTimeTitle = d.dateTimeTitle;
			this.dateTimeArea = d.dateTimeArea;
			this.bDateMode = d.bDateMode;
		}
	}
	private int rDate = 0;
	private int rClock = 0;
	/**
	 * Must run before updateView, since updateView reads these ids to choose the icon.
	 */
	public void setRes(int rDate, int rClock) {
		this.rDate = rDate;
		this.rClock = rClock;
	}
    public DateTimeListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }
    public DateTimeListItemView(Context context) {
        super(context);
        initialize(context);
    }
    /**
     * Nests the icon and the title/value column inside totalAreaLL, which is centred vertically
     * and added as this view's only child; both children get a 10-pixel left margin.
     */
    private void initialize(Context context) {
    	this.context = context;
    	LinearLayout totalAreaLL = new LinearLayout(this.context);
    	LinearLayout titleValueLL = new LinearLayout(this.context);
    	setOrientation(LinearLayout.HORIZONTAL);
        // 初始化组件
    	dttypeNameTV = new MyBoldBigTextView(context);
    	dtareaTV = new MyDefaultTextView(context); 
    	dtLogoIView = new ImageView(context);
    	LinearLayout.LayoutParams iconlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iconlp.setMargins(10,0,0,0);
		totalAreaLL.addView(dtLogoIView, iconlp);
		
		titleValueLL.addView(dttypeNameTV);
		titleValueLL.addView(dtareaTV);
		titleValueLL.setOrientation(LinearLayout.VERTICAL);
		titleValueLL.setGravity(Gravity.LEFT);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10,0,0,0);
		totalAreaLL.addView(titleValueLL, lp);
		totalAreaLL.setGravity(Gravity.CENTER_VERTICAL);
		this.addView(totalAreaLL);
    }
    public void updateView(Data d) {
    	dttypeNameTV.setText(d.dateTimeTitle);
		dtareaTV.setText(d.dateTimeArea);
    	if(d.bDateMode) {
    		dtLogoIView.setImageResource(rDate);
    	} else {
    		dtLogoIView.setImageResource(rClock);
    	}
    }
}
