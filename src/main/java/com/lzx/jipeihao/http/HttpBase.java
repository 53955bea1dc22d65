/*
 * Holds the app's login session as static fields, plus helpers that callers can use without an
 * instance. Each instance gets its own AsyncHttpClient, and the constructor copies the static
 * token into its header, so Login must run before a client is built for that client's requests to
 * carry the new token. Login and Exit update the static fields and mirror the login flag and
 * credentials into the default SharedPreferences. Setup and getSetup store and read arbitrary
 * boolean flags in the same preferences. The remaining methods read asset text, check phone
 * numbers, map order and bank codes to Chinese labels, and produce MD5 hex strings.
 */
package com.lzx.jipeihao.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.loopj.android.http.AsyncHttpClient;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpBase {
    protected static final String HOST_STRING = "http://www.shop.example:8090/app/";
    protected static final String HOST_STRING1 = "http://www.shop.example:8082/";
    protected static final String HOST_STRING2 = "http://www.shop.example:8100/solr/collection1/select?";
    protected static final String HOST_STRING3 = "http://www.shop.example/member/";
    protected static final String HOST_STRING4 = "http://www.shop.example:8081/";

    /**
     * Session state is shared by every instance and every static helper; Login fills it and Exit
     * clears part of it.
     */
    public static Boolean islogin = false;


    public static String userid="";

    public static String username = "";
    public static String mobile = "";
    public static String password = "";
    public static String token="";

    public static String areaname = "武汉";
    public static String areaid = "200";

    /**
     * The client is created per instance, so headers and the proxy set in the constructor apply
     * only to requests sent through this object.
     */
    protected AsyncHttpClient mClient = new AsyncHttpClient();

    public HttpBase() {
        //请求头带上token
        mClient.addHeader("token", token);
        //http.proxyHost/http.proxyPort设置时经由该代理访问服务器
        String proxyHost = System.getProperty("http.proxyHost");
        // With no http.proxyHost property, no proxy is set. If http.proxyPort is unset or not an
        // integer, the port falls back to 80.
        if (proxyHost != null)
            mClient.setProxy(proxyHost, Integer.getInteger("http.proxyPort", 80));
    }

    /**
     * Reads a whole asset file as text using the platform default charset, 1024 chars at a time.
     * Any failure, such as a missing file, is swallowed and null is returned, so callers must
     * check for null.
     */
    public static String getArea(Context context,String filename) {

        String res = null;
        try {
            InputStream in = context.getAssets().open(filename);
            InputStreamReader isr = new InputStreamReader(in);

            StringBuffer sb = new StringBuffer();
            char[] b = new char[1024];
            int n;
            // 读取文本文件
            while ((n = isr.read(b)) != -1) {
                sb.append(b, 0, n);

            }
            isr.close();
            res=sb.toString();
        } catch (Exception e) {
        }

        return  res;
    }
    //判断是否是手机号
    public static boolean isMobile(String mobiles) {
        // Accepts exactly 11 digits whose first two are 13, 14, 15, 17 or 18. For example,
        // 13812345678 matches, while 16812345678 or a 10-digit number does not.
        Pattern p = Pattern
                .compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
    //保存登录状态
    public static void Login(Context contexts,JSONObject json, String password2) {

        // The fields are assigned in order. If a key such as token is absent, getString throws,
        // the fields already set keep their new values, and the preferences below are still
        // written.
        try {
            islogin = true;
            userid = json.getString("userid");
            username = json.getString("username");
            mobile = json.getString("mobile");
            token = json.getString("token");
            password = password2;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the flag, username and password are persisted; userid, mobile and token live only
        // in memory.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(contexts);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("islogin", true);
        editor.putString("username", username);
        editor.putString("password", password);
        editor.commit();
    }
    //退出登录
    public static void Exit(Context contexts) {
        // username and mobile keep their values in memory, and the stored username survives; only
        // the stored password is removed.
        islogin = false;
        userid = "";
        token = "";
        password = "";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(contexts);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("islogin", false);
        editor.remove("password");
        editor.commit();
    }
    //保存布尔型设置项
    public static void Setup(Context contexts,String key,Boolean zt) {
        // commit writes synchronously. getSetup reads the same default preferences and returns
        // false for a key that was never set.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(contexts);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, zt);
        editor.commit();

    }
    public static Boolean getSetup(Context contexts,String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(contexts);
        return preferences.getBoolean(key,false);

    }
    public static  String  orderStatus(int orderstatus){

        // Codes 0 to 10 map to display text; any other code falls to default and returns an empty
        // string.
        String ordertatus="";

        switch(orderstatus){
            case 0:
                ordertatus = "等待卖家确认";
                break;
            case 1:
                ordertatus = "等待买家付款";
                break;
            case 2:
                ordertatus = "等待卖家发货";
                break;
            case 3:
                ordertatus = "等待买家确认";
                break;
            case 4:
                ordertatus = "交易成功";
                break;
            case 5:
                ordertatus = "买家申请退款";
                break;
            case 6:
                ordertatus = "已退款给买家";
                break;
            case 7:
                ordertatus = "已付款给卖家";
                break;
            case 8:
                ordertatus = "买家关闭交易";
                break;
            case 9:
                ordertatus = "卖家关闭交易";
                break;
            case 10:
                ordertatus = "异常申诉";
                break;
            default:
                break;		}
        return ordertatus;
    }
    //通过银行获取id
    public static  String getBankId(String bank) {
        // This mapping is the inverse of getBank for the same thirteen names. An unknown name
        // gives an empty string, and a null name throws NullPointerException from the string
        // switch.
        String bankid="";
        switch (bank){
            case "邮储银行":
                bankid="100";
                break;
            case "中国农业银行":
                bankid="103";
                break;
            case "中国银行":
                bankid="104";
                break;
            case "中国建设银行":
                bankid= "105";
                break;
            case "交通银行":
                bankid="301";
                break;
            case "中信银行":
                bankid="302";
                break;
            case "中国光大银行":
                bankid="303";
                break;
            case "中国民生银行":
                bankid="305";
                break;
            case "广东发展银行":
                bankid="306";
                break;
            case "深圳发展银行":
                bankid="307";
                break;
            case "招商银行":
                bankid="308";
                break;
            case "兴业银行":
                bankid="309";
                break;
            case "中国平安银行":
                bankid="410";
                break;
        }
        return bankid;
    }
    public static String getBank(int bankid){
        // For example, id 308 gives 招商银行, and getBankId of that name gives "308" back. Ids not
        // listed return an empty string.
        String bankname="";
        switch (bankid){
            case 100:
                bankname = "邮储银行";
                break;
            case 103:
                bankname = "中国农业银行";
                break;
            case 104:
                bankname = "中国银行";
                break;
            case 105:
                bankname = "中国建设银行";
                break;
            case 301:
                bankname = "交通银行";
                break;
            case 302:
                bankname = "中信银行";
                break;
            case 303:
                bankname = "中国光大银行";
                break;
            case 305:
                bankname = "中国民生银行";
                break;
            case 306:
                bankname = "广东发展银行";
                break;
            case 307:
                bankname = "深圳发展银行";
                break;
            case 308:
                bankname = "招商银行";
                break;
            case 309:
                bankname = "兴业银行";
                break;
            case 410:
                bankname = "中国平安银行";
                break;
        }
        return bankname;
    }
    /**
     * 把字符串转为MD5
     * @param input 要计算的字符串
     * @return  MD5的16进制字符串
     */
    public static String getMD5Str(String input) {
        MessageDigest messageDigest = null;

        // 拿到一个MD5转换器
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            // 输入的字符串转换成字节数组
            messageDigest.reset();
            // The UTF-8 bytes are hashed, so the digest depends only on the text and not on the
            // device's default charset.
            messageDigest.update(input.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();

        // md5计算后都是16进制
        for (int i = 0; i < byteArray.length; i++) {
            // 0xFF & widens the signed byte to 0..255. toHexString drops leading zeros, so
            // single-digit values are padded: byte 10 gives "a", then "0a", and byte -1 gives
            // "ff". The 16 digest bytes yield 32 lowercase hex characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }
        return md5StrBuff.toString();
    }

}
