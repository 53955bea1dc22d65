/*
 * User profile fields, plus counts of orders waiting for payment, delivery and evaluation, and
 * other counters.
 */
package com.lzx.jipeihao.model;

public class UserInfo {

	public String username;
	public String truename;
	public String gender;
	public String email;
	public String Mobile;
	public String qq;
	public int waitPayCount;
	public int waitDeliverCount;
	public int waitEvaluateCount;
	public int areaNumber;
	public String franchise;
	public int sinceCount;

}
