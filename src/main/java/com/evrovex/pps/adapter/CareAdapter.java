/*
 * Lists the themes the user follows, followed by one extra entry that opens the full theme list,
 * or the login screen when signed out. Tapping a theme opens its detail page. The follow button
 * toggles the follow state: following is shown at once and then sent. Unfollowing first asks for
 * confirmation, and after a successful request the theme is removed from the list. Server errors
 * and failures flip the state back and redraw the button.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.common.widget.dialog.DialogHint;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.AllThemeActivity;
import com.evrovex.pps.activity.ThemeDetailActivity;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CareListEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored by reference from the constructor, so removals after an unfollow also change the
     * caller's list.
     */
    private List<CareListEntity.ThemeListBean> mListData;
    private Activity mActivity;

    /**
     * Row kinds: ITEM1 is a followed theme, and ITEM2 is the trailing link to all themes.
     */
    public enum ITEM_TYPE {
        ITEM1, ITEM2
    }

    public CareAdapter(Activity activity, List<CareListEntity.ThemeListBean> listData) {
        this.mActivity = activity;
        this.mListData = listData;
    }

    /**
     * getItemViewType returns ordinals of SpecialAdapter.ITEM_TYPE, but this method compares
     * against this class's ITEM_TYPE.ITEM1. Both enums must therefore list their constants in the
     * same order.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.ITEM1.ordinal()) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_care, parent, false);
            return new ViewHolder1(view);
        } else {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_care1, parent, false);
            return new ViewHolder2(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Binding is decided by the holder's class, not by the view type.
        if (holder instanceof ViewHolder1) {
            final ViewHolder1 viewHolder1 = (ViewHolder1) holder;
            final CareListEntity.ThemeListBean themeListBean = mListData.get(position);
            setOnItemClickListener(viewHolder1.llRootView, themeListBean);
            ImageUtils.showCircle(mActivity, themeListBean.img, viewHolder1.ivImg);
            viewHolder1.tvTitle.setText(themeListBean.title);
            viewHolder1.tvDesc.setText(mActivity.getString(R.string.new_trends) + ":" + themeListBean.sub);
            setCareUI(viewHolder1.tvCare, themeListBean);
            setCareClickListener(viewHolder1.tvCare, themeListBean);
        } else {
            ViewHolder2 viewHolder2 = (ViewHolder2) holder;
            // The trailing row checks login on each tap, not at bind time.
            viewHolder2.rlRootView.setOnClickListener(view -> {
                if (AccountUtils.hasLogin()) {
                    mActivity.startActivity(new Intent(mActivity, AllThemeActivity.class));
                } else {
                    CustomToask.showToast(R.string.no_login_tips);
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                }
            });
        }

    }

    /**
     * 设置item的点击事件
     */
    private void setOnItemClickListener(LinearLayout llRootView, CareListEntity.ThemeListBean themeListBean) {
        // Sends the theme id to the detail screen under the "themeid" extra.
        llRootView.setOnClickListener(view -> {
            Intent themeIntent = new Intent(mActivity, ThemeDetailActivity.class);
            themeIntent.putExtra("themeid", themeListBean.themeid);
            mActivity.startActivity(themeIntent);
        });
    }

    private void setCareClickListener(TextView tvCare, CareListEntity.ThemeListBean themeListBean) {
        tvCare.setOnClickListener(v -> {
            if (CommonUtils.isNetworkAvailable()) {
                // A default theme (isdefault == 1) that is already followed cannot be unfollowed;
                // only a toast is shown.
                if (themeListBean.isdefault == 1 && themeListBean.iscare) {
                    CustomToask.showToast("此主题不可取消关注");
                } else {
                    // Unfollowing goes through a confirmation prompt, and the button is left
                    // unchanged until the request resolves.
                    if (themeListBean.iscare) {
                        showCareDialog(tvCare, themeListBean);
                    } else {
                        // Following is shown before the request, and requestCare then reads the
                        // new true state.
                        themeListBean.iscare = !themeListBean.iscare;
                        setCareUI(tvCare, themeListBean);
                        requestCare(tvCare, themeListBean);
                    }
                }
            } else {
                CustomToask.showNoNetworkToast();
            }
        });
    }

    /**
     * 取消关注提示
     */
    private void showCareDialog(final TextView tvCare,
        final CareListEntity.ThemeListBean themeListBean) {
        // The callback given to DialogHint flips iscare to false without redrawing, then sends the
        // request. On failure, the flip back leaves the button showing "followed" again.
        new DialogHint(mActivity, "是否取消关注?",
                null, () -> {
            themeListBean.iscare = !themeListBean.iscare;

            requestCare(tvCare, themeListBean);
        });
    }

    private void requestCare(final TextView tvCare,
        final CareListEntity.ThemeListBean themeListBean) {
        Map<String, String> map = new HashMap<>();
        map.put("relacode", themeListBean.themeid);
        map.put("type", "theme");
        // A true iscare, meaning a follow, sends "0"; false, meaning an unfollow, sends "1".
        map.put("status", themeListBean.iscare ? "0" : "1");

        RetrofitHelper.getCareApi().care(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseModelEntity -> {
                    if (TextUtils.equals("0", baseModelEntity.busCode)) {
                        if (themeListBean.iscare) {
                            CustomToask.showToast(R.string.care_success);
                        } else {
                            CustomToask.showToast(R.string.cancel_care);
                            // A successful unfollow removes the theme and refreshes every row,
                            // which also moves the trailing entry up.
                            mListData.remove(themeListBean);
                            notifyDataSetChanged();
                        }
                    } else {
                        // On a business error the flag is restored, the button is redrawn, and the
                        // server message is shown.
                        themeListBean.iscare = !themeListBean.iscare;
                        setCareUI(tvCare, themeListBean);
                        CustomToask.showToast(baseModelEntity.busMsg);
                    }
                }, throwable -> {
                    // A failed call restores the flag the same way, but no toast is shown.
                    themeListBean.iscare = !themeListBean.iscare;
                    setCareUI(tvCare, themeListBean);
                    throwable.printStackTrace();
                });
    }

    /**
     * A followed theme shows the grey "followed" style; otherwise the button shows "+" plus the
     * follow label on a red outline.
     */
    private void setCareUI(TextView tvCare, CareListEntity.ThemeListBean themeListBean) {
        if (themeListBean.iscare) {
            tvCare.setText(mActivity.getString(R.string.cared));
            tvCare.setTextColor(mActivity.getResources().getColor(R.color.item_des_color));
            tvCare.setBackgroundResource(R.drawable.round_2_gray_bg);
        } else {
            tvCare.setText("+" + mActivity.getString(R.string.care));
            tvCare.setTextColor(mActivity.getResources().getColor(R.color.care_red));
            tvCare.setBackgroundResource(R.drawable.stroke_2_red_white_bg);
        }
    }

    /**
     * Always one more than the data size, so the trailing entry shows even when nothing is
     * followed.
     */
    @Override
    public int getItemCount() {
        return mListData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the trailing entry; with an empty list that is position 0.
        if (position == getItemCount() - 1) {
            return SpecialAdapter.ITEM_TYPE.ITEM2.ordinal();
        } else {
            return SpecialAdapter.ITEM_TYPE.ITEM1.ordinal();
        }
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

    class ViewHolder2 extends RecyclerView.ViewHolder {
        RelativeLayout rlRootView;

        public ViewHolder2(View itemView) {
            super(itemView);
            rlRootView = itemView.findViewById(R.id.rl_root_view);
        }
    }
}
