package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovex.pps.R;

/**
 * Placeholder shown over a list while it loads, fails, is empty or needs a login: an image, a
 * progress spinner and a line of text. States that offer a retry pass taps to the listener set
 * with setOnLayoutClickListener.
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {

    public static final int NETWORK_ERROR = 1;       // 加载失败，点击重试
    public static final int NETWORK_LOADING = 2;     // 加载中
    public static final int NODATA = 3;              // 无数据
    public static final int HIDE_LAYOUT = 4;         // 隐藏
    public static final int NODATA_ENABLE_CLICK = 5; // 无数据，点击重新加载
    public static final int NO_LOGIN = 6;            // 未登录

    private ImageView mImage;
    private ProgressBar mProgress;
    private TextView mText;
    private String mNoDataContent;
    private int mType;
    private boolean mClickEnable;
    private OnClickListener mListener;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.layout_empty, this, true);
        mImage = (ImageView) findViewById(R.id.empty_image);
        mProgress = (ProgressBar) findViewById(R.id.empty_progress);
        mText = (TextView) findViewById(R.id.empty_text);
        mNoDataContent = context.getString(R.string.empty_no_data);
        setOnClickListener(this);
        setErrorType(NETWORK_LOADING);
    }

    public void setErrorType(int type) {
        mType = type;
        switch (type) {
            case NETWORK_ERROR:
                showState(R.mipmap.empty_error, getContext().getString(R.string.empty_error), true);
                break;
            case NETWORK_LOADING:
                setVisibility(View.VISIBLE);
                mImage.setVisibility(View.GONE);
                mProgress.setVisibility(View.VISIBLE);
                mText.setVisibility(View.VISIBLE);
                mText.setText(R.string.empty_loading);
                mClickEnable = false;
                break;
            case NODATA:
                showState(R.mipmap.empty_no_data, mNoDataContent, false);
                break;
            case HIDE_LAYOUT:
                setVisibility(View.GONE);
                break;
            case NODATA_ENABLE_CLICK:
                showState(R.mipmap.empty_no_data, mNoDataContent, true);
                break;
            case NO_LOGIN:
                showState(R.mipmap.empty_no_data, getContext().getString(R.string.empty_no_login), true);
                break;
        }
    }

    private void showState(int imageRes, String text, boolean clickEnable) {
        setVisibility(View.VISIBLE);
        mImage.setImageResource(imageRes);
        mImage.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        mText.setVisibility(View.VISIBLE);
        mText.setText(text);
        mClickEnable = clickEnable;
    }

    /**
     * Text of the no-data states; if one of them is showing, the new text shows at once.
     */
    public void setNoDataContent(String content) {
        mNoDataContent = content;
        if (mType == NODATA || mType == NODATA_ENABLE_CLICK) {
            mText.setText(content);
        }
    }

    /**
     * Shows or hides the image, the text and the progress spinner one by one, over the current
     * state.
     */
    public void setVisibility(int imageVisibility, int textVisibility, int progressVisibility) {
        mImage.setVisibility(imageVisibility);
        mText.setVisibility(textVisibility);
        mProgress.setVisibility(progressVisibility);
    }

    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void setOnLayoutClickListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mClickEnable && mListener != null) {
            mListener.onClick(v);
        }
    }
}
