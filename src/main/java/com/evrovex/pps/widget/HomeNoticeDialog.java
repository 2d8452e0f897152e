/*
 * Shows a notice as a non-cancellable AlertDialog holding an image loaded from showImg. Tapping
 * the image runs the action chosen by clickType and closes the dialog, while the close button only
 * closes it. show is the static entry point and clickEvent is its only helper.
 */
package com.evrovex.pps.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.WebViewActivity;
import com.evrovex.pps.network.entity.NoticeEntity;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.WebViewDownloadService;

/**
 *
 * AlertDialog通告
 */

public class HomeNoticeDialog {

    public static void show(final Activity context, final NoticeEntity.NoticeBean noticeBean) {
        View style = LayoutInflater.from(context).inflate(R.layout.dialog_home_notice, null, false);
        ImageView mNoticeBg = style.findViewById(R.id.notice_bg);
        ImageView mNoticeClose = style.findViewById(R.id.notice_close);
        ImageUtils.show16p9(context, mNoticeBg, noticeBean.showImg);

        // When isClose is 0 the close button is hidden; because the dialog is also not
        // cancellable, tapping the image is then the only way to close it.
        if (noticeBean.isClose == 0) {
            mNoticeClose.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(style);
        final AlertDialog dialog = builder.create();
        mNoticeBg.setOnClickListener(v -> {
            clickEvent(context, noticeBean);
            dialog.dismiss();
        });
        mNoticeClose.setOnClickListener(v -> dialog.dismiss());
        // Neither a touch outside the dialog nor the back key dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Display mWindowManager = context.getWindowManager().getDefaultDisplay();


        // The width is applied after show(), once the dialog's window has been created.
        dialog.show();
        /**
         * 弹窗宽度设为屏幕宽度的80%
         */
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 80% of the default display's width, truncated to int; for example, a 1080
        // px wide display gives 864 px.
        params.width = (int) (mWindowManager.getWidth() * 0.80);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    private static void clickEvent(final Activity context, NoticeEntity.NoticeBean noticeBean) {
        // Cases 1, 3, 4 and 5 each pass clickUrl to a different handler, and case 1 starts
        // WebViewDownloadService with it as the "url" extra. Any other clickType, such as 2, does
        // nothing here, although the caller still dismisses the dialog.
        switch (noticeBean.clickType) {
            case 1:
                Intent i = new Intent(context, WebViewDownloadService.class);
                i.putExtra("url", noticeBean.clickUrl);
                context.startService(i);
                break;
            case 3:
                //跳转网址
                WebViewActivity.launch(context, noticeBean.clickUrl);
                break;
            case 4:
                //跳内置浏览器
                Utils.gotoInternalBrowser(context, noticeBean.clickUrl);
                break;
            case 5:
                //跳商店
                Utils.jumpToMarket(context, noticeBean.clickUrl);
                break;
        }
    }
}
