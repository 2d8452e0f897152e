/*
 * Shows a row of color swatches built from color resource ids, marks the swatch whose resolved
 * color equals the current text color, and reports a click with that swatch's resource id.
 * setTextColor only stores the value, so the mark moves on the next bind. The swatch for
 * R.color.diary_text16 gets a gray selection drawable and the others get the standard one.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.pps.R;

/**
 * 文字颜色选择的adapter
 */
public class TextColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Color resource ids, not color values; they are resolved through getColor before display and
     * comparison.
     */
    private int[] mColors;
    //列表项点击监听
    private OnColorClickListener mOnColorClickListener;
    /**
     * A resolved color value, compared against each swatch's resolved color when it is bound.
     */
    private int mTextColor;

    public TextColorAdapter(Context context, int[] items) {
        mContext = context;
        mColors = items;
    }

    /**
     * 设置列表项点击监听
     * @param listenet Listener
     */
    public void setOnColorClickListenet(OnColorClickListener listenet) {
        mOnColorClickListener = listenet;
    }

    /**
     * 设置文字颜色
     * @param color color
     */
    public void setTextColor(int color) {
        mTextColor = color;
    }

    @Override
    public int getItemCount() {
        return mColors.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder h = (ViewHolder) holder;
        //颜色
        h.color.setBackgroundColor(mContext.getResources().getColor(mColors[position]));

        // Compares resolved values, so two resource ids with the same color are both marked as
        // selected.
        boolean bSelect = (mTextColor == mContext.getResources().getColor(mColors[position]));
        if (bSelect) {
            h.selected.setVisibility(View.VISIBLE);
            if (mTextColor == mContext.getResources().getColor(R.color.diary_text16)) {
                h.selected.setImageDrawable(
                        mContext.getResources().getDrawable(R.drawable.font_gray_color_selected_bg));
            } else {
                h.selected.setImageDrawable(
                        mContext.getResources().getDrawable(R.drawable.font_color_selected_bg));
            }
        } else {
            h.selected.setVisibility(View.GONE);
        }

        //列表项点击
        h.color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the resource id, not the resolved color; a listener must be set before
                // any swatch is clicked.
                mOnColorClickListener.onColorClick(mColors[position]);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pps_text_color_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they change when the array changes.
        return position;
    }

    /**
     * 文字颜色选择的事件回调接口
     */
    public interface OnColorClickListener {
        void onColorClick(int color);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        //背景图
        ImageView color;
        //选中对应颜色
        ImageView selected;

        public ViewHolder(View itemView) {
            super(itemView);
            color = itemView.findViewById(R.id.color);
            selected = (ImageView) itemView.findViewById(R.id.selected);
        }
    }
}
