/*
 * Shows the user's albums as a single-choice list with one trailing "add" row. Each album row
 * shows a cover, a name and a visibility note, and tapping it makes that row the selected one,
 * which the host reads through getSelectItem. The add row only forwards taps to
 * OnAddSpecialListener. onCreateViewHolder compares against this class's private ITEM_TYPE, while
 * getItemViewType returns ordinals of SpecialAdapter.ITEM_TYPE, so both enums must keep ITEM1
 * before ITEM2.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.SpecialEntity;

import java.util.List;

public class ShiftTemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    private List<SpecialEntity.SetListBean> mListData;
    /**
     * Defaults to 0, so the first album starts selected. With an empty list, 0 is the add row's
     * position rather than an album.
     */
    private int mSelectItem;
    private OnAddSpecialListener mOnAddSpecialListener;

    public ShiftTemplateAdapter(Activity activity, List<SpecialEntity.SetListBean> listData) {
        mActivity = activity;
        mListData = listData;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Ordinal 0 (ITEM1) gets an album row; any other type gets the add row.
        if (viewType == ITEM_TYPE.ITEM1.ordinal()) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_shift_template1, parent, false);
            return new ViewHolder1(view);
        } else {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_shift_template2, parent, false);
            return new ViewHolder2(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder's class, which onCreateViewHolder chose from the view type.
        if (holder instanceof ViewHolder1) {
            ViewHolder1 viewHolder1 = (ViewHolder1) holder;
            SpecialEntity.SetListBean bean = mListData.get(position);

            // 封面图
            ImageUtils.showSquare(mActivity, bean.coverimg, viewHolder1.ivImg);

            // special名称
            viewHolder1.tvName.setText(bean.setname);

            // 选中状态
            if (mSelectItem == position) {
                viewHolder1.ivSelect.setVisibility(View.VISIBLE);
            } else {
                viewHolder1.ivSelect.setVisibility(View.GONE);
            }

            // 说明
            if (TextUtils.equals("0", bean.ispublic)) {
                viewHolder1.tvDesc.setText(mActivity.getString(R.string.his_only_the_visible));
            } else {
                viewHolder1.tvDesc.setText(mActivity.getString(R.string.all_visible));
            }

            viewHolder1.llRootView.setOnClickListener(view -> {
                // The captured position becomes the selection, and rebinding every row hides the
                // previous check mark.
                mSelectItem = position;
                notifyDataSetChanged();
            });
        } else {
            ViewHolder2 viewHolder2 = (ViewHolder2) holder;
            // 添加
            viewHolder2.llRootView.setOnClickListener(v -> {
                if (mOnAddSpecialListener != null) {
                    mOnAddSpecialListener.onAddSpecial();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for "add". For example, 3 albums give 4 rows: positions 0 to 2 are albums
        // and 3 is the add row.
        return mListData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return SpecialAdapter.ITEM_TYPE.ITEM2.ordinal();
        }

        return SpecialAdapter.ITEM_TYPE.ITEM1.ordinal();
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {
        LinearLayout llRootView;
        ImageView ivImg;
        ImageView ivSelect;
        TextView tvName;
        TextView tvDesc;

        public ViewHolder1(View itemView) {
            super(itemView);
            initUI(itemView);
        }

        private void initUI(View view) {
            ivImg = view.findViewById(R.id.iv_img);
            tvName = view.findViewById(R.id.tv_name);
            tvDesc = view.findViewById(R.id.tv_desc);
            ivSelect = view.findViewById(R.id.iv_select);
            llRootView = view.findViewById(R.id.ll_root_view);
        }

    }

    class ViewHolder2 extends RecyclerView.ViewHolder {
        LinearLayout llRootView;

        public ViewHolder2(View itemView) {
            super(itemView);

            llRootView = itemView.findViewById(R.id.ll_root_view);
        }
    }


    /**
     * An index into the list passed to the constructor; it stays meaningful only while that list
     * is unchanged.
     */
    public int getSelectItem() {
        return mSelectItem;
    }

    public void setOnAddSpecialListener(OnAddSpecialListener onAddSpecialListener) {
        mOnAddSpecialListener = onAddSpecialListener;
    }

    public interface OnAddSpecialListener {
        void onAddSpecial();
    }

    private enum ITEM_TYPE {
        ITEM1, ITEM2
    }

}
