/*
 * A TextView styled at construction with a named font family, black text and its current size
 * scaled: bold at 1.2 times, or bold italic at 2.4 times when built with big set to true.
 */
package com.sc.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 【公用】大粗字体的标签
 * 直接用于标题处
 * 唯一参数：是否用于标题，决定字体样式和放大倍数
 */
public class MyBoldBigTextView extends TextView {
	
	float textSizeRate = 1.2f;
	boolean bigTitle = false;

	public MyBoldBigTextView(Context context) {
		super(context);
		initialize(context);
	}
	
	public MyBoldBigTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	public MyBoldBigTextView(Context context, boolean big) {
		super(context);
		// bigTitle has to be set before initialize runs, since it picks the style and scale there.
		bigTitle = big;
		initialize(context);
	}
	
	private void initialize(Context ctx)
	{
		String familyName = "窪极";		// Setting Font
		Typeface tf = Typeface.create(familyName, bigTitle?Typeface.BOLD_ITALIC:Typeface.BOLD);
		this.setTypeface(tf);
		
		if (bigTitle) textSizeRate = 2.4f;
		// getTextSize is in pixels, so 20px text becomes 24px, or 48px for a big title.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextSize() * textSizeRate);
		setTextColor(Color.BLACK);
	}
	
}
