/*
 * Serializable description of one platter plan: product, price, minimum and rates, schedule,
 * delivery details and picture URLs in picUr. overDate is a long, while startDate and endDate are
 * Strings.
 */
package com.lzx.jipeihao.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PlatterModel extends BaseModel  implements Serializable{
	public int total;
	public String productName;
	public String platterPlanID;
	public String startDate;
	public int finishAmount;
	public int status;
	public String province;
	public long overDate;
	public double price;
	public int rate;
	public String deliveryAddress;
	public String deliveryDate;
	public String details;
	public int picture;
	public String seller;
	public int minimum;
	public ArrayList<String> picUr;
	public String city;
	public int subRate;
	public String platterPlanNo;
	public String endDate;
	public String category;
	public String productPackage;
	public String outRate;
	public String brand;
	/**
	 * The trailing underscore is needed because package is a reserved Java keyword.
	 */
	public String package_;
}
