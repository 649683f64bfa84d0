/*
 * Reports each scroll change that lands on the top or bottom edge to a ScrollEdgeListener; nothing
 * is checked while no listener is set.
 */
package com.sc.netvision.lib.scrollview;

import android.content.Context;

public class NvScrollView extends NbScrollView{

	private ScrollEdgeListener listener = null;
	
	public NvScrollView(Context context) {
		super(context);
	}
	
	public void setScrollViewListener(ScrollEdgeListener l) {
		this.listener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		
		// Positive when the content moved back toward the top (oldt > t), and the bottom case
		// needs it to be <= 0. The bottom test is range == extent + t, e.g. 2000 == 800 + 1200.
		int scrollDelta = oldt - t;
		if (null != listener) {
			if (0 == t) {//滚动到顶部没法回滚
				fling(0);//只有这样才能关闭滚动效果
				listener.scrollToTop(this);
			}
			else if (this.computeVerticalScrollRange() == this.computeVerticalScrollExtent() + t
					&& scrollDelta <= 0) {//滚动到底部在继续向下滚的时候直接回弹
				
				fling(0);//只有这样才能关闭滚动效果
				listener.scrollToBottom(this);
			}
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
