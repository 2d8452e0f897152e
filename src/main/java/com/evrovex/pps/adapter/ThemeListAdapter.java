/*
 * Shows each topic as a rounded image in a horizontal list; tapping an image opens ThemeActivity
 * with that topic's thid and albumType. The row count is the list size, with no header or footer
 * rows.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ThemeActivity;
import com.evrovex.pps.network.entity.HomeThemeListEntity;

import java.util.ArrayList;
import java.util.List;

public class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.ViewHolder>{

    private List<HomeThemeListEntity.ThemeListBean>  mThemeList = new ArrayList<>();
    private Context mContext;

    public ThemeListAdapter(List<HomeThemeListEntity.ThemeListBean>  themeList, Context context){
        // Keeps the caller's list reference, so caller changes appear after a notify call.
        mThemeList = themeList;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_hot_theme, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ImageUtils.showHorizontalRadius(mContext, mThemeList.get(position).img, holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read at tap time using the position captured at bind time, so the
                // tap uses whatever entry is at that index when it happens.
                ThemeActivity.launch(mContext, mThemeList.get(position).thid, mThemeList.get(position).albumType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mThemeList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.theme_image);
        }
    }
}
