/*
 * Takes an order's number, amount, status and platter value from the intent, shows the number and
 * amount, and pays through the quick pay service that ServiceManager binds in onCreate and unbinds
 * in onDestroy. A tap on the pay button sends the order number and the amount in cents to the
 * service. On a success status the payment is reported to the server through MainHttp, and
 * tv_callback shows the final outcome.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.chinaums.pppay.quickpay.service.IUmsQuickPayService;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler2;

import java.text.DecimalFormat;

/**
 * 银联支付：经ServiceManager绑定的快捷支付服务付款，成功后上报支付结果
 */
public class UnionpayActivity extends Activity {
    MainHttp http = new MainHttp();
    /**
     * Status and platter are not used for the payment itself; they are passed unchanged to the
     * server report after a successful payment.
     */
    String orderSN, platter;
    double payamount;
    int Status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_payment);
        // The extras must hold orderSN, payamount, Status and platter; the amount is shown with
        // two decimals, so 12.5 appears as ￥12.50.
        Bundle bundle = getIntent().getExtras();
        orderSN = bundle.getString("orderSN");
        payamount = bundle.getDouble("payamount");
        Status = bundle.getInt("Status");
        platter = bundle.getString("platter");

        ((TextView) findViewById(R.id.tv_merOrderID)).setText(orderSN);
        ((TextView) findViewById(R.id.tv_amount)).setText("￥" + new DecimalFormat("0.00").format(payamount));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_order_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        // Binding completes asynchronously, so mUmsQuickPayService can still be null when the
        // button is tapped; pay() checks for that.
        ServiceManager.getInstance().bindQuickPayService(this);
    }

    private void pay() {
        final TextView callback = (TextView) findViewById(R.id.tv_callback);
        IUmsQuickPayService service = ServiceManager.getInstance().mUmsQuickPayService;
        // With no connected service, show failure with a reason and send nothing.
        if (service == null) {
            callback.setText(getString(R.string.pay_fail) + "：支付服务未连接");
            return;
        }
        Bundle request = new Bundle();
        request.putString("orderSN", orderSN);
        // The service takes whole cents, so 12.5 becomes 1250; rounding keeps 19.99, whose product
        // is 1998.9999… in floating point, at 1999.
        request.putInt("payamount", (int) Math.round(payamount * 100));
        try {
            Bundle result = service.pay(request);
            // Only a resultStatus of exactly "success" counts; any other value, including a
            // missing one, shows resultInfo instead.
            if ("success".equals(result.getString("resultStatus"))) {
                // The success text appears only after the server accepts the report, so a paid
                // order whose report fails still shows pay_fail.
                http.unipayPlatterStatus(orderSN, platter, Status, (int) Math.round(payamount * 100), new ResponseHandler2() {
                    @Override
                    public void onSuccess(String content) {
                        callback.setText(R.string.pay_success);
                    }

                    @Override
                    public void onFailure(String msg) {
                        callback.setText(R.string.pay_fail);
                    }
                });
            } else {
                callback.setText(getString(R.string.pay_fail) + "：" + result.getString("resultInfo"));
            }
        } catch (RemoteException e) {
            // A failed remote call leaves the payment unconfirmed and shows pay_fail.
            callback.setText(R.string.pay_fail);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bind in onCreate.
        ServiceManager.getInstance().unbindQuickPayService(this);
    }
}
