/*
 * A TextView that on construction switches to a named font family in bold with black text, keeping
 * its size.
 */
package com.sc.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 【公用】默认字号的粗体黑色标签
 */
public class MyDefaultTextView extends TextView {
	
	boolean bigTitle = false;

	public MyDefaultTextView(Context context) {
		super(context);
		initialize(context);
	}
	
	public MyDefaultTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	private void initialize(Context ctx)
	{
		String familyName = "窪极";		// Setting Font
		// No constructor sets bigTitle before this runs, so it picks Typeface.BOLD.
		Typeface tf = Typeface.create(familyName, bigTitle?Typeface.BOLD_ITALIC:Typeface.BOLD);
		this.setTypeface(tf);
		
		setTextColor(Color.BLACK);
	}
	
}
