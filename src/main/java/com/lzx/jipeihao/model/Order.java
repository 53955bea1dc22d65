/*
 * Plain order record holding amounts, a numeric status code and a list of Goods. ItemOrderListView
 * displays its company, status, order amount and goods list.
 */
package com.lzx.jipeihao.model;

import java.util.ArrayList;

public class Order {
	public String orderId;
	public String orderSN;
	public String errorTime;
	public String seller;
	public int orderStauts;
	public int goodsTotalNumber;
	public Double orderAmount;
	public String company;
	public String receive;
	public Double goodsAmount;
	public ArrayList<Goods> goodList;
	public String commentType;
	public String postScript;
}
