/*
 * Plain data for one cart row: cart and goods ids, name, spec, thumbnail, address, selection flag,
 * quantity, minimum, unit price and a list of per-area prices. Every accessor stores or returns
 * its field without any check.
 */
package com.lzx.jipeihao.expand;

import java.util.List;

public class ChildData {

    private String cartId;

    private String goodsName;

    private String goodId;

    private String spec;

    private String thumb;

    private String address;
    /**
     * Rows start unselected.
     */
    private boolean childSelected = false;
    private int buyNum;


    private int minimum;

    private double goodsPrice;

    /**
     * Public and null until assigned.
     */
    public List<PriceList> priceList;

    /**
     * One area's price entry. price is a boxed Double, so it can be null, unlike goodsPrice.
     */
    public static class PriceList{
        public int amount;
        public String area;
        public String areaId;
        public String areaName;
        public Double price;
    }

    public int getMinimum() {
        return minimum;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isChildSelected() {
        return childSelected;
    }

    public void setChildSelected(boolean childSelected) {
        this.childSelected = childSelected;
    }


    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public int getBuyNum() {
        return buyNum;
    }

    /**
     * No check against minimum; any int is stored.
     */
    public void setBuyNum(int buyNumber) {
        buyNum = buyNumber;
    }

    public double getGoodsPrice() { return goodsPrice; }
    public void setGoodsPrice(double mgoodsPrice) { goodsPrice = mgoodsPrice; }


}
