/*
 * Product detail response made of a nested Goods description, separate from model.Goods, a list of
 * prices per area, and favor as an int.
 */
package com.lzx.jipeihao.model;

import java.util.List;

public class ProductModel extends BaseModel {

	public Goods goods;
	public List<PriceList> priceList;
	public int favor;

	static public class PriceList {
		public String areaId;
		public String areaName;
		public int amount;
		public Double price;
		public String area;
	}

	static public class Goods {
		public String company;
		public String thumb;
		public String title;
		public String spec;
		public String brand;
		public String yield;
		public String content;
		public int minimum;
		public String amount;
		public String mobile;
		public String username;
		public String unitName;
	}
}
