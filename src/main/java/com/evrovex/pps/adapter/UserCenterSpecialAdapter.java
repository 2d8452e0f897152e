/*
 * Shows a user's albums as cards with a square cover, the name, a private or public badge and an
 * item count, from a list held by reference. Tapping a card stores its position in mSelectItem and
 * opens UserCenterSpecialDetailActivity with the user id and the album bean. getSelectItem then
 * reports which card was opened last. Each holder fixes its cover size once, from the screen
 * width.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.UserCenterSpecialDetailActivity;
import com.evrovex.pps.network.entity.SpecialEntity;

import java.util.List;

/**
 * Description:个人中心-专辑
 */
public class UserCenterSpecialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private List<SpecialEntity.SetListBean> mListData;
    private String mUserId;
    /**
     * -1 means no card has been tapped since the adapter was created.
     */
    private int mSelectItem = -1;

    public UserCenterSpecialAdapter(Activity activity, List<SpecialEntity.SetListBean> listData,
                                    String userId) {
        this.mActivity = activity;
        this.mListData = listData;
        this.mUserId = userId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_special, parent, false);
        return new ViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder1 holder1 = (ViewHolder1) holder;
        final SpecialEntity.SetListBean temp = mListData.get(position);

        ImageUtils.showHorizontal(mActivity, temp.coverimg, holder1.ivSpecialImg);
        holder1.tvSpecialName.setText(temp.setname);
        // Only the exact string "0" marks an album private; TextUtils.equals returns false for a
        // null ispublic, so null and every other value get the public badge.
        if (TextUtils.equals("0", temp.ispublic)) {
            holder1.tvState.setText("私密");
            holder1.tvState.setBackgroundResource(R.mipmap.ic_private_bg);
            holder1.tvState.setTextColor(Color.parseColor("#0E99B6"));
        } else {
            holder1.tvState.setText("公开");
            holder1.tvState.setBackgroundResource(R.drawable.shape_special_public_bg);
            holder1.tvState.setTextColor(Color.parseColor("#656565"));
        }
        // Plain string concatenation: mouldnum followed directly by the localized unit, with no
        // space between them.
        holder1.tvSpecialCount.setText(temp.mouldnum + mActivity.getString(R.string.sheet));

        holder1.llRootView.setOnClickListener(view -> {
            mSelectItem = position;
            Intent intent = new Intent(mActivity, UserCenterSpecialDetailActivity.class);
            intent.putExtra("user_id", mUserId);
            // The whole bean goes in as an extra, so SetListBean must be Serializable or
            // Parcelable for this putExtra call to compile.
            intent.putExtra("special_bean", temp);
            mActivity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    public int getSelectItem() {
        // Returns the position of the last tapped card, or -1 if no card has been tapped.
        return mSelectItem;
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {
        ImageView ivSpecialImg;
        TextView tvSpecialName;
        TextView tvState;
        TextView tvSpecialCount;
        LinearLayout llRootView;

        public ViewHolder1(View view) {
            super(view);
            initUI(view);
        }

        private void initUI(View view) {
            ivSpecialImg = view.findViewById(R.id.iv_special_img);
            tvSpecialName = view.findViewById(R.id.tv_special_name);
            tvState = view.findViewById(R.id.tv_state);
            tvSpecialCount = view.findViewById(R.id.tv_special_count);
            llRootView = view.findViewById(R.id.ll_root_view);

            // Two cards per row: 42dp is taken off the screen width before halving. For example,
            // on a 1080px screen where 42dp is 126px, each cover is (1080 - 126) / 2 = 477px.
            int widthTem = (CommonUtils.getScreenWidth(llRootView.getContext())
                    - DensityUtil.dip2px(42)) / 2;

            // The existing params object is edited in place, with width and height set equal so
            // the cover is square; this runs in the constructor, before the holder is first laid
            // out.
            ViewGroup.LayoutParams params = ivSpecialImg.getLayoutParams();
            params.width = widthTem;
            params.height = widthTem;
        }
    }
}
