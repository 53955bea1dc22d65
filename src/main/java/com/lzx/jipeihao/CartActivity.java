/*
 * Shopping cart screen that groups cart items by seller. If HttpBase.islogin is set, onCreate
 * calls initLayout and then getList. getList fetches the cart, parses its "carts" array into
 * GroupData groups of ChildData items, stores them in DataHolder and binds a fresh
 * ExpandableListAdapter. Checkbox changes go through the four onGroup/onChild callbacks, which
 * update both DataHolder (data) and ViewHolder (views). Every change then sends message 1 to
 * handler, which recomputes the selected count and total. The edit toggle switches between
 * checkout, which builds a JSON product list for PostOrder, and delete, which calls updateCart
 * with flag "2". Quantity buttons send flag "1" updates.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lzx.jipeihao.event.CartEvent;
import com.lzx.jipeihao.expand.ChildData;
import com.lzx.jipeihao.expand.ChildView;
import com.lzx.jipeihao.expand.DataHolder;
import com.lzx.jipeihao.expand.GroupData;
import com.lzx.jipeihao.expand.GroupView;
import com.lzx.jipeihao.expand.ViewHolder;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GroupView and ChildView listener interfaces so those views can report checkbox
 * changes back here; the adapter casts its host activity to CartActivity to call them.
 */
