/*
 * Binds recommended themes as rows with a circular image, a title and a follow toggle; tapping the
 * image opens ThemeDetailActivity with the theme id. Tapping the toggle flips bean.iscare and
 * redraws at once, then sends the change to the care API on an IO thread and handles the reply on
 * the main thread. A business code other than "0", or a request error, flips the flag back and
 * redraws, so the bean and the button return to their earlier state. setCareUI alone maps iscare
 * to label, colour and background.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ThemeDetailActivity;
import com.evrovex.pps.adapter.base.ListBaseAdapter;
import com.evrovex.pps.adapter.base.SuperViewHolder;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.LobbyCareEntity;
import com.evrovex.pps.utils.rx.ThemeCareEvent;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class RecommendCareAdapter extends ListBaseAdapter<LobbyCareEntity.ThemeListBean> {
    private Context mContext;

    public RecommendCareAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_care_recommend;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        ImageView ivImg = holder.getView(R.id.iv_img);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvCare = holder.getView(R.id.tv_care);

        // The listeners below capture this bean, so every later change to iscare mutates the item
        // held in mDataList itself.
        final LobbyCareEntity.ThemeListBean bean = mDataList.get(position);
        ImageUtils.showCircle(mContext, bean.img, ivImg);
        ivImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ThemeDetailActivity.class);
                intent.putExtra("themeid", bean.themeid);
                mContext.startActivity(intent);
            }
        });
        tvName.setText(bean.title);
        setCareUI(tvCare, bean);
        setCareClickListener(tvCare, bean);
    }

    private void setCareClickListener(TextView tvCare, LobbyCareEntity.ThemeListBean bean) {
        tvCare.setOnClickListener(v -> {
            // Offline taps change nothing and send no request; they only show the no-network
            // toast.
            if (CommonUtils.isNetworkAvailable()) {
                // Optimistic update: the flag flips before the request, and requestCare reads the
                // new value.
                bean.iscare = !bean.iscare;
                setCareUI(tvCare, bean);
                requestCare(tvCare, bean);
            } else {
                CustomToask.showNoNetworkToast();
            }
        });
    }

    private void requestCare(TextView tvCare, LobbyCareEntity.ThemeListBean bean) {

        Map<String, String> map = new HashMap<>();
        map.put("relacode", bean.themeid);
        map.put("type", "theme");
        // Status comes from the already flipped flag: "0" when the theme is now followed, "1" when
        // it no longer is.
        map.put("status", bean.iscare ? "0" : "1");

        RetrofitHelper.getCareApi().care(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        entity -> {
                            // Code "0" means the server accepted the change. The flag stays as
                            // set, and the toast matches the new state.
                            if (TextUtils.equals("0", entity.busCode)) {
                                RxBus.getInstance().post(new ThemeCareEvent());
                                if (bean.iscare) {
                                    CustomToask.showToast(R.string.care_success);
                                } else {
                                    CustomToask.showToast(R.string.cancel_care);
                                }

                                RxBus.getInstance().post(new ThemeCareEvent());
                            } else {
                                // Rejected: undo the flip, redraw, and show the server's message.
                                bean.iscare = !bean.iscare;
                                setCareUI(tvCare, bean);
                                CustomToask.showToast(entity.busMsg);
                            }
                        },
                        throwable -> {
                            // Request failed: undo the flip and redraw the same way, but show no
                            // toast.
                            bean.iscare = !bean.iscare;
                            setCareUI(tvCare, bean);
                            throwable.printStackTrace();
                        }
                );
    }


    /**
     * 设置收藏相关的UI
     */
    private void setCareUI(final TextView tvCare, final LobbyCareEntity.ThemeListBean item) {
        // Runs on bind and after every flip. Each branch sets text, colour and background, so a
        // view last drawn in the other state is fully overwritten.
        if (item.iscare) {
            tvCare.setText(mContext.getString(R.string.cared));
            tvCare.setTextColor(mContext.getResources().getColor(R.color.item_des_color));
            tvCare.setBackgroundResource(R.drawable.round_2_gray_bg);
        } else {
            tvCare.setText("+" + mContext.getString(R.string.care));
            tvCare.setTextColor(mContext.getResources().getColor(R.color.care_red));
            tvCare.setBackgroundResource(R.drawable.stroke_2_red_white_bg);
        }
    }

}
