/*
 * Shows the open group-buy platters fetched from the server as swipeable tabs, with one platter's
 * details, purchase controls and follow button on screen at a time. getPlatters loads and filters
 * the list into datas. setTabsValue then styles the tab strip, and initContentView and
 * initFollowView render the platter at index position; pagerDataChanged updates position and
 * re-renders when the tab changes. Follow state comes from followDatas, refreshed by getFollows,
 * which then redraws the follow button. Buying opens an agreement dialog and, once it is ticked,
 * passes a PlatterCommit with a deposit computed through div and mul to the order screen.
 */
package com.lzx.jipeihao;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.jipeihao.event.CartEvent;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler2;
import com.lzx.jipeihao.model.PlatterCommit;
import com.lzx.jipeihao.model.PlatterModel;
import com.lzx.jipeihao.widget.AppLoading;
import com.lzx.jipeihao.widget.CustomDigitalClock;
import com.lzx.jipeihao.widget.ImageCarouselLayout;
import com.lzx.jipeihao.widget.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼盘
 */
public class PlatterActivity extends FragmentActivity implements PagerSlidingTabStrip.DataChangedInfterface {

    // 拼盘页
    private DisplayMetrics dm;
    /**
     * Tab strip whose page changes call back into pagerDataChanged, since this activity registers
     * itself as its listener in onCreate.
     */
    private PagerSlidingTabStrip tabs;
    MainHttp http = new MainHttp();
    /**
     * Platters currently offered, replaced as a whole by the parsed server list. position indexes
     * into it, so it must be non-empty before initContentView or initFollowView run.
     */
    private ArrayList<PlatterModel> datas = new ArrayList<>();
    /**
     * Platters the logged-in user follows, replaced on each successful getFollows; only their
     * platterPlanID is compared.
     */
    private ArrayList<PlatterModel> followDatas = new ArrayList<>();// 关注的盘
    private ImageCarouselLayout imageCarouselLayout;//轮播图
    /**
     * Shared between initFollowView and the follow button's click handler, so a click reads the
     * state set by the last render or the last successful follow or unfollow reply.
     */
    boolean isFollow = false;// 是否已关注
    /**
     * Read by the agreement dialog's OK button; it is true only after the user ticks the agreement
     * text.
     */
    boolean isAgree = false;// 是否同意拼盘协议
    /**
     * Index of the platter shown, set by the tab strip; it starts at 0, the first tab.
     */
    int position = 0;// 第几个盘

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.platter);
        // Kept for setTabsValue, which converts dp and sp sizes to pixels with it.
        dm = getResources().getDisplayMetrics();
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setChangedInfterface(this);
        // Registered before loading so that a login during this screen's life reaches
        // onEventMainThread; unregistered in onDestroy so the bus stops holding this activity.
        EventBus.getDefault().register(this);
        // 加载拼盘
        getPlatters();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    // 翻页改变数据
    @Override
    public void pagerDataChanged(int position) {
        // Stored before rendering because both initContentView and initFollowView read
        // datas.get(position).
        this.position = position;
        initContentView();
        initFollowView();
    }

    // 事件
    public void onEventMainThread(CartEvent event) {
        // Every CartEvent posted on the bus reaches this method on the main thread. Only the key
        // "loginEvent" (posted by UserLogin) causes any work, and only once platters are shown.
        if ("loginEvent".equals(event.key) && datas != null && datas.size() > 0) {
            // 登录成功，查询是否关注，以及能否显示价格等信息
            initContentView();
            // Refetches the followed list; its success path calls initFollowView, which now passes
            // its login check.
            getFollows();
        }

    }

    /**
     * 初始化界面
     */
    private void initContentView() {

        // Re-run on every tab change and after login, so each listener below is set again and
        // captures this model, replacing the listeners from the previous render.
        final PlatterModel model = datas.get(position);
        // Example: total 100 and finishAmount 30 give surplus 70 and the text "已拼30件，待拼70件".
        int surplus = model.total - model.finishAmount;
        // 内部数量
        TextView text1 = (TextView) findViewById(R.id.text_num1);
        text1.setText("已拼" + model.finishAmount + "件，待拼" + surplus + "件");
        setTextStyle1(text1);
        TextView textPrice = (TextView) findViewById(R.id.text_price);
        // Guests see a prompt instead of the price, and tapping it opens the login screen rather
        // than the details page.
        if (HttpBase.islogin) {
            textPrice.setText("￥" + model.price + "/件");
            setTextStyle2(textPrice);
        } else {
            textPrice.setText("登录可见");
        }
        textPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HttpBase.islogin) {
                    startActivity(new Intent(PlatterActivity.this, UserLogin.class));
                } else {
                    Intent intent = new Intent(PlatterActivity.this, WebActivity.class);
                    intent.putExtra("content", model.details);
                    startActivity(intent);
                }
            }
        });

        // 距结束时间
        CustomDigitalClock clock = (CustomDigitalClock) findViewById(R.id.text_time);
        // overDate is added to the current time in milliseconds, so it is treated as the time left
        // until the platter ends; getPlatters has already dropped entries with a negative value.
        clock.setEndTime(System.currentTimeMillis() + model.overDate);
        // 标题
        ((TextView) findViewById(R.id.text_title)).setText(model.productName);
        // 盘号
        ((TextView) findViewById(R.id.text_number)).setText("盘号：" + model.platterPlanNo);
        // 品牌
        ((TextView) findViewById(R.id.text_brand)).setText("品牌：" + model.brand);
        // 到货港口
        ((TextView) findViewById(R.id.text_city)).setText("到货港口：" + model.province);
        //类别
        ((TextView) findViewById(R.id.text_category)).setText("品类：" + model.category);
        //包装规格
        ((TextView) findViewById(R.id.text_package)).setText("包装规格：" + model.package_);
        //出成率
        ((TextView) findViewById(R.id.text_outRate)).setText("出成率：" + model.outRate);
        //产品规格
        ((TextView) findViewById(R.id.text_productpackage)).setText("产品规格:" + model.productPackage);
        //交付日期
        if (!TextUtils.isEmpty(model.deliveryDate)) {
            // Keeps only the text before the first space, so a value holding a date and a time
            // shows just the date.
            String[] str = model.deliveryDate.split(" ");
            ((TextView) findViewById(R.id.text_deliverydate)).setText("交付日期：" + str[0]);
        }
        // 认购数量控件
        final int rate = model.rate;
        // Example: minimum 10 and rate 5 start the count at 10; plus gives 15, minus returns it to
        // 10, and minus at 10 does nothing because the count must exceed minimum.
        final int minimum = model.minimum;
        final TextView BuyNumber = (TextView) findViewById(R.id.text_num);
        BuyNumber.setText("" + minimum);
        findViewById(R.id.text_dec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reads the count back from the TextView, which is the only place the chosen
                // quantity is kept.
                int i = Integer.parseInt(BuyNumber.getText().toString());
                if (i > minimum) {
                    int j = i - rate;
                    BuyNumber.setText("" + j);
                }
            }
        });

        findViewById(R.id.text_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int i = Integer.parseInt(BuyNumber.getText().toString());
                int j = i + rate;
                BuyNumber.setText("" + j);
            }
        });
        // 图片
        imageCarouselLayout = (ImageCarouselLayout) findViewById(R.id.ad_view);
        // With no pictures the carousel is not given new images.
        if (model.picUr != null && model.picUr.size() > 0) {
            imageCarouselLayout
                    .setImageResources(
                            model.picUr,
                            new ImageCarouselLayout.ImageCycleViewListener() {
                                @Override
                                public void onImageClick(int position,
                                                         View imageView) {
                                }
                            });
        }
        // 购买按钮
        findViewById(R.id.text_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HttpBase.islogin) {
                    Intent intent = new Intent(PlatterActivity.this, UserLogin.class);
                    startActivity(intent);
                } else {
                    // A fresh dialog is built on each tap, with the agreement tick reset just
                    // below.
                    final Dialog dialog = new Dialog(PlatterActivity.this,
                            R.style.alert_dialog1);
                    isAgree = false;
                    dialog.setTitle("拼盘协议");
                    View view = LayoutInflater.from(PlatterActivity.this).inflate(R.layout.agreement, null, false);
                    final TextView textContent = (TextView) view.findViewById(R.id.content1);
                    textContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isAgree is reset when the dialog opens, so each dialog starts
                            // unticked as it is shown.
                            if (!isAgree) {
                                textContent
                                        .setCompoundDrawablesWithIntrinsicBounds(
                                                R.mipmap.icon_tick_select, 0, 0,
                                                0);
                                isAgree = true;
                            } else {
                                textContent
                                        .setCompoundDrawablesWithIntrinsicBounds(
                                                R.mipmap.icon_tick_normal, 0, 0,
                                                0);
                                isAgree = false;
                            }
                        }
                    });
                    view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without the tick, OK only closes the dialog and nothing is ordered.
                            if (isAgree) {
                                // 确认购买跳转购买页
                                PlatterCommit order = new PlatterCommit();
                                int number = Integer.parseInt(BuyNumber
                                        .getText().toString());
                                order.platterPlanID = model.platterPlanID;
                                order.amount = number;
                                order.seller = model.seller;
                                order.productName = model.productName;
                                if (model.picUr != null && model.picUr.size() > 0) {
                                    order.productPic = model.picUr.get(0);
                                }
                                order.price = model.price;
                                // Example: price 12.5 and number 10 give orderAmount 125.0.
                                order.orderAmount = model.price * number;
                                double subRate = model.subRate;
                                // subRate is a percentage turned into a fraction rounded half-up
                                // to two places: 30 gives 0.3, and 12.5 gives 0.13.
                                double depositRate = div(subRate, 100, 2);
                                Log.e("TAG", "支付定金=" + mul(order.orderAmount, depositRate));
                                // The deposit is the order amount times that fraction; with 125.0
                                // and 0.3 it is 37.5.
                                order.paymentAmount = mul(order.orderAmount, depositRate);
                                order.isInvoice = "0";
                                order.city = model.province;
                                order.deliveryAddress = model.deliveryAddress;
                                if (!TextUtils.isEmpty(model.deliveryDate)) {
                                    String[] str = model.deliveryDate.split(" ");
                                    order.deliveryDate = str[0];
                                }
                                order.buyerName = "";
                                // Buyer identity comes from the static login fields in HttpBase.
                                order.buyer = HttpBase.username;
                                order.buyerMobile = HttpBase.mobile;
                                order.orderSN = "";
                                order.message = "";
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // The whole order goes to PlatterCommitActivity as one
                                // Serializable extra under the key "platterCommit".
                                bundle.putSerializable("platterCommit", order);
                                intent.putExtras(bundle);
                                intent.setClass(PlatterActivity.this,
                                        PlatterCommitActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.setContentView(view);
                    dialog.show();
                }
            }
        });
    }

    // 加载拼盘
    private void getPlatters() {
        // The loading indicator is closed in both the success and the failure callbacks.
        AppLoading.show(this);
        // Requests platters with the query "status=1".
        http.getPlatterList("status=1", new ResponseHandler2() {
            @Override
            public void onSuccess(String content) {
                AppLoading.close();
                try {
                    // A missing returnCode stays 0, so only a response that reports 1 is used; any
                    // other value leaves the screen as it is.
                    int returnCode = 0;
                    JSONObject response = new JSONObject(content);
                    if (response.has("returnCode")) {
                        returnCode = response.getInt("returnCode");
                    }
                    if (returnCode == 1 && response.has("returnObject")) {
                        // A null returnObject means there are no platters, shown with the
                        // empty-list hint.
                        if (response.isNull("returnObject")) {
                            TextView view = (TextView) findViewById(R.id.none_hint);
                            view.setVisibility(View.VISIBLE);
                            view.setText("暂无新的期货拼盘活动！");
                        }else{
                            Gson gson = new Gson();
                            datas = gson.fromJson(response.getString("returnObject"), new TypeToken<List<PlatterModel>>() {
                            }.getType());
                            if (datas != null) {
                                // Drops platters whose overDate is negative, using the iterator's
                                // remove so the list can shrink while it is being walked.
                                for (Iterator<PlatterModel> it = datas.iterator(); it.hasNext(); ) {
                                    PlatterModel item = it.next();
                                    long time = item.overDate;
                                    if (time < 0) {
                                        it.remove();
                                    }
                                }

                                if(datas.size() > 0){
                                    findViewById(R.id.none_hint).setVisibility(View.INVISIBLE);
                                    // Tabs are styled before their titles are set, and content is
                                    // drawn only once datas holds at least one entry, so position
                                    // 0 is valid.
                                    setTabsValue();
                                    tabs.setTitleData(datas);
                                    initContentView();

                                    // Logged-in users get their follow state from the server;
                                    // guests get a follow button that only opens the login screen.
                                    if (HttpBase.islogin) { // 获取关注的盘
                                        getFollows();
                                    } else {
                                        final Button followButton = (Button) findViewById(R.id.text_follow);
                                        followButton.setText("关注");
                                        followButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.follow_mormal, 0, 0, 0);
                                        followButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startActivity(new Intent(PlatterActivity.this, UserLogin.class));
                                            }
                                        });
                                    }
                                }else{
                                    TextView view = (TextView) findViewById(R.id.none_hint);
                                    view.setVisibility(View.VISIBLE);
                                    view.setText("暂无新的期货拼盘活动！");
                                }

                            }
                        }
                   }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppLoading.close();
                }
            }

            @Override
            public void onFailure(String error) {
                AppLoading.close();
            }
        });
    }


    /**
     * Works out whether the current platter is followed by matching its platterPlanID against
     * followDatas, then draws the button and sets its toggle action.
     */
    private void initFollowView() {
        // Guests keep the button that opens the login screen.
        if (!HttpBase.islogin) {
            return;
        }
        final String platterPlanID = datas.get(position).platterPlanID;
        final Button followButton = (Button) findViewById(R.id.text_follow);
        // Reset before the scan so the follow state of the previous tab does not carry over.
        isFollow = false; // 是否已关注
        if (followDatas != null && followDatas.size() > 0) {
            for (PlatterModel item : followDatas) {
                if (item.platterPlanID.equals(platterPlanID)) {
                    isFollow = true;
                }
            }
        }
        if (isFollow) { // 关注
            followButton.setText("已关注");
            followButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.follow_select, 0, 0, 0);
        } else {
            followButton.setText("关注");
            followButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.follow_mormal, 0, 0, 0);
        }
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLoading.show(PlatterActivity.this);
                if (isFollow) { // 取消关注
                    // Unfollow path: on returnCode 1 the flag and button flip at once, and
                    // getFollows reloads the list, which redraws the button from server data once
                    // its reply arrives.
                    http.cancelfollowPlatter(HttpBase.username, platterPlanID,
                            new ResponseHandler2() {
                                @Override
                                public void onSuccess(String content) {
                                    AppLoading.close();
                                    int returnCode = 0;
                                    try {
                                        JSONObject response = new JSONObject(
                                                content);
                                        if (response.has("returnCode")) {
                                            returnCode = response
                                                    .getInt("returnCode");
                                        }
                                        if (returnCode == 1) {
                                            isFollow = false;
                                            getFollows();
                                            followButton.setText("关注");
                                            followButton
                                                    .setCompoundDrawablesWithIntrinsicBounds(
                                                            R.mipmap.follow_mormal,
                                                            0, 0, 0);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        AppLoading.close();
                                    }
                                }

                                @Override
                                public void onFailure(String error) {
                                    AppLoading.close();
                                }
                            });
                } else { // 添加关注
                    // Follow path: on returnCode 1 the flag and button flip, the list is reloaded
                    // and a notice about updates by text message is shown. Other return codes only
                    // close the loading indicator.
                    http.followPlatter(HttpBase.username, platterPlanID,
                            HttpBase.mobile, new ResponseHandler2() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onSuccess(String content) {
                                    AppLoading.close();
                                    int returnCode = 0;
                                    try {
                                        JSONObject response = new JSONObject(
                                                content);
                                        if (response.has("returnCode")) {
                                            returnCode = response
                                                    .getInt("returnCode");
                                        }
                                        if (returnCode == 1) {
                                            isFollow = true;
                                            getFollows();
                                            followButton.setText("已关注");
                                            followButton
                                                    .setCompoundDrawablesWithIntrinsicBounds(
                                                            R.mipmap.follow_select,
                                                            0, 0, 0);
                                            new AlertDialog.Builder(PlatterActivity.this,
                                                    AlertDialog.THEME_HOLO_LIGHT).setTitle("已关注")
                                                    .setMessage("提示：我们将以短信的方式，及时向您提供本批商品动态！")
                                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    }).create().show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        AppLoading.close();
                                    }
                                }

                                @Override
                                public void onFailure(String error) {
                                    AppLoading.close();
                                }
                            });
                }
            }
        });
    }

    /**
     * Fetches the user's followed platters; on returnCode 1 it replaces followDatas and redraws
     * the follow button for the current page. Failures and other codes keep the old list and show
     * no loading indicator.
     */
    private void getFollows() {
        http.getfollowedPlatter(HttpBase.username, new ResponseHandler2() {
            @Override
            public void onSuccess(String content) {
                int returnCode = 0;
                try {
                    JSONObject response = new JSONObject(content);
                    if (response.has("returnCode")) {
                        returnCode = response.getInt("returnCode");
                    }
                    if (returnCode == 1) {
                        Gson gson = new Gson();
                        followDatas = gson.fromJson(
                                response.getString("returnObject"),
                                new TypeToken<List<PlatterModel>>() {
                                }.getType());
                        initFollowView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }


    /**
     * Sizes are given in dp and sp and converted to pixels for the current screen, so at density
     * 2.0 the 4dp indicator becomes 8 pixels; the int cast drops any fraction.
     */
    private void setTabsValue() {
        // 设置TAB的属性
        final Resources res = PlatterActivity.this.getResources();
        tabs.setShouldExpand(true);
        tabs.setDividerColor(Color.TRANSPARENT);
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 15, dm));
        tabs.setIndicatorColor(res.getColor(R.color.platter_color));
        tabs.setSelectedTextColor(res.getColor(R.color.platter_color));
        tabs.setTabBackground(0);
    }

    /**
     * 设置内部数量的样式
     *
     * @param text
     */
    private void setTextStyle1(TextView text) {
        // Enlarges both counts in the "已拼X件，待拼Y件" text and colours the first one red. The first
        // "拼" and first "件" bracket X, and the last "拼" and last "件" bracket Y. With "已拼30件，待拼70件"
        // the spans run from index 2 up to 4 ("30") and from 8 up to 10 ("70"), both at 14dp.
        String str = text.getText().toString();
        int start = str.indexOf("拼");
        int end = str.indexOf("件");
        int start1 = str.lastIndexOf("拼");
        int end1 = str.lastIndexOf("件");
        Spannable span = new SpannableString(text.getText());
        span.setSpan(new AbsoluteSizeSpan(14, true), start + 1, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start + 1, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(14, true), start1 + 1, end1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(span);
    }

    /**
     * 设置价格的样式
     *
     * @param text
     */
    private void setTextStyle2(TextView text) {
        // Marks the price from "￥" up to but not including "/", so in "￥12.5/件" the span covers
        // "￥12.5" at 14dp in red; it is called only when the price text is shown.
        String str = text.getText().toString();
        int start = str.indexOf("￥");
        int end = str.indexOf("/");
        Spannable span = new SpannableString(text.getText());
        span.setSpan(new AbsoluteSizeSpan(14, true), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(span);
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指 定精度，以后的数字四舍五入。
     *
     * @param v1 被除数
     * @param v2 除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    @SuppressWarnings("deprecation")
    public double div(double v1, double v2, int scale) {
        // A negative scale is rejected here; a zero divisor makes BigDecimal.divide throw
        // ArithmeticException.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // Going through Double.toString gives the short decimal form, so 0.1 becomes exactly 0.1
        // rather than the long binary value that new BigDecimal(0.1) would hold.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Example: div(12.5, 100, 2) computes 0.125, which rounds half-up to 0.13.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 提供（相对）精确的乘法运算。
     *
     * @return 两个参数相乘
     */
    public double mul(double v1, double v2) {
        // Uses the same decimal conversion as div, and the exact product is turned back into a
        // double only at the end; for example, mul(125.0, 0.3) gives 37.5.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }
}
