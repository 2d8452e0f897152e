/*
 * Dialog anchored to the bottom of the screen that offers video, GIF or close, and forwards each
 * choice to a listener the caller sets. The layout is built in onCreate, which the first show
 * triggers; show then attaches a slide-in animation. dismiss plays a slide-out animation and
 * closes the dialog only when that animation ends. setClicklistener must be called before the user
 * taps any option.
 */
package com.evrovex.pps.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.AnimationUtils;

public class ChooseGifOrVideoDialog extends Dialog {

    private View view;
    private Context mContext;
    private ClickListenerInterface clickListenerInterface;
    private ImageView mClose;
    private RelativeLayout mVideoLayout,mGifLayout;

    /**
     * Callbacks for the three tappable views; the dialog does not close itself on any of them.
     */
    public interface ClickListenerInterface {
        void turnVideo();    //视频
        void turnGif();       //gif图
        void close();
    }

    public ChooseGifOrVideoDialog(Context context){
        super(context, R.style.templatDialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Inflates the layout, routes all three views through one click handler, and sizes the window
     * to the full screen width and 190dp high at the bottom.
     */
    public void init(){
        view  = LayoutInflater.from(mContext).inflate(R.layout.pps_choose_giforvideo_dialog, null);
        setContentView(view);

        mClose = (ImageView)view.findViewById(R.id.close);
        mVideoLayout = (RelativeLayout)view.findViewById(R.id.video_layout);
        mGifLayout = (RelativeLayout)view.findViewById(R.id.gif_layout);

        //关闭弹窗
        mClose.setOnClickListener(new clickListener());
        //视频
        mVideoLayout.setOnClickListener(new clickListener());
        //gif图
        mGifLayout.setOnClickListener(new clickListener());

        //获取Dialog所在的窗体
        Window dialogWindow = this.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // mContext must be an Activity, since it is cast to one to read the display metrics.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        //宽度为屏幕宽度，高度为190dp
        lp.width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        lp.height = DensityUtil.dip2px(190);
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface){
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show so that view already exists, because onCreate builds it on first
        // show.
        view.setAnimation(AnimationUtils.moveToViewLocation());
    }

    @Override
    public void dismiss() {
        // super.dismiss runs only in onAnimationEnd, so the window stays open while the slide-out
        // plays. view must already exist, which means the dialog has been shown.
        TranslateAnimation translateAnimation = AnimationUtils.moveToViewBottom();
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation){
                ChooseGifOrVideoDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(translateAnimation);
    }

    /**
     * Dispatches by view id to the matching callback; ids other than the three are ignored.
     */
    private class clickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.close) {
                clickListenerInterface.close();
            }else if (v.getId() == R.id.video_layout){
                clickListenerInterface.turnVideo();
            }else if (v.getId() == R.id.gif_layout){
                clickListenerInterface.turnGif();
            }
        }
    }

}
