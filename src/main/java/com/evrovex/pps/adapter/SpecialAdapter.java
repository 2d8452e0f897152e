/*
 * Renders the user's albums as square tiles followed by one "add album" tile, with the AI painting
 * album drawn as a fixed private tile. Tapping a normal album records its position and opens
 * SpecialDetailActivity with the bean; tapping the AI album hands off through AppCallback instead.
 * The add tile opens AddSpecialActivity when the user is logged in, and otherwise shows a hint and
 * opens LoginActivity. Both holder types size their tile to half the screen width minus 42dp, so
 * album and add tiles share one side length.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.utils.AppCallback;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.AddSpecialActivity;
import com.evrovex.pps.activity.SpecialDetailActivity;
import com.evrovex.pps.network.entity.SpecialEntity;

import java.util.List;

public class SpecialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    private List<SpecialEntity.SetListBean> mListData;
    /**
     * Stays -1 until a normal album is opened. AI album taps leave it unchanged, and nothing here
     * resets it.
     */
    private int mSelectItem = -1;

    public SpecialAdapter(Activity activity, List<SpecialEntity.SetListBean> listData) {
        mActivity = activity;
        mListData = listData;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.ITEM1.ordinal()) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_special, parent, false);
            return new ViewHolder1(view);
        } else {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_special2, parent, false);
            return new ViewHolder2(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder1) {
            ViewHolder1 viewHolder1 = (ViewHolder1) holder;
            SpecialEntity.SetListBean bean = mListData.get(position);
            // The AI album ignores the bean's cover, name and count, and uses a fixed icon, the
            // private style and a fixed title.
            if (TextUtils.equals(SpecialEntity.TYPE_AI, bean.type)) {
                viewHolder1.ivSpecialImg.setImageResource(R.mipmap.ic_special_ai);
                viewHolder1.tvState.setText("私密");
                viewHolder1.tvState.setBackgroundResource(R.mipmap.ic_private_bg);
                viewHolder1.tvState.setTextColor(Color.parseColor("#0E99B6"));
                // The count is cleared explicitly so that a holder last bound to a normal album
                // shows no stale number.
                viewHolder1.tvSpecialCount.setText("");
                viewHolder1.tvSpecialName.setText("AI绘画专辑");
            } else {
                // 封面图
                ImageUtils.showHorizontal(mActivity, bean.coverimg, viewHolder1.ivSpecialImg);

                // special名称
                viewHolder1.tvSpecialName.setText(bean.setname);

                // 私密/公开
                if (TextUtils.equals("0", bean.ispublic)) {
                    viewHolder1.tvState.setText("私密");
                    viewHolder1.tvState.setBackgroundResource(R.mipmap.ic_private_bg);
                    viewHolder1.tvState.setTextColor(Color.parseColor("#0E99B6"));
                } else {
                    viewHolder1.tvState.setText("公开");
                    viewHolder1.tvState.setBackgroundResource(R.drawable.shape_special_public_bg);
                    viewHolder1.tvState.setTextColor(Color.parseColor("#656565"));
                }

                // special包含的模板数量
                viewHolder1.tvSpecialCount.setText(bean.mouldnum + mActivity.getString(R.string.sheet));
            }
            // special详情
            viewHolder1.llRootView.setOnClickListener(view -> {
                // The type is checked again at tap time, using the bean captured at bind.
                if (TextUtils.equals(SpecialEntity.TYPE_AI, bean.type)) {
                    AppCallback.callbackIntentFlutterMyWorks();
                } else {
                    // Remembers which album was opened so the host can read it through
                    // getSelectItem.
                    mSelectItem = position;

                    Intent intent = new Intent(mActivity, SpecialDetailActivity.class);
                    intent.putExtra("special_bean", bean);
                    mActivity.startActivity(intent);
                }
            });
        } else if (holder instanceof ViewHolder2) {
            ViewHolder2 viewHolder2 = (ViewHolder2) holder;
            // 添加专辑
            viewHolder2.rlItem.setOnClickListener(v -> {
                // Creating an album requires login; otherwise the user is sent to LoginActivity
                // after a toast.
                if (AccountUtils.hasLogin()) {
                    mActivity.startActivity(new Intent(mActivity, AddSpecialActivity.class));
                } else {
                    CustomToask.showToast(R.string.no_login_tips);
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mListData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the add tile, so albums occupy positions 0 to size minus 1.
        if (position == getItemCount() - 1) {
            return ITEM_TYPE.ITEM2.ordinal();
        }

        return ITEM_TYPE.ITEM1.ordinal();
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {
        ImageView ivSpecialImg;
        TextView tvSpecialName;
        TextView tvState;
        TextView tvSpecialCount;
        LinearLayout llRootView;

        public ViewHolder1(View itemView) {
            super(itemView);
            initUI(itemView);
        }

        private void initUI(View view) {
            ivSpecialImg = (ImageView) view.findViewById(R.id.iv_special_img);
            tvSpecialName = (TextView) view.findViewById(R.id.tv_special_name);
            tvState = (TextView) view.findViewById(R.id.tv_state);
            tvSpecialCount = (TextView) view.findViewById(R.id.tv_special_count);
            llRootView = view.findViewById(R.id.ll_root_view);

            // Example: a 1080 px screen with 42dp = 126 px at 3x density gives (1080 - 126) / 2 =
            // 477 px. Width and height are both set, making the image square.
            int itemWidth = (CommonUtils.getScreenWidth(llRootView.getContext()) - DensityUtil.dip2px(42)) / 2;
            ivSpecialImg.getLayoutParams().width = itemWidth;
            ivSpecialImg.getLayoutParams().height = itemWidth;
        }

    }

    class ViewHolder2 extends RecyclerView.ViewHolder {
        RelativeLayout rlItem;

        public ViewHolder2(View itemView) {
            super(itemView);

            rlItem = (RelativeLayout) itemView.findViewById(R.id.rl_item);

            // 设置宽高
            int itemWidth = (CommonUtils.getScreenWidth(rlItem.getContext()) - DensityUtil.dip2px(42)) / 2;
            rlItem.getLayoutParams().width = itemWidth;
            rlItem.getLayoutParams().height = itemWidth;
        }
    }


    public int getSelectItem() {
        return mSelectItem;
    }

    /**
     * Public because ShiftTemplateAdapter returns these ordinals from its getItemViewType, so
     * reordering this enum changes both adapters.
     */
    public enum ITEM_TYPE {
        ITEM1, ITEM2
    }
}
