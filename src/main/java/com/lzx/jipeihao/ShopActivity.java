/*
 * Shows one company's shop screen. The company name comes from the launching intent, and the
 * company thumbnail is fetched through getShoppingInfo. Goods are listed in a ListView backed by
 * ListAdapter2. Three tab TextViews switch the goods category: each click recolours the tabs,
 * swaps their top icons and builds a fresh adapter, whose constructor itself sends the
 * getShopDetail request and fills its array when the response arrives. Item clicks read title and
 * itemid from the current adapter's array and open ProductDetail. Every request sends the intent's
 * "username" extra.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler2;
import com.lzx.jipeihao.widget.AppLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends Activity implements View.OnClickListener {
    /**
     * Text colours for unselected (black) and selected (blue) tabs, loaded once in onCreate.
     */
    int           black;
    int           blue;
    /**
     * The double-digit icons are the unselected look; onClick gives shop1, shop2 or shop3 only to
     * the tab that was clicked.
     */
    Drawable      shop11;
    Drawable      shop22;
    Drawable      shop33;
    Drawable      shop1;
    Drawable      shop2;
    Drawable      shop3;
    TextView      type1;
    TextView      type2;
    TextView      type3;
    ListView      listview2;
    /**
     * Replaced on every tab click; the item click listener and the response callback read
     * whichever adapter this field holds when they run.
     */
    ListAdapter2  adapter2;
    /**
     * Passed as the function argument to getShopDetail; onClick maps tabs type1, type2 and type3
     * to GOOD_TYPE1, GOOD_TYPE2 and GOOD_TYPE3.
     */
    public static final String GOOD_TYPE1 = "getNewShoppingGoods";
    public static final String GOOD_TYPE2 = "getEliteShoppingGoods";
    public static final String GOOD_TYPE3 = "getAllShoppingGoods";
    public static final String GOOD_TYPE4 = "getPromoShoppingGoods";  // 促销


    /**
     * One client shared by the activity and every adapter it creates.
     */
    MainHttp http = new MainHttp();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        ((TextView)findViewById(R.id.company)).setText(getIntent().getStringExtra("company"));
        ((TextView)findViewById(R.id.company)).requestFocus();

        type1 = (TextView) findViewById(R.id.type1);
        type2 = (TextView) findViewById(R.id.type2);
        type3 = (TextView) findViewById(R.id.type3);
        black = getResources().getColor(R.color.black);
        blue = getResources().getColor(R.color.blue);

        shop1 = getResources().getDrawable(R.mipmap.shop1);
        // Bounds must be set here because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws nothing for a drawable with empty bounds.
        shop1.setBounds(0, 0, shop1.getMinimumWidth(), shop1.getMinimumHeight());
        shop11 = getResources().getDrawable(R.mipmap.shop11);
        shop11.setBounds(0, 0, shop11.getMinimumWidth(), shop11.getMinimumHeight());
        shop2 = getResources().getDrawable(R.mipmap.shop2);
        shop2.setBounds(0, 0, shop2.getMinimumWidth(), shop2.getMinimumHeight());
        shop22 = getResources().getDrawable(R.mipmap.shop22);
        shop22.setBounds(0, 0, shop22.getMinimumWidth(), shop22.getMinimumHeight());
        shop3 = getResources().getDrawable(R.mipmap.shop3);
        shop3.setBounds(0, 0, shop3.getMinimumWidth(), shop3.getMinimumHeight());
        shop33 = getResources().getDrawable(R.mipmap.shop33);
        shop33.setBounds(0, 0, shop33.getMinimumWidth(), shop33.getMinimumHeight());
        listview2 = (ListView) findViewById(R.id.listview2);
        // The first list loads the GOOD_TYPE1 category, matching tab type1.
        adapter2 = new ListAdapter2(GOOD_TYPE1);
        listview2.setAdapter(adapter2);

        listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick( AdapterView< ? > parent, View view, int position, long id ) {

                    try {

                        Intent intent = new Intent(getApplicationContext(),ProductDetail.class);

                        // The position indexes ProductList directly, since getItem returns only
                        // the position; if "title" or "itemid" is missing, the JSONException is
                        // printed and no screen opens.
                        intent.putExtra("goodsName",adapter2.ProductList.getJSONObject(position).getString("title"));
                        intent.putExtra("goodsId",adapter2.ProductList.getJSONObject(position).getString("itemid"));

                        startActivity(intent);

                    } catch(JSONException e) {
                        e.printStackTrace();
                    }


                }
            });

        type1.setOnClickListener(this);
        type2.setOnClickListener(this);
        type3.setOnClickListener(this);

        JSONObject json = new JSONObject();
        try {
            // If the extra is absent, put with a null value leaves no mapping, so the body sent is
            // an empty object.
            json.put("username", getIntent().getStringExtra("username"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        http.getShoppingInfo(json.toString(),new ResponseHandler2() {

            // Failures are ignored, so the thumbnail view keeps whatever the layout gives it.
            @Override
            public void onFailure(String result) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    // Expects a response shaped like {"company":{"thumb":url}}; any other shape is
                    // only logged.
                    String thumb = new JSONObject(result).getJSONObject("company").getString("thumb");
                    ((SimpleDraweeView)findViewById(R.id.thumb)).setImageURI(Uri.parse(thumb));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.type1:
                type1.setTextColor(blue);
                type1.setCompoundDrawables(null, shop1, null, null);
                type2.setTextColor(black);
                type2.setCompoundDrawables(null, shop22, null, null);
                type3.setTextColor(black);
                type3.setCompoundDrawables(null, shop33, null, null);
                // Each click creates a new adapter, which starts empty and shows the loading
                // dialog until its own response arrives.
                adapter2 = new ListAdapter2(GOOD_TYPE1);
                listview2.setAdapter(adapter2);
                break;
            case R.id.type2:
                type1.setTextColor(black);
                type1.setCompoundDrawables(null, shop11, null, null);
                type2.setTextColor(blue);
                type2.setCompoundDrawables(null, shop2, null, null);
                type3.setTextColor(black);
                type3.setCompoundDrawables(null, shop33, null, null);
                adapter2 = new ListAdapter2(GOOD_TYPE2);
                listview2.setAdapter(adapter2);
                break;
            case R.id.type3:
                type1.setTextColor(black);
                type1.setCompoundDrawables(null, shop11, null, null);
                type2.setTextColor(black);
                type2.setCompoundDrawables(null, shop22, null, null);
                type3.setTextColor(blue);
                type3.setCompoundDrawables(null, shop3, null, null);
                adapter2 = new ListAdapter2(GOOD_TYPE3);
                listview2.setAdapter(adapter2);
                break;
        }
    }

    class ListAdapter2 extends BaseAdapter {
        /**
         * Starts as an empty array so getCount returns 0 before data arrives; on success it is
         * replaced whole, not merged.
         */
        private JSONArray ProductList;

        public ListAdapter2(String function) {
            ProductList = new JSONArray();
            JSONObject json = new JSONObject();
            try {
                json.put("username", getIntent().getStringExtra("username"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Shown before the request; both callbacks close it, so every request ends the dialog
            // whatever its result.
            AppLoading.show(ShopActivity.this);
            http.getShopDetail(function, json.toString(),new ResponseHandler2() {

                @Override
                public void onFailure(String result) {
                    AppLoading.close();
                }

                @Override
                public void onSuccess(String result) {
                    AppLoading.close();
                    try {
                        // Expects {"shopping":[...]}; if parsing fails, the array stays as it was
                        // (empty for a new adapter).
                        ProductList = new JSONObject(result).getJSONArray("shopping");
                        // Notifies through the activity field rather than this instance, so it
                        // reaches whichever adapter is current when the response arrives.
                        adapter2.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }



        @Override
        public int getCount() {
            return ProductList.length();
        }

        @Override
        public Object getItem( int position ) {
            // Returns the position itself, not the JSON item; callers read ProductList by index
            // instead.
            return position;
        }

        @Override
        public long getItemId( int position ) {
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            ViewHolder holder;
            // Rows are inflated once and then recycled, with their child views cached in a
            // ViewHolder kept as the row's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.item_product, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.spec = (TextView) convertView.findViewById(R.id.spec);
                holder.yield = (TextView) convertView.findViewById(R.id.yield);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.thumb = (SimpleDraweeView) convertView.findViewById(R.id.thumb);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                holder.title.setText(ProductList.getJSONObject(position).getString("title"));
                // The "型号：" and "出成率：" labels are prefixed to the raw string values.
                holder.spec.setText("型号："+ProductList.getJSONObject(position).getString("spec"));
                holder.yield.setText("出成率："+ProductList.getJSONObject(position).getString("yield"));
                // Builds the price label from two keys: price "12.5" with unitname "kg" gives
                // "￥12.5/kg".
                holder.price.setText("￥"+ProductList.getJSONObject(position).getString("price")+"/"+ProductList.getJSONObject(position).getString("unitname"));
                holder.thumb.setImageURI(Uri.parse(ProductList.getJSONObject(position).getString("thumb")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Caches the five child views of an item_product row so that getView skips findViewById on
         * recycled rows.
         */
        class ViewHolder {
            TextView title;
            TextView spec;
            TextView yield;
            TextView price;
            SimpleDraweeView thumb;

        }
    }
}
