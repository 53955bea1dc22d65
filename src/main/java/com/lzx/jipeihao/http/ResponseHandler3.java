package com.lzx.jipeihao.http;

/**
 * 返回JSON数组的原始文本，调用者用new JSONArray(content)解析
 */
public abstract class ResponseHandler3 extends ResponseHandler2 {
}
