/*
 * Wraps one order's detail in bean. Besides the order fields, it holds the address, consignee,
 * mobile number and the goods lines. Unlike Order, the goods here are GoodList entries whose price
 * is a String, and orderId is a Long rather than a String.
 */
package com.lzx.jipeihao.model;

import java.util.ArrayList;

public class OrderDetailModel {
	public Bean bean;

	static public class Bean {
		public Long orderId;
		public String orderSN;
		public String errorTime;
		public String addTime;
		public String seller;
		public String address;
		public String consignee;
		public int orderStauts;
		public String mobile;
		public int goodsTotalNumber;
		public Double orderAmount;
		public Double goodsAmount;
		public ArrayList<GoodList> goodList;
		public String addTimehms;
		public String commentType;
		public String supplierTel;
		public String postScript;
	}

	static public class GoodList {
		public String goodsId;
		public String title;
		public String thumb;
		public String price;
		public String spec;
		public int number;
	}
}
