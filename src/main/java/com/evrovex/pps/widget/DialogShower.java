/*
 * Static helpers that show a loading dialog, with a white message on a rounded gray panel, and
 * return it. Each showPending variant sets the shared mIsCancel flag and then shows a new dialog.
 * That dialog's onCreate reads the flag to decide whether Back may cancel it; touching outside
 * never cancels it.
 */
package com.evrovex.pps.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.pps.R;

public class DialogShower {

	private static boolean mIsCancel;

	public static AlertDialog showPending(Activity activity){
		mIsCancel = false;
		return createPending(activity, null);
	}

	public static AlertDialog showPending(Activity activity, boolean isCancel){
		mIsCancel = isCancel;
		return createPending(activity, null);
	}

	/**
	 * 进度条dialog
	 * @param activity
	 * @param msg
	 */
	public static AlertDialog showPending(Activity activity, String msg){
		// Supplying a message makes the dialog cancellable with Back.
		mIsCancel = true;
		return createPending(activity, msg);
	}

	// 按当前的mIsCancel创建并显示dialog
	private static AlertDialog createPending(Activity activity, String msg){
		// Null or empty text falls back to the loading string.
		if(TextUtils.isEmpty(msg)){
			msg = activity.getString(R.string.loading);
		}
		PendingDialog pending = new PendingDialog(activity);
		// show comes first because it runs onCreate, which creates the tv that setPendingMsg
		// writes to.
		pending.show();
		pending.setPendingMsg(msg);
		return pending;
	}
	
	static class PendingDialog extends AlertDialog{

		Context context;
		private TextView tv;
		
		protected PendingDialog(Context context) {
			super(context, R.style.transparentDialog);
			this.context = context;
		}

		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        LinearLayout l = new LinearLayout(context);
	        l.setOrientation(LinearLayout.VERTICAL);
	        l.setGravity(Gravity.CENTER_HORIZONTAL);
	        // 10dp of padding converted to pixels, for example 30 at density 3.
	        int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
	        l.setPadding(p, p, p, p);
	        l.setBackgroundResource(R.drawable.round_gray_bg);
	        tv = new TextView(context);
	        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	        tv.setTextColor(Color.WHITE);
	        tv.setGravity(Gravity.CENTER_HORIZONTAL);
	        l.addView(tv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        setContentView(l);
			setCanceledOnTouchOutside(false);//界面以外是否消失
			// Reads the static flag at creation time, so the value set by the latest showPending
			// call applies.
			setCancelable(mIsCancel);//是否可以通过Back键取消
	    }
		
		public void setPendingMsg(String msg){
			tv.setText(msg);
		}
		
	}
	
}
