/*
 * Shows VIP purchase options as price cards, each with its name, price, a recommend tag for yearly
 * goods and a per-day price. The adapter keeps one selected position, and that card gets the
 * selected background. Data arrives through setListData, which replaces the list and redraws every
 * row; until then the count is 0. A tap on an unselected card moves the selection, rebinds all
 * rows and passes the new position to the OnItemClickListener.
 */
package com.evrovex.pps.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.listener.OnItemClickListener;
import com.evrovex.pps.network.entity.GoodsListEntity;

import java.util.List;

public class VipPriceAdapter extends RecyclerView.Adapter<VipPriceAdapter.ViewHolder> {

    private List<GoodsListEntity.DataBean> mListData;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Starts at 0, so the first card is drawn as selected before any tap.
     */
    private int mSelectPos;

    public VipPriceAdapter(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setListData(List<GoodsListEntity.DataBean> listData) {
        mListData = listData;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_price, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final GoodsListEntity.DataBean data = mListData.get(position);
        // A null entry leaves the recycled card exactly as it was last bound.
        if (data == null) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.rlItem.getLayoutParams();
        // Only cards after the first get a 7dp left gap, so the first card sits flush with the
        // start of the list.
        if (position == 0) {
            layoutParams.leftMargin = 0;
        } else {
            layoutParams.leftMargin = DensityUtil.dip2px(7);
        }
        holder.tvName.setText(data.goodsName);
        // The price is stored in hundredths and is divided by 100 for display.
        holder.tvPrice.setText("" + data.price / 100);
        if (TextUtils.equals("year", data.goodsType)) {
            holder.tvRecommendBuy.setVisibility(View.VISIBLE);
        } else {
            holder.tvRecommendBuy.setVisibility(View.GONE);
        }
        //设置选中和非选中背景图
        if (mSelectPos == position) {
            holder.rlItem.setBackgroundResource(R.mipmap.bg_vip_price_item_select);
        } else {
            holder.rlItem.setBackgroundResource(R.mipmap.bg_vip_price_item);
        }
        //计算日单价
        float perByDay = 0;
        if ("month".equals(data.goodsType)) {
            // The per-day value divides by a fixed day count for each type, 30, 90 or 365. For
            // example, a month priced 3000 gives 3000 / 100.0 / 30 = 1.0.
            perByDay = data.price / 100.0f / 30;
        } else if ("quarter".equals(data.goodsType)) {
            perByDay = data.price / 100.0f / 90;
        } else if ("year".equals(data.goodsType)) {
            perByDay = data.price / 100.0f / 365;
        }
        perByDay = NumberUtils.keepTwoRadixPoint(perByDay);
        // Zero, where any other goodsType starts, blanks the text instead of showing a zero daily
        // price.
        if (perByDay == 0) {
            holder.tvOriginPrice.setText("");
        } else {
            holder.tvOriginPrice.setText("折合￥" + perByDay + "/天");
        }

        holder.rlItem.setOnClickListener(v -> {
            // Tapping the card that is already selected does nothing, so the listener fires only
            // when the selection changes.
            if (mSelectPos != position) {
                mSelectPos = position;
                // A full refresh is used because the previously selected card also needs its
                // background reset.
                notifyDataSetChanged();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListData == null ? 0 : mListData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlItem;
        TextView tvName;
        TextView tvPrice;
        TextView tvOriginPrice;
        TextView tvRecommendBuy;

        public ViewHolder(View itemView) {
            super(itemView);
            rlItem = itemView.findViewById(R.id.rl_item);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvOriginPrice = itemView.findViewById(R.id.tv_origin_price);
            tvRecommendBuy = itemView.findViewById(R.id.tv_recommend_buy);

            int screenWidth = CommonUtils.getScreenWidth(rlItem.getContext());
            int itemWidth;
            // getItemCount here is the outer adapter's, read when the holder is created. With more
            // than three options, each card is the width left after 46dp divided by 3.5, so three
            // and a half cards fit; otherwise it is divided by 3.
            if (getItemCount() > 3) {
                itemWidth = (int) ((screenWidth - DensityUtil.dip2px(46)) / 3.5f);
            } else {
                itemWidth = (int) ((screenWidth - DensityUtil.dip2px(46)) / 3.0f);
            }
            // Height keeps a 113:123 width-to-height ratio; for example, a card 269px wide gets
            // (int)(269 / 113.0 * 123) = 292px.
            int itemHigh = (int) (itemWidth / 113.0f * 123);
            rlItem.getLayoutParams().width = itemWidth;
            rlItem.getLayoutParams().height = itemHigh;
        }
    }
}
