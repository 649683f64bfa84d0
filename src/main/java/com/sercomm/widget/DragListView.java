package com.sercomm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of the live view's side panel. Rows are only tapped, so it behaves as a plain ListView.
 */
public class DragListView extends ListView {

	/**
	 * There is only the XML constructor, so this view is created through a layout.
	 */
	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
