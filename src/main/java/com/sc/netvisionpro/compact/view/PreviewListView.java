package com.sc.netvisionpro.compact.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sc.netvisionpro.compact.adapter.PreviewGridAdapterbak;

import java.util.ArrayList;

/**
 * Linear layout that wraps an auto-fitting grid of bitmaps.
 */
public class PreviewListView extends LinearLayout {

	private PreviewGridAdapterbak adapter;
	private GridView gv;
	private Context context;
	private ArrayList<Bitmap> datas;

	public PreviewListView(Context context,ArrayList<Bitmap> datas) {
		super(context);
		this.context = context;
		// The list is kept by reference and shared with the adapter, so updateData changes it in
		// place.
		this.datas = datas;
		init();
	}
	
	private void init(){
		gv = new GridView(context);
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		gv.setLayoutParams(lp);
		gv.setGravity(Gravity.CENTER);
		gv.setHorizontalSpacing(10);
		gv.setVerticalSpacing(10);
		gv.setNumColumns(GridView.AUTO_FIT);//自动分列
		gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		
		addView(gv);
		
		setPreviewAdapter();
	}
	
	private void setPreviewAdapter(){
		adapter = new PreviewGridAdapterbak(context, datas);
		gv.setAdapter(adapter);
	}
	
	public void updateData(ArrayList<Bitmap> data){
		// Clears the shared list and refills it instead of replacing it, so the adapter keeps its
		// reference. It refills from a copy, so the same list passed in keeps its items.
		ArrayList<Bitmap> fresh = new ArrayList<Bitmap>(data);
		datas.removeAll(datas);
		datas.addAll(fresh);
		adapter.notifyDataSetChanged();
	}
	

}
