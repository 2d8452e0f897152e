/*
 * Shows a list of strings in a popup window sized to its content. The constructor keeps the
 * caller's list and an inflater, then init inflates the layout, sets up the window and binds a
 * list view to an inner adapter. The adapter reads the stored list on every call, so it follows
 * the list reference that was passed in. Row views are recycled through a holder that caches the
 * text view. Taps go straight to the caller's item-click listener, whose position indexes that
 * same list.
 */
package com.evrovex.library.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovex.library.common.R;

import java.util.List;

/**
 * 下拉列表选择的 popwindow
 */
public class SpinerPopWindow extends PopupWindow {
    private LayoutInflater inflater;
    private MyAdapter mAdapter;
    private List<String> list;
    private ListView mListView;

    public SpinerPopWindow(Context context, List<String> list, AdapterView.OnItemClickListener clickListener) {
        super(context);

        inflater = LayoutInflater.from(context);
        this.list = list;
        init(clickListener);
    }


    private void init(AdapterView.OnItemClickListener onItemClick) {
        View view = inflater.inflate(R.layout.spiner_window_layout, null);

        setContentView(view);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        // A fully transparent drawable gives the window a background without drawing any color
        // behind the list.
        ColorDrawable cd = new ColorDrawable(0x00000000);
        setBackgroundDrawable(cd);

        mListView = (ListView) view.findViewById(R.id.listview);

        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(onItemClick);
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.spiner_item_layout, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows keep their cached TextView, so only the text changes here; a null
            // entry in the list throws at this call.
            holder.tvName.setText(getItem(position).toString());
            return convertView;
        }
    }

    private class ViewHolder {
        private TextView tvName;
    }
}
