/*
 * Wraps an Android ProgressDialog that shows an indeterminate spinner with a message, cannot be
 * cancelled by the user and is drawn at 80% opacity. The static showBusyDialog methods build and
 * show it in one call; the caller then changes the text with showResult and closes it with dismiss
 * or cancel.
 */
package com.sc.lib.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;

import com.sc.netvisionpro.compactii.R;

/**
 * 【窗口】消息等待窗口
 * 所有参数更改由构造函数传递
 */
public final class BusyDialog
{
	private ProgressDialog dialog = null;
	
	protected BusyDialog(Context ctx, int resTitle, int resBody)
	{
		dialog = new ProgressDialog(ctx, R.style.myprogressdialog);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Looks up the body text by string resource id through the given context.
		dialog.setMessage(ctx.getResources().getString(resBody));
		dialog.setIndeterminate(true);
		// The back key does not close it; only cancel or dismiss from code do.
		dialog.setCancelable(false);
		dialog.show();
		
		// Attributes are read and written back after show(); alpha 0.8 draws the whole dialog
		// window partly see-through.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); 
        lp.alpha = 0.8f; 
        dialog.getWindow().setAttributes(lp); 
	}
	
	protected BusyDialog(Context ctx, String strTitle, String strBody)
	{
		dialog = new ProgressDialog(ctx, R.style.myprogressdialog);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(strBody);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
		
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); 
        lp.alpha = 0.8f; 
        dialog.getWindow().setAttributes(lp); 
	}
	
	/**
	 * 直接取消窗口
	 */
	public void cancel() {
		// On an Android Dialog, cancel also runs any cancel listener before closing, while dismiss
		// only closes.
		if (dialog != null)
			dialog.cancel();
	}
	
	/**
	 * 发回执关闭窗口信号
	 */
	public void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}
	
	/**
	 * 显示操作内容
	 */
	public void showResult(String str) {
		if (dialog != null)
			dialog.setMessage(str);
	}
	
	/**
	 * 显示等待对话框
	 */
	public void show() {
		if (dialog != null)
			dialog.show();
	}
	
	public static BusyDialog showBusyDialog(Context ctx, int resTitle, int resBody) {
		return new BusyDialog(ctx, resTitle, resBody);
	}
	
	public static BusyDialog showBusyDialog(Context ctx, String strTitle, String strBody) {
		return new BusyDialog(ctx, strTitle, strBody);
	}

}
