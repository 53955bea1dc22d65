/*
 * Holds one tree node's display name, fixed at construction.
 */
package com.lzx.jipeihao.leaf;

/**
 * 树节点内容（地区名）
 */
public class Leaf {
    private String name;

    public Leaf(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
