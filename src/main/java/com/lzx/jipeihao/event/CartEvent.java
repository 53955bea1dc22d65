/*
 * Carries a cart key and a count; the count defaults to -1.
 */
package com.lzx.jipeihao.event;

public class CartEvent {
    public int num = -1;

    public String key;
}
