/*
 * Backs a classic AdapterView with local image file paths, showing each as a square bitmap. A tap
 * is reported as a PicClickEvent that carries the row's path and its ImageView. Row views are
 * reused through a ViewHolder kept in the view's tag.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrovex.library.common.utils.ContextUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.rx.PicClickEvent;

import java.util.ArrayList;

public class ChoosePictureAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mImageList;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onClick(PicClickEvent event);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public ChoosePictureAdapter(Context context, ArrayList<String> list) {
        mContext = context;
        mImageList = list;
    }

    @Override
    public int getCount() {
        return mImageList.size();
    }

    @Override
    public Object getItem(int i) {
        return mImageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not follow an item when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            // A row is inflated only when there is no view to recycle; its holder is stored with
            // setTag so later calls can skip findViewById.
            view = LayoutInflater.from(ContextUtils.getContext()).
                    inflate(R.layout.pps_choose_picture_item, null);
            holder = new ViewHolder();
            holder.select_image = view.findViewById(R.id.select_image);
            holder.layout = view.findViewById(R.id.layout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ImageUtils.showSquareAsBitmap(mContext, ("file://" + mImageList.get(position)), holder.select_image);
        final ViewHolder finalHolder = holder;
        // The listener is set again on every call, replacing the one left from the view's previous
        // position, so a tap reports the current row.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] locationInWindows = new int[2];
                finalHolder.select_image.getLocationOnScreen(locationInWindows);
                // The event carries the tapped ImageView itself together with its path, not a copy
                // or an index.
                PicClickEvent event = new PicClickEvent(mImageList.get(position), finalHolder.select_image);
                mOnItemClickListener.onClick(event);
            }
        });
        return view;
    }

    private final class ViewHolder {
        RelativeLayout layout;
        ImageView select_image;
    }

}
