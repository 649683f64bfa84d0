/*
 * ScrollView that reports, after a drag ends, whether its content sits at the top, at the bottom
 * or in between. getView() must run once the child is attached: it stores the first child and
 * calls init(), which installs the touch listener and the Handler. On release the touch listener
 * compares the lift y with the y of the first move event and posts a delayed message. The Handler
 * then reads the scroll position at that moment and calls the OnNbScrollListener.
 */
package com.sc.netvision.lib.scrollview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class NbScrollView extends ScrollView {
    boolean isFirstMove = true;
    private float moveY1; // 按下去时候的y坐标
    private float upY; // 松开时的y坐标
    private View view; // 最上层的ScrollView下的子View
    private OnNbScrollListener onScrollListener;

    public NbScrollView(Context context) {
        super(context);
    }

    /**
     * These two overrides only widen View's protected methods to public; both return super's value
     * unchanged.
     */
    @Override
    public int computeVerticalScrollRange() {                                      //scrollview可滚动范围的高度，不是屏幕高度，是全部子view的高度
        return super.computeVerticalScrollRange();
    }

    @Override
    public int computeVerticalScrollOffset() {                                      // 竖直方向的滚动偏移量
        return super.computeVerticalScrollOffset();
    }

    private Handler handler;

    @SuppressLint("HandlerLeak")
    private void init() { //在获得包裹对象后，调用此方法，设置监听
        this.setOnTouchListener(onTouchListener); //为此对象（最外层）设置ScrollView监听
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 1: //滑到顶部了
                    if (getScrollY() == 0) {
                        if (onScrollListener != null) {
                            onScrollListener.onTop();
                        }
                    } else {
                        if (onScrollListener != null) {
                            onScrollListener.onScroll();
                        }
                    }
                    break;

                case 2: //滑到底部了                           
                    // The content counts as at the bottom when the child's measured height fits
                    // within scrollY plus the view height, e.g. 2000 <= 1200 + 800.
                    if (view.getMeasuredHeight() <= getScrollY() + getHeight()) {
                        if (onScrollListener != null) {
                            onScrollListener.onBottom();
                        }
                    } else {
                        if (onScrollListener != null) {
                            onScrollListener.onScroll();
                        }
                    }
                    break;
                }
            }
        };
    }
       OnTouchListener onTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (isFirstMove) {
                    moveY1 = event.getY();//记录按下去时候的y坐标
                    isFirstMove = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                isFirstMove = true;
                
                upY = event.getY();         
                // A finger that ended lower than it started (upY > moveY1) asks for the top check,
                // and one that ended higher asks for the bottom check. Equal y posts nothing.
                // Either check runs 200 ms later, on the scroll position at that time.
                if (view != null) {
                    if (onScrollListener != null) {
                        if (upY > moveY1) { //在顶级
                            handler.sendMessageDelayed(handler.obtainMessage(1), 200); //开启监听
                        } else if (upY < moveY1) { //在底部 						
                            handler.sendMessageDelayed(handler.obtainMessage(2), 200); //开启监听
                        }
                    }
                }
                break;
            }
            return false;
        }
    };
    
    public void getView() {        
        this.view = this.getChildAt(0); //获得此视图的包裹对象（第一个子View）
        if (view != null) {
            init();
        }
    }


    public void setOnScrollListener(OnNbScrollListener onScrollListener) { //接收接口监听
        this.onScrollListener = onScrollListener;
    }  
}
