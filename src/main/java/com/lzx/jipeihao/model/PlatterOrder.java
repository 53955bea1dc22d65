/*
 * Serializable record of a placed platter order, holding ids and numbers, the payment,
 * subscription and order amounts, quantity, and buyer and delivery details. pice is a boxed Double
 * and so may be null, unlike the primitive amounts.
 */
package com.lzx.jipeihao.model;

import java.io.Serializable;

public class PlatterOrder implements Serializable {

	public String productPic;
	public String seller;
	public String productName;
	public String createDate;
	public String buyerMobile;
	public String buyer;
	public double paymentAmount;
	public double subscription;
	public double orderAmount;
	public int amount;
	public Double pice;
	public int orderID;
	public int platterID;
	public String orderSN;
	public int status;
	public String address;
	public String deliveryAddress;
	public String remark;
	public String platterNo;
	public String isInvoice;
}
