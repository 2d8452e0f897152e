/*
 * Shows a bottom-anchored popup with two labelled choices and a cancel button, making a
 * caller-supplied overlay view visible while it is open. Every button dismisses the window first.
 * The dismiss listener hides the overlay again whatever closed the window. The two choice buttons
 * then run their callbacks if not null. The overloads differ only in whether the first choice is
 * hidden.
 */
package com.evrovex.library.usercenter.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovex.library.usercenter.R;

/**
 * PopupWindow
 */
public class PopupWindowSelectPicUtils {

	public interface Text1OnClickListener {
		void onClick();
	}

	public interface Text2OnClickListener {
		void onClick();
	}


	//想要设置popupwindow以外的区域半透明效果必须先设置一个透明半透明色的背景，再设置不透明度
	public static void showPopupWindow(Activity activity, View parent,
									   final View semitransparentView, String text1, String text2,
									   final Text1OnClickListener text1OnClickListener,
									   final Text2OnClickListener text2OnClickListener
	) {
		// Shows both choices.
		showPopupWindow(activity, parent, semitransparentView, text1, text2,
				text1OnClickListener, text2OnClickListener, false);
	}

	//想要设置popupwindow以外的区域半透明效果必须先设置一个透明半透明色的背景，再设置不透明度
	public static void showPopupWindow(Activity activity, View parent,
									   final View semitransparentView, String text1, String text2,
									   final Text1OnClickListener text1OnClickListener,
									   final Text2OnClickListener text2OnClickListener,
									   boolean isShowOne
	) {
		// Inflated with no parent, so the size comes from the PopupWindow constructor: full width,
		// content height.
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_change_avatar, null);
		//生成一个popupwindow对象
		final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置 点击其他区域 window消失
		window.setFocusable(true);
		//为了点击窗体以外的区域时窗体消失，这里必须要给窗体设置透明色的背景色
		window.setBackgroundDrawable(new ColorDrawable(0));
		//设置PopupWindow动画效果
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		//显示窗体,屏幕的底部里
		window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// The overlay is used here without a check, so callers must pass a non-null view.
		semitransparentView.setVisibility(View.VISIBLE);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (semitransparentView != null) {
					semitransparentView.setVisibility(View.GONE);
				}
			}
		});

		// These ids must exist in popup_change_avatar, or the setText calls below throw.
		TextView takePhoto = (TextView) view.findViewById(R.id.take_photo);
		TextView chooseAlbum = (TextView) view.findViewById(R.id.choose_album);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		View line = view.findViewById(R.id.v_line);

		takePhoto.setText(text1);
		chooseAlbum.setText(text2);

		// Single-choice mode hides the first choice and its divider and gives the remaining choice
		// a rounded background.
		if (isShowOne) {
			takePhoto.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			chooseAlbum.setBackgroundResource(R.drawable.clickable_bg_round5_selector);
		}

		takePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback hides the overlay first, so the callback runs
				// with the overlay already gone.
				window.dismiss();
				if (text1OnClickListener != null) {
					text1OnClickListener.onClick();
				}
			}
		});

		chooseAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				if (text2OnClickListener != null) {
					text2OnClickListener.onClick();
				}
			}
		});

		// Cancel only dismisses, with no callback.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
	}
}
