/*
 * A RecyclerView adapter for campaign cards, each with an image, a title and a time line. A
 * finished campaign shows its end date in the abort_time text. Any other campaign shows the
 * remaining time, from DateUtils.dateDiff applied to its end time, in the left_time text. Card and
 * image sizes are set once per holder from the screen width. Taps on a card go, with their
 * position, to the listener if one is set.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.CampaignListEntity;

import java.util.ArrayList;
import java.util.List;

public class PreviousCampaignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the caller's list, which may be null; getItemCount guards
     * against that.
     */
    private List<CampaignListEntity.DataBean> mData = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public PreviousCampaignAdapter(Context context, List<CampaignListEntity.DataBean> dataBeans) {
        this.mContext = context;
        this.mData = dataBeans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_previous_campaign_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        CampaignListEntity.DataBean bean = mData.get(position);

        ImageUtils.showHorizontalRadius(mContext, bean.img, viewHolder.image);

        viewHolder.title.setText(bean.title);
        // isfinish alone picks the text. Finished campaigns format endtime as month and day;
        // others first format it as a full date-time string and pass that, with 0, to dateDiff.
        if (bean.isfinish) {
            viewHolder.time.setText(String.format(mContext.getString(R.string.abort_time),
                    DateUtils.stamp2Date(bean.endtime, "MM月dd日")));
        } else {
            viewHolder.time.setText(String.format(mContext.getString(R.string.left_time),
                    DateUtils.dateDiff(DateUtils.stamp2Date(bean.endtime, "yyyy-MM-dd HH:mm:ss"), 0)));
        }

        viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; when it is null, taps on the card are ignored.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llItem;
        private ImageView image;
        private TextView title;
        private TextView time;

        public ViewHolder(View view) {
            super(view);
            llItem = (LinearLayout) view.findViewById(R.id.ll_item);
            image = (ImageView) view.findViewById(R.id.iv_image);
            title = (TextView) view.findViewById(R.id.tv_title);
            time = (TextView) view.findViewById(R.id.tv_time);
            // Card width is (screen width − 45dp) / 2, and image height is that width scaled by
            // 97/165. For example, on a 1080px screen at density 3, 45dp is 135px, so (1080 − 135)
            // / 2 = 472.5, which truncates to 472, and the height is 472 / 165 × 97 ≈ 277.5, which
            // truncates to 277. These sizes depend only on the screen, so they are set here once
            // rather than on every bind.
            int w = (int) ((CommonUtils.getScreenWidth(llItem.getContext()) - DensityUtil.dip2px(45)) / 2f);
            llItem.getLayoutParams().width = w;
            image.getLayoutParams().width = w;
            image.getLayoutParams().height = (int) ((w / 165f) * 97f);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

}
