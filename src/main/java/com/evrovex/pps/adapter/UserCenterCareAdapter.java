/*
 * Shows a list of followed themes, one row each, from a list held by reference: each row gets a
 * circular image, the title, a localized "new trends" label followed by the item's sub text, and a
 * hidden tv_care view. Tapping a row opens ThemeDetailActivity for that theme. Rows are inflated
 * from item_care, and each holder looks its views up once when it is created.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ThemeDetailActivity;
import com.evrovex.pps.network.entity.CareListEntity;

import java.util.List;

public class UserCenterCareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private List<CareListEntity.ThemeListBean> mListData;

    public UserCenterCareAdapter(Activity activity, List<CareListEntity.ThemeListBean> listData) {
        this.mActivity = activity;
        this.mListData = listData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the layout's own width and height params
        // apply while RecyclerView does the attaching itself.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_care, parent, false);
        return new ViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder1 holder1 = (ViewHolder1) holder;
        CareListEntity.ThemeListBean temp = mListData.get(position);

        // The listener is replaced on every bind, so a recycled row always opens the theme it
        // currently shows rather than one it showed earlier.
        setOnItemClickListener(holder1.llRootView, temp);
        ImageUtils.showCircle(mActivity, temp.img, holder1.ivImg);
        holder1.tvTitle.setText(temp.title);
        holder1.tvDesc.setText(mActivity.getString(R.string.new_trends) + ":" + temp.sub);
        holder1.tvCare.setVisibility(View.GONE);
    }

    private void setOnItemClickListener(LinearLayout llRootView, final CareListEntity.ThemeListBean temp) {
        llRootView.setOnClickListener(view -> {
            Intent intent = new Intent(mActivity, ThemeDetailActivity.class);
            // The theme id travels under the "themeid" key, so the detail screen must read that
            // exact key.
            intent.putExtra("themeid", temp.themeid);
            mActivity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list passed in, so that list must not be null, and
        // changes to it appear only after the caller notifies the adapter.
        return mListData.size();
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {
        LinearLayout llRootView;
        ImageView ivImg;
        TextView tvTitle;
        TextView tvDesc;
        TextView tvCare;

        public ViewHolder1(View itemView) {
            super(itemView);
            llRootView = itemView.findViewById(R.id.ll_root_view);
            ivImg = itemView.findViewById(R.id.iv_img);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvCare = itemView.findViewById(R.id.tv_care);
        }
    }
}
