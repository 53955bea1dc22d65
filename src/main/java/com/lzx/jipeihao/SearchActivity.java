/*
 * A search screen. Typing a word and pressing done records it in a comma-separated history in the
 * "search_name" preferences, then opens ProductList with a query built from the word. Each
 * onResume rebuilds the history grid from those preferences, showing the four newest words, plus a
 * grid of three fixed names. Tapping any cell opens ProductList the same way, and the delete
 * button empties the stored history.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lzx.jipeihao.adapter.HistoryAdapter;
import com.lzx.jipeihao.http.MainHttp;

public class SearchActivity extends Activity {

    MainHttp http = new MainHttp();

    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        editText = (EditText) findViewById(R.id.search);

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard before leaving the screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findViewById(R.id.done).getWindowToken(), 0);

                String word = editText.getText().toString();
                SharedPreferences sp = getSharedPreferences("search_name", MODE_PRIVATE);
                // History is stored newest first, with a comma after each word, e.g. "b,a,".
                String longHistory = sp.getString("product_history", "");

                // A word is stored only if that whole word is not already in the history.
                if (!("," + longHistory).contains("," + word + ",")) {
                    // The check adds a leading comma so the first word can match too (",b,a,"
                    // contains ",b,"); prepending keeps the newest first, so "b,a," plus "c"
                    // becomes "c,b,a,".
                    StringBuilder sb = new StringBuilder(longHistory);
                    sb.insert(0, word + ",");
                    // commit writes synchronously, so the onResume on return reads the new entry.
                    sp.edit().putString("product_history", sb.toString()).commit();
                }

                Intent intent = new Intent(SearchActivity.this.getApplicationContext(), ProductList.class);
                // The word goes into both the title and productname fields of the query, wrapped
                // in asterisks, while the title extra carries the bare word.
                intent.putExtra("word", "title:*" + word + "* productname:*" + word + "*");
                intent.putExtra("title", word);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {

        // Rebuilt on every resume, so a word saved before opening ProductList shows up on return.
        initAutoComplete();
        super.onResume();
    }

    private void initAutoComplete() {

        final GridView gridview = (GridView) findViewById(R.id.gridview);
        SharedPreferences sp = getSharedPreferences("search_name", MODE_PRIVATE);
        String longHistory = sp.getString("product_history", "");

        // An empty history leaves this grid and its click listener untouched.
        if (!longHistory.equals("")) {

            // split drops the trailing empty piece, so "c,b,a," gives three words.
            final String[] history = longHistory.split(",");
            HistoryAdapter arr = new HistoryAdapter(history, SearchActivity.this);

            // Only the first four, which are the newest; six stored words show the first four.
            if (history.length > 4) {
                String[] newest = new String[4];
                System.arraycopy(history, 0, newest, 0, 4);
                arr = new HistoryAdapter(newest, SearchActivity.this);
            }

            gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridview.setAdapter(arr);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(SearchActivity.this.getApplicationContext(), ProductList.class);
                    // Reads the tapped cell's R.id.name view, so this relies on HistoryAdapter's
                    // item layout holding that id.
                    String word = ((TextView) view.findViewById(R.id.name)).getText().toString();
                    intent.putExtra("word", "title:*" + word + "* productname:*" + word + "*");
                    intent.putExtra("title", ((TextView) view.findViewById(R.id.name)).getText().toString());
                    startActivity(intent);
                }
            });
        }

        GridView gridview2 = (GridView) findViewById(R.id.gridview2);
        // Fixed suggestions, shown whatever the history holds.
        String[] resultNames = {"巴沙鱼柳", "巴沙鱼片", "巴沙鱼鳍"};
        HistoryAdapter arr = new HistoryAdapter(resultNames, SearchActivity.this);
        gridview2.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridview2.setAdapter(arr);

        gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(SearchActivity.this.getApplicationContext(), ProductList.class);
                String word = ((TextView) view.findViewById(R.id.name)).getText().toString();
                intent.putExtra("word", "title:*" + word + "* productname:*" + word + "*");
                intent.putExtra("title", ((TextView) view.findViewById(R.id.name)).getText().toString());
                startActivity(intent);
            }
        });

        findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 把保存的记录清除
                SharedPreferences sp = getSharedPreferences("search_name", MODE_PRIVATE);
                // Clears the stored string and drops the grid's adapter so it empties at once; the
                // next onResume then skips the history grid because the string is "".
                sp.edit().putString("product_history", "").commit();
                gridview.setAdapter(null);
            }
        });
    }
}
