/*
 * Base for the app's fragments: onCreateView inflates the layout given by getLayoutId into
 * mContentView, stores the context, and then calls init, so subclasses can look up views and use
 * mContext from init on. findViewById searches only mContentView and returns null before
 * inflation. Subscriptions that subclasses add to mSubList are unsubscribed and the list cleared
 * in onDestroyView.
 */
package com.evrovex.pps.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * @description: 基类
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected View mContentView;
    protected SharedPreferences mPrefs;
    /**
     * Default paging values for subclasses: page size 10, first page 1.
     */
    protected int count = 10;
    protected int page = 1;
    protected String mUserId;
    protected int mRetryTimes = 0;
    protected List<Subscription> mSubList = new ArrayList<>();

    protected abstract void init();

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Not attached to the container, because the fragment manager adds the returned view
        // itself.
        mContentView = mInflater.inflate(getLayoutId(), container, false);
        // Set before init so that subclass setup code can already use mContext.
        mContext = getContext();
        init();
        return mContentView;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Returns null when called before onCreateView has inflated the layout.
     */
    public View findViewById(int resId) {
        if (null != mContentView) {
            return mContentView.findViewById(resId);
        }

        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logoutEvent();
    }

    private void logoutEvent() {
        for (Subscription subscription : mSubList) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        mSubList.clear();
    }

}
