/*
 * Lists the current user's platter orders, filtered by order state. The user can change the
 * filter, pay, confirm receipt, cancel, or open an order. The title and initial state come from
 * the launching intent; tapping the title opens a popup of states, and a selection updates status
 * and reloads the list. getList posts the filter, replaces orderList with the parsed rsList and
 * hands it to the adapter. The adapter renders each row by its status code and wires the buttons
 * to the payment, receipt, cancel or detail actions. The receipt and cancel requests call getList
 * again on success, so the rows show the new state.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.jipeihao.adapter.AreaAdapter;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler2;
import com.lzx.jipeihao.model.AdapterData;
import com.lzx.jipeihao.model.PlatterOrder;
import com.lzx.jipeihao.widget.AppLoading;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatterOrderAcitivity extends Activity {

    MainHttp http = new MainHttp();

    ListView listView;
    PlatterListAdapter adapter;

    TextView textTitle;

    /**
     * Replaced wholesale by each successful load. The adapter reads this field directly, so it
     * must point at the current list before the adapter is notified.
     */
    ArrayList<PlatterOrder> orderList = new ArrayList<PlatterOrder>();

    TextView textNull;

    /**
     * State code sent as orderState; an empty string requests all orders.
     */
    String status;

    PopupWindow popupWindow;
    private AreaAdapter statusAdapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.platter_order);

        // Each entry pairs a label with the state code sent to the server: empty for all, and 0 to
        // 5 for each state, matching the status cases in the adapter.
        ArrayList<AdapterData> list = new ArrayList<AdapterData>();
        list.add(new AdapterData("所有拼盘订单", "", false));
        list.add(new AdapterData("待付款拼盘订单", "0", false));
        list.add(new AdapterData("已生产拼盘订单", "1", false));
        list.add(new AdapterData("已付定金拼盘订单", "2", false));
        list.add(new AdapterData("已付全款拼盘订单", "3", false));
        list.add(new AdapterData("已收货拼盘订单", "4", false));
        list.add(new AdapterData("已取消拼盘订单", "5", false));
        statusAdapter = new AreaAdapter(list, this, 1);

        textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(this.getIntent().getStringExtra("title"));
        // The initial filter comes from the type extra and is null when that extra is missing.
        status = this.getIntent().getStringExtra("type");

        textTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The state popup opens as a dropdown anchored under the relativeLayout view.
                popWindow(findViewById(R.id.relativeLayout), statusAdapter);
            }
        });


        listView = (ListView) findViewById(R.id.listview);
        textNull = (TextView) findViewById(R.id.order_null);

        getList();
    }

    public void popWindow(View v, AreaAdapter madapter) {
        View popView = LayoutInflater.from(this).inflate(R.layout.dialog_listview, null);
        ListView listView = (ListView) popView.findViewById(R.id.listView);
        // A transparent selector hides the list's default press highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setAdapter(madapter);
        listView.setOnItemClickListener(clickListener);

        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable, together with the two flags below, lets a touch outside the popup
        // dismiss it on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(v);
    }

    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The new filter is the tapped entry's code; for example, position 2 gives 1. The
            // title takes that entry's label before the list reloads.
            status = statusAdapter.getData().get(position).item_code;
            textTitle.setText(statusAdapter.getData().get(position).item_text);
            popupWindow.dismiss();
            getList();
        }
    };


    /**
     * The first load creates and attaches the adapter, and later loads only notify it. This works
     * because the adapter reads orderList, which getList has already replaced.
     */
    private void setOrderData(ArrayList<PlatterOrder> orderList) {
        if (adapter == null) {
            adapter = new PlatterListAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void getList() {
        // The overlay is closed in the callbacks below.
        AppLoading.show(this);

        JSONObject values = new JSONObject();
        try {
            // Only the first page of up to 50 orders, newest first, is requested for this buyer.
            values.put("directionSort", "desc");
            values.put("orderState", status);
            values.put("pageSize", "50");
            values.put("buyer", HttpBase.username);
            values.put("seller", "");
            values.put("pageNum", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        http.getPlatterOrder(values.toString(), new ResponseHandler2() {

            @Override
            public void onSuccess(String response) {
                AppLoading.close();
                // The empty-state text is shown by default, so any path that does not reach a
                // non-empty list leaves it visible.
                listView.setVisibility(View.INVISIBLE);
                textNull.setVisibility(View.VISIBLE);
                // The default of 1 treats a response without a returnCode as a failure.
                int returnCode = 1;
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("returnCode")) {
                        returnCode = object.getInt("returnCode");
                    }

                    if (returnCode == 0) {
                        if (object.has("rsList")) {
                            // A null rsList leaves the empty state showing.
                            if (object.isNull("rsList")) {
                                AppLoading.close();
                            } else {

                                Gson gson = new Gson();
                                String gsonStr = object.getString("rsList");
                                // Gson parses the rsList text into a list of orders, and the
                                // result replaces orderList.
                                orderList = gson.fromJson(gsonStr, new TypeToken<List<PlatterOrder>>() {
                                }.getType());
                                if (orderList != null && orderList.size() > 0) {
                                    listView.setVisibility(View.VISIBLE);
                                    textNull.setVisibility(View.INVISIBLE);
                                    setOrderData(orderList);
                                } else {
                                    listView.setVisibility(View.INVISIBLE);
                                    textNull.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.setVisibility(View.INVISIBLE);
                    textNull.setVisibility(View.VISIBLE);
                    AppLoading.close();
                }
            }

            @Override
            public void onFailure(String message) {
                listView.setVisibility(View.INVISIBLE);
                textNull.setVisibility(View.VISIBLE);
                AppLoading.close();
            }
        });

    }


    /**
     * Binds orderList rows to platter_order_item views, reusing recycled views through ViewHolder.
     * Button labels, visibility and click actions are set on every call, because a recycled view
     * may have shown another order.
     */
    class PlatterListAdapter extends BaseAdapter {

        LayoutInflater inflate;

        public PlatterListAdapter() {
            inflate = LayoutInflater.from(PlatterOrderAcitivity.this);
        }

        @Override
        public int getCount() {
            // Reads the activity's field on each call, so the count follows the latest load.
            return orderList.size();
        }

        @Override
        public PlatterOrder getItem(int position) {
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final PlatterOrder order = orderList.get(position);

            ViewHolder holder;

            // A new view is inflated only when none is recycled, and the holder stored as its tag
            // saves repeated view lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflate.inflate(R.layout.platter_order_item, null);

                holder.textName = (TextView) convertView.findViewById(R.id.text1);
                holder.textStatus = (TextView) convertView.findViewById(R.id.text_state);
                holder.textNumber = (TextView) convertView.findViewById(R.id.text_number);
                holder.textPlatterID = (TextView) convertView.findViewById(R.id.text2);
                holder.textSeller = (TextView) convertView.findViewById(R.id.text4);
                holder.textNum = (TextView) convertView.findViewById(R.id.text5);
                holder.textOrderAmount = (TextView) convertView.findViewById(R.id.text_cost);
                holder.cancelBt = (Button) convertView.findViewById(R.id.btn2);
                holder.payBt = (Button) convertView.findViewById(R.id.btn1);

                holder.img = (SimpleDraweeView) convertView.findViewById(R.id.childImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Status picks the label and buttons. 0 shows pay and cancel, 1 shows receive, 2 shows
            // pay the balance, and 3 to 5 hide both. A code outside 0 to 5 leaves whatever a
            // recycled view showed.
            switch (order.status) {
                case 0:
                    holder.textStatus.setText("待付款");
                    holder.payBt.setText("付款");
                    holder.cancelBt.setText("取消");
                    holder.payBt.setVisibility(View.VISIBLE);
                    holder.cancelBt.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.textStatus.setText("已生产");
                    holder.payBt.setText("收货");
                    holder.payBt.setVisibility(View.VISIBLE);
                    holder.cancelBt.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    holder.textStatus.setText("已付定金");
                    holder.payBt.setText("付尾款");
                    holder.payBt.setVisibility(View.VISIBLE);
                    holder.cancelBt.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    holder.textStatus.setText("已付全款");
                    holder.payBt.setVisibility(View.INVISIBLE);
                    holder.cancelBt.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    // A received order shows the invoiced label when isInvoice is the string 1.
                    if (order.isInvoice.equals("1")) {
                        holder.textStatus.setText("已收货(已开票)");
                    } else {
                        holder.textStatus.setText("已收货");
                    }
                    holder.payBt.setVisibility(View.INVISIBLE);
                    holder.cancelBt.setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    holder.textStatus.setText("已取消");
                    holder.payBt.setVisibility(View.INVISIBLE);
                    holder.cancelBt.setVisibility(View.INVISIBLE);
                    break;
            }


            holder.textName.setText(order.productName);
            holder.textNumber.setText("订单编号：" + order.orderSN);
            holder.textPlatterID.setText("盘号：" + order.platterNo);
            holder.textSeller.setText("厂家：" + order.seller);
            holder.textNum.setText("数量：" + order.amount);
            holder.textOrderAmount.setText("￥" + order.orderAmount);

            if (!TextUtils.isEmpty(order.productPic) && order.productPic.contains("http")) {
                holder.img.setImageURI(Uri.parse(order.productPic));
            }

            // In status 1, the primary button confirms receipt through takeGoodsPlatter and
            // reloads on success. Failures leave the list unchanged.
            if (order.status == 1) {
                holder.payBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        http.takeGoodsPlatter(order.orderID, new ResponseHandler2() {
                            @Override
                            public void onSuccess(String response) {
                                getList();
                            }

                            @Override
                            public void onFailure(String message) {

                            }
                        });
                    }
                });
            } else {
                // In the other states, the button opens payment with this order's amounts, and
                // this list screen is finished once payment opens.
                holder.payBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), PayOrder.class);
                        intent.putExtra("orderSN", order.orderSN);
                        if (order.status == 0) {
                            // Status 0 pays the deposit. Status 2 pays the remainder; for example,
                            // orderAmount 1000 with paymentAmount 300 sends 700.
                            intent.putExtra("orderAmount", order.subscription);
                        } else if (order.status == 1 || order.status == 2) {
                            intent.putExtra("orderAmount", order.orderAmount - order.paymentAmount);
                        }
                        intent.putExtra("subscription", order.subscription);
                        intent.putExtra("paymentAmount", order.paymentAmount);
                        intent.putExtra("platter", "1");
                        startActivity(intent);
                        PlatterOrderAcitivity.this.finish();
                    }
                });
            }

            // Cancel posts the order id as a string under orderId and reloads on success. Only
            // status 0 rows show this button.
            holder.cancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    JSONObject val = new JSONObject();
                    try {
                        val.put("orderId", order.orderID + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    http.cancelPlatterOrder(val.toString(), new ResponseHandler2() {
                        @Override
                        public void onSuccess(String response) {
                            getList();
                        }

                        @Override
                        public void onFailure(String message) {

                        }
                    });
                }
            });

            // Tapping a row opens the detail screen, with the whole order passed as a serializable
            // extra.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("platterOrder", order);
                    intent.putExtras(bundle);
                    intent.setClass(PlatterOrderAcitivity.this, PlatterOrderInfo.class);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Holds a row's views so a recycled row can be rebound without repeated findViewById lookups.
     */
    static class ViewHolder {
        TextView textName;
        TextView textStatus;
        TextView textNumber;
        TextView textPlatterID;
        TextView textSeller;
        TextView textNum;
        TextView textOrderAmount;
        Button cancelBt;
        Button payBt;

        SimpleDraweeView img;
    }
}
