/*
 * Builds and at once shows a dialog listing the given SpecialEntity.SetListBean items in a
 * RecyclerView, with cancel and confirm buttons. Confirm hands the item at the adapter's selected
 * position to a listener. The adapter's add-special callback closes the dialog and opens
 * AddSpecialActivity. The list's height is capped at three fifths of the screen.
 */
package com.evrovex.pps.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.AddSpecialActivity;
import com.evrovex.pps.adapter.ShiftTemplateAdapter;
import com.evrovex.pps.network.entity.SpecialEntity;

import java.util.List;

public class DialogTemplateShift{

    private Activity mActivity;
    private Dialog mDialog;
    private ConfirmListener mConfirmListener;
    private RecyclerView mRecyclerView;
    private ShiftTemplateAdapter mAdapter;
    private List<SpecialEntity.SetListBean> mSpecialList;

    public DialogTemplateShift(Activity activity, List<SpecialEntity.SetListBean> specialList){

        mActivity = activity;
        mSpecialList = specialList;
        mDialog = new Dialog(mActivity, R.style.myDialogNoAnimation);
        View view = View.inflate(mActivity, R.layout.dialog_shift_template,null);
        // initView must run first because it assigns mRecyclerView, which initRecyclerView
        // configures.
        initView(view);
        initRecyclerView();
        mDialog.setContentView(view);
        show();
    }

    private void initRecyclerView(){

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new ShiftTemplateAdapter(mActivity, mSpecialList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnAddSpecialListener(() -> {
                dismiss();
                mActivity.startActivity(new Intent(mActivity, AddSpecialActivity.class));
        });
        setMaxHeight();
    }

    private void setMaxHeight(){

        // Counts 60dp per item plus one extra row, so 3 items give 4 times 60dp, or 240dp. Only
        // when that total exceeds three fifths of the screen height (1200px on a 2000px screen) is
        // the list fixed to that height.
        int maxHeight = (int) ((CommonUtils.getScreenHeight(mActivity) / 5f) * 3);
        int specialHeight = 0;
        for (int i = 0; i <= mSpecialList.size(); i++){
            specialHeight += DensityUtil.dip2px(60);
        }
        if (specialHeight > maxHeight){
            mRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight));
        }
    }

    private void initView(View view){

        // Any exception while wiring the views is printed and swallowed.
        try {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
            view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
            view.findViewById(R.id.tv_confirm).setOnClickListener(v -> {

                // Without a listener, confirm does nothing. An empty list shows a toast instead of
                // confirming, and confirming does not dismiss the dialog here.
                if (null != mConfirmListener){
                    if (CommonUtils.isEmptyCollection(mSpecialList)) {
                        CustomToask.showToast(R.string.please_select_special);
                        return;
                    }
                    mConfirmListener.confirm(mSpecialList.get(mAdapter.getSelectItem()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(){

        // Both guards make repeated show or dismiss calls no-ops.
        if (null != mDialog && !mDialog.isShowing()){
            mDialog.show();
        }
    }

    public void dismiss(){

        if (null != mDialog && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    /**
     * The constructor has already shown the dialog, so a confirm tap before this call is ignored.
     */
    public void setConfirmListener(ConfirmListener listener) {
        this.mConfirmListener = listener;
    }

    public interface ConfirmListener {
        void confirm(SpecialEntity.SetListBean setListBean);
    }
}
