/*
 * Callbacks from NvScrollView when a scroll lands on its top or bottom edge, passing that view.
 */
package com.sc.netvision.lib.scrollview;

public interface ScrollEdgeListener {

	// 滚动到顶部
	void scrollToTop(NvScrollView scrollview);

	// 滚动到底部
	void scrollToBottom(NvScrollView scrollview);
}
