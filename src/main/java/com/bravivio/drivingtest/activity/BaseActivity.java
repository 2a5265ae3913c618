/*
 * Shared base for the app's screens: toolbar setup, a banner ad that premium users never load,
 * toasts, and menu handling for up and the practice-tests item. Subclasses call the toolbar and
 * banner setup only after setContentView, because all of them look up views in the content.
 */
package com.bravivio.drivingtest.activity;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivio.drivingtest.GlobalApplication;
import com.bravivio.drivingtest.R;
import com.google.android.gms.ads.AdView;

import preferences.PreferenceStore;

public class BaseActivity extends AppCompatActivity {

    protected GlobalApplication application;
    protected AdView adView;

    protected void setupToolbar() {
        setupHomeToolbar();
        // getSupportActionBar returns non-null only after setSupportActionBar, so the home setup
        // must run first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void setupHomeToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
    }

    protected void loadBannerAd() {
        adView = findViewById(R.id.adView);
        // Premium is read from the preferences on every call, so a purchase made during this run
        // takes effect the next time a screen loads its banner.
        if (isPremiumUser()) {
            adView.setVisibility(View.GONE);
        } else {
            adView.loadAd();
        }
    }

    public void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public boolean isPremiumUser() {
        return PreferenceStore.getInstance(this).isPremium();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen rather than navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_practice_tests) {
            startActivity(new Intent(this, ECActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
