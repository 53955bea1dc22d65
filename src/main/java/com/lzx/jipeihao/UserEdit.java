/*
 * Single-field editor: tapping the edit view returns the typed text to the caller as the "value"
 * extra with result code 1, then closes. An empty field leaves the screen open without a message.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzx.jipeihao.http.MainHttp;

public class UserEdit extends Activity {
    MainHttp http = new MainHttp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_edit);
        ((TextView) findViewById(R.id.edit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = ((EditText) findViewById(R.id.editText)).getText().toString();
                if (!value.equals("")) {
                    // Reuses the intent that started this screen, so any extras the caller put
                    // there come back along with "value".
                    Intent intent = getIntent();
                    intent.putExtra("value", value);
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }
}
