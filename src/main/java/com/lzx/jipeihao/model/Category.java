/*
 * Pairs a section title with the Adapter that supplies its rows; both are fixed once constructed.
 */
package com.lzx.jipeihao.model;

import android.widget.Adapter;

/**
 * 分组：标题和该组的适配器
 */
public class Category {
    private String mTitle;
    private Adapter mAdapter;

    public Category(String title, Adapter adapter) {
        mTitle = title;
        mAdapter = adapter;
    }

    public String getTitle() {
        return mTitle;
    }

    public Adapter getAdapter() {
        return mAdapter;
    }
}
