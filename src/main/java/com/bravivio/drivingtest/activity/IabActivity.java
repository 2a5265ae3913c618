/*
 * Offers the remove_ads purchase through the billing client and shows its outcome in the status
 * text.
 */
package com.bravivio.drivingtest.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.bravivio.drivingtest.R;

import preferences.PreferenceStore;

/**
 * Remove ads: a purchase through the billing client; only a completed one makes the user premium.
 */
public class IabActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iab);
        setupToolbar();
        getSupportActionBar().setTitle(R.string.remove_ads);
        TextView status = findViewById(R.id.status);
        findViewById(R.id.buy).setOnClickListener(v -> new BillingClient(this).purchase("remove_ads", paid -> {
            // Premium is only ever set to true here, never cleared, so an unpaid attempt leaves an
            // earlier purchase in place.
            if (paid) PreferenceStore.getInstance(this).setPremium(true);
            status.setText(paid ? R.string.purchase_done : R.string.purchase_not_completed);
        }));
    }
}
