/*
 * A bottom command bar: a vertical LinearLayout with a gradient background that holds one
 * horizontal row, split into left and right halves, followed by a one-pixel dark gray divider.
 * Both constructors run initialize, which builds the halves, and addButton then appends text
 * buttons to either half.
 */
package com.sc.netvision.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DownCommander extends LinearLayout{
	private LinearLayout llLeft = null;
	private LinearLayout llRight= null;
	
	public DownCommander(Context context){
		super(context);
		initialize(context);
	}
	
	public DownCommander(Context context, AttributeSet attrs){
		super(context, attrs);
		initialize(context);
	}
	
	void initialize(Context context){
    	//Initate gradient color for this object
    	int[] colors = new int[]{0xffb0b8c8, 0xff6880a0};
    	// With BOTTOM_TOP the first color starts at the bottom edge and blends into the second
    	// toward the top, the reverse of the top bars.
    	GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
    	this.setBackgroundDrawable(grad);

    	//Create parent linear layout
    	this.setOrientation(LinearLayout.VERTICAL);
    	
    	//Create in parent 2 linear layout
    	LinearLayout llBtn = new LinearLayout(context);
    	llBtn.setOrientation(LinearLayout.HORIZONTAL);
    	
    	llLeft = new LinearLayout(context);
    	llLeft.setGravity(Gravity.LEFT);
    	//create invisible button in left
    	Button btnL = new Button(context);
    	// A GONE button takes no space, so an empty half stays empty until addButton fills it.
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

    	// Both halves have weight 1.0, so any spare width in the row is split evenly between them.
    	llBtn.addView(llLeft, lp);
    	llBtn.addView(llRight, lp);
    	addView(llBtn);
    	
    	// The divider is added after the row, so in this vertical layout it sits just below the
    	// buttons.
    	addView(imgLine);
	}
	
	/**
	 * Returns null and adds nothing when text is null or empty. Otherwise the button uses
	 * BaseUtils.g_app as its context, not this view's, and goes after any earlier buttons in that
	 * half.
	 */
	public Button addButton(boolean left, String text, OnClickListener listener){
		Button btn = null;
		if(( text != null ) && (text.length() > 0)){
			LinearLayout layout = left ? llLeft : llRight;
			btn = new Button(BaseUtils.g_app);
			btn.setText(text);
			LinearLayout.LayoutParams LP_Top = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LP_Top.setMargins(2, 4, 2, 0);
			btn.setLayoutParams(LP_Top);
			
			if( listener != null ) btn.setOnClickListener(listener);
			layout.addView(btn);
		}
		return btn;
	}
	
	public Button addButton(boolean left, int id, OnClickListener listener){
		// The id is resolved with this view's context, so a resource that resolves to an empty
		// string also yields null.
		return addButton(left, getContext().getString(id), listener);
	}
}
