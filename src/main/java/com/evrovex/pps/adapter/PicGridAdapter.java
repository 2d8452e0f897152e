/*
 * Fills a list or grid cell for each image link held in HoldDataAdapter's mObjectList. It reuses
 * convertView and keeps a ViewHolder in the view tag. fillData shows the single image of a
 * one-item list in the 4:3 container, and each image of a longer list in the 1:1 container.
 * Tapping any image opens LookPicActivity with every link and the tapped position.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.LookPicActivity;
import com.evrovex.pps.adapter.base.HoldDataAdapter;
import com.evrovex.pps.widget.Rectangle1p1Layout;
import com.evrovex.pps.widget.Rectangle4p3Layout;

/**
 * 图片gridView适配器(根据图片张数适配布局)
 */

public class PicGridAdapter extends HoldDataAdapter<String> {

    private Activity mActivity;

    public PicGridAdapter(Activity context) {
        this.mActivity = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        View view = null;
        // A new view is inflated and its holder stored as the tag. A recycled view hands back its
        // holder from the tag, so createView runs only once per view.
        if (convertView == null) {
            holder = new ViewHolder();
            view = holder.createView();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        holder.fillData(position);

        return view;
    }

    class ViewHolder {
        ImageView ivPic1p1;
        ImageView ivPic4p3;
        Rectangle1p1Layout rectangle1p1Layout;
        Rectangle4p3Layout rectangle4p3Layout;

        public View createView() {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_pic_gridview, null);
            rectangle1p1Layout = (Rectangle1p1Layout) view.findViewById(R.id.rectangle1p1Layout);
            ivPic1p1 = (ImageView) view.findViewById(R.id.iv_pic_1p1);
            rectangle4p3Layout = (Rectangle4p3Layout) view.findViewById(R.id.rectangle4p3Layout);
            ivPic4p3 = (ImageView) view.findViewById(R.id.iv_pic_4p3);
            return view;

        }

        public void fillData(int position) {
            String bean = mObjectList.get(position);
            // The container is picked by the total count, not the position. With one link,
            // position 0 uses the 4:3 views; with two or more, every cell uses the 1:1 views.
            if (mObjectList.size() == 1) {
                rectangle4p3Layout.setVisibility(View.VISIBLE);
                ImageUtils.showSquare(mActivity, bean, ivPic4p3);

                ivPic4p3.setOnClickListener(view -> onPicClick(position));
            } else {
                rectangle1p1Layout.setVisibility(View.VISIBLE);
                ImageUtils.showSquare(mActivity, bean, ivPic1p1);
                ivPic1p1.setOnClickListener(view -> onPicClick(position));
            }
        }
    }

    private void onPicClick(int position) {
        Intent intent = new Intent(mActivity, LookPicActivity.class);
        // The links are copied into a String array for the "list" extra, in list order, so the
        // "position" extra indexes the same image that was tapped.
        String[] list = new String[mObjectList.size()];
        for (int i = 0; i < mObjectList.size(); i++) {
            list[i] = mObjectList.get(i);
        }
        intent.putExtra("list", list);
        intent.putExtra("position", position);
        mActivity.startActivity(intent);
    }

}
