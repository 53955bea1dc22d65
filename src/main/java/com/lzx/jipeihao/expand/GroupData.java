/*
 * One seller's group in the cart: seller name, supplier id, the ChildData rows under it, and a
 * group selection flag that starts false. Accessors store and return fields as given.
 */
package com.lzx.jipeihao.expand;

import java.util.List;

public class GroupData {
    private String sellerName;
    private String supplierId;

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public List<ChildData> getCartList() {
        return cartList;
    }

    public void setCartList(List<ChildData> cartList) {
        this.cartList = cartList;
    }

    /**
     * Null until setCartList is called; the getter returns the list itself, not a copy.
     */
    private List<ChildData> cartList;
    private boolean groupSelected = false;

    public boolean isGroupSelected() {
        return groupSelected;
    }

    public void setGroupSelected(boolean groupSelected) {
        this.groupSelected = groupSelected;
    }


}
