/*
 * Shows one product's detail for the "goodsId" extra. onCreate registers with EventBus, wires the
 * quantity buttons and requests the detail; a logged-in user also triggers a cart-count event. The
 * response becomes model, initLayout fills the views from it and from the first priceList entry,
 * and when logged in, getFranchiseInfo then fetches the user's franchise, which through myHandler
 * can replace the minimum order quantity. Picking another city updates price, stock and minimum
 * the same way, and add-to-cart and buy both check stock and minimum before calling addCart or
 * opening PostOrder.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.jipeihao.event.CartEvent;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;
import com.lzx.jipeihao.model.ProductModel;
import com.lzx.jipeihao.model.UserInfo;
import com.lzx.jipeihao.widget.AppLoading;
import com.lzx.jipeihao.widget.ImageCarouselLayout;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail extends Activity implements View.OnClickListener {
    /**
     * Message code sent by getFranchiseInfo when a franchise area and its quantity are known.
     */
    public static final int MSG_ONE = 1;
    MainHttp http = new MainHttp();
    /**
     * BuyNumber holds the chosen quantity as text; both stepper buttons and both purchase checks
     * parse it back with Integer.parseInt. msgText is the cart-count badge.
     */
    TextView msgText, BuyNumber;
    /**
     * area, areaName and areaId always come from the currently selected priceList entry; franchise
     * and areaNumber come from the user-info response.
     */
    String goodsId, area, franchise, areaName, areaId;
    Double GoodsPrice;
    /**
     * minimum is the lower bound for the decrement button and for the purchase checks; it is the
     * goods default unless the selected areaId equals franchise, in which case it is areaNumber.
     */
    int minimum, areaNumber;
    ProductModel model;

    /**
     * Built as a field while the activity is constructed, so it handles messages on that thread's
     * looper and the view updates below run there.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ONE) {
                // franchise is set before MSG_ONE is sent, so it is non-null here; an unset areaId
                // simply fails the comparison. Example: franchise "7", areaId "7", areaNumber 50
                // gives a minimum of 50.
                if (franchise.equals(areaId)) {
                    minimum = areaNumber;
                } else minimum = model.goods.minimum;
                ((TextView) findViewById(R.id.minimum)).setText("起批量：" + minimum + model.goods.unitName);
                // The quantity is reset to the new minimum, discarding any count the user had
                // stepped to.
                BuyNumber.setText(minimum + "");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        // Registration is paired with unregister in onDestroy, and both the cart-count and login
        // events arrive through it.
        EventBus.getDefault().register(this);
        goodsId = getIntent().getStringExtra("goodsId");
        BuyNumber = (TextView) findViewById(R.id.num);
        msgText = (TextView) findViewById(R.id.msg_text);
        initBuyNumberButtons();
        loadDetailInfo();
        if (HttpBase.islogin) {
            // Only logged-in users ask for the cart count, so the badge stays in its layout state
            // otherwise.
            postNumEvent();
        }
    }

    /**
     * The switch in onEventMainThread has no "numEvent" case, so this activity does not react to
     * its own post.
     */
    private void postNumEvent() {
        CartEvent cartEvent = new CartEvent();
        cartEvent.key = "numEvent";
        EventBus.getDefault().post(cartEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending MSG_ONE so handleMessage cannot touch the views of a destroyed activity.
        myHandler.removeMessages(MSG_ONE);
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls methods with this name on the main thread, so the view changes here need no
     * handler.
     */
    public void onEventMainThread(CartEvent event) {
        switch (event.key) {
            case "loginEvent":
                // After login, the detail is loaded again for the account, so the price, minimum
                // and favorite state show their logged-in form.
                loadDetailInfo();
                postNumEvent();
                break;
            case "deleteEvent":
            // After a cart item is deleted or the cart is cleared, the count is requested again to
            // refresh the badge.
            case "clearingEvent":
                postNumEvent();
                break;
            case "cartNumEvent":
                // A count of 0 or less hides the badge with INVISIBLE, which keeps its space in
                // the layout.
                if (event.num > 0) {
                    msgText.setVisibility(View.VISIBLE);
                    msgText.setText(event.num + "");
                } else msgText.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void getFranchiseInfo() {
        JSONObject object = new JSONObject();
        try {
            // The stored account and password identify the user whose franchise area is fetched.
            object.put("userAccount", HttpBase.username);
            object.put("userPwd", HttpBase.password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        http.getUserInfo(object.toString(), new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                Type type = new TypeToken<UserInfo>() {
                }.getType();
                UserInfo userInfo = gson.fromJson(response, type);
                // Only a non-null franchise updates the fields and sends MSG_ONE; otherwise, and
                // on failure, the goods default minimum stays in place.
                if (userInfo.franchise != null) {
                    franchise = userInfo.franchise;
                    areaNumber = userInfo.areaNumber;
                    myHandler.sendEmptyMessage(MSG_ONE);
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Called at creation and again after a login event; the request carries the static area id and
     * user name, so the result can differ by account.
     */
    private void loadDetailInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("goodsId", goodsId);
            object.put("areaid", HttpBase.areaid);
            object.put("username", HttpBase.username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        http.getMallDetail(object.toString(), new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                Type type = new TypeToken<ProductModel>() {
                }.getType();
                model = gson.fromJson(response, type);
                initLayout();
                // The franchise lookup starts only after initLayout has set areaId and the default
                // minimum, which handleMessage may then override.
                if (HttpBase.islogin) getFranchiseInfo();
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Runs on every successful detail load, including the reload after login, so it sets each view
     * and listener afresh from model.
     */
    public void initLayout() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.cart).setOnClickListener(this);
        findViewById(R.id.more).setOnClickListener(this);
        findViewById(R.id.shop).setOnClickListener(this);
        findViewById(R.id.collect).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_buy).setOnClickListener(this);
        findViewById(R.id.comment).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(model.goods.title);
        // The city picker is only enabled, and price, area and stock are only set, when at least
        // one price entry exists.
        if (model.priceList.size() > 0) {
            findViewById(R.id.city).setOnClickListener(this);
            // The first price entry is the default selection until the user picks another city.
            GoodsPrice = model.priceList.get(0).price;
            area = model.priceList.get(0).area;
            areaName = model.priceList.get(0).areaName;
            areaId = model.priceList.get(0).areaId;
            // The price is shown only to logged-in users; others see a placeholder text instead.
            if (HttpBase.islogin) {
                ((TextView) findViewById(R.id.price)).setText("￥" + new DecimalFormat("0.00").format(GoodsPrice));
                ((TextView) findViewById(R.id.unit)).setText("/" + model.goods.unitName);
            } else ((TextView) findViewById(R.id.price)).setText("登录可见");
            ((TextView) findViewById(R.id.city)).setText(areaName);
            // The in-stock or out-of-stock label written here is the text btn_add and btn_buy
            // compare against; with zero stock, both buttons also get the hint color.
            if (model.priceList.get(0).amount > 0) {
                ((TextView) findViewById(R.id.goods)).setText("有货");
            } else {
                ((TextView) findViewById(R.id.goods)).setText("无货");
                findViewById(R.id.btn_add).setBackgroundColor(getResources().getColor(R.color.hint));
                findViewById(R.id.btn_buy).setBackgroundColor(getResources().getColor(R.color.hint));
            }
            ((TextView) findViewById(R.id.amount)).setText("库存：" + model.priceList.get(0).amount);
        }
        ((TextView) findViewById(R.id.brand)).setText("品牌：" + model.goods.brand);
        ((TextView) findViewById(R.id.spec)).setText("规格：" + model.goods.spec);
        // Resets to the goods default on each load; a later franchise response may raise or lower
        // it.
        minimum = model.goods.minimum;
        ((TextView) findViewById(R.id.minimum)).setText("起批量：" + minimum + model.goods.unitName);
        BuyNumber.setText(minimum + "");
        ((TextView) findViewById(R.id.yield)).setText("出成率：" + model.goods.yield);
        ((TextView) findViewById(R.id.company)).setText(model.goods.company);
        TextView collectText = (TextView) findViewById(R.id.collect);
        if (HttpBase.islogin) {
            // A favor of 1 marks the product as favorited for the logged-in user; logged-out users
            // always see the plain collect state.
            if (model.favor == 1) {
                collectText.setText("已收藏");
                collectText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.btn_collect1, 0, 0, 0);
            } else {
                collectText.setText("收藏");
                collectText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.btn_collect, 0, 0, 0);
            }
        } else {
            collectText.setText("收藏");
            collectText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.btn_collect, 0, 0, 0);
        }
        ArrayList<String> mImageUrl = new ArrayList<String>();
        // Removes the thumbnail suffix to get the full image: "p/1.jpg.thumb.jpg" becomes
        // "p/1.jpg".
        mImageUrl.add(model.goods.thumb.replace(".thumb.jpg", ""));
        ImageCarouselLayout mAdView = (ImageCarouselLayout) findViewById(R.id.ad_view);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mAdView.getLayoutParams();
        // Setting the height to the screen width makes the single-image carousel square.
        linearParams.height = getWindowManager().getDefaultDisplay().getWidth();
        mAdView.setLayoutParams(linearParams);
        mAdView.setImageResources(mImageUrl, new ImageCarouselLayout.ImageCycleViewListener() {
            @Override
            public void onImageClick(int position, View imageView) {

            }
        });
    }

    /**
     * Sends the quantity with the selected area's price and name; on success it posts "addEvent"
     * so other subscribers can refresh the cart.
     */
    public void addCart(final int BuyNum) {
        AppLoading.show(this);
        JSONObject object = new JSONObject();
        try {
            object.put("userAccount", HttpBase.username);
            object.put("supplierId", model.goods.username);
            object.put("buycount", BuyNum);
            object.put("goodsInfoId", goodsId);
            object.put("price", GoodsPrice);
            object.put("address", areaName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        http.addCart(object.toString(), new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                AppLoading.close();
                Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
                CartEvent cartEvent = new CartEvent();
                cartEvent.key = "addEvent";
                EventBus.getDefault().post(cartEvent);
            }

            @Override
            public void onFailure(String error) {
                AppLoading.close();
                Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the one-element JSON array PostOrder receives, using the current effective minimum
     * and price and the "goodsName" intent extra.
     */
    public String ProductList(int BuyNum) {
        JSONArray ProductList = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("SupplierName", model.goods.company);
            obj.put("SupplierId", model.goods.username);
            obj.put("Minimum", minimum);
            obj.put("GoodsName", getIntent().getStringExtra("goodsName"));
            obj.put("GoodId", goodsId);
            obj.put("Spec", model.goods.spec);
            obj.put("GoodsPrice", GoodsPrice);
            obj.put("BuyNum", BuyNum);
            obj.put("Thumb", model.goods.thumb);
            ProductList.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ProductList.toString();
    }

    public void initBuyNumberButtons() {
        findViewById(R.id.dec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = Integer.parseInt(BuyNumber.getText().toString());
                // The decrement never goes below minimum: with a minimum of 10, a shown 11 becomes
                // 10, and a shown 10 stays 10.
                if (i > minimum) {
                    BuyNumber.setText((i - 1) + "");
                }
            }
        });
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = Integer.parseInt(BuyNumber.getText().toString());
                // Increment has no upper bound; stock is checked only when adding to the cart or
                // buying.
                BuyNumber.setText((i + 1) + "");
            }
        });
    }

    public void addFavoriteGoods() {
        AppLoading.show(this);
        JSONObject object = new JSONObject();
        try {
            object.put("userid", "");
            object.put("username", HttpBase.username);
            object.put("itemid", goodsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same request is sent whether the product is favorited or not; on success the local
        // favor flag and the button are flipped without reading the response.
        http.addFavoriteGoods(object.toString(), new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                AppLoading.close();
                TextView collectText = (TextView) findViewById(R.id.collect);
                if (model.favor == 1) {
                    model.favor = 0;
                    collectText.setText("收藏");
                    collectText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.btn_collect, 0, 0, 0);
                } else {
                    model.favor = 1;
                    collectText.setText("已收藏");
                    collectText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.btn_collect1, 0, 0, 0);
                }
            }

            @Override
            public void onFailure(String error) {
                AppLoading.close();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.cart:
                // Cart, more, collect, add and buy send logged-out users to UserLogin; the
                // "loginEvent" that follows reloads this screen.
                if (HttpBase.islogin) {
                    Intent intent = new Intent(getApplicationContext(), CartActivity.class);
                    intent.putExtra("flag", true);
                    startActivity(intent);
                } else startActivity(new Intent(getApplicationContext(), UserLogin.class));
                break;
            case R.id.more:
                if (HttpBase.islogin) {
                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                    intent.putExtra("content", model.goods.content);
                    startActivity(intent);
                } else startActivity(new Intent(getApplicationContext(), UserLogin.class));
                break;
            case R.id.city:
                // The dialog lists each price entry's areaName in order, so the clicked index maps
                // straight back into priceList.
                final String[] items = new String[model.priceList.size()];
                for (int i = 0; i < items.length; i++) items[i] = model.priceList.get(i).areaName;
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("选择城市").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        area = model.priceList.get(which).area;
                        GoodsPrice = model.priceList.get(which).price;
                        areaName = model.priceList.get(which).areaName;
                        areaId = model.priceList.get(which).areaId;
                        if (HttpBase.islogin)
                            ((TextView) findViewById(R.id.price)).setText("￥" + new DecimalFormat("0.00").format(GoodsPrice));
                        ((TextView) findViewById(R.id.city)).setText(areaName);
                        if (model.priceList.get(which).amount > 0) {
                            ((TextView) findViewById(R.id.goods)).setText("有货");
                            // An in-stock area restores the selector backgrounds that an
                            // out-of-stock selection replaced with the hint color.
                            findViewById(R.id.btn_add).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_green_selector));
                            findViewById(R.id.btn_buy).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_red_selector));
                        } else {
                            ((TextView) findViewById(R.id.goods)).setText("无货");
                            findViewById(R.id.btn_add).setBackgroundColor(getResources().getColor(R.color.hint));
                            findViewById(R.id.btn_buy).setBackgroundColor(getResources().getColor(R.color.hint));
                        }
                        ((TextView) findViewById(R.id.amount)).setText("库存：" + model.priceList.get(which).amount);
                        // With no franchise, the goods minimum applies. Otherwise, example:
                        // franchise "7", areaNumber 50 and goods minimum 10 give 50 for area "7"
                        // and 10 for any other area.
                        if (TextUtils.isEmpty(franchise)) {
                            minimum = model.goods.minimum;
                        } else {
                            if (areaId.equals(franchise)) {
                                minimum = areaNumber;
                            } else minimum = model.goods.minimum;
                        }
                        ((TextView) findViewById(R.id.minimum)).setText("起批量：" + minimum + model.goods.unitName);
                        // The quantity is reset to the minimum of the newly chosen area.
                        BuyNumber.setText(minimum + "");
                    }
                }).show();
                break;
            case R.id.shop:
                Intent intent = new Intent(getApplicationContext(), ShopActivity.class);
                intent.putExtra("username", model.goods.username);
                intent.putExtra("company", model.goods.company);
                startActivity(intent);
                break;
            case R.id.comment:
                startActivity(new Intent(getApplicationContext(), ProductComment.class).putExtra("goodsId", goodsId));
                break;
            case R.id.collect:
                if (HttpBase.islogin) {
                    addFavoriteGoods();
                } else startActivity(new Intent(getApplicationContext(), UserLogin.class));
                break;
            case R.id.btn_add:
                if (HttpBase.islogin) {
                    // The stock label text decides the click: while it reads out of stock, the
                    // button does nothing.
                    if (((TextView) findViewById(R.id.goods)).getText().toString().equals("有货")) {
                        int BuyNum = Integer.parseInt(BuyNumber.getText().toString());
                        String amountStr = ((TextView) findViewById(R.id.amount)).getText().toString();
                        // Only a label longer than the prefix is parsed; shorter text makes the
                        // click do nothing.
                        if (amountStr.length() > 2) {
                            // skip the three-character stock label prefix
                            int amount = Integer.parseInt(((TextView) findViewById(R.id.amount)).getText().toString().substring(3));
                            // The minimum is checked before stock: with a minimum of 10, a stock
                            // of 8 and a quantity of 10, the stock warning is shown.
                            if (BuyNum < minimum) {
                                Toast.makeText(getApplicationContext(), "起批量" + minimum, Toast.LENGTH_SHORT).show();
                            } else if (BuyNum > amount) {
                                Toast.makeText(getApplicationContext(), "库存不足", Toast.LENGTH_SHORT).show();
                            } else {
                                addCart(BuyNum);
                            }
                        }
                    }
                } else startActivity(new Intent(getApplicationContext(), UserLogin.class));
                break;
            case R.id.btn_buy:
                if (HttpBase.islogin) {
                    if (((TextView) findViewById(R.id.goods)).getText().toString().equals("有货")) {
                        int BuyNum = Integer.parseInt(BuyNumber.getText().toString());
                        // The stock number is recovered by the same prefix strip as on the add
                        // path.
                        int amount = Integer.parseInt(((TextView) findViewById(R.id.amount)).getText().toString().substring(3));
                        if (BuyNum < minimum) {
                            Toast.makeText(getApplicationContext(), "起批量" + minimum, Toast.LENGTH_SHORT).show();
                        } else if (BuyNum > amount) {
                            Toast.makeText(getApplicationContext(), "库存不足", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent postOrder = new Intent(getApplicationContext(), PostOrder.class);
                            postOrder.putExtra("ProductList", ProductList(BuyNum));
                            // The order total is price times quantity as a double: 12.5 times 4
                            // gives 50.0.
                            postOrder.putExtra("goodsPrice", GoodsPrice * BuyNum);
                            // The selected entry's area field is passed with the one-item product
                            // list.
                            postOrder.putExtra("area", area);
                            startActivity(postOrder);
                        }
                    }
                } else startActivity(new Intent(getApplicationContext(), UserLogin.class));
                break;
        }
    }
}
