/*
 * Presents a practice-test screen with three buttons, each tied to a one-letter test category. A
 * click first checks network availability. With a connection it stores the button's letter through
 * PreferenceStore and starts EHActivity in a fresh task; without one it shows a toast and stays
 * put. onCreate sets the title from the stored course name, wires the buttons to this listener,
 * fills the version label and loads the banner ad.
 */
package com.bravivio.drivingtest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravivio.drivingtest.GlobalApplication;
import com.bravivio.drivingtest.R;

import preferences.PreferenceStore;

//  Practice test page
public class ECActivity extends BaseActivity implements
        View.OnClickListener {
     @Override
    public void onClick(View view) {
        // The intent is built once before the switch and shared by the three handled ids; a click
        // on any other view matches no case, so nothing is started.
        Intent activityIntent = new Intent(getBaseContext(), EHActivity.class);

        switch (view.getId()) {
            case R.id.pt_permit: {
                if (GlobalApplication.isNetworkAvailable(this)) {
                    // The stored letter is the only difference between the three cases: P here, M
                    // and C below. It is written before startActivity, so the new category is
                    // already in the store when EHActivity starts.
                    PreferenceStore.getInstance(this).setTestCategory("P");
                    // NEW_TASK together with CLEAR_TASK empties the current task before EHActivity
                    // starts, so this screen is not left behind it on the back stack and Back does
                    // not return here.
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(activityIntent);
                } else {
                    // Without a connection neither the stored category nor the back stack is
                    // touched.
                    showToast(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
                }
                break;
            }
            case R.id.pt_mp: {
                if (GlobalApplication.isNetworkAvailable(this)) {
                    PreferenceStore.getInstance(this).setTestCategory("M");
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(activityIntent);
                } else {
                    showToast(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
                }
                break;
            }
            case R.id.pt_gl: { /* Pt For Gl Mode */
                if (GlobalApplication.isNetworkAvailable(this)) {
                    PreferenceStore.getInstance(this).setTestCategory("C");
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(activityIntent);
                } else {
                    showToast(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
                }
                break;
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_activity);
        application = (GlobalApplication) getApplication();
        //Set toolbar title

        setupToolbar();
        // The course name falls back to a string resource, so the title never reads "null".
        getSupportActionBar().setTitle(PreferenceStore.getInstance(this).getCourseName() + " Practice Tests");

        //Declare Action Buttons
        findViewById(R.id.pt_permit).setOnClickListener(this);
        findViewById(R.id.pt_mp).setOnClickListener(this);
        findViewById(R.id.pt_gl).setOnClickListener(this);

        final TextView appVer = findViewById(R.id.app_ver);
        appVer.setText(R.string.app_ver);

        loadBannerAd();
    }
}
