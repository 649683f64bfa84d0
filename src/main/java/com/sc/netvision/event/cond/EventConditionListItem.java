/*
 * Draws one row of a conditions list: a text label on the left and a check icon on the right. A
 * Data object carries the label and whether the check shows, and updateView copies it onto the
 * row, so one row view can show any Data the caller passes. EventSettingView builds these Data
 * objects and marks at most one as checked.
 */
package com.sc.netvision.event.cond;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sc.lib.ui.MyDefaultTextView;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

public class EventConditionListItem extends LinearLayout {
	
	private Context context = null;
	public TextView motionTypeTextView = null;
	public ImageView checkedPictureView = null;
	
	/**
	 * Row model; the check defaults to shown until setViewImage(false) is called.
	 */
	public static final class Data {

		private String motionType = null;
		private boolean isViewImage = true;
	
		public void setViewImage(boolean view){
			isViewImage = view;
		}
		
		public String getMotionType() {
			return motionType;
		}

		public void setMotionType(String motionType) {
			this.motionType = motionType;
		}
		
		public boolean isViewImage()
		{
			return isViewImage;
		}
	}//end class
		
	
	public EventConditionListItem(Context context){
		super(context);
		initialize(context);
	}
	
	public EventConditionListItem(Context context, AttributeSet attrs){
		super(context, attrs);
		initialize(context);
	}
	
	/**
	 * The label is added directly to this horizontal row, then a padded inner layout that holds
	 * only the check icon. Right gravity on that inner layout pushes the icon to the row's right
	 * edge.
	 */
	private void initialize(Context context){

		this.context = context;
		
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.WHITE);
		// The minimum height is in pixels (65), so rows stay tall even with short text.
		setMinimumHeight(65);
		
		LinearLayout totalAreaLL = new LinearLayout(this.context);
		totalAreaLL.setPadding(6, 0, 6, 0);
		
		//text view
		motionTypeTextView = new MyDefaultTextView(context); motionTypeTextView.setTextSize(18);
		motionTypeTextView.setPadding(10, 0, 0, 0);
		addView(motionTypeTextView);
		
		//picture view
		checkedPictureView = new ImageView(context);
		checkedPictureView.setVisibility(View.VISIBLE);
		totalAreaLL.addView(checkedPictureView);
		totalAreaLL.setGravity(Gravity.RIGHT);
		
		addView(totalAreaLL, Utils.lpFW);
	}//end initialize
	
	/**
	 * The image resource is set on every call, so a reused row always shows the check drawable
	 * whatever it held before.
	 */
	public void updateView(Data d){
		motionTypeTextView.setText(d.motionType);
		checkedPictureView.setImageResource(R.drawable.check_item);
		if(d.isViewImage() == true)
			checkedPictureView.setVisibility(View.VISIBLE);
		else{
			// INVISIBLE rather than GONE keeps the icon's space, so labels don't shift when the
			// check moves between rows.
			checkedPictureView.setVisibility(View.INVISIBLE);
		}
	}//end updateView
	
}//end EventConditionListItem
