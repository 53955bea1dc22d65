/*
 * Describes a node's place in the region tree for TreeLeafAdapter: level sets its indent, parendId
 * points at the parent's id, and hasChildren and isExpanded pick the arrow icon. Only isExpanded
 * can change after construction, so expanding or collapsing a node flips it in place.
 */
package com.lzx.jipeihao.leaf;

/**
 * 树节点：内容、层级、id、父id、是否有子节点、是否展开
 */
public class LeafDao {
    private Leaf contentText;
    private int level;
    private int id;
    private int parendId;
    private boolean hasChildren;
    private boolean isExpanded;

    public LeafDao(Leaf contentText, int level, int id, int parendId, boolean hasChildren, boolean isExpanded) {
        this.contentText = contentText;
        this.level = level;
        this.id = id;
        this.parendId = parendId;
        this.hasChildren = hasChildren;
        this.isExpanded = isExpanded;
    }

    public Leaf getContentText() {
        return contentText;
    }

    public int getLevel() {
        return level;
    }

    public int getId() {
        return id;
    }

    public int getParendId() {
        return parendId;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }
}
