/*
 * Unit tests, run under Robolectric, for two kinds of shared rules. The first test checks the
 * static helpers of HttpBase: mobile-number validation, bank name and ID lookup, order-status text
 * and MD5 hashing. The second test checks how ResponseHandler's three-argument onSuccess reads a
 * reply and picks one of its string callbacks.
 */
package com.lzx.jipeihao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules in HttpBase and ResponseHandler that every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void mobileNumbersBanksStatesAndPasswordHash() {
        assertTrue(HttpBase.isMobile("13800000001"));
        assertTrue(HttpBase.isMobile("17712345678"));
        // A 166 prefix is rejected while 138 and 177 pass, so only some second and third digits
        // are accepted.
        assertFalse(HttpBase.isMobile("16612345678"));
        // The 10-digit and 12-digit cases show that the length must be exactly 11.
        assertFalse(HttpBase.isMobile("1380000000"));
        assertFalse(HttpBase.isMobile("138000000012"));

        assertEquals("308", HttpBase.getBankId("招商银行"));
        assertEquals("招商银行", HttpBase.getBank(308));
        // An unknown bank name gives an empty string, not null, so callers can compare it without
        // a null check.
        assertEquals("", HttpBase.getBankId("外地银行"));

        assertEquals("等待买家付款", HttpBase.orderStatus(1));
        assertEquals("异常申诉", HttpBase.orderStatus(10));
        // Codes run from 1 to 10, and anything past that maps to "".
        assertEquals("", HttpBase.orderStatus(11));

        // This is the lowercase 32-character hex form of the digest.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", HttpBase.getMD5Str("123456"));
    }

    @Test
    public void replyCodeChoosesTheCallback() throws Exception {
        // returnCode 0 passes the whole JSON text on, while a non-zero code passes only its
        // message. flag 1 with no message gives an empty failure text, and flag 0 counts as
        // success.
        assertEquals("ok:{\"returnCode\":0,\"x\":1}", reply("{\"returnCode\":0,\"x\":1}"));
        assertEquals("fail:账号或密码错误", reply("{\"returnCode\":1,\"message\":\"账号或密码错误\"}"));
        assertEquals("fail:", reply("{\"flag\":1}"));
        assertEquals("ok:{\"flag\":0}", reply("{\"flag\":0}"));
        // neither returnCode nor flag: no callback at all
        assertEquals("", reply("{\"x\":1}"));
    }

    /**
     * Feeds the JSON to the handler with status 200 and null for the second argument. It records
     * each callback as "ok:" or "fail:" plus its text.
     */
    private static String reply(String json) throws Exception {
        final List<String> calls = new ArrayList<>();
        new ResponseHandler() {
            @Override
            public void onSuccess(String content) {
                calls.add("ok:" + content);
            }

            @Override
            public void onFailure(String msg) {
                calls.add("fail:" + msg);
            }
        }.onSuccess(200, null, new JSONObject(json));
        // Joining with "|" makes an empty result mean no callback at all. It also makes a double
        // call show up as two entries, so the assertions would catch it.
        return String.join("|", calls);
    }
}
