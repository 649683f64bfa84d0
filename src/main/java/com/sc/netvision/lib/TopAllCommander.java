/*
 * A top bar whose row holds three equally weighted mode buttons created in initialize, plus a
 * fourth language button added only when its getter is first called. The listener given to the
 * second constructor is stored before initialize runs, so every built-in button gets it. The XML
 * constructor leaves it null, and those buttons then have no click listener. Each getter builds
 * its button once, appends it to llRight and afterwards returns the same instance.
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

import com.sc.netvisionpro.compactii.R;

public class TopAllCommander extends LinearLayout{
	private LinearLayout llLeft = null;
	private LinearLayout llRight= null;
	
	private Button dropBoxButton =null;
	
	private Button localButton=null;
	
	private Button btnServer = null;
	private Button btnLanguage = null;
	
	/**
	 * Read only when a getter first creates its button.
	 */
	private OnClickListener listener = null;
	
	public TopAllCommander(Context context, AttributeSet attrs){
		super(context, attrs);
		initialize(context);
	}
	
	public TopAllCommander(Context context, OnClickListener listener){
		super(context);
		// Must be set before initialize, because the getters called there copy the listener onto
		// each new button.
		this.listener = listener;
		initialize(context);
	}
	
	void initialize(Context context){
    	//Initate gradient color for this object
    	int[] colors = new int[]{0xffb0b8c8, 0xff6880a0};
    	GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    	this.setBackgroundDrawable(grad);

    	//Create parent linear layout
    	this.setOrientation(LinearLayout.VERTICAL);
    	//Create in parent 2 linear layout
    	LinearLayout llBtn = new LinearLayout(context);
    	llBtn.setOrientation(LinearLayout.HORIZONTAL);
    	llBtn.setGravity(Gravity.CENTER);
    	
    	llLeft = new LinearLayout(context);
    	llLeft.setGravity(Gravity.LEFT);
    	//create invisible button in left
    	Button btnL = new Button(context);
    	btnL.setVisibility(View.GONE);
    	llLeft.addView(btnL);
    	
    	llRight = new LinearLayout(context);
    	llRight.setGravity(Gravity.CENTER_VERTICAL);
    	// The call order fixes the left-to-right order in llRight: localButton, then
    	// dropBoxButton, then btnServer.
    	getLocalButton();
    	getDropBoxButton();
    	getServerButton();
    	
    	LinearLayout.LayoutParams LP_line = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.FILL_PARENT,
    			1);
    	
    	ImageView imgLine = new ImageView(context);
    	imgLine.setBackgroundColor(Color.DKGRAY);
    	imgLine.setLayoutParams(LP_line);
    	
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.FILL_PARENT, 
    			LinearLayout.LayoutParams.WRAP_CONTENT, 
    			1.0f);

    	// llRight fills the row with weight 1.0, and each mode button inside it also has weight
    	// 1.0, so the three split the width equally.
    	llBtn.addView(llRight, lp);
    	addView(llBtn);
    	}
	public Button getLocalButton(){
		if(localButton == null){
		LinearLayout.LayoutParams LP_Top = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
		// Outer margins of 4 on the first and last button and 1 on the inner sides leave a gap of
		// 2 between neighbours (1 + 1) and 4 at each edge.
		LP_Top.setMargins(4, 4, 1, 4);
		localButton = new Button(BaseUtils.g_app);
		localButton.setText(R.string.cfg_txt_runmode_local);
		localButton.setLayoutParams(LP_Top);
		
		// Keeps every mode button one text line high, even with a long label.
		localButton.setLines(1);
		if( listener != null ) localButton.setOnClickListener(listener);
		llRight.addView(localButton);
		}
		return localButton;
	}
	
	public Button getDropBoxButton(){
		if(dropBoxButton == null){
		LinearLayout.LayoutParams LP_Top = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
		LP_Top.setMargins(1, 4, 1, 4);
		dropBoxButton = new Button(BaseUtils.g_app);
		dropBoxButton.setText(R.string.cfg_txt_runmode_dropbox);
		dropBoxButton.setLayoutParams(LP_Top);
	
		dropBoxButton.setLines(1);
		if( listener != null ) dropBoxButton.setOnClickListener(listener);
		llRight.addView(dropBoxButton);
		}
	return dropBoxButton;
	}
	public Button  getServerButton(){
		if(btnServer ==null){
		LinearLayout.LayoutParams LP_Top = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
		btnServer = new Button(BaseUtils.g_app);
		btnServer.setText(R.string.cfg_txt_runmode_server);
		LP_Top.setMargins(1, 4, 4, 4);
		btnServer.setLayoutParams(LP_Top);
		
		btnServer.setLines(1);
		if( listener != null ) btnServer.setOnClickListener(listener);
		llRight.addView(btnServer);
		}
		return btnServer;
	}
	public Button  getLanguageButton(){
		if(btnLanguage ==null){
		LinearLayout.LayoutParams LP_Top = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
		btnLanguage = new Button(BaseUtils.g_app);
		btnLanguage.setText("Language");
		// The left margin of 20 sets this button apart from btnServer, because it is always
		// appended after the three buttons built in initialize.
		LP_Top.setMargins(20, 4, 4, 4);
		btnLanguage.setLayoutParams(LP_Top);
		
		btnLanguage.setLines(1);
		if( listener != null ) btnLanguage.setOnClickListener(listener);
		llRight.addView(btnLanguage);
		}
		return btnLanguage;
	}
	
	/**
	 * The flag picks llLeft or llRight, and the button gets a plain wrap-content margin layout
	 * without weight, unlike the mode buttons.
	 */
	public ImageButton addButton(boolean left, final int updraw, final int downdraw, OnClickListener listener){
		LinearLayout layout = left ? llLeft : llRight;
		ImageButton btn = new ImageButton(BaseUtils.g_app);
		btn.setBackgroundResource(updraw);
		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN shows the pressed drawable and ACTION_UP restores updraw. Returning
				// false leaves the event unconsumed, so the click listener still fires.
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
		
		
		LP_Top.setMargins(2, 4, 2, 0);
		btn.setLayoutParams(LP_Top);
		if( listener != null ) btn.setOnClickListener(listener);
		layout.addView(btn);
		return btn;
	}
	
	
	
}
