package com.lzx.jipeihao;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.chinaums.pppay.quickpay.service.IUmsQuickPayService;

/**
 * Process-wide holder for the binder to the com.chinaums.pppay quick-pay service.
 */
public class ServiceManager {

    /**
     * Null until onServiceConnected runs, and null again after a disconnect. Callers must check
     * it.
     */
    public IUmsQuickPayService mUmsQuickPayService;

    private static ServiceManager instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    public void bindQuickPayService(Context context) {
        Intent intent = new Intent();
        String servicePkgname = "com.chinaums.pppay";
        intent.setClassName(servicePkgname,
                "com.chinaums.pppay.quickpay.service.QuickPayService");
        // BIND_AUTO_CREATE starts the service if needed. The binding completes asynchronously, so
        // mUmsQuickPayService is set later.
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindQuickPayService(Context context) {
        // Must pair with a prior bind. Unbinding a connection that is not bound throws
        // IllegalArgumentException.
        context.unbindService(mConnection);
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  We are communicating with our
            // service through an IDL interface, so get a client-side
            // representation of that from the raw service object.
            mUmsQuickPayService = IUmsQuickPayService.Stub.asInterface(service);
            Log.e("TAG", "成功绑定服务");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mUmsQuickPayService = null;
        }
    };
}
