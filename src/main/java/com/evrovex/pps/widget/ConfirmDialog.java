/*
 * Centered confirm dialog with a message and two buttons whose texts come from the constructor.
 * Views are built and filled in onCreate. Each button forwards to a listener that must be set with
 * setClicklistener before a tap, and the dialog does not dismiss itself.
 */
package com.evrovex.pps.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrovex.pps.R;

public class ConfirmDialog extends Dialog {

	private Context context;
	private String confirmButtonText;
	private String  cacelButtonText;
	private String  content;
	private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {

	    void doConfirm();
	    
	    void doCancel();
	}

	public ConfirmDialog(Context context,String  content,String cacelButtonText,String confirmButtonText) {
		super(context, R.style.myDialog);
		this.context = context;
		this.content = content;
		this.confirmButtonText = confirmButtonText;
		this.cacelButtonText = cacelButtonText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();

	}

	/**
	 * Fills the title and buttons from the constructor values and wires both buttons to the same
	 * handler.
	 */
	public void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.pps_confirm_dialog, null);
		setContentView(view);

		TextView  mTitle= (TextView) view.findViewById(R.id.title);
		TextView mConfirm = (TextView) view.findViewById(R.id.confirm);
		TextView mCancel = (TextView) view.findViewById(R.id.cancel);

		mTitle.setText(content);
		mConfirm.setText(confirmButtonText);
		mCancel.setText(cacelButtonText);

		// 设置点击事件监听
		mConfirm.setOnClickListener(new clickListener());
		mCancel.setOnClickListener(new clickListener());

		// 获取Dialog所在的窗体
		Window dialogWindow = this.getWindow();
		// 获得窗体的属性
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Sizes the window in dp, 272 by 163 times the display density, so at density 3.0 it is
		// 816 by 489 pixels. The context must be an Activity because of the cast used to read the
		// metrics.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		lp.width = (int) (272 * density);
		lp.height = (int) (163 * density);
		// 将属性设置给窗体
		dialogWindow.setAttributes(lp);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}


	/**
	 * Shared by both buttons; it only forwards the tap and leaves dismissal to the listener.
	 */
	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
				if (v.getId() == R.id.confirm) {
					clickListenerInterface.doConfirm();

				} else if (v.getId() == R.id.cancel) {
					clickListenerInterface.doCancel();
				}
			}
		}
}
