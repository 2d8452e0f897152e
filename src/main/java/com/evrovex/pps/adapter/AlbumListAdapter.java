/*
 * Binds a list of theme beans to rows inflated from album_list_item, showing each bean's image
 * with horizontal rounded corners, its title text and its add time formatted by
 * CommonUtils.getTime. Tapping a row opens ThemeActivity for that bean's thid and passes along the
 * type string given to the constructor.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ThemeActivity;
import com.evrovex.pps.network.entity.AlbumDetailEntity;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumHolder>{
    private List<AlbumDetailEntity.ThemeListBean> mDatas = new ArrayList<>();
    private Context mContext;
    private String mType;

    /**
     * The caller's list replaces the empty ArrayList from the field initializer, and the reference
     * is kept, not copied, so binding and getItemCount read whatever that list holds at the time.
     */
    public AlbumListAdapter(Context context, List<AlbumDetailEntity.ThemeListBean> lists, String type) {
        mDatas = lists;
        mContext = context;
        mType = type;
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.album_list_item, parent, false);
        return new AlbumHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        // The bean is final so the listener created below refers to this row's bean; each rebind
        // of a recycled holder replaces the listener with one for the new row.
        final AlbumDetailEntity.ThemeListBean themeBean = mDatas.get(position);
        ImageUtils.showHorizontalRadius(mContext, themeBean.img, holder.image);
        holder.title.setText(themeBean.title);
        holder.author.setText(themeBean.title);
        holder.time.setText(CommonUtils.getTime(themeBean.addTime));
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThemeActivity.launch(mContext, themeBean.thid, mType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Holds the five child views looked up once per inflated row, so binding does not search the
     * view tree again.
     */
    class AlbumHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView author;
        private TextView time;
        private View rootLayout;

        public AlbumHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.album_image);
            title = itemView.findViewById(R.id.album_title);
            author = itemView.findViewById(R.id.album_author);
            time = itemView.findViewById(R.id.album_time);
            rootLayout = itemView.findViewById(R.id.root_layout);
        }
    }
}
