/*
 * A top bar laid out like the bottom bar: one horizontal row in a vertical LinearLayout, split
 * into equally weighted left and right halves. Both constructors call initialize. The two
 * addButton overloads then append either a small text button or an image button, which swaps
 * drawables while pressed, to the chosen half.
 */
package com.sc.netvision.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TopCommander extends LinearLayout{
	private LinearLayout llLeft = null;
	private LinearLayout llRight= null;
	
	public TopCommander(Context context){
		super(context);
		initialize(context);
	}
	
	public TopCommander(Context context, AttributeSet attrs){
		super(context, attrs);
		initialize(context);
	}
	
	void initialize(Context context){
    	//Initate gradient color for this object
    	int[] colors = new int[]{0xffb0b8c8, 0xff6880a0};
    	GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    	this.setBackgroundColor(android.R.color.transparent);

    	//Create parent linear layout
    	this.setOrientation(LinearLayout.VERTICAL);
    	//Create in parent 2 linear layout
    	LinearLayout llBtn = new LinearLayout(context);
    	llBtn.setOrientation(LinearLayout.HORIZONTAL);
    	
    	llLeft = new LinearLayout(context);
    	llLeft.setGravity(Gravity.LEFT);
    	//create invisible button in left
    	Button btnL = new Button(context);
    	// The placeholders are GONE, so they take no space in an otherwise empty half.
    	btnL.setVisibility(View.GONE);
    	llLeft.addView(btnL);
    	llRight = new LinearLayout(context);
    	llRight.setGravity(Gravity.RIGHT);
    	Button btnR = new Button(context);
    	btnR.setVisibility(View.GONE);
    	llRight.addView(btnR);
    	
    	LinearLayout.LayoutParams LP_line = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.FILL_PARENT,
    			1);
    	
    	ImageView imgLine = new ImageView(context);
    	imgLine.setBackgroundColor(Color.DKGRAY);
    	imgLine.setLayoutParams(LP_line);
    	
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.WRAP_CONTENT, 
    			LinearLayout.LayoutParams.WRAP_CONTENT, 
    			1.0f);

    	// Equal weights of 1.0 split any spare row width between the halves, so the right half's
    	// RIGHT gravity pushes its buttons against the right edge.
    	llBtn.addView(llLeft, lp);
    	llBtn.addView(llRight, lp);
    	addView(llBtn);
	}
	
	/**
	 * text is a string resource id. Each button uses BaseUtils.g_app as its context and gets text
	 * size 8, a top margin of 4 and no side margins.
	 */
	public Button addButton(boolean left, int text, OnClickListener listener){
		LinearLayout layout = left ? llLeft : llRight;
		Button btn = new Button(BaseUtils.g_app);
		btn.setText(text);
		LinearLayout.LayoutParams LP_Top = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LP_Top.setMargins(0, 4, 0, 0);
		btn.setLayoutParams(LP_Top);
		btn.setTextSize(8);
		if( listener != null ) btn.setOnClickListener(listener);
		layout.addView(btn);
		return btn;
	}
	
	public ImageButton addButton(boolean left, final int updraw, final int downdraw, OnClickListener listener){
		LinearLayout layout = left ? llLeft : llRight;
		ImageButton btn = new ImageButton(BaseUtils.g_app);
		btn.setBackgroundResource(updraw);
		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Handles the pressed state by hand: ACTION_DOWN swaps to downdraw and ACTION_UP
				// goes back to updraw. Returning false lets the click listener still run.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				    v.setBackgroundResource(downdraw);
				else if (event.getAction() == MotionEvent.ACTION_UP)
					v.setBackgroundResource(updraw);
		        return false;
			}
		});
		LinearLayout.LayoutParams LP_Top = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins of 5 on the left and 10 on the right leave 15 between image buttons placed side
		// by side in one half.
		LP_Top.setMargins(5, 5, 10, 5);
		btn.setLayoutParams(LP_Top);
		if( listener != null ) btn.setOnClickListener(listener);
		layout.addView(btn);
		return btn;
	}
	
	
	
}
