/*
 * Shows the comments for one product. onCreate calls getList, which shows the loading overlay and
 * attaches a new ListAdapter. That adapter's constructor sends the "goodsId" extra as "mallid"
 * through MainHttp.getCommList. On success, the response's "total" fills the header view and, when
 * positive, its "commList" array replaces the adapter's empty array before the list is refreshed.
 * The overlay is closed on success, on a parse error and on request failure, and getView reads
 * each row's fields from that array by position.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;
import com.lzx.jipeihao.widget.AppLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductComment extends Activity {
    MainHttp http = new MainHttp();
    /**
     * The success callback refreshes the list through this field, so it must refer to the adapter
     * created and attached in getList.
     */
    ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_comment);
        getList();
    }

    public void addJson(String key, String value) {
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The overlay is shown before the adapter is built because the adapter's constructor starts
     * the request whose callbacks close it.
     */
    public void getList() {
        AppLoading.show(this);
        ListView listview = (ListView) findViewById(R.id.listview);
        adapter = new ListAdapter();
        listview.setAdapter(adapter);
    }

    class ListAdapter extends BaseAdapter {
        /**
         * Starts empty so getCount returns 0 until a response with a positive total replaces it;
         * with a total of 0 it stays empty and the list has no rows.
         */
        private JSONArray commentList = new JSONArray();

        public ListAdapter() {
            JSONObject object = new JSONObject();
            try {
                object.put("mallid", getIntent().getStringExtra("goodsId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            http.getCommList(object.toString(), new ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        ((TextView) findViewById(R.id.comment)).setText("商品评价（" + object.getInt("total") + "）");
                        if (object.getInt("total") > 0) {
                            // The whole array is swapped in rather than appended, so a later
                            // response would replace earlier rows.
                            commentList = object.getJSONArray("commList");
                            adapter.notifyDataSetChanged();
                        }
                        AppLoading.close();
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

        @Override
        public int getCount() {
            return commentList.length();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view is inflated and its child views cached in a ViewHolder
            // tag only when the list offers none to reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.item_product_comment, null);
                holder.buyer = (TextView) convertView.findViewById(R.id.buyer);
                holder.buyerComment = (TextView) convertView.findViewById(R.id.buyerComment);
                holder.commTimeStr = (TextView) convertView.findViewById(R.id.commTimeStr);
                holder.rbar = (RatingBar) convertView.findViewById(R.id.rbar);
                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();
            // Each field is read separately, so a missing key stops the remaining setters for that
            // row, and those views keep what they showed for an earlier row.
            try {
                holder.buyer.setText(commentList.getJSONObject(position).getString("buyer"));
                holder.buyerComment.setText(commentList.getJSONObject(position).getString("sellerComment"));
                holder.commTimeStr.setText(commentList.getJSONObject(position).getString("commTimeStr"));
                // The star value is read with getInt, so the bar always shows a whole number of
                // stars.
                holder.rbar.setRating(commentList.getJSONObject(position).getInt("sellerStar"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            TextView buyer, buyerComment, commTimeStr;
            RatingBar rbar;
        }
    }
}
