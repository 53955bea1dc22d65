/*
 * Holds one selectable list entry with display text, a code and a checked flag, exposed both as
 * public fields and through getters and setters.
 */
package com.lzx.jipeihao.model;

public class AdapterData {

	public String item_text;
	public String item_code;
	/**
	 * The false default is overwritten by the constructor argument, which as a boxed Boolean may
	 * be null.
	 */
	public Boolean check = false;

	public AdapterData(String item_text, String item_code, Boolean check) {
		super();
		this.item_text = item_text;
		this.item_code = item_code;
		this.check = check;
	}

	public String getItem_text() {
		return item_text;
	}

	public void setItem_text(String item_text) {
		this.item_text = item_text;
	}

	public String getItem_code() {
		return item_code;
	}

	public void setItem_code(String item_code) {
		this.item_code = item_code;
	}

	public Boolean getCheck() {
		return check;
	}

	public void setCheck(Boolean check) {
		this.check = check;
	}

}
