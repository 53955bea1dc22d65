/*
 * A LinearLayout that inflates the item_cart layout into itself once, in its constructor. It
 * exposes that layout's checkbox, image, name, price, address, quantity, plus, minus and sum views
 * through getters and setters. groupPosition and childPosition record which cart row the view is
 * showing; the caller sets them and they default to 0. The nested listener interface declares
 * checked and unchecked callbacks by group and child index.
 */
package com.lzx.jipeihao.expand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzx.jipeihao.R;

public class ChildView extends LinearLayout {

    private int groupPosition;
    private int childPosition;
    private CheckBox childCheck;
    private ImageView childImage;
    private TextView childName;
    private TextView BuyPrice;
    private TextView Address;
    private TextView BuyNumber;
    private TextView add;
    private TextView dec;
    private TextView sum;

    public TextView getSum() {
        return sum;
    }

    public void setSum(TextView sum) {
        this.sum = sum;
    }


    public ChildView(OnChildClickListener listener,Context context) {
        // Chains to the three-argument form with no attributes.
        this(listener,context, null);
    }

    public ChildView(OnChildClickListener listener,Context context, AttributeSet attrs) {
        // Chains to the four-argument form with style 0.
        this(listener,context, attrs, 0);
    }

    public ChildView(OnChildClickListener listener,Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        // Runs inside the constructor, so the view fields are filled before any getter can be
        // called.
        intViews();
    }

    public void intViews() {
        // With a null root, the layout's root layout_ attributes are not applied. The inflated
        // tree becomes this layout's single child.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_cart, null, false);
        addView(v);
        // Each lookup searches only the inflated item view; an id absent from item_cart leaves its
        // field null.
        childCheck = (CheckBox) v.findViewById(R.id.childCheck);
        childImage = (ImageView) v.findViewById(R.id.childImage);
        childName = (TextView) v.findViewById(R.id.childName);
        BuyPrice = (TextView) v.findViewById(R.id.BuyPrice);
        Address = (TextView) v.findViewById(R.id.address);
        BuyNumber = (TextView) v.findViewById(R.id.BuyNumber);
        add = (TextView) v.findViewById(R.id.add);
        dec = (TextView) v.findViewById(R.id.dec);
        sum = (TextView) v.findViewById(R.id.sum);
    }



    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }

    public CheckBox getChildCheck() {
        return childCheck;
    }

    public void setChildCheck(CheckBox childCheck) {
        // Like the other view setters, this replaces only the stored reference, not the view
        // already on screen.
        this.childCheck = childCheck;
    }

    public ImageView getChildImage() {
        return childImage;
    }

    public void setChildImage(ImageView childImage) {
        this.childImage = childImage;
    }

    public TextView getChildName() {
        return childName;
    }

    public void setChildName(TextView childName) {
        this.childName = childName;
    }

    public TextView getBuyPrice() {
        return BuyPrice;
    }

    public void setBuyPrice(TextView buyPrice) {
        BuyPrice = buyPrice;
    }

    public TextView getAddress() {
        return Address;
    }

    public void setAddress(TextView address) {
        Address = address;
    }

    public TextView getBuyNumber() {
        return BuyNumber;
    }

    public void setBuyNumber(TextView buyNumber) {
        BuyNumber = buyNumber;
    }

    public TextView getAdd() {
        return add;
    }

    public void setAdd(TextView add) {
        this.add = add;
    }

    public TextView getDec() {
        return dec;
    }

    public void setDec(TextView dec) {
        this.dec = dec;
    }

    /**
     * 回调接口监听
     */
    public interface OnChildClickListener {
        /**
         * Receives the group and child indices of the row whose checkbox changed.
         */
        void onChildChecked(final int groupPosition, final int childPosition);

        void onChildUnChecked(final int groupPosition, final int childPosition);

    }
}
