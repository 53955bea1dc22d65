/*
 * Shows a paged list of products fetched through MainHttp, ten rows per request, and opens a
 * detail or practice screen from a row. onCreate fills the shared request body json with page 1
 * and size 10. getList then builds the adapter, whose constructor sends the first request, and
 * adds a scroll listener that asks the adapter for another page when scrolling stops on the last
 * row. pageNum and json are shared by the activity and the adapter: each successful response
 * raises pageNum, and the listener copies it into json before the next request.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;
import com.lzx.jipeihao.widget.AppLoading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductStyle extends Activity {

    MainHttp http = new MainHttp();
    ListAdapter adapter;
    /**
     * Request body reused for every page request; after onCreate only pageNum changes, and
     * pageSize stays 10.
     */
    JSONObject json = new JSONObject();
    /**
     * Next page to ask for; it starts at 1 and becomes 2 once the first page arrives.
     */
    int pageNum = 1;

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_style);

        try {
            // These must be set before getList, because the adapter constructor serializes json at
            // once.
            json.put("pageNum", pageNum);
            json.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getList();
    }

    public void getList() {

        // The first page's callbacks close this indicator on success, on failure and on a JSON
        // error.
        AppLoading.show(this);
        ListView listview = (ListView) findViewById(R.id.listview);
        // Creating the adapter sends the first page request.
        adapter = new ListAdapter();
        listview.setAdapter(adapter);
        //添加滚动到底部事件
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // 滚动到底部
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    // Example: with 10 rows loaded, this fires only when position 9 is the last
                    // visible row, so stopping midway loads nothing.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {

                        try {
                            // Copies the counter raised by the last success into the body; this
                            // runs before upData's guard, so it also happens when upData returns
                            // early.
                            json.put("pageNum", pageNum);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.upData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * The row count comes from count, which holds one null per loaded product, while the row data
     * come from ProductList by position, so the two must grow together.
     */
    class ListAdapter extends BaseAdapter {
        private ArrayList<String> count = new ArrayList<String>();
        private JSONArray ProductList = new JSONArray();
        /** A next page is on its way; total is the server's, so no page is asked once every row is in. */
        private boolean loading = false;
        /**
         * The first page's total; it stays 0 until that page arrives, so upData's check (0 >= 0)
         * blocks any scroll request before then.
         */
        private int total = 0;

        public ListAdapter() {

            http.getCuisineMap(json.toString(), new ResponseHandler() {

                @Override
                public void onSuccess(String response) {

                    try {

                        JSONObject data = new JSONObject(response);
                        // Stored before the branch, so a total of 0 also makes upData return
                        // early.
                        total = data.getInt("total");

                        if (data.getInt("total") > 0) {

                            // The first page replaces the empty array outright.
                            ProductList = data.getJSONArray("rsList");

                            for (int i = 0; i < ProductList.length(); i++) {
                                count.add(null);
                            }

                            pageNum = pageNum + 1;
                            // Runs after count is padded, so getCount matches ProductList's
                            // length.
                            adapter.notifyDataSetChanged();
                        } else {
                            // With no rows, the empty-result text is shown instead.
                            TextView sorry = (TextView) findViewById(R.id.sorry);
                            sorry.setVisibility(View.VISIBLE);
                        }

                        AppLoading.close();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppLoading.close();
                    }
                }

                @Override
                public void onFailure(String response) {
                    AppLoading.close();
                }
            });

        }

        public void upData() {

            if (loading || count.size() >= total) return;
            loading = true;
            http.getCuisineMap(json.toString(), new ResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    loading = false;
                    try {

                        // The counter moves on only when a page arrives; after a failed request
                        // the next scroll asks for the same page again.
                        pageNum = pageNum + 1;
                        StringBuffer array = new StringBuffer();
                        array.append(ProductList.toString());
                        // Merges as text: the old array's closing bracket becomes a comma and the
                        // new array is appended without its opening bracket, e.g. "[a,b]" and
                        // "[c]" give "[a,b," + "c]" = "[a,b,c]".
                        array.setCharAt(array.length() - 1, ',');
                        array.append(new JSONObject(response).getJSONArray("rsList").toString().substring(1));
                        ProductList = new JSONArray(array.toString());

                        int end = ProductList.length();

                        // Rows are added only when the merged length does not exceed the new
                        // response's total; starting at count.size() adds just the new positions,
                        // e.g. 10 to 19 for a full second page.
                        if (end <= new JSONObject(response).getInt("total"))
                            for (int i = count.size(); i < end; i++) {
                                count.add(null);
                            }

                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String response) {
                    loading = false;
                }
            });
        }

        @Override
        public int getCount() {
            return count.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the JSON row; callers read ProductList themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Views are inflated and looked up only for new rows; a recycled view gets its
            // ViewHolder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_product, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.spec = (TextView) convertView.findViewById(R.id.spec);
                holder.yield = (TextView) convertView.findViewById(R.id.yield);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.add = (Button) convertView.findViewById(R.id.add);
                holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            try {

                // A missing key throws here, which skips the remaining fields and both click
                // handlers for this row; the view is still returned.
                holder.title.setText(ProductList.getJSONObject(position).getString("title"));
                holder.spec.setText("毛利率：" + ProductList.getJSONObject(position).getString("grossprofitrate"));
                holder.yield.setText("适用餐饮类型：" + ProductList.getJSONObject(position).getString("diningtype"));
                holder.price.setText("￥" + ProductList.getJSONObject(position).getString("price"));
                holder.thumb.setImageURI(Uri.parse(ProductList.getJSONObject(position).getString("thumb")));
                holder.add.setVisibility(View.VISIBLE);
                // Listeners are replaced on every bind and capture the final position, so a
                // recycled view opens the row it now shows.
                holder.add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // The detail screen gets the title as goodsName and voteid as goodsId.
                            Intent intent = new Intent(getApplicationContext(), ProductDetail.class);
                            intent.putExtra("goodsName", ProductList.getJSONObject(position).getString("title"));
                            intent.putExtra("goodsId", ProductList.getJSONObject(position).getString("voteid"));
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            // The practice screen gets the same two extras plus methods, material,
                            // thumb and introduce in a bundle; any missing key stops the launch.
                            JSONObject item = ProductList.getJSONObject(position);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("methods", item.getString("methods"));
                            bundle.putString("material", item.getString("material"));
                            bundle.putString("thumb", item.getString("thumb"));
                            bundle.putString("introduce", item.getString("introduce"));
                            intent.putExtra("goodsName", item.getString("title"));
                            intent.putExtra("goodsId", item.getString("voteid"));
                            intent.putExtras(bundle);
                            startActivity(intent.setClass(ProductStyle.this, PracticeAcitivity.class));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {

            Button add;
            TextView title, spec, yield, price;
            ImageView thumb;
        }
    }
}
