/*
 * A ScrollView with a transparent background that also answers DeviceIndex queries.
 */
package com.sc.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.sc.netvision.Impl.DeviceIndex;

/**
 * 【公用】透明背景的滚动控件
 */
public class MyScrollView extends ScrollView implements DeviceIndex {

	public MyScrollView(Context context) {
		super(context);
		initialize(context);
	}
	
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	private void initialize(Context ctx)
	{
		this.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * @see com.sc.netvision.Impl.DeviceIndex#getDeviceIndex()
	 */
	@Override
	public int getDeviceIndex() {
		// Returns the fixed index 0 whatever the scroll view contains.
		return 0;
	}
}
