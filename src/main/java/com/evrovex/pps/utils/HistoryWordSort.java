package com.evrovex.pps.utils;

import android.text.TextUtils;

import com.evrovex.library.common.utils.SPUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史：最近搜索的排在最前，去重，最多保留MAX_COUNT条。
 * 修改只在内存中，saveData时才写入SPUtils
 */
public class HistoryWordSort {
    private static final String KEY_SEARCH_HISTORY = "search_history";
    private static final int MAX_COUNT = 10;

    private final List<String> mWords = new ArrayList<>();

    /**
     * 读取保存的历史
     */
    public List<String> getData() {
        mWords.clear();
        String saved = (String) SPUtils.get(KEY_SEARCH_HISTORY, "");
        if (!TextUtils.isEmpty(saved)) {
            try {
                JSONArray array = new JSONArray(saved);
                for (int i = 0; i < array.length() && i < MAX_COUNT; i++) {
                    mWords.add(array.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>(mWords);
    }

    /**
     * 把关键词放到最前（已有的先移除），超出MAX_COUNT时去掉最旧的
     */
    public List<String> keywordSort(String keyWord) {
        if (keyWord != null && !TextUtils.isEmpty(keyWord.trim())) {
            keyWord = keyWord.trim();
            mWords.remove(keyWord);
            mWords.add(0, keyWord);
            while (mWords.size() > MAX_COUNT) {
                mWords.remove(mWords.size() - 1);
            }
        }
        return new ArrayList<>(mWords);
    }

    /**
     * 清空历史，返回清空后的列表
     */
    public List<String> clickClear() {
        mWords.clear();
        return new ArrayList<>(mWords);
    }

    public void saveData() {
        JSONArray array = new JSONArray();
        for (String word : mWords) {
            array.put(word);
        }
        SPUtils.put(KEY_SEARCH_HISTORY, array.toString());
    }
}
