/*
 * Wraps backend endpoints as one method each. Every method fills a fresh RequestParams and hands
 * it, with the caller's handler, to the inherited mClient as a GET or POST to a hard-coded URL. No
 * method parses a reply or returns a value, so results arrive only through the handler that was
 * passed in. Most methods forward one JSON string built by the caller under a single name such as
 * key, json or paramJson, so getting the JSON layout right is the caller's job. The binding, card,
 * payment and coupon calls instead read the inherited username field, which must hold the user's
 * name before any of them runs.
 */
package com.lzx.jipeihao.http;

import com.loopj.android.http.RequestParams;

/**
 * 首页接口
 */
public class MainHttp extends HttpBase {
    /**
     * 获取商品列表信息
     * @param responsHandeler
     */
    public void getList(ResponseHandler responsHandeler) {
        // No fields are put, so the request carries only the URL. An empty params object is still
        // created because the client call takes one.
        RequestParams params = new RequestParams();
        mClient.get("http://www.server.example:8090/DZLbdapp/jphIndex/getList.do", params,
                responsHandeler);
    }

    /**
     * 获取手机验证码
     *
     * @param responsHandeler
     */
    public void getSmsCode(String key, ResponseHandler responsHandeler) {
        // The whole request is the single field key. Its content is built by the caller and
        // forwarded unchanged, with no check for null or empty text.
        RequestParams params = new RequestParams();
        params.put("key", key);
        mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/getSmsCode.do",
                params, responsHandeler);
    }

    /**
     * 验证手机号和验证码
     *
     * @param key
     * @param responsHandeler
     */
    public void checkCode(String key, ResponseHandler responsHandeler) {
        // This call sends the same single key field as getSmsCode. Which server action runs is
        // chosen only by the checkCode.do path segment.
        RequestParams params = new RequestParams();
        params.put("key", key);
        mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/checkCode.do",
                params, responsHandeler);
    }

    /**
     * 登陆
     *
     * @param responsHandeler
     */
    public void login(String key, ResponseHandler responsHandeler) {
        // Nothing here stores the login result, so keeping the logged-in name, which later fills
        // username, is left to code outside this method.
        RequestParams params = new RequestParams();
        params.put("key", key);
        mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/login.do",
                params, responsHandeler);
    }

    /**
     * 注册
     *
     * @param responsHandeler
     */
    public void register(String key, ResponseHandler responsHandeler) {
        // This call sends the same one-field payload as login. Only the register.do path tells the
        // server to create rather than authenticate.
        RequestParams params = new RequestParams();
        params.put("key", key);
        mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/register.do",
                params, responsHandeler);
    }

    /**
     * 根据手机号码修改密码
     *
     * @param responsHandeler
     */
    public void updatePWD(String key, ResponseHandler responsHandeler) {
        RequestParams params = new RequestParams();
        params.put("key", key);
        mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/updatePWD.do",
                params, responsHandeler);
    }

    /**
     * 根据菜系取得文章信息
     *
     * @param responsHandeler
     */
    public void getCuisineMap(String json, ResponseHandler responsHandeler) {
        // This endpoint expects its payload under the name json, not key. Passing the same text
        // through a key-based method would send it under the wrong field name.
        RequestParams params = new RequestParams();
        params.put("json", json);
        mClient.get("http://www.server.example:8090/DZLbdapp/jphArticle21/getCuisineMap.do",
                params, responsHandeler);
    }

    /**
     * 获取收藏商品置顶动态信息
     *
     * @param responsHandeler
     */
    public void getFavoriteGoodsInfo(String key, ResponseHandler responsHandeler) {
        // This call uses the appInterface path and the key field, like the account calls above,
        // even though its result concerns goods.
        RequestParams params = new RequestParams();
        params.put("key", key);
        mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/getFavoriteGoodsInfo.do",
                params, responsHandeler);
    }

    /**
     * 鸡配号绑定
     *
     * @param responsHandeler
     */
    public void mbind(String certType, String certId, String bank, String cardNo, String usrName,
                      String paypwd, String mobile,
                      ResponseHandler2 responsHandeler) {
        // username is not one of the arguments; it is read from the inherited field. It is sent
        // beside usrName, which is a separate caller-supplied value, so both can differ.
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("certType", certType);
        params.put("certId", certId);
        params.put("bank", bank);
        params.put("cardNo", cardNo);
        params.put("usrName", usrName);
        params.put("mobile", mobile);
        params.put("paypwd", paypwd);
        mClient.post("http://www.server.example/member/mbind.php",
                params, responsHandeler);
    }

    /**
     * 获取绑定的银行卡信息列表
     *
     * @param responsHandeler
     */
    public void mgetBank(ResponseHandler3 responsHandeler) {
        // The only input is the inherited username. The BindId that mpay and mpayPlatter need
        // comes from this call's reply, so this call has to complete before a card payment can be
        // built.
        RequestParams params = new RequestParams();
        params.put("username", username);
        mClient.get("http://www.server.example/member/mgetBank.php",
                params, responsHandeler);
    }

    /**
     * mpay.php（POST，支付密码不进URL）：username=用户名&orderSN=订单号&BindId=银行卡号&payamount=支付金额&paypwd=支付密码
     * <p/>
     * BindId是使用mgetBank.php获取到的
     *
     * @param responsHandeler
     */
    public void mpay(String orderSN, int BindId, int payamount, String paypwd,
                     ResponseHandler2 responsHandeler) {
        // BindId and payamount arrive as ints and are put as numbers. No scaling or currency
        // conversion happens here, so the caller must pass the amount in whatever unit the server
        // reads.
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("orderSN", orderSN);
        params.put("BindId", BindId);
        params.put("payamount", payamount);
        params.put("paypwd", paypwd);
        mClient.post("http://www.server.example/member/mpay.php",
                params, responsHandeler);
    }

    /**
     * 获取鸡币/优惠券 -1为不传参数
     * username=用户名&useflag=1(1优惠券 2鸡币)&planRange=2(平台1 订单2 商户 3)
     *
     * @param responsHandeler
     */
    public void getJ(int useflag, int planRange, ResponseHandler responsHandeler) {
        // useflag is always sent, with no check on its value. Any int, not just 1 or 2, goes to
        // the server as given.
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("useflag", useflag);
        // -1 means leave planRange out. getJ(2, -1, h) sends only username and useflag=2, while
        // getJ(1, 2, h) also sends planRange=2. No other value is treated specially.
        if (planRange != -1) {
            params.put("planRange", planRange);
        }
        mClient.post("http://www.server.example:8082/play/couponnumber/getJ.do",
                params, responsHandeler);
    }

    /**
     * 领取优惠券/鸡币
     * username=用户名&activityId=789176853156594
     *
     * @param responsHandeler
     */
    public void achieveJ(ResponseHandler responsHandeler) {
        RequestParams params = new RequestParams();
        params.put("username", username);
        // The activity id is a fixed literal, so every call claims from the same activity and only
        // username varies between users.
        params.put("activityId", "789176853156594");
        mClient.post("http://www.server.example:8082/play/couponnumber/paiJ.do",
                params, responsHandeler);
    }

    /**
     * 使用优惠券
     * orderInfo=
     * [{"orderSn":"订单号","noUseJ":"未使用鸡币","noUseCoupon":"未使用优惠券",
     * "useJ":"使用的鸡币","couponId":"使用的优惠券唯一凭证编号"},
     * {"orderSn":"订单号2","noUseJ":"未使用鸡币","noUseCoupon":"未使用优惠券",
     * "useJ":"使用的鸡币","couponId":"使用的优惠券唯一凭证编号"}]
     * "ordSn":"订单号","noUseJ":"未使用三币","noUseCoupon":"未使用优惠券"
     *
     * @param responsHandeler
     */
    public void useRedCoupon(String orderInfo, ResponseHandler responsHandeler) {
        // orderInfo is the whole JSON array text sent as one form field. useRedCouponCan posts the
        // same field name to a different path, so both accept the same orderInfo string.
        RequestParams params = new RequestParams();
        params.put("orderInfo", orderInfo);
        mClient.post("http://www.server.example:8082/play/couponnumber/useRedCoupon.do",
                params, responsHandeler);
    }

    /**
     * 使用优惠券撤销
     * orderInfo=
     * [{"orderSn":"订单号","noUseJ":"未使用鸡币","noUseCoupon":"未使用优惠券",
     * "useJ":"使用的鸡币","couponId":"使用的优惠券唯一凭证编号"},
     * {"orderSn":"订单号2","noUseJ":"未使用鸡币","noUseCoupon":"未使用优惠券",
     * "useJ":"使用的鸡币","couponId":"使用的优惠券唯一凭证编号"}]
     * "ordSn":"订单号","noUseJ":"未使用三币","noUseCoupon":"未使用优惠券"
     *
     * @param responsHandeler
     */
    public void useRedCouponCan(String orderInfo, ResponseHandler responsHandeler) {
        RequestParams params = new RequestParams();
        params.put("orderInfo", orderInfo);
        mClient.post("http://www.server.example:8082/play/couponnumber/useRedCouponCan.do",
                params, responsHandeler);
    }
    /**
     * 
     * 商品列表
     * @param responsHandeler
     * <p>
     *  q:填jphcuisine_name: +名字
     *  start:页码（从0开始，如果传1就是从第二页开始，10为一页）
     *  sort:price 后面接asc(升序）或者desc（降序）
     * </p>
     */
    public void getMallList(String q,int start, String price,String sales,ResponseHandler2 responsHandeler){
    	// The request goes to a Solr select handler. q is sent unchanged, so the caller must build
    	// the field-prefixed query text itself.
    	RequestParams params = new RequestParams();
    	params.put("q", q);
    	params.put("start", start);
    	// Page size is fixed at 10 rows, and start is forwarded unchanged next to it. A caller
    	// wanting a different page size has no argument for it.
    	params.put("rows", 10);
    	params.put("wt","json");
    	// wt=json asks Solr for a JSON reply, which the JSON-based handler needs. indent only
    	// formats that reply.
    	params.put("indent",true);
    	// Both orders are combined into one sort value. For example, price="asc" and sales="desc"
    	// give "price asc,sales desc", so price decides first and sales only orders rows with
    	// equal price.
    	params.put("sort", "price "+price+",sales "+sales);
        mClient.post("http://www.server.example:8100/solr/collection1/select?",
                params, responsHandeler);
    }
    /**
     * 获取商品详细信息
     * <p>传入的是伪json数据 
     * 传参：paramJson:"{\"mallId\":\"\",\"usercode\":\"\"}"
     * mallId为商品ID，usercode就是用户登录的用户名</p>
     * @param responsHandeler
     */
    public void getMallDetail(String paramJson,ResponseHandler responsHandeler){
    	RequestParams params = new RequestParams();
        // Only the single paramJson field is sent. mallId and usercode travel inside that JSON
        // text rather than as separate request fields.
        params.put("paramJson", paramJson);
        mClient.get("http://www.server.example:8090/DZLbdapp/jphMall/getMallDetail.do",
                params, responsHandeler);
    }
    /**
     * 获取购物车商品列表和红包列表
     * <p>
	 * 传参key = "{\"usercode\":\"" + Temp.MEMBER_USE + "\",\"payGoods\":\"1,2,3\"}";
     * </p>
     * @param responsHandeler
     */
    public void getShoppingInfo(String key,ResponseHandler2 responsHandeler){
    	RequestParams params=new RequestParams();
    	// The key text carries usercode and payGoods together. Selecting several cart goods means
    	// joining their ids into one comma-separated string inside the JSON, not sending repeated
    	// fields.
    	params.put("key", key);
    	mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/getShoppingInfo.do", params, responsHandeler);
    }
    /**
     * 获取购物车非选商品列表和红包列表，function为接口名
     * <p>
	 * 传参key = "{\"usercode\":\"" + Temp.MEMBER_USE + "\",\"payGoods\":\"1,2,3\"}";
     * </p>
     * @param responsHandeler
     */
    public void getShopDetail(String function,String key,ResponseHandler2 responsHandeler){
    	RequestParams params=new RequestParams();
    	params.put("key", key);
    	// function is joined into the path as-is. For example, function="getShoppingInfo" reaches
    	// the same endpoint as getShoppingInfo, while a null function produces the path null.do.
    	mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/"+function+".do", params, responsHandeler);
    }
    
    /**
     * 添加商品到购物车方法
     * <p>
     * 传参：<br>paramJson:"{\"amount\":\"1\",\"mallId\":\"1\",\"usercode\":\"\"}"<br>
     * amount：商品数量；<br>mallId：商品ID；<br>usercode：用户名<br>
     * </p>
     * @param paramJson 请求参数
     * @param responsHandeler
     */
    public void addCart(String paramJson,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        // The cart endpoints all take their payload under paramJson. amount and mallId are written
        // as strings inside the JSON text, for example "1".
        params.put("paramJson", paramJson);
        mClient.get("http://www.server.example:8090/DZLbdapp/dzCartTable/addCart.do",
                params, responsHandeler);
    }

    /**
     * 更新购物车商品&支付
     * <p>
     * 传参：<br>paramJson:	{"amount":"3","usercode":"","dzCartId":"1"}<br>
     * amount：商品数量；<br>dzCartId：购物车表ID；<br>usercode：用户名<br>
     * </p>
     * @param paramJson 请求参数
     * @param responsHandeler
     */
    public void updateCart(String paramJson,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        // Changing a quantity sends the new amount for one dzCartId. The row id must come from
        // data the caller already holds, because this method looks nothing up.
        params.put("paramJson", paramJson);
        mClient.get("http://www.server.example:8090/DZLbdapp/dzCartTable/updateCart.do",
                params, responsHandeler);
    }

    /**
     * 获取购物车商品
     * <p>
     * 传参：<br>paramJson:	{"usercode":""}<br>
     * usercode：用户名<br>
     * </p>
     * @param paramJson 请求参数
     * @param responsHandeler
     */
    public void getCartList(String paramJson,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        // The JSON needs only usercode. The reply lists that user's cart, which the handler
        // receives as text.
        params.put("paramJson", paramJson);
        mClient.get("http://www.server.example:8090/DZLbdapp/dzCartTable/getCartList.do",
                params, responsHandeler);
    }

    /**
     * 添加收货地址，查询收货地址信息
     * <p>
	 *   Json key = "{\"tel\":\"" + Temp.MEMBER_USE + "\",\"consignee\":\"\",\"city\":\"\",\"area\":\"\",\"address\":\"\",\"st\":\"\",\"postcode\":\"\"}";
     * tel 手机号码，consignee 收货人，city 城市，area 地区，address 详细地址,st 传0，postcode 邮编
     * </p>
     * @param key json
     * @param responsHandeler
     */
    public void  addressInfo(String key,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        // One endpoint serves both adding and querying addresses. Which of the two happens depends
        // only on the JSON the caller builds, with st sent as 0.
        params.put("key", key);
        mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/addressInfo.do",
                params, responsHandeler); 	
    }

    /**
     * 根据手机号码和用户id删除地址接口
     * <p>
     * 	tel 手机号码，id 地址ID。
	 *   Json key = "{\"tel\":\"" + Temp.MEMBER_USE + "\",\"id\":\"" + id + "\"}";
     * </p>
     * @param key json
     * @param responsHandeler
     */
    public void  deleteAddress(String key,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        // The JSON pairs the owner's tel with the address id. Sending an id without the matching
        // tel still reaches the server, because nothing is checked here.
        params.put("key", key);
        mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/deleteAddress.do",
                params, responsHandeler); 	
    }

    /**
     * 更改收货地址
     * <p>
     * id 地址ID；consignee 收货人；area 地区；city 城市
     *    st 传0；address 详细地址；postcode 邮编；;telephone 收货人手机号；tel 买家手机号；
     * </p>
     * @param key json
     * @param responsHandeler
     */
    public void  updateAddress(String key,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        // telephone and tel are different fields inside the JSON: telephone is the recipient's
        // number and tel is the buyer's. Swapping them is not caught here.
        params.put("key", key);
        mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/updateAddress.do",
                params, responsHandeler); 	
    }
    
    /**
     * 获取订单信息列表
     * <p>
     * agentName 账号，status 状态，page 页数，size 条数
     *  json = "{\"agentName\":\"" + Temp.MEMBER_USE + "\",\"status\":\""
	 *		+ i + "\",\"page\":" + pageNum + ",\"size\":10}";
     * </p>
     * @param json json
     * @param responsHandeler
     */
    public void  getOrderInfo(String json,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        // page and size sit inside the json text. In the documented form, size is written unquoted
        // as a number and status as a quoted string, for example "status":"2" with "size":10.
        params.put("json", json);
        mClient.get("http://www.server.example:8090/DZLbdapp/jphOrderApp/getOrderInfo.do",
                params, responsHandeler); 	
    }

    /**
     * 获取订单Map信息
     * @param json
     * @param responsHandeler
     */
    public void  getOrderMap(String json,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        // This call sends the same single json field as getOrderInfo, but to the getOrderMap.do
        // path.
        params.put("json", json);
        mClient.get("http://www.server.example:8090/DZLbdapp/jphOrderApp/getOrderMap.do",
                params, responsHandeler); 	
    }
    
    /**
     * 获取可以退款的非对公支付订单信息
     * 
     * @param json
     * @param responsHandeler
     */
    public void  getCommonOrder(String json,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        // The payload is passed through without inspection. Any filtering of which orders can be
        // refunded depends on what the server does with this json text.
        params.put("json", json);
        mClient.get("http://www.server.example:8090/DZLbdapp/jphOrderApp/getCommonOrder.do",
                params, responsHandeler); 	
    }

    /**
     * 根据用户的手机号码获取联系人信息接口，
     * <p>
     *  tel 手机号码
     * </p>
     * @param json
     * @param responsHandeler
     */
    public void  getContactList(String json,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        // This call sends the json field to the jphOrderApp service, like addContact and
        // updateContact below.
        params.put("json", json);
        mClient.get("http://www.server.example:8090/DZLbdapp/jphOrderApp/getContactList.do",
                params, responsHandeler); 	
    }

    /**
     *  查看联系人订单信息,可以根据订单Id(orderNo)或（payOrder)综合查询
     *  <p>
     *     orderNo可以为订单号，也可以为主订单号，为空串时不传递
     *    payOrder用来根据支付订单号查询
     *  </p>
     * @param json  
     * @param responsHandeler
     */
    public void  getOrderDetails(String json,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        // Whether orderNo or payOrder is used, and whether orderNo is omitted when empty, is
        // decided while the caller builds the json text. This method forwards it unchanged.
        params.put("json", json);
        mClient.get("http://www.server.example:8090/DZLbdapp/jphOrderApp/getOrderDetails.do",
                params, responsHandeler); 	
    }

    /**
     * 修改订单的状态接口，status=0为订单待付款、1 代表已取消、
     * 2代表已支付、待配货、3代表待收货、4为交易完成、
     * <p>
     *      status对应状态；failreason退款原因
     *		姓名 orderNo订单号      String status状态     String failreason退款理由
     * </p>
     * @param json
     * @param responsHandeler
     */
    public void  updateOrderState(String json,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        // The new state is whatever status the json holds, for example "1" for cancelled per the
        // codes above. The method does not check that the step is allowed from the current state.
        params.put("json", json);
        mClient.get("http://www.server.example:8090/DZLbdapp/jphOrderApp/updateOrderState.do",
                params, responsHandeler); 	
    }

    /**
     * 修改原始密码
     * <p>
     * key:
     * Json key = "{\"tel\":\"" + Temp.MEMBER_USE + "\",\"oldPassword\":\"" + oldPassword
						+ "\",\"newPassword\":\"" + newpassword + "\"}";
     * </p>
     * 
     * @param key
     * @param responsHandeler
     */
    public void  updatePWDbyOld(String key,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        // Both passwords travel inside the one key JSON string. Characters such as quotes must be
        // escaped by the caller, because the documented form joins them in directly.
        params.put("key", key);
        mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/updatePWDbyOld.do",
                params, responsHandeler); 	
    }

    /**
     * 根据手机号码获取用户信息接口
     * <p>
     * key ：
	 * Json key = "{\"tel\":\"" + Temp.MEMBER_USE + "\"}";
     * </p>
     * @param key 
     * @param responsHandeler
     */
    public void  getUserInfo(String key,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        // The JSON holds only tel. The reply's user record, including any id later used by
        // updateMemberInfo, reaches only the handler.
        params.put("key", key);
        mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/getUserInfo.do",
                params, responsHandeler); 	
    }

    /**
     * 完善会员信息
     * <p>
     *      key ：
	 * Json key = "{\"id\":\"" + Temp.USERID + "\",\"typeCode\":\"" + typeCode
								+ "\",\"memberName\":\"" + name + "\",\"IdNo\":\""
								+ IdNo + "\",\"mail\":\"" + mail + "\"}";
     * </p>
     * @param key
     * @param responsHandeler
     */
    public void  updateMemberInfo(String key,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        // The JSON identifies the member by id rather than by tel, unlike most appInterface calls
        // here.
        params.put("key", key);
        mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/updateMemberInfo.do",
                params, responsHandeler); 	
    } 
    
    /**
     * 解绑手机
     * <p>
     * key ："tel":"手机号码","password":"密码","bindingTel":"需要取消的号码"
     * </p>
     * @param key json key
     * @param responsHandeler
     */
    public void  unBindingTEL(String key,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        params.put("key", key);
        // This call sends the same single key field as bindingTEL, but to unBindingTEL.do. The
        // number to release goes in as bindingTel inside the JSON.
        mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/unBindingTEL.do",
                params, responsHandeler); 	
    }

    /**
     * 绑定手机营销
     * <p>
     * key ："tel":"手机号码","password":"密码","agentName":"营销人员的手机号码"
     * </p>
     * @param key json key
     * @param responsHandeler
     */
    public void  bindingTEL(String key,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        params.put("key", key);
        // agentName inside the JSON is a phone number, not a display name.
        mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/bindingTEL.do",
                params, responsHandeler); 	
    }
    /**
     * 添加一条评论
     * <p>
     *     paramJson：{"code":"卖家账号","pagecode":"商品代码","usercode":"申请服务账号",
     * "commonent":"评论内容","focus":"星级(例如4.5)","IMG1":"图片1名称(后缀jpg)","IMG2":"图片2名称(后缀jpg)","IMG3":"图片3名称(后缀jpg)"}
     * </p>
     * @param paramJson  paramJson
     * @param responsHandeler
     */
    public void  addComm(String paramJson,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        // The IMG1 to IMG3 entries are image file names only. This call sends no image bytes, so
        // any upload must happen through some other request.
        params.put("paramJson", paramJson);
        mClient.get("http://www.server.example:8090/DZLbdapp/jphComment/addComm.do",
                params, responsHandeler); 	
    }
    /**
     * 根据商品ID获取该商品所有评论
     * <p>
     *      paramJson ：{"code":"代理商用户名","pagecode":"商品代码","page":"0","size":"10",
	 * "status":"首页1，更多商品评论2"}
     * </p>
     * @param paramJson  paramJson
     * @param responsHandeler
     */
    public void  getCommList(String paramJson,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        // page and size are quoted strings in the documented JSON. status picks between the
        // first-page form and the more-comments form.
        params.put("paramJson", paramJson);
        mClient.get("http://www.server.example:8090/DZLbdapp/jphComment/getCommList.do",
                params, responsHandeler); 	
    }
    /**
     * 检测版本更新
     * @param paramJson  
     * @param responsHandeler
     */
    public void  getVersion(String paramJson,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        params.put("paramJson", paramJson);
        // This call sends the same one-field paramJson form as the mall and comment calls.
        mClient.get("http://www.server.example:8090/DZLbdapp/version/getVersion.do",
                params, responsHandeler); 	
    }
    /**
     * 意见反馈
     * <p>
     * key：
     *  String json = "{\"tel\":\"" + Temp.MEMBER_USE + "\",\"content\":\"" + content + "\"}";
     * </p>
     * @param key
     * @param responsHandeler
     */
    public void addFeedbackSuggestion(String key, ResponseHandler responsHandeler) {
        RequestParams params = new RequestParams();
        // The content is joined directly into the JSON in the documented form, so the caller must
        // escape quotes in user text before calling.
        params.put("key", key);
        mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/addFeedbackSuggestion.do",
                params, responsHandeler);
    }
    /**
     * 查看短信记录
     * <p>
     *  key:String json =
	 * "{\"tel\":\"" + dead_phone + "\",\"page\":\""+page+"\",\"size\":\"20\"}";
     * </p>
     * @param key 
     * @param responsHandeler
     */
    public void  getSmsList(String key,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        params.put("key", key);
        // This call targets the service on port 8081 instead of the 8090 DZLbdapp service. The
        // reply is still judged by the handler's returnCode/flag rules.
        mClient.get("http://www.server.example:8081/sms/smsrecord/getSmsList.do",
                params, responsHandeler); 	
    }

    /**
     * 收藏商品
     * <p>
     * key: Json
     * key = "{\"tel\":\"" + Temp.MEMBER_USE + "\",\"id\":\"" + id + "\"}";
     * </p>
     * @param key 
     * @param responsHandeler
     */
    public void  addFavoriteGoods(String key,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        params.put("key", key);
        // This call sends the same one-field payload shape as deleteAddress, tel plus id, but to
        // addFavoriteGoods.do.
        mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/addFavoriteGoods.do",
                params, responsHandeler); 	
    }

    /**
     * 添加联系人接口
     * <p>
     * tel 手机号码，tel1 待添加的手机号码，contact名字
     * </p>
     * @param json  
     * @param responsHandeler
     */
    public void addContact(String json, ResponseHandler responsHandeler) {
        RequestParams params = new RequestParams();
        params.put("json", json);
        // tel is the owner and tel1 the contact's number, both inside the single json field.
        mClient.get("http://www.server.example:8090/DZLbdapp/jphOrderApp/addContact.do",
                params, responsHandeler);
    }

    /**
     * 验证用户是否已经注册
     * <p>
     * key :Json
     * key ："tel":"手机号码"
     * </p>
     * @param key 
     * @param responsHandeler
     */
    public void  checkUserExists(String key,ResponseHandler responsHandeler){
        RequestParams params = new RequestParams();
        params.put("key", key);
        // The reply reports whether the tel is registered.
        mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/checkUserExists.do",
                params, responsHandeler); 	
    }

    /**
     * 检测手机是否在黑名单中
     * <p>
     * key：Json key ：{"tel":"检测的手机号码"}
     * </p>
     * @param key json key
     * @param responsHandeler
     */
    public void checkTel(String key, ResponseHandler responsHandeler) {
        RequestParams params = new RequestParams();
        params.put("key", key);
        // The JSON holds only the tel to test.
        mClient.get("http://www.server.example:8090/DZLbdapp/appInterface/checkTel.do",
                params, responsHandeler);
    }

    /**
     * 更新联系人接口
     * @param json  
     * @param responsHandeler
     */
    public void updateContact(String json, ResponseHandler responsHandeler) {
        RequestParams params = new RequestParams();
        params.put("json", json);
        // This call sends the same json field and jphOrderApp path family as addContact.
        mClient.get("http://www.server.example:8090/DZLbdapp/jphOrderApp/updateContact.do",
                params, responsHandeler);
    }
    /**
     * 获取鸡乐盘列表，condition为拼接在地址后的查询条件
     * @param condition
     * @param responsHandeler
     */
    public void getPlatterList(String condition,ResponseHandler2 responsHandeler){
    	 // params stays empty because all query terms come in condition.
    	 RequestParams params = new RequestParams();
         // condition is appended raw after the question mark, so it must already be encoded text
         // such as a=1&b=2. Any escaping is the caller's job.
         mClient.get("http://www.server.example:8090/DZLbdapp/platterplan/getjphplatterplaninfolist.do?"+condition,
                 params, responsHandeler); 	
    }
    /**
     * Creates a platter order by POSTing the key JSON built by the caller. The other
     * jphPlatterOrder and platterplan calls use GET.
     */
    public void buildPlatterOrder(String key,ResponseHandler2 responsHandeler){
   	 RequestParams params = new RequestParams();
        params.put("key", key);
        mClient.post("http://www.server.example:8090/DZLbdapp/jphPlatterOrder/addPlatterOrder.do?",
                params, responsHandeler); 	
   }
    /**
     * 获取鸡乐盘订单
     * @param json  json
     * @param responsHandeler
     */
    public void getPlatterOrder(String json,ResponseHandler2 responsHandeler){
    	RequestParams params=new RequestParams();
    	// The json field is sent by GET. The trailing question mark in the URL sits before
    	// whatever query the client adds.
    	params.put("json", json);
    	mClient.get("http://www.server.example:8090/DZLbdapp/jphPlatterOrder/getPlatterOrder.do?",
                params, responsHandeler);
    }
    /**
     * 关注鸡乐盘
     * @param memberName
     * @param platterPlanId
     * @param phone
     * @param responsHandeler
     */
    public void followPlatter(String memberName,String platterPlanId,String phone,ResponseHandler2 responsHandeler){
    	RequestParams params=new RequestParams();
    	params.put("memberName", memberName);
    	// The platterPlanId argument is sent under the name platterPlanNo. cancelfollowPlatter
    	// uses the same mapping, so the same id value follows and unfollows a plan.
    	params.put("platterPlanNo", platterPlanId);
    	params.put("phone", phone);
    	mClient.get("http://www.server.example:8090/DZLbdapp/platterplan/gz.do?",
                params, responsHandeler);
    }
    /**
     * 取消关注鸡乐盘
     * @param memberName
     * @param platterPlanId
     * @param responsHandeler
     */
    public void cancelfollowPlatter(String memberName,String platterPlanId,ResponseHandler2 responsHandeler){
    	RequestParams params=new RequestParams();
    	params.put("memberName", memberName);
    	params.put("platterPlanNo", platterPlanId);
    	mClient.get("http://www.server.example:8090/DZLbdapp/platterplan/cancelgz.do?",
                params, responsHandeler);
    }
    /**
     * Fetches the plan list for memberName from getuserjphplatterplanlist.do by GET. This is the
     * same memberName value that followPlatter and cancelfollowPlatter send.
     */
    public void getfollowedPlatter(String memberName,ResponseHandler2 responsHandeler){
    	RequestParams params=new RequestParams();
    	params.put("memberName", memberName);
    	mClient.get("http://www.server.example:8090/DZLbdapp/platterplan/getuserjphplatterplanlist.do?",
                params, responsHandeler);
    }
    /**
     * 取消鸡乐盘
     * @param key
     * @param responsHandeler
     */
    public void cancelPlatterOrder(String key,ResponseHandler2 responsHandeler){
    	RequestParams params=new RequestParams();
    	// Only the key text is sent. The order to cancel must be named inside it.
    	params.put("key", key);
    	mClient.get("http://www.server.example:8090/DZLbdapp/jphPlatterOrder/cancelPlatterOrder.do?",
                params, responsHandeler);
    }
    /**
     * 鸡配号支付鸡乐盘
     * @param orderSN
     * @param BindId
     * @param payamount
     * @param paypwd
     * @param platter
     * @param status
     * @param responsHandeler
     */
    public void mpayPlatter(String orderSN, int BindId, int payamount, String paypwd,
            int platter,int status,ResponseHandler2 responsHandeler) {
        // This call sends every mpay field plus platter and Status, to the same mpay.php path. It
        // also depends on the inherited username being set.
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("orderSN", orderSN);
        params.put("BindId", BindId);
        params.put("payamount", payamount);
        params.put("paypwd", paypwd);
        params.put("platter", platter);
        // The status argument goes out as Status with a capital S, as in unipayPlatterStatus. The
        // field name therefore differs from the lowercase parameter.
        params.put("Status", status);
        mClient.post("http://www.server.example/member/mpay.php?",
                params, responsHandeler);
    }
    /**
     * 通联支付
     * @param orderSN
     * @param platter
     * @param status
     * @param payamount
     * @param responsHandeler
     */
    public void unipayPlatterStatus(String orderSN, String platter,int status,int payamount,ResponseHandler2 responsHandeler){
    	 // platter is a String here but an int in mpayPlatter, and both are put under the same
    	 // name. This request uses GET and carries no pay password.
    	 RequestParams params = new RequestParams();
         params.put("orderSN", orderSN);
         params.put("platter", platter);
         params.put("Status", status);
         params.put("payamount", payamount);
         params.put("username", username);
         mClient.get("http://www.server.example/member/mcpPay.php?",
                 params, responsHandeler);
    }
    /**
     * 鸡乐盘确认收货
     * @param orderID
     * @param responsHandeler
     */
    public void takeGoodsPlatter(int orderID, ResponseHandler2 responsHandeler) {
        RequestParams params = new RequestParams();
        // orderID goes out as itemid. The fixed action=update and step=app_receive_goods select
        // the receive-goods step, so only the order id and the inherited username vary between
        // calls.
        params.put("itemid", orderID);
        params.put("username", username);
        params.put("action", "update");
        params.put("step","app_receive_goods");
        mClient.get("http://www.server.example/member/trade_platter.php?",
                params, responsHandeler);
    }
    
}
