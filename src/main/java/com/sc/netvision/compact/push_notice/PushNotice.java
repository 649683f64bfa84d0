/*
 * Builds a scrollable screen holding a centred image with a "Register" button below it, and hands
 * it to a host through the TaskIntf methods. Both constructors run initialize, which builds the
 * whole view tree once. The host gets the layout itself from getView, and stopTask hides the soft
 * keyboard; startTask does nothing.
 */
package com.sc.netvision.compact.push_notice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sc.lib.ui.MyLinearLayout;
import com.sc.netvision.lib.TaskIntf;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

public class PushNotice extends MyLinearLayout implements TaskIntf{

	private Button btnRegister = null;
	private Button btnUnRegister = null;
	private ImageView imgView = null;
	
	public PushNotice(Context context) {
		super(context);
		initialize(context);
	}
	
	public PushNotice(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	/**
	 * The tree is this layout, then a ScrollView, then totalArea (vertical), which holds the image
	 * row and then the button row. The ScrollView is the only child added to this layout, so
	 * content taller than the screen can scroll.
	 */
	void initialize(Context context){
		imgView = new ImageView(context);
		btnRegister = new Button(context);
		btnUnRegister = new Button(context);
		LinearLayout setPictureCenter= new LinearLayout(context);
		LinearLayout totalArea = new LinearLayout(context);
		
		//set picture in center
		imgView.setImageResource(R.drawable.netvision);
		setPictureCenter.addView(imgView,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		totalArea.addView(setPictureCenter,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		//set button -- Register
		btnRegister.setText("Register");
		LinearLayout linBtn = new LinearLayout(context);
		LayoutParams lpBtn = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpBtn.setMargins(12, 0, 0, 0);
		linBtn.setLayoutParams(lpBtn);
		linBtn.addView(btnRegister);
		LinearLayout setButtonCenter= new LinearLayout(context);
		setButtonCenter.addView(linBtn,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// Centre gravity places the wrap-sized button container in the middle of the full-width
		// row.
		setButtonCenter.setGravity(Gravity.CENTER);
		totalArea.addView(setButtonCenter, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// LinearLayout defaults to horizontal, which would put the image and button side by side;
		// vertical stacks the button under the image.
		totalArea.setOrientation(VERTICAL);
		
		
		//set scroll
		ScrollView myScrollView = new ScrollView(context);
		myScrollView.addView(totalArea);
		addView(myScrollView);
	}
	
	@Override
	public View getView() {
		// The host adds this layout directly, so no wrapper view is built.
		return this;
	}

	@Override
	public void startTask() {
		
	}

	@Override
	public void stopTask() {
		// Closes any soft keyboard tied to this view's window when the host stops the task.
		Utils.hideSoftKeyboard(this);
	}

	@Override
	public String getName() {
		return null;
	}

	

}
