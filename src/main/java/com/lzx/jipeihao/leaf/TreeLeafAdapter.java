/*
 * Shows the region tree as a flat list: each visible node becomes a row indented by its level,
 * with an arrow when it has children. The adapter only draws the rows; it never changes either
 * list or any node's expanded flag, so an expand or collapse must edit the lists from the getters
 * and then notify the adapter.
 */
package com.lzx.jipeihao.leaf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzx.jipeihao.R;

import java.util.ArrayList;

/**
 * 地区树：elements为当前显示的节点，elementsData为全部子节点
 */
public class TreeLeafAdapter extends BaseAdapter {
    private ArrayList<LeafDao> elements;
    private ArrayList<LeafDao> elementsData;
    private LayoutInflater inflater;

    public TreeLeafAdapter(ArrayList<LeafDao> elements, ArrayList<LeafDao> elementsData, LayoutInflater inflater) {
        this.elements = elements;
        this.elementsData = elementsData;
        this.inflater = inflater;
    }

    /**
     * Both getters return the live lists, not copies.
     */
    public ArrayList<LeafDao> getElements() {
        return elements;
    }

    public ArrayList<LeafDao> getElementsData() {
        return elementsData;
    }

    @Override
    public int getCount() {
        // The row count follows only the visible list; elementsData is never read here.
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_treeleaf, parent, false);
        }
        LeafDao element = elements.get(position);
        ImageView disclosureImg = (ImageView) convertView.findViewById(R.id.disclosureImg);
        TextView contentName = (TextView) convertView.findViewById(R.id.contentName);
        int level = element.getLevel();
        // Raw pixels, not dp: level 0 is indented 30 px and level 2 by 90 px, and the other three
        // paddings are set to 0.
        convertView.setPadding(30 * (level + 1), 0, 0, 0);
        contentName.setText(element.getContentText().getName());
        if (element.isHasChildren()) {
            disclosureImg.setVisibility(View.VISIBLE);
            disclosureImg.setImageResource(element.isExpanded() ? R.mipmap.btn_up : R.mipmap.btn_down);
        } else {
            // INVISIBLE keeps the arrow's space, so names of nodes without children line up with
            // those that have an arrow.
            disclosureImg.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
