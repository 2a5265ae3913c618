/*
 * Gives each install a random UUID user id on its first start, and offers a static check for an
 * active, connected network.
 */
package com.bravivio.drivingtest;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.UUID;

import preferences.PreferenceStore;

public class GlobalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The install gets its user id on first start; favourites and the challenge bank need one.
        PreferenceStore store = PreferenceStore.getInstance(this);
        // TextUtils.isEmpty treats null and an empty string alike, so either gets a new id, while
        // a stored id is kept across starts.
        if (TextUtils.isEmpty(store.getUserId())) store.setUserId(UUID.randomUUID().toString());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, the same as a network that is
        // present but not connected.
        return info != null && info.isConnected();
    }
}
