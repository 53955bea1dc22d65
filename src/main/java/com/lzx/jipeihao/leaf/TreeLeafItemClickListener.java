/*
 * Handles taps on a tree list backed by TreeLeafAdapter, where getElements is the list of visible
 * rows and getElementsData is the full node list. A tap on a node whose id is above 31 stores its
 * id and name in static fields on HttpBase and finishes the hosting Activity. A tap on a node with
 * children toggles it. Expanding inserts its direct children from the full list right after it.
 * Collapsing removes the run of deeper rows that follows it. Each change to the visible rows is
 * followed by notifyDataSetChanged so the list redraws.
 */
package com.lzx.jipeihao.leaf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.lzx.jipeihao.http.HttpBase;

import java.util.ArrayList;

/**
 * 点击监听
 */
public class TreeLeafItemClickListener implements AdapterView.OnItemClickListener {
    private TreeLeafAdapter leafAdapter;
    Context context;

    public TreeLeafItemClickListener(Context context,TreeLeafAdapter leafAdapter) {
        this.context = context;
        this.leafAdapter = leafAdapter;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        LeafDao element = (LeafDao) leafAdapter.getItem(position);
        final ArrayList<LeafDao> elements = leafAdapter.getElements();
        final ArrayList<LeafDao> elementsData = leafAdapter.getElementsData();
        int areaid = elements.get(position).getId();
        String areaname = elements.get(position).getContentText().getName();
        // Ids up to 31 only expand or collapse. context must be an Activity, or this cast fails.
        // finish() does not end this method, so the toggle below still runs.
        if (areaid > 31){
            // The id is kept as a String, so 45 becomes "45".
            HttpBase.areaid = areaid + "";
            HttpBase.areaname = areaname;
            ((Activity)context).finish();
        }
        if (element.isHasChildren()) {
            if (element.isExpanded()) { // 已经展开
                element.setExpanded(false);
                // 收集所有下级条目并移除
                ArrayList<LeafDao> elementsToDel = new ArrayList<LeafDao>();
                // Descendants are the unbroken run of rows after the tapped one with a greater
                // level, and the first row at the same or a lower level ends it. Example: a
                // level-1 row at position 2, rows 3 and 4 at level 2, and row 5 at level 1 means
                // rows 3 and 4 are removed.
                for (int i = position + 1; i < elements.size(); i++) {
                    if (element.getLevel() >= elements.get(i).getLevel())
                        break;
                    elementsToDel.add(elements.get(i));
                }
                elements.removeAll(elementsToDel);
                leafAdapter.notifyDataSetChanged();

            } else { // 没有展开
                element.setExpanded(true);
                // 插入位置从position+1开始，经过循环，递增
                int actualpos = 1;
                // Only direct children, those whose parent id equals the tapped id, are inserted,
                // in full-list order. Grandchildren stay hidden until their own parent is
                // expanded. Example: tapping position 3 with children A and B puts A at 4 and B at
                // 5.
                for (LeafDao e : elementsData) {
                    if (e.getParendId() == element.getId()) {
                        // 子节点默认为未展开
                        e.setExpanded(false);
                        elements.add(position + actualpos, e);
                        actualpos++;
                    }
                }
                leafAdapter.notifyDataSetChanged();
            }
        }
    }
}
