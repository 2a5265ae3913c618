/*
 * Counts launches and elapsed time in its own rating_dialog preferences, and shows a rating
 * AlertDialog once both thresholds are met. The caller sets thresholds, texts and colour, then
 * calls show on each launch. Rate and Never stop the dialog for good. Later resets the count and
 * the clock and switches to the later thresholds.
 */
package rating;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.concurrent.TimeUnit;

/**
 * Asks for a rating once enough launches and days have passed. Each show() counts a launch.
 */
public class RatingDialogBuilder {

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * The thresholds are 0 until setLaunchConditions runs; textColor holds a colour resource id
     * that show resolves.
     */
    private int launches, days, laterLaunches, laterDays, textColor;
    private boolean cancelable = true;
    private String message, laterText, rateText, neverText;

    public RatingDialogBuilder(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("rating_dialog", Context.MODE_PRIVATE);
    }

    /** Shown after the given launches and days since the first launch, or since "later". */
    public void setLaunchConditions(int launches, int days, int laterLaunches, int laterDays) {
        this.launches = launches;
        this.days = days;
        this.laterLaunches = laterLaunches;
        this.laterDays = laterDays;
    }

    public void setCancelable(boolean cancelable) { this.cancelable = cancelable; }
    public void setMessage(String message) { this.message = message; }
    public void setTextColor(int colorRes) { textColor = colorRes; }
    public void setLaterButtonText(String text) { laterText = text; }
    public void setRateButtonText(String text) { rateText = text; }
    public void setNeverButtonText(String text) { neverText = text; }

    public void show() {
        if (prefs.getBoolean("never", false)) return;
        // since is the time of the first call; it is stored then and kept afterwards until Later
        // resets it.
        long now = System.currentTimeMillis(), since = prefs.getLong("since", now);
        int count = prefs.getInt("launches", 0) + 1;
        boolean later = prefs.getBoolean("later", false);
        // The count and start time are saved before the check, so every call counts, even one that
        // shows no dialog.
        prefs.edit().putInt("launches", count).putLong("since", since).apply();
        // Both limits must be reached; e.g. with launches 3 and days 0, the third call shows the
        // dialog, since 3 is not below 3 and no elapsed time is below zero days.
        if (count < (later ? laterLaunches : launches)
                || now - since < TimeUnit.DAYS.toMillis(later ? laterDays : days)) return;

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(ContextCompat.getColor(context, textColor));
        text.setPadding(48, 32, 48, 0);
        new AlertDialog.Builder(context).setView(text).setCancelable(cancelable)
                .setPositiveButton(rateText, (dialog, which) -> {
                    // Rating also sets never, so the dialog doesn't come back after the store page
                    // opens.
                    prefs.edit().putBoolean("never", true).apply();
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                })
                .setNeutralButton(laterText, (dialog, which) -> prefs.edit().putBoolean("later", true)
                        .putInt("launches", 0).putLong("since", System.currentTimeMillis()).apply())
                .setNegativeButton(neverText, (dialog, which) -> prefs.edit().putBoolean("never", true).apply())
                .show();
    }
}
