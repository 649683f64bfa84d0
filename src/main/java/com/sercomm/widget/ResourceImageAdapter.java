package com.sercomm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sc.netvisionpro.bean.Scene;
import com.sc.netvisionpro.compactii.R;

import java.util.ArrayList;

/**
 * One picture per scene, picked by the scene's predefined type; positions are the list's indexes.
 */
public class ResourceImageAdapter extends BaseAdapter {

	/**
	 * Pictures of predefined types 0 to 16, in the order of SceneActivity.setTextView.
	 */
	private static final int[] SCENE_ICONS = { R.drawable.scene_icon_birthday, R.drawable.scene_icon_dinner,
			R.drawable.scene_icon_gohome, R.drawable.scene_icon_meeting, R.drawable.scene_icon_tv,
			R.drawable.scene_icon_out, R.drawable.scene_icon_party, R.drawable.scene_icon_sleep,
			R.drawable.scene_icon_train, R.drawable.scene_icon_welcome, R.drawable.scene_icon_coffee,
			R.drawable.scene_icon_tea, R.drawable.scene_icon_game, R.drawable.scene_icon_music,
			R.drawable.scene_icon_kara, R.drawable.scene_icon_thermostat, R.drawable.scene_icon_work };

	private Context context;
	private ArrayList<Scene> datas;
	private int imageWidth = 0;
	private int imageHeight = 0;

	/**
	 * Shows no picture.
	 */
	public ResourceImageAdapter(Context context) {
		this(context, null);
	}

	/**
	 * A null or empty list shows no picture.
	 */
	public ResourceImageAdapter(Context context, ArrayList<Scene> datas) {
		this.context = context;
		// The caller's list is kept, not copied, so later changes to it change the count and items
		// shown here.
		this.datas = (datas != null) ? datas : new ArrayList<Scene>();
	}

	/**
	 * Scales every picture to width x height; 0 for either keeps the pictures' own size.
	 */
	void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list throws IndexOutOfBoundsException.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The picture of the scene at position, or null if it cannot be decoded.
	 */
	Bitmap getBitmap(int position) {
		int type = datas.get(position).getPredefined_type();
		// Types outside 0..16, negative ones included, get the default icon instead of going out
		// of the array.
		int res = (type >= 0 && type < SCENE_ICONS.length) ? SCENE_ICONS[type] : R.drawable.scene_icon_default;
		// Decodes on every call. Nothing is cached between positions.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), res);
		// Scales only when both sizes are set and decoding succeeded. With either size at 0, the
		// resource's decoded size is kept.
		if (bitmap != null && imageWidth > 0 && imageHeight > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
		}
		return bitmap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return imageView(getBitmap(position), convertView);
	}

	/**
	 * Shows bitmap in convertView when that is an ImageView, else in a new one.
	 */
	ImageView imageView(Bitmap bitmap, View convertView) {
		ImageView view;
		// Any other kind of convertView is not reused.
		if (convertView instanceof ImageView) {
			view = (ImageView) convertView;
		} else {
			view = new ImageView(context);
			// Only new views get layout params. Wrapping content lets each view take its bitmap's
			// size.
			view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
					Gallery.LayoutParams.WRAP_CONTENT));
		}
		view.setImageBitmap(bitmap);
		return view;
	}
}
