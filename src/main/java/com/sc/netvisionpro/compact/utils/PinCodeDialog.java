/*
 * Shows a full-width dialog with ten digit buttons and four boxes for entering a four-digit PIN.
 * Digits build up in pass, and the fourth digit starts a thread that waits half a second and posts
 * a result to uiHandler. The handler either marks the dialog confirmed and closes it, or, for type
 * 1 when the code differs from MainActivity.OP_APP_PIN_CODE, clears the entry and shows an error.
 * The cancel button marks the result as cancelled. Callers read getIndex and getPass, often from
 * other threads, because show() returns before the user finishes.
 */
package com.sc.netvisionpro.compact.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sc.netvisionpro.compact.MainActivity;
import com.sc.netvisionpro.compactii.R;

public class PinCodeDialog extends Dialog implements View.OnClickListener{

	private LayoutInflater layoutInflater = null;				//声明加载布局控件
	/**
	 * Digits entered so far, null rather than empty when there are none. It is package-private and
	 * read through getPass.
	 */
	String pass= null;
	private RelativeLayout pincode_cancelable = null;		//取消
	private TextView pincodeTextView = null;
	private EditText edtPass1 = null;
	private EditText edtPass2 = null;
	private EditText edtPass3 = null;
	private EditText edtPass4 = null;
	private ImageButton button1 = null;						//数字按钮1
	private ImageButton button2 = null;						//数字按钮2
	private ImageButton button3 = null;						//数字按钮3
	private ImageButton button4 = null;						//数字按钮4
	private ImageButton button5 = null;						//数字按钮5
	private ImageButton button6 = null;						//数字按钮6
	private ImageButton button7 = null;						//数字按钮7
	private ImageButton button8 = null;						//数字按钮8
	private ImageButton button9 = null;						//数字按钮9
	private ImageButton button0 = null;						//数字按钮0
	private ImageButton buttondel = null;					//删除按钮
	private ImageButton buttoncal = null;					//取消按钮
	private Context context = null;							//得到窗体的Context
	
	/**
	 * Also decides whether the cancel row is shown, while the dialog itself is never made
	 * cancelable.
	 */
	private boolean isCancelable = false;

	private String pincodeText = "";						//显示字符串
	
	private int index = 0;									//结果：0未完成，1确认，2取消
	/**
	 * 1 checks the code against MainActivity.OP_APP_PIN_CODE, and any other value accepts any four
	 * digits.
	 */
	private int type = 0;			
	
