/*
 * Shows a confirmation screen for a platter order that arrives as a serialized extra. The user can
 * attach invoice details and a coupon, then submit the order. The invoice and coupon screens are
 * launched for a result, and their returns land in onActivityResult. That method writes into the
 * shared order and into the coupon fields no, password, activityId, relationId and amount. A
 * coupon is first checked with the server, and amount is set only once it is approved. The pay
 * button's path depends on amount: above zero, the order is built and the coupon is then redeemed
 * against the new orderSN before payment opens; at zero, payment opens straight after the order is
 * built.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;
import com.lzx.jipeihao.http.ResponseHandler2;
import com.lzx.jipeihao.model.PlatterCommit;
import com.lzx.jipeihao.widget.AppLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatterCommitActivity extends Activity {

    /**
     * Shared client for the order build, coupon check and coupon redemption requests.
     */
    MainHttp http = new MainHttp();

    /**
     * Order received from the launching screen. Invoice and coupon results are written into it,
     * and it is serialized with Gson on submit.
     */
    PlatterCommit order;

    TextView textInvoice;

    TextView textCoupon;

    /**
     * Coupon value confirmed by the server's check. It stays 0 when no coupon is applied, and it
     * decides which branch the submit takes.
     */
    int amount = 0;

    /**
     * Coupon number and password from the coupon picker. They are kept here so they can be sent
     * again when the coupon is redeemed after the order is built.
     */
    String no;

    String password;

    /**
     * Coupon ids are copied into the order only once the server accepts the coupon.
     */
    String activityId;

    String relationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.platter_item_commit);

        Bundle bundle = this.getIntent().getExtras();
        // When no order arrives under the key platterCommit, initView leaves the screen unfilled
        // and wires no buttons.
        order = (PlatterCommit) bundle.getSerializable("platterCommit");

        initView();

    }

    private void initView() {
        if (order != null) {
            ((TextView) findViewById(R.id.text_adress)).setText(order.deliveryAddress);
            ((TextView) findViewById(R.id.text1)).setText(order.productName);
            ((TextView) findViewById(R.id.text2)).setText("港口：" + order.city);
            ((TextView) findViewById(R.id.text3)).setText("交付日期：" + order.deliveryDate);

            ((TextView) findViewById(R.id.text5)).setText("x" + order.amount + "件");
            // The price label gets a ￥ prefix and a / suffix because setTextStyle2 styles the text
            // between those two characters.
            TextView textPrice = (TextView) findViewById(R.id.text4);
            textPrice.setText("￥" + order.price  + "/件");
            setTextStyle2(textPrice);

            ((TextView) findViewById(R.id.sum)).setText("￥" + order.paymentAmount);

            // The image is loaded only when the picture value holds an http address; otherwise the
            // view keeps its layout default.
            if (!TextUtils.isEmpty(order.productPic) && order.productPic.contains("http")) {
                ((SimpleDraweeView) findViewById(R.id.childImage)).setImageURI(Uri.parse(order.productPic));
            }

            textInvoice = (TextView) findViewById(R.id.text_invoice);

            findViewById(R.id.layout_invoice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both pickers use request code 1, so onActivityResult tells them apart by
                    // result code: 0 for the invoice, 4 for the coupon.
                    startActivityForResult(new Intent(PlatterCommitActivity.this, InvoiceAcivity.class), 1);
                }
            });

            textCoupon = (TextView) findViewById(R.id.text_coupon);


            findViewById(R.id.layout_coupon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), UserPlatterCoupon.class);
                    intent.putExtra("planRange", 1);
                    startActivityForResult(intent, 1);
                }
            });

            findViewById(R.id.bt_pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading overlay stays up until one of the callbacks below closes it.
                    AppLoading.show(PlatterCommitActivity.this);
                    order.remark = ((EditText) findViewById(R.id.et)).getText().toString();
                    // The coupon value is taken off the order amount only for the serialized
                    // request and then added back. The field keeps the full amount, which is later
                    // sent as amt when redeeming. Example: orderAmount 500 and amount 50 send 450,
                    // after which the field is 500 again.
                    order.orderAmount -= amount;
                    String json = new Gson().toJson(order);
                    order.orderAmount += amount;
                    http.buildPlatterOrder(json, new ResponseHandler2() {
                        @Override
                        public void onSuccess(String response) {
                            Log.e("TAG", response);
                            try {
                                final JSONObject object = new JSONObject(response);
                                if (object.has("returnCode")) {
                                    int returnCode = object.getInt("returnCode");
                                    if (returnCode == 0) {
                                        if (object.has("orderSN")) {

                                            // A positive amount means the coupon passed the server
                                            // check, so it must be redeemed against the new
                                            // orderSN before payment.
                                            if (amount > 0) {
                                                JSONObject values = new JSONObject();
                                                JSONArray array = new JSONArray();
                                                JSONObject json = new JSONObject();
                                                try {
                                                    // The redemption body carries the full order amount,
                                                    // item count, new order number, buyer and seller,
                                                    // with the coupon in a one-element SnBeans list.
                                                    values.put("amt", order.orderAmount);
                                                    values.put("count", order.amount);
                                                    values.put("orderNo", object.getString("orderSN"));
                                                    values.put("status", 3);
                                                    values.put("userId", HttpBase.username);
                                                    values.put("supplierId", order.seller);

                                                    json.put("no", no);
                                                    json.put("password", password);

                                                    array.put(json);

                                                    values.put("SnBeans", array);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                http.useRedCoupon(values.toString(), new ResponseHandler() {

                                                    @Override
                                                    public void onSuccess(String response) {
                                                        try {
                                                            JSONObject result = new JSONObject(response);
                                                            // An empty errorMessage is the success signal; any
                                                            // other text is shown to the user as it is.
                                                            if (result.getString("errorMessage").equals("")) {
                                                                AppLoading.close();
                                                                Intent intent = new Intent(getApplicationContext(), PayOrder.class);
                                                                intent.putExtra("orderSN", object.getString("orderSN"));
                                                                // orderAmount and subscription both carry the
                                                                // payment amount, and paymentAmount starts at 0.00
                                                                // as a double extra.
                                                                intent.putExtra("orderAmount", order.paymentAmount);
                                                                intent.putExtra("subscription", order.paymentAmount);
                                                                intent.putExtra("paymentAmount", 0.00);
                                                                startActivityForResult(intent, 1);
                                                                // finish removes this screen from the back stack, so
                                                                // going back from payment does not return to the
                                                                // submitted order.
                                                                finish();
                                                            } else {
                                                                AppLoading.close();
                                                                Toast.makeText(PlatterCommitActivity.this, result.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            AppLoading.close();
                                                            Toast.makeText(PlatterCommitActivity.this, "优惠券使用失败", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(String message) {
                                                        AppLoading.close();
                                                        Toast.makeText(PlatterCommitActivity.this, "优惠券使用失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                });

                                            } else {
                                                // Without a coupon, payment opens as soon as the
                                                // order has an orderSN, with the platter extra set.
                                                AppLoading.close();
                                                Intent intent = new Intent(getApplicationContext(), PayOrder.class);
                                                intent.putExtra("orderSN", object.getString("orderSN"));
                                                intent.putExtra("orderAmount", order.paymentAmount);
                                                intent.putExtra("subscription", order.paymentAmount);
                                                intent.putExtra("paymentAmount", 0.00);
                                                intent.putExtra("platter", "1");
                                                startActivity(intent);
                                                finish();
                                            }
                                        }
                                    } else {
                                        // Any non-zero returnCode counts as a failed submit.
                                        AppLoading.close();
                                        Toast.makeText(PlatterCommitActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                // An unparseable response closes the overlay and shows the same
                                // failure toast as a network error.
                                e.printStackTrace();
                                AppLoading.close();
                                Toast.makeText(PlatterCommitActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            AppLoading.close();
                            Toast.makeText(PlatterCommitActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Makes the text from the ￥ sign up to, but not including, the first / red and 14 dp in size.
     * Example: for ￥12.5/件, start is 0 and end is 5, so ￥12.5 is styled. The text must contain
     * both characters, because a missing one gives -1 and setSpan rejects that range.
     */
    private void setTextStyle2(TextView text) {
        String content = text.getText().toString();
        int start = content.indexOf("￥");
        int end = content.indexOf("/");
        // A SpannableString is built from the current text so spans can be added and the result
        // set back on the view.
        Spannable sp = new SpannableString(text.getText());
        sp.setSpan(new AbsoluteSizeSpan(14, true), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(sp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 0 carries invoice details. The label changes and six invoice and address
        // fields are copied into the order for the later submit.
        if (resultCode == 0) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                textInvoice.setText("已开普通发票");
                order.address = (String) bundle.get("address");
                order.isInvoice = (String) bundle.get("isInvoice");
                order.invoiceTitle = (String) bundle.get("invoiceTitle");
                order.invoiceContent = (String) bundle.get("invoiceContent");
                order.addresseeName = (String) bundle.get("addresseeName");
                order.addresseePhone = (String) bundle.get("addresseePhone");
            }
        } else if (resultCode == 4) {
            // For a coupon result, the identifiers are kept right away, but the discount is not
            // applied until the server confirms the coupon can be used.
            no = data.getStringExtra("no");
            password = data.getStringExtra("password");
            activityId = data.getStringExtra("activityId");
            relationId = data.getStringExtra("relationId");
            JSONObject values = new JSONObject();
            JSONArray array = new JSONArray();
            JSONObject json = new JSONObject();
            try {
                // The check body holds the order amount, the item count and the coupon in a
                // one-element SnBeans list.
                values.put("amt", order.orderAmount);
                values.put("count", order.amount);

                json.put("no", no);
                json.put("password", password);

                array.put(json);

                values.put("SnBeans", array);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            http.useRedCouponCan(values.toString(), new ResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String message = object.getString("errorMessage");
                        if (message.equals("")) {
                            // amount is read from the result intent only after an empty
                            // errorMessage, so a rejected coupon leaves the previous discount in
                            // place.
                            amount = data.getIntExtra("amount", 0);
                            textCoupon.setText("已使用" + amount + "元优惠券");

                            // Writing the discount and ids into the order makes them part of the
                            // JSON sent on submit.
                            order.discountAmount = amount;
                            order.activityId = activityId;
                            order.relationId = relationId;
                        } else {
                            Toast.makeText(PlatterCommitActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // An unparseable check response is only logged, and no discount is
                        // applied.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(PlatterCommitActivity.this, "优惠券使用失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
