package com.sercomm.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows the pictures of a ResourceImageAdapter, each with its mirror image below it, fading out
 * downwards.
 */
public class ReflectingImageAdapter extends BaseAdapter {

	private ResourceImageAdapter linkedAdapter;
	// reflection height as a part of the picture's height; 0 draws no reflection
	private float imageReflectionRatio = 0.5f;
	private int reflectionGap = 4;

	public ReflectingImageAdapter(ResourceImageAdapter linkedAdapter) {
		this.linkedAdapter = linkedAdapter;
	}

	/**
	 * Sets the size of the picture before reflecting, so each view ends up height + gap +
	 * reflection tall.
	 */
	void setImageSize(int width, int height) {
		linkedAdapter.setImageSize(width, height);
	}

	void setReflection(float ratio, int gap) {
		imageReflectionRatio = ratio;
		reflectionGap = gap;
	}

	@Override
	public int getCount() {
		return linkedAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return linkedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return linkedAdapter.imageView(reflect(linkedAdapter.getBitmap(position)), convertView);
	}

	private Bitmap reflect(Bitmap original) {
		if (original == null) {
			return null;
		}
		int width = original.getWidth();
		int height = original.getHeight();
		// The reflection is never taller than the picture. A 100-pixel picture gives 50 rows at
		// ratio 0.5 and 100 rows at ratio 2, not 200.
		int reflectionHeight = Math.min(height, (int) (height * imageReflectionRatio));
		// A ratio of 0, or one too small for a single row, leaves no rows to copy, and a bitmap of
		// height 0 cannot be created. So the picture comes back as it is.
		if (reflectionHeight < 1) {
			return original;
		}
		// the bottom part of the picture, upside down
		Matrix matrix = new Matrix();
		// Mirrors the rows top to bottom.
		matrix.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(original, 0, height - reflectionHeight, width,
				reflectionHeight, matrix, false);

		int top = height + reflectionGap;
		// Total height is picture + gap + reflection: 100 + 4 + 50 = 154.
		Bitmap result = Bitmap.createBitmap(width, top + reflectionHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// The fade covers only rows from top down, so the picture above it keeps its own alpha.
		canvas.drawBitmap(original, 0, 0, null);
		canvas.drawBitmap(reflection, 0, top, null);

		// keeps the reflection's pixels scaled by the gradient's alpha: faint at the top, gone at
		// the bottom
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, top, 0, result.getHeight(), 0x70ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, top, width, result.getHeight(), paint);
		return result;
	}
}
