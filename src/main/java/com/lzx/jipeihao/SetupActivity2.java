/*
 * A settings screen with a default-address switch and a clear-cache action. The switch works like
 * the notification one: it is loaded with HttpBase.getSetup, flipped on tap and saved with
 * HttpBase.Setup. Tapping layout2 shows the confirmation panel layout3; no hides it, and ok hides
 * it, deletes the files in the app's external cache directory and shows a toast.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lzx.jipeihao.http.HttpBase;

import java.io.File;

public class SetupActivity2 extends Activity implements View.OnClickListener {

    Boolean useDefaultAddress = false;

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup2);

        // The flag is stored under the key "address"; renaming the key would lose saved values.
        useDefaultAddress = HttpBase.getSetup(this, "address");

        if (useDefaultAddress) {
            ((ImageView) findViewById(R.id.notice)).setBackgroundResource(R.mipmap.icon_setup_on);
        } else {
            ((ImageView) findViewById(R.id.notice)).setBackgroundResource(R.mipmap.icon_setup_off);
        }

        ((ImageView) findViewById(R.id.notice)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout2)).setOnClickListener(this);
        ((Button) findViewById(R.id.no)).setOnClickListener(this);
        ((Button) findViewById(R.id.ok)).setOnClickListener(this);
    }

    /**
     * Deletes only the directory's direct entries, and File.delete returns false for a non-empty
     * subdirectory, so nested files stay; the results of delete are not checked.
     */
    private static void deleteFiles(File file){

        // A path that is missing or is a plain file is left alone.
        if (file != null && file.exists() && file.isDirectory()) {
            for (File item : file.listFiles()) {
                item.delete();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.notice:

                if (useDefaultAddress) {
                    useDefaultAddress = false;
                    ((ImageView) findViewById(R.id.notice)).setBackgroundResource(R.mipmap.icon_setup_off);
                } else {
                    useDefaultAddress = true;
                    ((ImageView) findViewById(R.id.notice)).setBackgroundResource(R.mipmap.icon_setup_on);
                }

                // Saved on each tap under the same key that onCreate reads.
                HttpBase.Setup(this, "address", useDefaultAddress);

                break;

            // Only opens the confirmation panel; nothing is deleted yet.
            case R.id.layout2:

                ((LinearLayout) findViewById(R.id.layout3)).setVisibility(View.VISIBLE);

                break;

            case R.id.no:

                ((LinearLayout) findViewById(R.id.layout3)).setVisibility(View.GONE);

                break;

            case R.id.ok:

                ((LinearLayout) findViewById(R.id.layout3)).setVisibility(View.GONE);
                // The path is the external storage root plus Android/data/com.lzx.jipeihao/cache.
                deleteFiles(new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.lzx.jipeihao/cache"));
                // The toast shows whether or not any file was actually deleted.
                Toast.makeText(getApplicationContext(), "清除成功", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
