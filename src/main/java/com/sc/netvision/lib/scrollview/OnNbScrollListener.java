/*
 * Callbacks NbScrollView makes 200 ms after a drag ends: top, bottom, or neither.
 */
package com.sc.netvision.lib.scrollview;

public interface OnNbScrollListener {
    public void onTop();

    public void onBottom();

    public void onScroll();
}
