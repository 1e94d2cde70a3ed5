// Stand-in for the Play billing service interface IInAppBillingService (AIDL, version 3), which the app knows only as com.a.a.a.a.
package com.a.a.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface a extends IInterface {

    // getPurchases(apiVersion, packageName, type, continuationToken)
    Bundle a(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    // getSkuDetails(apiVersion, packageName, type, skusBundle)
    Bundle a(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    // getBuyIntent(apiVersion, packageName, sku, type, developerPayload)
    Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    // consumePurchase(apiVersion, packageName, purchaseToken)
    int b(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** The Stub a service implements. Services and the app share one process here, so no proxy. */
    abstract class a_2 extends Binder implements a {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public a_2() {
            attachInterface(this, DESCRIPTOR);
        }

        // asInterface(IBinder)
        public static a a(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof a)
                return (a) iin;
            // A binder with no local interface gives null here, whereas AIDL-generated asInterface
            // wraps it in a proxy that calls across processes.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
