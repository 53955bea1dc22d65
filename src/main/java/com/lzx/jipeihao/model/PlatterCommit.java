/*
 * Serializable record of everything sent when submitting a platter order: product, price and
 * amount, buyer and addressee contacts, delivery address and date, order, payment and discount
 * totals, and invoice settings. Because it is Serializable, it can be put whole into an Intent or
 * Bundle as one extra.
 */
package com.lzx.jipeihao.model;

import java.io.Serializable;

public class PlatterCommit implements Serializable {
	public String productPic;
	public String productName;
	public double price;
	public int amount;
	public String seller;
	public String buyer;
	public String buyerName;
	public String buyerMobile;
	public String addresseeName;
	public String addresseePhone;
	public String city;
	public String address;
	public String deliveryAddress;
	public String remark;
	public double orderAmount;
	public double paymentAmount;
	public double discountAmount;
	public String platterPlanID;
	public String orderSN;
	public String message;
	public String relationId;
	public String activityId;
	public String deliveryDate;
	public String isInvoice;
	public String invoiceTitle;
	public String invoiceContent;
}
