/*
 * Paged message list. onCreate seeds the shared paramJson with pageNum 1 and HttpBase.mobile, then
 * getList builds a ListAdapter whose constructor requests the first page. Each time scrolling
 * stops on the last row, the current pageNum is written into paramJson and upData fetches that
 * page and appends it. pageNum is the next page to request and moves forward only after a
 * non-empty page arrives. Rows are drawn from messageList, while getCount comes from the separate
 * count list.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;
import com.lzx.jipeihao.widget.AppLoading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 */
public class UserMessage extends Activity {
    MainHttp http = new MainHttp();
    /**
     * One request body is reused for every page; addJson overwrites "pageNum" in place, so later
     * requests keep the same mobile.
     */
    JSONObject paramJson = new JSONObject();
    int pageNum = 1;
    ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        addJson("pageNum", "" + pageNum);
        addJson("mobile", HttpBase.mobile);
        getList();
    }

    /**
     * JSONObject.put replaces an existing key, so calling this again with "pageNum" updates the
     * page instead of adding a field.
     */
    public void addJson(String key, String value) {
        try {
            paramJson.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getList() {
        AppLoading.show(this);
        ListView listview = (ListView) findViewById(R.id.listview);
        adapter = new ListAdapter();
        listview.setAdapter(adapter);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE: {
                        // Fires only when the list comes to rest with the final row visible; with
                        // 20 rows, that means position 19 is the last visible one.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            addJson("pageNum", "" + pageNum);
                            adapter.upData();
                        }
                        break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    class ListAdapter extends BaseAdapter {
        private JSONArray messageList = new JSONArray();
        /**
         * Only its size matters: each entry is a null placeholder, and getCount returns its size,
         * so a row exists only where a placeholder was added.
         */
        private ArrayList<String> count = new ArrayList<String>();
        /**
         * Set while a page request is in flight, so repeated scroll stops cannot request the same
         * page twice.
         */
        private boolean loading = false;

        public ListAdapter() {
            http.getSmsList(paramJson.toString(), new ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        messageList = object.getJSONArray("smsList");
                        for (int i = 0; i < messageList.length(); i++) {
                            count.add(null);
                        }
                        pageNum = pageNum + 1;
                        adapter.notifyDataSetChanged();
                        AppLoading.close();
                    } catch (JSONException e) {
                        // A malformed first response only hides the loading indicator and leaves
                        // the list empty.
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
            // 上一页未返回时不再请求
            if (loading) return;
            loading = true;
            http.getSmsList(paramJson.toString(), new ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    // Cleared before parsing, so after an empty or malformed page the next scroll
                    // stop can request again.
                    loading = false;
                    try {
                        // 空页（已到末页）不拼接，页码不变
                        if (new JSONObject(response).getJSONArray("smsList").length() == 0) return;
                        pageNum = pageNum + 1;
                        JSONObject object = new JSONObject(response);
                        // 将原有列表的结尾"]"换为","，再接上新列表去掉开头"["的部分
                        StringBuffer sb = new StringBuffer();
                        sb.append(messageList.toString());
                        // Joins the two arrays as text: with "[{a},{b}]" and a new page "[{c}]",
                        // the last "]" becomes "," and the new text minus its "[" is appended,
                        // giving "[{a},{b},{c}]".
                        sb.setCharAt(sb.length() - 1, ',');
                        sb.append(object.getJSONArray("smsList").toString().substring(1));
                        messageList = new JSONArray(sb.toString());
                        int start = count.size();
                        int end = messageList.length();
                        int total = object.getInt("totalSize");
                        // Placeholders for the new messages are added only if the merged length
                        // does not exceed totalSize. With 20 shown, 10 arriving and totalSize 30,
                        // rows 20 to 29 are added; with totalSize 25, none are.
                        if (end <= total) {
                            for (int i = start; i < end; i++) {
                                count.add(null);
                            }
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
            // Returns the position, not the message; rows read their data from messageList
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows keep their three TextViews in the view tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_message, null);
                holder.supplierName = (TextView) convertView.findViewById(R.id.supplierName);
                holder.sendTime = (TextView) convertView.findViewById(R.id.sendTime);
                holder.SMScontent = (TextView) convertView.findViewById(R.id.SMScontent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // If a field is missing, the row keeps whatever text its recycled view last showed,
            // because the exception is only printed.
            try {
                holder.supplierName.setText(messageList.getJSONObject(position).getString("supplierName"));
                holder.sendTime.setText(messageList.getJSONObject(position).getString("sendTime"));
                holder.SMScontent.setText(messageList.getJSONObject(position).getString("SMScontent") + "件");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            TextView supplierName;
            TextView sendTime;
            TextView SMScontent;
        }
    }
}
