/*
 * Stand-in for the quick-pay app's service (a billing service, not available here): it takes the
 * request and always answers unpaid.
 */
package com.chinaums.pppay.quickpay.service;

import android.os.Bundle;

public class QuickPayService extends IUmsQuickPayService.Stub {

    @Override
    public Bundle pay(Bundle request) {
        Bundle result = new Bundle();
        result.putString("resultStatus", "fail");
        result.putString("resultInfo", "订单" + request.getString("orderSN") + "未支付");
        return result;
    }
}
