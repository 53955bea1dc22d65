/*
 * Runs once when the app process starts, before any activity: it sets up Fresco's image pipeline,
 * then copies the saved login flag, username and password from the default shared preferences into
 * HttpBase's static fields, where the screens read them.
 */
package com.lzx.jipeihao;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.lzx.jipeihao.http.HttpBase;

/**
 * 应用启动：初始化Fresco，恢复保存的登录状态（MainActivity据此重新登录）
 */
public class JipeihaoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco must be initialized before any of its views are inflated; BUFFER_MEMORY picks the
        // pipeline's memory chunk type.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing keys fall back to logged out, with an empty name and password.
        HttpBase.islogin = preferences.getBoolean("islogin", false);
        HttpBase.username = preferences.getString("username", "");
        HttpBase.password = preferences.getString("password", "");
    }
}
