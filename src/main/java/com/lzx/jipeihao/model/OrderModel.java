/*
 * Holds one page of orders together with a total count, and builds an instance from JSON text
 * using Gson.
 */
package com.lzx.jipeihao.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class OrderModel extends BaseModel {
	public int total;
	public ArrayList<Order> rsList;


	/**
	 * Any exception from Gson is logged under the tag "Tag" and turns into a null return value, so
	 * callers must check the result for null before use.
	 */
	static public OrderModel parse(String json) {

		OrderModel data = null;
		try {
			GsonBuilder gb = new GsonBuilder();
			Gson g = gb.create();
			Type type = new TypeToken<OrderModel>() {
			}.getType();
			data = g.fromJson(json, type);

		} catch (Exception e) {
			Log.e("Tag", e.toString());
		}
		return data;
	}
}
