/*
 * A list view whose measured height covers every row, worked out in onMeasure from the adapter's
 * rows.
 */
package com.sc.netvision.lib.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sc.lib.ui.MyListView;

public class NvListView extends MyListView {

	public NvListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NvListView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the sum of all items, so the list never scrolls on its own
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Adds the list padding, each row's natural height and one divider between neighbouring
		// rows: two 60-pixel rows with a 1-pixel divider and no padding give 121.
		int fullheight = getListPaddingTop() + getListPaddingBottom();
		BaseAdapter listAdapter = (BaseAdapter) getAdapter();
		if (listAdapter != null) {
			int itemNum = listAdapter.getCount();
			for (int i = 0; i < itemNum; ++i) {
				if (i > 0)
					fullheight += getDividerHeight();
				// Each row is built fresh from the adapter and measured with spec 0, which is
				// UNSPECIFIED with size 0, so it takes the height it wants.
				View listItem = listAdapter.getView(i, null, this);
				listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				listItem.measure(0, 0);
				fullheight += listItem.getMeasuredHeight();
			}
			// Without an adapter, the size from super.onMeasure stands.
			setMeasuredDimension(getMeasuredWidth(), fullheight);
		}
	}

}
