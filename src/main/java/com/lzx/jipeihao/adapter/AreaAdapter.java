/*
 * Feeds a drop-down list with the item_text of each AdapterData, using one row layout that type
 * picks for the whole adapter.
 */
package com.lzx.jipeihao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lzx.jipeihao.R;
import com.lzx.jipeihao.model.AdapterData;

import java.util.List;

/**
 * 下拉列表的行：type为1是状态筛选（item_type），为2是排序（item_sort）
 */
public class AreaAdapter extends BaseAdapter {
    private List<AdapterData> data;
    private Context context;
    /**
     * 2 selects item_sort; any other value, not only 1, selects item_type.
     */
    private int type;

    public AreaAdapter(List<AdapterData> data, Context context, int type) {
        this.data = data;
        this.context = context;
        this.type = type;
    }

    /**
     * Returns the live list, so a caller can change it and then call notifyDataSetChanged to
     * refresh the rows.
     */
    public List<AdapterData> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row always comes from the same layout, because type is fixed per adapter; both
        // layouts need a TextView with id name.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(type == 2 ? R.layout.item_sort : R.layout.item_type, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(data.get(position).item_text);
        return convertView;
    }
}
