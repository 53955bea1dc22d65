/*
 * Holds the cart's seller groups and their rows, and sets the selected flags on the GroupData and
 * ChildData objects as items are checked or unchecked. Each row change recomputes or clears its
 * group's flag, each group change spreads to its rows, and getCheckedDataList collects the checked
 * rows. ViewHolder has matching methods that update the views.
 */
package com.lzx.jipeihao.expand;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart's selection state over the seller groups. A group follows its rows: it is selected
 * when all of them are, and checking or unchecking a group does the same to all its rows.
 */
public class DataHolder {
    private List<GroupData> contentData = new ArrayList<GroupData>();

    public void setContentData(List<GroupData> contentData) {
        // A null list becomes an empty one, so the counts return 0 instead of throwing.
        this.contentData = contentData == null ? new ArrayList<GroupData>() : contentData;
    }

    public List<GroupData> getContentData() {
        return contentData;
    }

    public int getGroupCount() {
        return contentData.size();
    }

    /**
     * Positions are not checked; an out-of-range index throws IndexOutOfBoundsException from
     * List.get.
     */
    public GroupData getGroupData(int groupPosition) {
        return contentData.get(groupPosition);
    }

    public int getChildCount(int groupPosition) {
        return getGroupData(groupPosition).getCartList().size();
    }

    public ChildData getChildData(int groupPosition, int childPosition) {
        return getGroupData(groupPosition).getCartList().get(childPosition);
    }

    public boolean isGroupSelected(int groupPosition) {
        return getGroupData(groupPosition).isGroupSelected();
    }

    public boolean isChildSelected(int groupPosition, int childPosition) {
        return getChildData(groupPosition, childPosition).isChildSelected();
    }

    public void setGroupChecked(int groupPosition) {
        setGroup(groupPosition, true);
    }

    public void setGroupUnChecked(int groupPosition) {
        setGroup(groupPosition, false);
    }

    public void setChildChecked(int groupPosition, int childPosition) {
        getChildData(groupPosition, childPosition).setChildSelected(true);
        // Rescan the whole group: with 3 rows and 2 already checked, checking the third leaves all
        // true and selects the group.
        boolean all = true;
        for (ChildData child : getGroupData(groupPosition).getCartList())
            all &= child.isChildSelected();
        getGroupData(groupPosition).setGroupSelected(all);
    }

    public void setChildUnChecked(int groupPosition, int childPosition) {
        // One unchecked row is enough to clear the group, so no scan is needed here.
        getChildData(groupPosition, childPosition).setChildSelected(false);
        getGroupData(groupPosition).setGroupSelected(false);
    }

    public void setAllGroupAndChildChecked() {
        for (int i = 0; i < getGroupCount(); i++)
            setGroup(i, true);
    }

    public void setAllGroupAndChildUnChecked() {
        for (int i = 0; i < getGroupCount(); i++)
            setGroup(i, false);
    }

    private void setGroup(int groupPosition, boolean selected) {
        GroupData group = getGroupData(groupPosition);
        group.setGroupSelected(selected);
        // The group flag and every one of its rows end with the same value.
        for (ChildData child : group.getCartList())
            child.setChildSelected(selected);
    }

    /**
     * The groups that have checked rows, each holding only those rows.
     */
    public List<GroupData> getCheckedDataList() {
        List<GroupData> checked = new ArrayList<GroupData>();
        // Groups without checked rows are left out, so an empty cart or no selection gives an
        // empty list.
        for (GroupData group : contentData) {
            List<ChildData> rows = new ArrayList<ChildData>();
            for (ChildData child : group.getCartList()) {
                if (child.isChildSelected())
                    rows.add(child);
            }
            if (rows.size() > 0) {
                // The copy carries seller name, supplier id and group flag; its rows list holds
                // the same ChildData objects as the cart, so changes to them show in the cart too.
                GroupData data = new GroupData();
                data.setSellerName(group.getSellerName());
                data.setSupplierId(group.getSupplierId());
                data.setGroupSelected(group.isGroupSelected());
                data.setCartList(rows);
                checked.add(data);
            }
        }
        return checked;
    }
}
