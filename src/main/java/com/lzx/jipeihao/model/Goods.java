/*
 * Plain goods record with price, spec and quantity, where isCheck defaults to false.
 */
package com.lzx.jipeihao.model;

public class Goods {
	public String goodsId;
	public String title;
	public String thumb;
	public Double price;
	public String spec;
	public int number;
	public Boolean isCheck = false;
}
