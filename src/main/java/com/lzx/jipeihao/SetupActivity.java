/*
 * A settings screen with a notification switch, a feedback link and logout. The switch state is
 * read through HttpBase.getSetup on create and written back with HttpBase.Setup on each tap, with
 * the icon kept in step with the field. Logout asks for confirmation, then calls HttpBase.Exit,
 * posts a CartEvent keyed "cancelEvent" on the default EventBus and closes the screen.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lzx.jipeihao.event.CartEvent;
import com.lzx.jipeihao.function.AppUpdate;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;

import de.greenrobot.event.EventBus;

public class SetupActivity extends Activity implements View.OnClickListener {

    MainHttp http = new MainHttp();
    /**
     * Mirrors the stored "notice" setting; the icon and the stored value both follow it.
     */
    Boolean notice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        notice = HttpBase.getSetup(this, "notice");

        if (notice) {
            findViewById(R.id.notice).setBackgroundResource(R.mipmap.icon_setup_on);
        } else {
            findViewById(R.id.notice).setBackgroundResource(R.mipmap.icon_setup_off);
        }

        findViewById(R.id.notice).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);

        // Calls AppUpdate's getVersion each time this screen is created.
        new AppUpdate(this, true).getVersion();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.notice:

                if (notice) {
                    notice = false;
                    findViewById(R.id.notice).setBackgroundResource(R.mipmap.icon_setup_off);
                } else {
                    notice = true;
                    findViewById(R.id.notice).setBackgroundResource(R.mipmap.icon_setup_on);
                }

                // Saved after the flip, so the stored value matches the icon shown.
                HttpBase.Setup(this, "notice", notice);

                break;

            case R.id.feedback:
                startActivity(new Intent(getApplicationContext(), FeedbackActivity.class));
                break;

            case R.id.exit:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setMessage("确定退出吗？");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Exit runs first, then every subscriber to the default bus gets the
                        // "cancelEvent" CartEvent, and only then does the screen finish.
                        HttpBase.Exit(SetupActivity.this);
                        CartEvent myEvent = new CartEvent();
                        myEvent.key = "cancelEvent";
                        EventBus.getDefault().post(myEvent);
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel only closes the dialog and changes nothing.
                        dialog.dismiss();
                    }
                }).create().show();
                break;
        }
    }
}
