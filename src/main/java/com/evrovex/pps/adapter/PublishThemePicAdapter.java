/*
 * Shows picked image paths as a grid with a trailing "add" cell, capped at nine cells, and reports
 * delete and add taps to listeners the host sets. getCount and getItemViewType work together: the
 * add cell is counted only while fewer than mMaxLength paths are held, and it sits at the position
 * equal to the list size. getView builds a new cell on every call and does not reuse convertView.
 * Image cells go through ViewHolder, which inflates the layout and binds the path, and the add
 * cell comes from plusView.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.base.HoldDataAdapter;

public class PublishThemePicAdapter extends HoldDataAdapter<String> {

    private Activity mActivity;
    /**
     * Cell cap. Once the list holds this many paths or more, only the first mMaxLength are shown
     * and the add cell is dropped.
     */
    private int mMaxLength = 9;

    private OnDeleteClickListener mOnDeleteClickListener;
    private OnPlusViewClickListener mOnPlusViewClickListener;

    public PublishThemePicAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // The slot one past the last path is the add cell. For example, with 3 paths, position 3
        // gets type 2.
        if (position == mObjectList.size()) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getCount() {
        // Example: 4 paths give 5 cells (4 images plus add). 9 or more paths give exactly 9 image
        // cells, so position 9, the add slot, is never requested.
        if (mObjectList.size() >= mMaxLength) {
            return mMaxLength;
        }
        return mObjectList.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 2) {
            return plusView();
        } else {
            ViewHolder viewHolder = new ViewHolder();
            convertView = viewHolder.createView();
            viewHolder.fillData(position);
            return convertView;
        }
    }

    class ViewHolder {
        ImageView ivImg;
        ImageView ivDelete;

        public View createView() {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_publish_theme, null);
            ivImg = view.findViewById(R.id.iv_img);
            ivDelete = view.findViewById(R.id.iv_delete);
            return view;
        }

        public void fillData(final int position) {
            // The captured position is the index into mObjectList at bind time, and it is the
            // value the delete listener receives.
            ImageUtils.showSquare(mActivity, mObjectList.get(position), ivImg);

            ivDelete.setOnClickListener(v -> {
                if (mOnDeleteClickListener != null) {
                    mOnDeleteClickListener.onDeleteOnClick(position);
                }
            });
        }
    }


    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        mOnDeleteClickListener = onDeleteClickListener;
    }

    public void setOnPlusViewClickListener(OnPlusViewClickListener onPlusViewClickListener) {
        mOnPlusViewClickListener = onPlusViewClickListener;
    }


    private View plusView() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_publish_theme_plus, null);
        // Taps on the add cell do nothing until setOnPlusViewClickListener has been called.
        view.findViewById(R.id.rl_root_view).setOnClickListener(v -> {
            if (mOnPlusViewClickListener != null) {
                mOnPlusViewClickListener.onPlusViewClick();
            }
        });
        return view;
    }


    public interface OnDeleteClickListener {
        void onDeleteOnClick(int position);
    }

    public interface OnPlusViewClickListener {
        void onPlusViewClick();
    }

}
