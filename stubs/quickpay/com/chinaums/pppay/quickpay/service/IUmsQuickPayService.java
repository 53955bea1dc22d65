/*
 * Stand-in for outside code: the service interface of the quick-pay app (com.chinaums.pppay),
 * which is not available here. Only what the app calls: Stub.asInterface and pay.
 */
package com.chinaums.pppay.quickpay.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUmsQuickPayService extends IInterface {

    /**
     * Pays one order. The request holds orderSN and payamount (in fen); the answer holds
     * resultStatus ("success" when paid) and resultInfo.
     */
    Bundle pay(Bundle request) throws RemoteException;

    abstract class Stub extends Binder implements IUmsQuickPayService {
        private static final String DESCRIPTOR = "com.chinaums.pppay.quickpay.service.IUmsQuickPayService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUmsQuickPayService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IUmsQuickPayService ? (IUmsQuickPayService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
