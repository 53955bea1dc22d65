/*
 * Records which GroupView and ChildView stand for each group and row position, so a check change
 * can be pushed to the visible check boxes without rebuilding the list. Groups are keyed by
 * position, rows by group and then row position, and every row lookup goes through shown() before
 * a box is touched. DataHolder keeps the full selection.
 */
package com.lzx.jipeihao.expand;

import android.util.SparseArray;

/**
 * The cart's group and row views on screen, so that the check calls reach their check boxes.
 */
public class ViewHolder {
    private SparseArray<GroupView> groupViews = new SparseArray<GroupView>();
    /**
     * The inner array for a group is created on first use by children().
     */
    private SparseArray<SparseArray<ChildView>> childViews = new SparseArray<SparseArray<ChildView>>();

    public void setGroupView(int groupPosition, GroupView groupView) {
        groupViews.put(groupPosition, groupView);
    }

    public void setChildView(int groupPosition, int childPosition, ChildView childView) {
        children(groupPosition).put(childPosition, childView);
    }

    /**
     * Never returns null: a missing inner array is created and stored, so even a read adds an
     * entry.
     */
    private SparseArray<ChildView> children(int groupPosition) {
        SparseArray<ChildView> children = childViews.get(groupPosition);
        if (children == null) {
            children = new SparseArray<ChildView>();
            childViews.put(groupPosition, children);
        }
        return children;
    }

    public void setGroupChecked(int groupPosition) {
        setGroup(groupPosition, true);
    }

    public void setGroupUnChecked(int groupPosition) {
        setGroup(groupPosition, false);
    }

    public void setChildChecked(int groupPosition, int childPosition) {
        setChild(groupPosition, childPosition, true);
    }

    public void setChildUnChecked(int groupPosition, int childPosition) {
        setChild(groupPosition, childPosition, false);
    }

    public void setAllGroupAndChildChecked() {
        // Only groups whose header view was registered are visited; their rows are handled inside
        // setGroup.
        for (int i = 0; i < groupViews.size(); i++)
            setGroup(groupViews.keyAt(i), true);
    }

    public void setAllGroupAndChildUnChecked() {
        for (int i = 0; i < groupViews.size(); i++)
            setGroup(groupViews.keyAt(i), false);
    }

    private void setGroup(int groupPosition, boolean checked) {
        GroupView groupView = groupViews.get(groupPosition);
        if (groupView != null)
            groupView.getGroupCheck().setChecked(checked);
        // A registered row view that is detached or now shows another row is skipped.
        SparseArray<ChildView> children = children(groupPosition);
        for (int i = 0; i < children.size(); i++)
            if (shown(groupPosition, children.keyAt(i)) != null)
                children.valueAt(i).getChildCheck().setChecked(checked);
    }

    private void setChild(int groupPosition, int childPosition, boolean checked) {
        SparseArray<ChildView> children = children(groupPosition);
        ChildView childView = shown(groupPosition, childPosition);
        if (childView != null)
            childView.getChildCheck().setChecked(checked);
        // The group box follows only the rows whose views are currently shown; DataHolder keeps
        // the state of the others.
        boolean all = true;
        for (int i = 0; i < children.size(); i++)
            if (shown(groupPosition, children.keyAt(i)) != null)
                all &= children.valueAt(i).getChildCheck().isChecked();
        GroupView groupView = groupViews.get(groupPosition);
        if (groupView != null)
            groupView.getGroupCheck().setChecked(all);
    }

    /**
     * The row's view while it still shows that row: the list reuses row views for other rows, and
     * a reload leaves the old views behind.
     */
    private ChildView shown(int groupPosition, int childPosition) {
        // All three tests must pass: a view stored for (0, 2) that the list has since bound to (1,
        // 0) yields null for (0, 2).
        ChildView childView = children(groupPosition).get(childPosition);
        if (childView != null && childView.isAttachedToWindow() && childView.getGroupPosition() == groupPosition
                && childView.getChildPosition() == childPosition)
            return childView;
        return null;
    }
}