	/**
	 * Bound to the thread that constructs the dialog, so the checking thread's result is applied
	 * on that thread's looper.
	 */
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Set before cancel(), so a thread polling getIndex sees the confirmed state as
				// the dialog closes.
				index = 1;
				cancel();
				break;
			case 1:
				// Leaves index at 0, so pollers keep waiting while the user retries.
				pass = null;
				edtPass1.setText("");
				edtPass2.setText("");
				edtPass3.setText("");
				edtPass4.setText("");
				pincodeTextView.setText(context.getResources().getString(R.string.sys_pin_code_wrong));
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};
	
	public PinCodeDialog(Context context, int theme,int type,boolean isCancelable,String pincodeText) {
		super(context,theme);
		this.context = context;
		this.type = type;
		this.isCancelable = isCancelable;
		this.pincodeText = pincodeText;
		init();
	}
	
	private void init(){
		layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.pincode2, null);
		
		pincode_cancelable = view.findViewById(R.id.pincode_cancelable);
		if(!isCancelable)
		{
			pincode_cancelable.setVisibility(View.GONE);
		}

		pincodeTextView = view.findViewById(R.id.pincodeText);
		
		pincodeTextView.setText(pincodeText);

		edtPass1 = view.findViewById(R.id.pincodeText1);
		edtPass2 = view.findViewById(R.id.pincodeText2);
		edtPass3 = view.findViewById(R.id.pincodeText3);
		edtPass4 = view.findViewById(R.id.pincodeText4);
		
		button1 = view.findViewById(R.id.button1);
		button2 = view.findViewById(R.id.button2);
		button3 = view.findViewById(R.id.button3);
		button4 = view.findViewById(R.id.button4);
		button5 = view.findViewById(R.id.button5);
		button6 = view.findViewById(R.id.button6);
		button7 = view.findViewById(R.id.button7);
		button8 = view.findViewById(R.id.button8);
		button9 = view.findViewById(R.id.button9);
		button0 = view.findViewById(R.id.button0);
		buttondel = view.findViewById(R.id.buttonDel);
		buttoncal = view.findViewById(R.id.pincode_cancel);
		
		//设置监听
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		button6.setOnClickListener(this);
		button7.setOnClickListener(this);
		button8.setOnClickListener(this);
		button9.setOnClickListener(this);
		button0.setOnClickListener(this);
		buttondel.setOnClickListener(this);
		buttoncal.setOnClickListener(this);
		setContentView(view);
		 
		// setParams writes the size directly into the window's attributes object.
		WindowManager.LayoutParams lay = this.getWindow().getAttributes();//得到当前窗体属性
		setParams(lay);
		// The back key cannot close the dialog. When isCancelable is false, the only way out is a
		// code accepted by finishInput.
		setCancelable(false);
	}
	
	private void setParams(WindowManager.LayoutParams lay)
	{
		WindowManager manager = (WindowManager) context.getSystemService((Context.WINDOW_SERVICE));
		Display display=manager.getDefaultDisplay();
		int width = display.getWidth();
		int hight = display.getHeight();
		int sbar = 0;
		try {
			// Reads the status bar height through reflection on the platform's internal dimension
			// resources. If that fails, sbar stays 0 and the dialog takes the full display height.
			// Example: a display 1280 pixels high with a 50-pixel status bar gives a height of
			// 1230.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			int x = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
			sbar = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		lay.height = hight - sbar;//设置宽和高
		lay.width = width;
	}

	@Override
	public void onClick(View v) {
		if(v == button1)
		{
			input(1);
		}
		else if(v == button2)
		{
			input(2);
		}
		else if(v == button3)
		{
			input(3);
		}
		else if(v == button4)
		{
			input(4);
		}
		else if(v == button5)
		{
			input(5);
		}
		else if(v == button6)
		{
			input(6);
		}
		else if(v == button7)
		{
			input(7);
		}
		else if(v == button8)
		{
			input(8);
		}
		else if(v == button9)
		{
			input(9);
		}
		else if(v == button0)
		{
			input(0);
		}
		else if(v == buttondel)
		{
			delete();
		}
		else if(v == buttoncal)
		{
			cancle();
		}
	}
	
	/**
	 * 输入数字
	 * @param num 输入的数字
	 */
	private void input(int num)
	{
		// The current length picks the next empty box. Once four digits are in, further presses
		// match no branch and are ignored while checking runs.
		if(pass == null)
		{
			edtPass1.setText( num + "");
			pass = num + "";
		}
		else if(pass.length() == 1)
		{
			edtPass2.setText( num + "");
			pass = pass + num;
		}
		else if(pass.length() == 2)
		{
			edtPass3.setText( num + "");
			pass = pass + num;
		}
		else if(pass.length() == 3)
		{
			edtPass4.setText( num + "");
			pass = pass + num;
			finishInput();
		}
	}
	
	/**
	 * 删除
	 */
	private void delete()
	{
		// Only lengths 1 to 3 are handled, so after the fourth digit starts checking, delete
		// changes nothing.
		if(pass != null && pass.length() >= 1)
		{
			if(pass.length() == 3)
			{
				edtPass3.setText( "");
				pass = pass.substring(0, 2);
			}
			else if(pass.length() == 2)
			{
				edtPass2.setText( "");
				pass = pass.substring(0, 1);
			}
			else if(pass.length() == 1)
			{
				edtPass1.setText( "");
				pass = null;
			}
		}
	}

	/**
	 * 检查输入的振码
	 */
	private void finishInput(){
		new Thread(new Runnable(){
		
			@Override
			public void run() {
			// Gives this worker thread a looper that it never runs, and the result reaches the UI
			// through uiHandler.
			Looper.prepare();
				try {
					// The pause keeps the fourth digit visible before the dialog closes or clears.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			
					Message msg = new Message();
					if(type == 1)
					{
						if(pass.equals(MainActivity.OP_APP_PIN_CODE))
						{
							msg.what = 0;
						}
						else
						{
							msg.what = 1;
						}
					}
					else
					{
						msg.what = 0;
					}
				uiHandler.sendMessage(msg);
			
		}}).start();
	}
	
	/**
	 * 得到按钮信息
	 * @return index 
	 */
	public int  getIndex()
	{
		return index;
	}
	
	private void cancle()
	{
		// Set before cancel(), so pollers see 2 and ignore whatever digits were typed.
		index = 2;
		cancel();
	}
	
	/**
	 * 得到用户输入的密码
	 * @return txt  密码
	 */
	public String getPass()
	{
		// Holds the four digits after confirmation. After a cancel it may hold a partial entry or
		// null.
		return pass;
	}
}
