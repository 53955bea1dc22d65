/*
 * Logs the raw JSON with an empty tag, then parses it with fastjson and casts the result unchecked
 * to a string map.
 */
package com.lzx.jipeihao.encrypt;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 *    json转化成map的工具类
 *    对json字符串的解析
 */

public class JsonUtils {

	public static Map<String, String> jsonToMap(String msg){
		Log.w("",msg);
		Map<String, String> map = (Map)JSON.parse(msg);
		return map;
	}
}
