/*
 * A cart header row for one seller group: the constructor inflates item_group into this
 * LinearLayout and keeps its check box and name, so the list adapter and ViewHolder can set them
 * directly. The listener interface carries a group position for check and uncheck events.
 */
package com.lzx.jipeihao.expand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzx.jipeihao.R;

/**
 * One cart group header (a seller). It inflates item_group into itself, like ChildView.
 */
public class GroupView extends LinearLayout {

    private int groupPosition;
    private OnGroupClickListener listener;
    private CheckBox groupCheck;
    private TextView groupName;

    public GroupView(OnGroupClickListener listener, Context context) {
        super(context);
        this.listener = listener;
        // Inflating without a parent and then adding the view means the layout root's own layout_
        // attributes are not applied; it gets this LinearLayout's default layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.item_group, null, false);
        addView(v);
        groupCheck = (CheckBox) v.findViewById(R.id.group_check);
        groupName = (TextView) v.findViewById(R.id.group_name);
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public CheckBox getGroupCheck() {
        return groupCheck;
    }

    public TextView getGroupName() {
        return groupName;
    }

    /**
     * 回调接口监听
     */
    public interface OnGroupClickListener {
        /**
         * Each callback receives the position of a group.
         */
        void onGroupChecked(final int groupPosition);

        void onGroupUnChecked(final int groupPosition);
    }
}
