/*
 * Robolectric tests of the first screen, found through the manifest's launcher intent. They check
 * that choosing the permit test stores category P and opens the home screen in a new, cleared
 * task. They also check that, with no network, the choice shows a toast and changes nothing.
 */
package com.bravivio.drivingtest.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivio.drivingtest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import preferences.PreferenceStore;

/** Starts the app as the launcher does: the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class ECActivityTest {

    @SuppressWarnings("unchecked")
    private AppCompatActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher class is resolved at run time, so the tests follow whichever activity the
        // manifest marks as the launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, postCreate, resume and visible, so its
        // views can be clicked.
        return Robolectric.buildActivity((Class<AppCompatActivity>) launcher, intent).setup().get();
    }

    @Test
    public void permitStoresCategoryAndOpensHomeAsNewTask() throws Exception {
        AppCompatActivity activity = launch();
        assertEquals("DMV Practice Tests", activity.getSupportActionBar().getTitle());
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.app_ver)).getText().toString());
        activity.findViewById(R.id.pt_permit).performClick();
        assertEquals("P", PreferenceStore.getInstance(activity).getTestCategory());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EHActivity.class.getName(), next.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that each is set while allowing any other flags.
        assertEquals(flags, next.getFlags() & flags);
    }

    @Test
    public void offlineShowsToastAndKeepsCategory() throws Exception {
        Activity activity = launch();
        // A category other than P is stored first, so an unchanged M shows that the click wrote
        // nothing.
        PreferenceStore.getInstance(activity).setTestCategory("M");
        // With no active network, GlobalApplication.isNetworkAvailable returns false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.pt_gl).performClick();
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals("M", PreferenceStore.getInstance(activity).getTestCategory());
        // A null next intent means that no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
