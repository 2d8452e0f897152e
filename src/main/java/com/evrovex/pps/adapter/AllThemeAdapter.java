/*
 * Shows followable themes with a circular icon, title, latest-trend line and a follow button,
 * drawing beans from ListBaseAdapter's mDataList. Tapping the row opens ThemeDetailActivity with
 * the theme id. Tapping the button flips the bean's iscare flag at once, redraws the button and
 * sends a care request; unfollowing first asks for confirmation in a dialog, and a followed
 * default theme cannot be unfollowed. If the server returns a non-zero busCode or the request
 * fails, the flag is flipped back and the button redrawn; on success a ThemeCareEvent is posted on
 * RxBus.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.common.widget.dialog.DialogHint;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ThemeDetailActivity;
import com.evrovex.pps.adapter.base.ListBaseAdapter;
import com.evrovex.pps.adapter.base.SuperViewHolder;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.AllThemeListEntity;
import com.evrovex.pps.utils.rx.ThemeCareEvent;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AllThemeAdapter extends ListBaseAdapter<AllThemeListEntity.ThemeBean> {
    private Context mContext;

    public AllThemeAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_all_theme;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        LinearLayout rootView = holder.getView(R.id.ll_root_view);
        ImageView iconView = holder.getView(R.id.iv_img);
        TextView titleView = holder.getView(R.id.tv_title);
        TextView latestView = holder.getView(R.id.tv_desc);
        TextView careView = holder.getView(R.id.tv_care);

        final AllThemeListEntity.ThemeBean themeBean = mDataList.get(position);

        // 点击事件
        setOnItemClickListener(rootView, themeBean);

        // 显示圆形图片
        ImageUtils.showCircle(mContext, themeBean.img, iconView);

        // 设置主题信息
        titleView.setText(themeBean.title);
        // The description is the localized new_trends label, a colon, then the bean's sub text.
        latestView.setText(mContext.getString(R.string.new_trends) + ":" + themeBean.sub);

        // 设置关注状态
        setCareUI(careView, themeBean);
        // 设置关注事件
        setCareClickListener(careView, themeBean);
    }

    private void setOnItemClickListener(LinearLayout rootView, final AllThemeListEntity.ThemeBean themeBean) {
        rootView.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, ThemeDetailActivity.class);
            intent.putExtra("themeid", themeBean.themeid);
            mContext.startActivity(intent);
        });
    }

    private void setCareClickListener(final TextView careView, final AllThemeListEntity.ThemeBean themeBean) {
        // Checks run in order: no network only shows a toast; a followed theme whose isdefault is
        // "1" is refused; a followed theme goes through the confirm dialog; an unfollowed theme is
        // followed at once.
        careView.setOnClickListener(view -> {
            boolean networkAvailable = CommonUtils.isNetworkAvailable();
            if (networkAvailable) {
                // 默认关注的主题不能取消
                if(TextUtils.equals("1", themeBean.isdefault) && themeBean.iscare){
                    CustomToask.showToast("此主题不可取消关注");
                    return;
                }

                if (themeBean.iscare) {
                    showCareDialog(careView, themeBean);
                } else {
                    // The flag is flipped before the request so the button updates immediately,
                    // and requestCare reads the new value to choose the status it sends.
                    themeBean.iscare = !themeBean.iscare;
                    setCareUI(careView, themeBean);
                    requestCare(careView, themeBean);
                }
            } else {
                CustomToask.showNoNetworkToast();
            }
        });
    }

    private void showCareDialog(final TextView careView, final AllThemeListEntity.ThemeBean themeBean) {
        // mContext must be an Activity here or the cast throws; the lambda, run on confirmation,
        // does the same flip, redraw and request as following does.
        new DialogHint((Activity) mContext, "是否取消关注?", null, () -> {
            themeBean.iscare = !themeBean.iscare;
            setCareUI(careView, themeBean);
            requestCare(careView, themeBean);
        });
    }

    private void requestCare(final TextView careView, final AllThemeListEntity.ThemeBean themeBean) {
        Map<String, String> map = new HashMap<>();
        map.put("relacode", themeBean.themeid);
        map.put("type", "theme");
        // Status encodes the already-flipped flag inversely: now followed (iscare true) sends "0",
        // now unfollowed sends "1".
        map.put("status", themeBean.iscare ? "0" : "1");

        // The request runs on the io scheduler and its result is handled on the main thread,
        // because both handlers change views.
        RetrofitHelper.getCareApi().care(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(careHintEntity -> {
                    // busCode "0" means the server accepted the change; the other RxBus
                    // subscribers are told, and the toast names the new state.
                    if (TextUtils.equals("0", careHintEntity.busCode)) {
                        RxBus.getInstance().post(new ThemeCareEvent());
                        if (themeBean.iscare) {
                            CustomToask.showToast(R.string.care_success);
                        } else {
                            CustomToask.showToast(R.string.cancel_care);
                        }
                    } else {
                        // Any other busCode undoes the earlier flip so bean and button match the
                        // server again, then shows the server's message.
                        themeBean.iscare = !themeBean.iscare;
                        setCareUI(careView, themeBean);
                        CustomToask.showToast(careHintEntity.busMsg);
                    }
                }, throwable -> {
                    // A failed request also rolls back the flip, with no toast.
                    themeBean.iscare = !themeBean.iscare;
                    setCareUI(careView, themeBean);
                    throwable.printStackTrace();
                });
    }

    /**
     * The button look depends only on iscare, so calling this after each flip keeps view and bean
     * in step: followed shows the gray cared style, unfollowed shows the red "+care" style.
     */
    private void setCareUI(TextView careView, AllThemeListEntity.ThemeBean themeBean) {
        if (themeBean.iscare) {
            careView.setText(mContext.getString(R.string.cared));
            careView.setTextColor(mContext.getResources().getColor(R.color.item_des_color));
            careView.setBackgroundResource(R.drawable.round_2_gray_bg);
        } else {
            careView.setText("+" + mContext.getString(R.string.care));
            careView.setTextColor(mContext.getResources().getColor(R.color.care_red));
            careView.setBackgroundResource(R.drawable.stroke_2_red_white_bg);
        }
    }
}
