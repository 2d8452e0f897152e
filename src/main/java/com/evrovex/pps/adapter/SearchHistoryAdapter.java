/*
 * Shows search history words, one per row, from the item_search_history layout. The adapter reads
 * from the list it was given and never changes it, so rows reflect the caller's latest edits after
 * a notify.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovex.pps.R;
import com.evrovex.pps.utils.HistoryWordSort;

import java.util.List;

/**
 * 搜索历史列表：每行一个关键词。list由调用方持有并按HistoryWordSort的结果更新，改动后调用方notify
 */
public class SearchHistoryAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is the caller's own instance, not a copy.
     */
    private List<String> mList;

    /**
     * 排序、去重、保存都由historyWordSort负责，这里只显示
     */
    public SearchHistoryAdapter(Context context, List<String> list, HistoryWordSort historyWordSort) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; a new row is inflated only when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_history, parent, false);
        }
        TextView tvWord = convertView.findViewById(R.id.tv_word);
        // position is assumed to be below the list's current size, which holds while getCount and
        // the list agree.
        tvWord.setText(mList.get(position));
        return convertView;
    }
}
