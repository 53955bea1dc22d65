/*
 * Wraps a list of contacts, each holding an id, a mobile number and a true name.
 */
package com.lzx.jipeihao.model;

import java.util.ArrayList;

public class ContactList extends BaseModel {
	public ArrayList<RsList> rsList;

	static public class RsList {
		public String id;
		public String mobile;
		public String trueName;
	}
}