public class CartActivity extends Activity implements GroupView.OnGroupClickListener,
        ChildView.OnChildClickListener {
    CheckBox checkAll;
    ExpandableListAdapter adapter;
    ExpandableListView listView;
    MainHttp http = new MainHttp();
    DataHolder dataHolder = new DataHolder();
    ViewHolder viewholder = new ViewHolder();
    /**
     * Raw list from the last successful getList. Child-row clicks index into it by position.
     */
    ArrayList<GroupData> contentData;

    /**
     * Sum of buyNum × goodsPrice over the checked items. Handler message 1 recomputes it, and
     * checkout passes it to PostOrder.
     */
    Double totalPrice = 0.0;
    /**
     * Same sum over every item in the cart, recomputed on each getList. The handler compares
     * totalPrice against it to tick "check all".
     */
    Double allPrice = 0.0;

    /**
     * Edit mode flag, flipped by the edit text in initLayout.
     */
    Boolean isEditable = false;

    /**
     * Only message 1 is handled. It is sent after any checkbox or quantity change. Because it is
     * queued, it runs after the click handler that sent it has finished updating state.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    totalPrice = 0.0;
                    int num = 0;
                    // num counts every child in the groups returned by getCheckedDataList.
                    // Example: items 2 × 10.00 and 1 × 5.50 give num 2 and totalPrice 25.5, shown
                    // as "￥25.50".
                    List<GroupData> groupList = dataHolder.getCheckedDataList();
                    for (int i = 0; i < groupList.size(); i++) {
                        List<ChildData> childList = groupList.get(i).getCartList();
                        num += childList.size();
                        for (int j = 0; j < childList.size(); j++) {
                            totalPrice += childList.get(j).getBuyNum() * childList.get(j).getGoodsPrice();
                        }
                    }

                    // Drops the leading "￥" from the shown price and reads the number back with
                    // the same locale format that wrote it.
                    Double oldPrice = new DecimalFormat("0.00").parse(((TextView) findViewById(R.id.price)).getText().toString().substring(1), new ParsePosition(0)).doubleValue();

                    ((TextView) findViewById(R.id.cartNum)).setText("" + num);
                    ((TextView) findViewById(R.id.price)).setText("￥" + new DecimalFormat("0.00").format(totalPrice));

                    // Ticks "check all" only when the checked total equals the full cart total.
                    // Clears it only when the total fell below the price shown before this update.
                    // Example: with allPrice 25.5, unchecking the 5.50 item gives 20.0 < 25.5, so
                    // the box is cleared. A total that rises but stays below allPrice leaves the
                    // box as it was.
                    if (totalPrice - allPrice == 0)
                        ((CheckBox) findViewById(R.id.all_check)).setChecked(true);
                    else if (totalPrice < oldPrice)
                        ((CheckBox) findViewById(R.id.all_check)).setChecked(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home3);

        // 订阅事件
        EventBus.getDefault().register(this);

        checkAll = (CheckBox) findViewById(R.id.all_check);

        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // initLayout must come before getList, because getList does nothing while listView is
        // still null. Users who are not logged in only see the empty-cart view.
        if (HttpBase.islogin) {
            initLayout();
            getList();
            findViewById(R.id.cart_null).setVisibility(View.INVISIBLE);
        } else
            findViewById(R.id.cart_null).setVisibility(View.VISIBLE);
    }

    /**
     * Unregisters to match the register call in onCreate, so EventBus stops delivering to a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Greenrobot EventBus delivers CartEvent here on the main thread because of the method name.
     * Only "clearingEvent" is acted on, so the "deleteEvent" this activity posts itself falls into
     * default and is ignored.
     */
    public void onEventMainThread(CartEvent event) {
        switch (event.key) {
            case "clearingEvent":
                // 刷新
                ((TextView) findViewById(R.id.cartNum)).setText("0");
                ((TextView) findViewById(R.id.price)).setText("￥0.00");
                getList();
                break;
            default:
                break;
        }
    }

    public void initLayout() {
        listView = (ExpandableListView) findViewById(R.id.listview);
        // Removes the expand/collapse arrow.
        listView.setGroupIndicator(null);
        // Returning true consumes group clicks, so the groups that getList expands can never be
        // collapsed.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        final Button saveBtn = (Button) findViewById(R.id.save);
        final Button delBtn = (Button) findViewById(R.id.delete);
        final TextView editText = (TextView) findViewById(R.id.edit);
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving edit mode shows checkout and the price bar. Entering it hides them and
                // shows delete.
                if (isEditable) {
                    isEditable = false;
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    editText.setText("编辑");
                    saveBtn.setVisibility(View.VISIBLE);
                    delBtn.setVisibility(View.GONE);
                    findViewById(R.id.layout_price).setVisibility(View.VISIBLE);
                } else {
                    isEditable = true;
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    editText.setText("完成");
                    saveBtn.setVisibility(View.INVISIBLE);
                    delBtn.setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_price).setVisibility(View.GONE);
                }
            }
        });

        // 结算
        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checkout needs at least one group from getCheckedDataList; otherwise a toast
                // says nothing is selected.
                if (dataHolder.getCheckedDataList().size() > 0) {
                    // UPPER_CAMEL_CASE capitalises each ChildData field name in the JSON
                    // (goodsPrice becomes "GoodsPrice"), matching the "SupplierName" and
                    // "SupplierId" keys added below.
                    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
                    JSONArray ProductList = new JSONArray();
                    for (int i = 0; i < dataHolder.getCheckedDataList().size(); i++) {
                        for (int j = 0; j < dataHolder.getCheckedDataList().get(i).getCartList().size(); j++) {
                            try {
                                JSONObject obj = new JSONObject(gson.toJson(dataHolder.getCheckedDataList().get(i).getCartList().get(j)));
                                obj.put("SupplierName", dataHolder.getCheckedDataList().get(i).getSellerName());
                                obj.put("SupplierId", dataHolder.getCheckedDataList().get(i).getSupplierId());
                                ProductList.put(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    Intent mIntent = new Intent(getApplicationContext(), PostOrder.class);
                    mIntent.putExtra("ProductList", ProductList.toString());
                    // totalPrice is whatever the handler last computed, so it reflects the
                    // selection shown on screen.
                    mIntent.putExtra("goodsPrice", totalPrice);

                    //地区
                    mIntent.putExtra("area", "");
                    startActivity(mIntent);
                } else
                    Toast.makeText(getApplicationContext(), "未选中任何商品", Toast.LENGTH_SHORT).show();
            }
        });

        // 删除
        delBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String CarId = getUidArray();
                // getUidArray returns an empty string when nothing is checked, so delete then does
                // nothing.
                if (!CarId.equals("")) {
                    JSONObject object = new JSONObject();
                    try {
                        // Drops the trailing comma; e.g. "12,15," becomes "12,15".
                        object.put("carId", CarId.substring(0, CarId.length() - 1));
                        object.put("updateNum", "0");
                        object.put("flag", "2");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // On success the labels and "check all" are reset, the cart is reloaded, and a
                    // "deleteEvent" goes to other subscribers. Failures are silently ignored.
                    http.updateCart(object.toString(), new ResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            ((TextView) findViewById(R.id.cartNum)).setText("0");
                            ((TextView) findViewById(R.id.price)).setText("￥0.00");
                            checkAll.setChecked(false);
                            getList();

                            // 请求成功之后发送删除事件
                            CartEvent event = new CartEvent();
                            event.key = "deleteEvent";
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onFailure(String message) {

                        }
                    });
                }
            }
        });
    }

    // 得到CarId的字符串
    public String getUidArray() {
        // Builds a comma-terminated id list from every child under the checked groups. Example:
        // cart ids 12 and 15 give "12,15,".
        String CarId = "";
        for (int i = 0; i < dataHolder.getCheckedDataList().size(); i++) {
            for (int j = 0; j < dataHolder.getCheckedDataList().get(i).getCartList().size(); j++) {
                CarId += dataHolder.getCheckedDataList().get(i).getCartList().get(j).getCartId() + ",";
            }
        }
        return CarId;
    }

    // 修改数据
    public void updateCart(String CarId, String num) {
        JSONObject object = new JSONObject();
        try {
            object.put("carId", CarId);
            object.put("updateNum", num);
            object.put("flag", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        http.updateCart(object.toString(), new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    public void getList() {
        // listView is set only by initLayout, so this call is a no-op before it.
        if (null != listView) {
            JSONObject paramJson = new JSONObject();
            try {
                paramJson.put("userAccount", HttpBase.username);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            http.getCartList(paramJson.toString(), new ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    Type type = new TypeToken<List<GroupData>>() {
                    }.getType();
                    try {
                        // Only the "carts" array is parsed. A malformed response returns early and
                        // leaves the previous adapter and totals in place.
                        contentData = new Gson().fromJson(new JSONObject(response).getJSONArray("carts").toString(), type);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    dataHolder.setContentData(contentData);
                    // Each load builds a new adapter. Its constructor runs ALLnoselect before the
                    // list is bound.
                    adapter = new ExpandableListAdapter(CartActivity.this);
                    listView.setAdapter(adapter);

                    if (contentData.size() == 0) {
                        findViewById(R.id.cart_null).setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_settle).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.cart_null).setVisibility(View.GONE);
                        for (int i = 0; i < contentData.size(); i++) {
                            // Every group is expanded; the group click handler in initLayout then
                            // keeps them open.
                            listView.expandGroup(i);
                        }
                        findViewById(R.id.layout_settle).setVisibility(View.VISIBLE);
                    }

                    // Recomputed from DataHolder after every load, so "check all" compares against
                    // the current cart.
                    allPrice = 0.0;
                    List<GroupData> groupList = dataHolder.getContentData();
                    for (int i = 0; i < groupList.size(); i++) {
                        List<ChildData> childList = groupList.get(i).getCartList();
                        for (int j = 0; j < childList.size(); j++) {
                            allPrice += childList.get(j).getBuyNum() * childList.get(j).getGoodsPrice();
                        }
                    }

                    // Replaced on every load. It sets both holders to all-checked or
                    // all-unchecked, then asks the handler to recompute totals.
                    checkAll.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkAll.isChecked()) {
                                dataHolder.setAllGroupAndChildChecked();
                                viewholder.setAllGroupAndChildChecked();
                            } else {
                                dataHolder.setAllGroupAndChildUnChecked();
                                viewholder.setAllGroupAndChildUnChecked();
                            }

                            Message msg = Message.obtain();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    });
                }

                @Override
                public void onFailure(String message) {

                }
            });

        }
    }

    /**
     * Each of these four callbacks updates DataHolder and ViewHolder together, so the stored state
     * and the shown checkboxes stay in step.
     */
    @Override
    public void onChildChecked(int groupPosition, int childPosition) {
        dataHolder.setChildChecked(groupPosition, childPosition);
        viewholder.setChildChecked(groupPosition, childPosition);
    }

    @Override
    public void onChildUnChecked(int groupPosition, int childPosition) {
        dataHolder.setChildUnChecked(groupPosition, childPosition);
        viewholder.setChildUnChecked(groupPosition, childPosition);
    }

    @Override
    public void onGroupChecked(int groupPosition) {
        dataHolder.setGroupChecked(groupPosition);
        viewholder.setGroupChecked(groupPosition);
    }

    @Override
    public void onGroupUnChecked(int groupPosition) {
        dataHolder.setGroupUnChecked(groupPosition);
        viewholder.setGroupUnChecked(groupPosition);
    }

    /**
     * Reads all groups and children through dataHolder; group and child ids are their positions.
     */
    private class ExpandableListAdapter extends BaseExpandableListAdapter {
        private Activity activity;

        public ExpandableListAdapter(Activity hostActivity) {
            activity = hostActivity;
            ALLnoselect();
        }

        /**
         * Walks getCheckedDataList and calls onChildUnChecked for each index pair it visits.
         */
        public void ALLnoselect() {
            for (int i = 0; i < dataHolder.getCheckedDataList().size(); i++) {
                for (int j = 0; j < dataHolder.getCheckedDataList().get(i).getCartList().size(); j++) {
                    ((CartActivity) activity).onChildUnChecked(i, j);
                }
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            return dataHolder.getGroupData(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return dataHolder.getGroupCount();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return dataHolder.getChildData(groupPosition, childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return dataHolder.getChildCount(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new GroupView is built on every call; convertView is not reused. Registering it in
            // viewholder lets check-all and group toggles tick it later.
            final GroupView groupView = new GroupView((CartActivity) activity, getBaseContext());
            groupView.setGroupPosition(groupPosition);
            final GroupData groupData = (GroupData) getGroup(groupPosition);
            groupView.getGroupCheck().setChecked(groupData.isGroupSelected());
            groupView.getGroupName().setText(groupData.getSellerName());
            viewholder.setGroupView(groupPosition, groupView);

            groupView.getGroupCheck().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chooses the toggle direction from DataHolder rather than from the checkbox,
                    // then queues a total recompute.
                    if (dataHolder.isGroupSelected(groupPosition)) {
                        ((CartActivity) activity).onGroupUnChecked(groupPosition);
                    } else {
                        ((CartActivity) activity).onGroupChecked(groupPosition);
                    }

                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            });
            groupView.getGroupName().setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ShopActivity.class);
                    // The supplier id is sent under the "username" key.
                    intent.putExtra("username", groupData.getSupplierId());
                    intent.putExtra("company", groupData.getSellerName());
                    startActivity(intent);
                }
            });
            return groupView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildView childView;
            final ImageHolder holder;
            // Child rows reuse convertView through the ImageHolder tag, so one ChildView may show
            // different items over time.
            if (convertView == null) {
                holder = new ImageHolder();
                childView = new ChildView((CartActivity) activity, getBaseContext());
                holder.childView = childView;
                childView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
                childView = holder.childView;
            }

            // Positions are reset on each bind because a recycled view may last have shown another
            // item.
            childView.setGroupPosition(groupPosition);
            childView.setChildPosition(childPosition);

            final ChildData childData = (ChildData) getChild(groupPosition, childPosition);
            childView.getChildCheck().setChecked(childData.isChildSelected());
            childView.getChildName().setText(childData.getGoodsName());
            childView.getAddress().setText("库存地：" + childData.getAddress());
            childView.getBuyNumber().setText("" + childData.getBuyNum());
            childView.getBuyPrice().setText("￥" + new DecimalFormat("0.00").format(childData.getGoodsPrice()));
            childView.getSum().setText("￥" + new DecimalFormat("0.00").format(childData.getGoodsPrice() * childData.getBuyNum()));

            SimpleDraweeView imgView = (SimpleDraweeView) childView.getChildImage();
            imgView.setImageURI(Uri.parse(childData.getThumb()));

            // Reads the item from contentData by position rather than from childData.
            childView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), ProductDetail.class);
                    intent.putExtra("goodsName", contentData.get(groupPosition).getCartList().get(childPosition).getGoodsName());
                    intent.putExtra("goodsId", contentData.get(groupPosition).getCartList().get(childPosition).getGoodId());
                    intent.putExtra("username", contentData.get(groupPosition).getSupplierId());
                    intent.putExtra("company", contentData.get(groupPosition).getSellerName());
                    startActivity(intent);
                }
            });

            childView.getAdd().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 加减
                    int num = childData.getBuyNum();
                    // Caps the quantity at 100; at 100 the toast reads "最多只能购买100件". Local data,
                    // labels and totals change first, and the server update is sent last.
                    if (num < 100) {
                        childData.setBuyNum(num + 1);
                        childView.getBuyNumber().setText("" + (num + 1));
                        childView.getSum().setText("￥" + new DecimalFormat("0.00").format(childData.getGoodsPrice() * childData.getBuyNum()));

                        Message msg = Message.obtain();
                        msg.what = 1;
                        handler.sendMessage(msg);

                        updateCart(childData.getCartId(), (num + 1) + "");
                    } else {
                        Toast.makeText(getApplicationContext(), "最多只能购买" + num + "件", Toast.LENGTH_SHORT).show();
                    }

                }
            });


            childView.getDec().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the current count from the label rather than from childData. It stops
                    // at the item's minimum, and no message is shown there.
                    int num = Integer.parseInt(childView.getBuyNumber().getText().toString());
                    if (num > childData.getMinimum()) {
                        childData.setBuyNum(num - 1);
                        childView.getBuyNumber().setText("" + (num - 1));
                        childView.getSum().setText("￥" + new DecimalFormat("0.00").format(childData.getGoodsPrice() * childData.getBuyNum()));

                        Message msg = Message.obtain();
                        msg.what = 1;
                        handler.sendMessage(msg);

                        updateCart(childData.getCartId(), (num - 1) + "");
                    }

                }
            });

            // Registered in viewholder so check-all and group toggles can tick this row.
            viewholder.setChildView(groupPosition, childPosition, childView);
            childView.getChildCheck().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sent before the toggle below, but it is only queued, so the handler still
                    // sees the updated selection.
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);

                    if (dataHolder.isChildSelected(groupPosition, childPosition)) {
                        ((CartActivity) activity).onChildUnChecked(groupPosition, childPosition);
                    } else {
                        ((CartActivity) activity).onChildChecked(groupPosition, childPosition);
                    }
                }
            });

            return childView;
        }

        /**
         * Keeps the ChildView in the row's tag so a recycled row can find it again.
         */
        class ImageHolder {
            ChildView childView;
        }
    }
}
