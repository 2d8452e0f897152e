/*
 * Static helpers around InputMethodManager: one focuses an EditText and asks for the keyboard on
 * it, the other toggles the keyboard for an activity.
 */
package com.evrovex.library.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Utils {
    /**
     * 显示软键盘
     */
    public static void showKeyboard(EditText editText) {
        if (editText != null) {
            // The view is made focusable in both modes first so requestFocus can take focus before
            // the keyboard is requested.
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(editText, 0);
        }
    }

    /**
     * 切换软键盘的显示与隐藏
     */
    public static void hideOrShowKeybord(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);    //切换软键盘
    }
}
