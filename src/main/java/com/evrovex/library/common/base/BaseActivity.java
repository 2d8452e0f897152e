/*
 * Base activity that collects RxJava subscriptions in mSubList; in onDestroy it unsubscribes each
 * non-null, still-active one and empties the list, so subclasses only add to it.
 */
package com.evrovex.library.common.base;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public abstract class BaseActivity extends FragmentActivity {
    protected List<Subscription> mSubList = new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseSub();
    }

    private void releaseSub() {
        for (Subscription s : mSubList) {
            if (s != null && !s.isUnsubscribed()) {
                s.unsubscribe();
            }
        }
        mSubList.clear();
    }
}
