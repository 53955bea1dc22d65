/*
 * Flattens an ordered list of titled sections, each backed by its own Adapter, into one list. Each
 * section adds a header row followed by that adapter's rows. getCount, getItem, getItemViewType
 * and getView each walk the sections, subtracting every section's size (rows plus one) from the
 * position until it falls inside one. View type 0 is for headers, and each section's own types are
 * shifted past the types of earlier sections. Subclasses supply header views through getTitleView.
 */
package com.lzx.jipeihao.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.lzx.jipeihao.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListAdapter that manages a ListView representing a grouped list of Adapters.
 */
public abstract class CategoryAdapter extends BaseAdapter {

    /**
     * Insertion order is display order; removeCategory replaces the list with an empty one.
     */
    private List<Category> categories = new ArrayList<>();

    public void addCategory(String category, Adapter adapter) {
        categories.add(new Category(category, adapter));
    }

    public void removeCategory(){
        categories = new ArrayList<>();
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Category category : this.categories)
            total += category.getAdapter().getCount() + 1; // Add one for header
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (Category category : this.categories) {
            // Example with section A of 2 rows and B of 3: position 0 is A's header, 1-2 are A's
            // rows, 3 is B's header and 4-6 are B's rows. Position 4 becomes 1 after A, which
            // gives B's item 0.
            if (position == 0)
                return category;

            int size = category.getAdapter().getCount() + 1;
            if (position < size)
                return category.getAdapter().getItem(position - 1);

            position -= size;
        }
        // Positions past the last row return null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int total = 1; // Add one for section header
        for (Category category : this.categories)
            total += category.getAdapter().getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 1; // Add one for section header
        for (Category category : this.categories) {
            if (position == 0)
                return 0;

            int size = category.getAdapter().getCount() + 1;
            if (position < size)
                return typeOffset + category.getAdapter().getItemViewType(position - 1);

            position -= size;
            // Keeps each section's type numbers apart: if A has 2 types, B's types start at 3.
            typeOffset += category.getAdapter().getViewTypeCount();
        }
        // -1 is returned for positions past the last row.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionIndex = 0;
        for (Category category : this.categories) {
            if (position == 0)
                return getTitleView(category.getTitle(), sectionIndex, convertView, parent);

            int size = category.getAdapter().getCount() + 1;
            if (position < size)
                return category.getAdapter().getView(position - 1, convertView, parent);

            position -= size;
            sectionIndex++;
        }
        return null;
    }

    protected abstract View getTitleView(String title, int index, View convertView, ViewGroup parent);
}
