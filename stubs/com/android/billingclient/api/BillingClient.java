// Stand-in for the billing client: no billing service is rebuilt here, so every purchase answers not paid.
package com.android.billingclient.api;

import android.content.Context;

public class BillingClient {
    public interface PurchaseListener {
        void onPurchaseResult(boolean paid);
    }

    public BillingClient(Context context) { }

    public void purchase(String productId, PurchaseListener listener) { listener.onPurchaseResult(false); }
}
