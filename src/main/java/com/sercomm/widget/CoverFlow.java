package com.sercomm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.sc.netvisionpro.compactii.R;

/**
 * Gallery of pictures, scrolled sideways with the selected one centred. The picture size and the
 * reflection set in the layout are handed to the image adapters of this package when they are
 * set.
 */
public class CoverFlow extends Gallery {

	private int imageWidth;
	private int imageHeight;
	private boolean withReflection;
	private int reflectionGap;
	private float imageReflectionRatio;

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverFlow);
		// a size of 0 keeps the pictures at their own size
		imageWidth = a.getDimensionPixelSize(R.styleable.CoverFlow_imageWidth, 0);
		imageHeight = a.getDimensionPixelSize(R.styleable.CoverFlow_imageHeight, 0);
		withReflection = a.getBoolean(R.styleable.CoverFlow_withReflection, true);
		// The default gap of 4 is in pixels, not dp. Reflection is on by default with a ratio of
		// 0.5.
		reflectionGap = a.getDimensionPixelSize(R.styleable.CoverFlow_reflectionGap, 4);
		imageReflectionRatio = a.getFloat(R.styleable.CoverFlow_imageReflectionRatio, 0.5f);
		// The TypedArray is returned to the pool; no attribute may be read after this.
		a.recycle();
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// The adapter gets the sizes before super.setAdapter, so views built from it already use
		// them.
		if (adapter instanceof ReflectingImageAdapter) {
			ReflectingImageAdapter reflecting = (ReflectingImageAdapter) adapter;
			reflecting.setImageSize(imageWidth, imageHeight);
			// A ratio of 0 is how "no reflection" is passed when withReflection is false.
			reflecting.setReflection(withReflection ? imageReflectionRatio : 0f, reflectionGap);
		} else if (adapter instanceof ResourceImageAdapter) {
			((ResourceImageAdapter) adapter).setImageSize(imageWidth, imageHeight);
		}
		super.setAdapter(adapter);
	}
}
