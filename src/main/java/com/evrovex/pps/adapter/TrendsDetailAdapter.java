/*
 * Binds comments to rows inflated from item_trends_detail through ListBaseAdapter, which supplies
 * mDataList and view lookup through SuperViewHolder. Each row shows the commenter's circular
 * avatar, name, relative time and text. Tapping the avatar opens UserCenterNewActivity with the
 * commenter's memcode as user_id.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.UserCenterNewActivity;
import com.evrovex.pps.adapter.base.ListBaseAdapter;
import com.evrovex.pps.adapter.base.SuperViewHolder;
import com.evrovex.pps.network.entity.CommentEntity;

public class TrendsDetailAdapter extends ListBaseAdapter<CommentEntity.CommListBean> {

    private Context mContext;

    public TrendsDetailAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_trends_detail;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // Views are fetched by id through holder.getView on every bind, not stored in a holder
        // subclass.
        ImageView ivAvatar = (ImageView) holder.getView(R.id.iv_img);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        TextView tvTime = (TextView) holder.getView(R.id.tv_time);
        TextView tvContent = (TextView) holder.getView(R.id.tv_content);

        final CommentEntity.CommListBean bean = mDataList.get(position);

        ImageUtils.showCircle(mContext, bean.memimg, ivAvatar);

        tvName.setText(bean.memname);
        // addtime is passed to DateUtils.getAddTime as it is, with no string parsing here.
        tvTime.setText(DateUtils.getAddTime(bean.addtime));
        tvContent.setText(bean.content);

        //启动用户主页
        ivAvatar.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, UserCenterNewActivity.class);
            // The user page gets memcode, not a separate user id field, under "user_id".
            intent.putExtra("user_id", bean.memcode);
            mContext.startActivity(intent);
        });
    }
}
