/*
 * Fills a grid of search history and suggested search terms from a String array, one item_history
 * cell per term.
 */
package com.lzx.jipeihao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lzx.jipeihao.R;

/**
 * 搜索历史和推荐搜索的格子
 */
public class HistoryAdapter extends BaseAdapter {
    /**
     * The array's length is the cell count; there is no setter, so showing other terms needs a new
     * adapter.
     */
    private String[] names;
    private Context context;

    public HistoryAdapter(String[] names, Context context) {
        this.names = names;
        this.context = context;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when the grid offers no view to reuse; otherwise just replace the text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(names[position]);
        return convertView;
    }
}
