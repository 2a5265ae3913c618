/*
 * Shows the home list of three entries and starts the work each entry needs. The list is the
 * shared items field: loadItems refills it with the saved practice progress or a fresh practice
 * entry, then favourites and the challenge bank, and notifies QuestionListAdapter. On each resume,
 * if no data version is stored, QuestionPollTask reloads local questions in the background before
 * asking SyncManager to sync; otherwise the sync starts at once, and SyncCallback refills the list
 * when it finishes. startFavorites and startChallengeBank check the network and the stored user
 * id, then BankSaveTask loads the exam questions and hands them to ExamDataManager.saveAll, whose
 * SaveCallback closes the progress dialog and opens EActivity.
 */
package com.bravivio.drivingtest.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bravivio.drivingtest.GlobalApplication;
import com.bravivio.drivingtest.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import adapters.QuestionListAdapter;
import constants.AppConfig;
import data.ExamDataManager;
import data.SyncManager;
import datasource.LocalQuestionRepository;
import model.ExamProgress;
import model.Question;
import preferences.PreferenceStore;
import rating.RatingDialogBuilder;

/**
 * Homepage activity. Select a test to begin
 */
public class EHActivity extends BaseActivity {

    public static final int STATUS_IDLE = 0;
    /**
     * Assigned in onCreate, which runs before onResume, so it is set by the time onResume passes
     * it to QuestionPollTask.
     */
    private EHActivity activity;
    QuestionListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * loadItems clears and refills this same list instance instead of replacing it, then notifies
     * the adapter that was built with it.
     */
    List<ExamProgress> items = new ArrayList<>();
    /**
     * Each resume with no data version overwrites this with a new task, so onDestroy can cancel
     * only the most recent one.
     */
    private QuestionPollTask pollTask;
    /**
     * Replaced on every favourites or challenge start; onDestroy dismisses the dialog of, and
     * cancels, only the last one assigned.
     */
    private BankSaveTask loadTask;

    private void showRatingDialog() {
        RatingDialogBuilder ratingDialogBuilder = new RatingDialogBuilder(this);
        ratingDialogBuilder.setLaunchConditions(3, 0, 4, 1);
        ratingDialogBuilder.setCancelable(false);
        ratingDialogBuilder.setMessage(getString(R.string.rating_dialog_experience));
        ratingDialogBuilder.setLaterButtonText(getString(R.string.rating_dialog_maybe_later));
        ratingDialogBuilder.setTextColor(R.color.textColor);
        ratingDialogBuilder.setRateButtonText("5 Stars");
        ratingDialogBuilder.setNeverButtonText("Never");
        ratingDialogBuilder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_px_home);
        setupHomeToolbar();


          activity = this;
        application = (GlobalApplication) getApplication();
        String courseName = PreferenceStore.getInstance(this).getCourseName();
        String title = "";
        // When AppConfig.mode is 6 the title comes from the static call below instead of the
        // stored course name.
        if(AppConfig.mode == 6){
            title = com.facebook.b_2.k(6);
        } else {
            title = courseName;
        }
        getSupportActionBar().setTitle(String.format("%s Practice Tests",title));


        loadBannerAd();



        recyclerView = findViewById(R.id.list);
        // A grid with a span count of 1 lays the entries out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        // The adapter must exist before loadItems runs, because loadItems calls
        // notifyDataSetChanged on it.
        adapter = new QuestionListAdapter(this, items);
        recyclerView.setAdapter(adapter);


        loadItems();


        //show rating dialog
        try{

            // Any exception while building or showing the rating dialog is recorded to
            // Crashlytics, so it cannot abort onCreate.
            activity.showRatingDialog();

        }catch (Exception ex){FirebaseCrashlytics.getInstance().recordException(ex);}

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_base, menu);

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    protected void onDestroy() {

        // The task's dialog is dismissed before the task is cancelled and before super.onDestroy,
        // while the window still exists. cancel(true) may interrupt a running doInBackground.
        if(loadTask != null){
            if(loadTask.progressDialog  != null && loadTask.progressDialog.isShowing()) {
                loadTask.progressDialog.dismiss();
            }
            loadTask.cancel(true);
        }

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no sync is requested
        // by a poll task after this point.
        if(pollTask != null) {
            pollTask.cancel(true);
        }
        // adView is inherited, presumably filled by loadBannerAd; it is destroyed before
        // super.onDestroy.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {

        if (adView != null) {
            // The ad is paused before super.onPause, and resumed at the end of onResume.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TextUtils.isEmpty is true for both null and "", so a version that was never stored also
        // takes the polling path.
        if(TextUtils.isEmpty(PreferenceStore.getInstance(this).getDataVersion())) {

                pollTask = new QuestionPollTask(activity);
                pollTask.execute();

        }else{
            // The callback holds this activity weakly, so a sync that outlives it does not keep it
            // alive.
            SyncManager.getInstance(this).sync(new SyncCallback(this));
        }
        if (adView != null) {
            adView.resume();
        }
    }

    /** The regular test with its saved progress, then favourites and the challenge bank. */
    void loadItems() {
        ExamProgress progress = PreferenceStore.getInstance(this).getProgress();
        items.clear();
        // Saved progress, when present, replaces the default practice entry, so the first row
        // shows it. The order is fixed: practice, favourites, challenge bank.
        items.add(progress != null ? progress : new ExamProgress(getString(R.string.practice_test), "PRACTICE"));
        items.add(new ExamProgress(getString(R.string.favorites), "FAVORITE"));
        items.add(new ExamProgress(getString(R.string.challenge_bank), "CHALLENGE_BANK"));
        // A full refresh, since all three entries may have changed.
        adapter.notifyDataSetChanged();
    }

    public void startFavorites(){

        // The bank type is stored before the network and user checks, so it changes even when no
        // task is started. startChallengeBank stores it only after both checks pass.
        PreferenceStore.getInstance(this).setBankType("FAVORITE");
        if (GlobalApplication.isNetworkAvailable(getBaseContext())) {
            // A missing user id stops here with a toast, so no dialog or task is created.
            if(TextUtils.isEmpty(PreferenceStore.getInstance(activity).getUserId())) {
                showToast(activity, getString(R.string.err_message_no_user), Toast.LENGTH_LONG);
            }else{

                loadTask = new BankSaveTask(activity, getString(R.string.msg_progress_favorite));
                loadTask.execute();
            }
        } else {
            showToast(activity, getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
        }
    }

    public void startChallengeBank(){

        if (GlobalApplication.isNetworkAvailable(getBaseContext())) {
            if(TextUtils.isEmpty(PreferenceStore.getInstance(activity).getUserId())) {
                showToast(activity, getString(R.string.err_message_no_user), Toast.LENGTH_LONG);
            }else{
                PreferenceStore.getInstance(this).setBankType("CHALLENGE_BANK");
                loadTask = new BankSaveTask(activity, getString(R.string.msg_progress_challenge));
                loadTask.execute();
            }
        } else {
            showToast(activity, getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
        }
    }

    /**
     * Shows a spinner dialog, loads the exam questions in the background and passes them to
     * saveAll. The dialog field stays package-visible so onDestroy and SaveCallback can close it.
     */
    static class BankSaveTask extends AsyncTask<String, String, Object> {
        ProgressDialog progressDialog;
        WeakReference<EHActivity> activityRef;
        String message;

        BankSaveTask(EHActivity activity, String message){
            activityRef =  new WeakReference<EHActivity>(activity);
            this.message = message;
        }

        @Override
        protected Object doInBackground(String... objects) {
            try {
                EHActivity activity = activityRef.get();
                // If the activity has already been collected, get returns null and reading
                // application throws; the catch below then leads to a null result.
                List<Question> questionList = LocalQuestionRepository.getInstance().getExamQuestions(activity.application);


                // Completion is reported through SaveCallback; onPostExecute only closes the dialog
                // after a caught exception.
                ExamDataManager.getInstance(activity).saveAll(new SaveCallback(this), questionList);
                // A non-null result tells onPostExecute to leave the dialog alone, since
                // SaveCallback closes it.
                return "SUCCESS";



            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
            }
            // Reached only after a caught exception; null is the failure signal for onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if(result == null && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // This runs on the main thread right after execute, which was called from a live
            // activity, so the reference is still set here.
            Activity activity = activityRef.get();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            if(progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /** Closes the task's dialog and opens the saved exam. */
    static class SaveCallback implements ExamDataManager.ExamDataCallback {
        /**
         * The callback holds the task strongly and reaches the activity only through the task's
         * weak reference.
         */
        private final BankSaveTask task;

        SaveCallback(BankSaveTask task) { this.task = task; }

        @Override
        public void onExamDataSaved(Map<Integer, Question> questionHashMap) {
            EHActivity activity = task.activityRef.get();
            // The dialog is closed before EActivity starts, so it does not stay on top of the
            // departing screen.
            if (task.progressDialog != null && task.progressDialog.isShowing()) {
                task.progressDialog.dismiss();
            }
            // If the activity is gone, the dialog is still closed but no screen is opened.
            if (activity != null) activity.startActivity(new Intent(activity, EActivity.class));
        }
    }

    /** Refreshes the list of a live activity once the sync is done. */
    static class SyncCallback implements SyncManager.SyncListener {
        private final WeakReference<EHActivity> activityRef;

        SyncCallback(EHActivity activity) { activityRef = new WeakReference<>(activity); }

        @Override
        public void onSyncFinished() {
            EHActivity activity = activityRef.get();
            // The isDestroyed check keeps a late sync from refilling the list of a finished
            // activity.
            if (activity != null && !activity.isDestroyed()) activity.loadItems();
        }
    }

    /**
     * Waits for local questions to appear, then requests a sync. It reports success whether or not
     * questions were found.
     */
    private static class QuestionPollTask extends AsyncTask<String, String, Object> {

        private WeakReference<EHActivity> activityRef;

        QuestionPollTask(EHActivity activity) {
            activityRef = new WeakReference<EHActivity>(activity);
        }

        @Override
        protected Object doInBackground(String... strings) {
            try {
                EHActivity activity = activityRef.get();
                List questionList = LocalQuestionRepository.getInstance().loadQuestions(activity.application);
                // After the first load, the loop reloads while the list is empty and i <= 3, that
                // is for i = 0 to 3. If the list stays empty, that is five loads and four
                // one-second sleeps; the last sleep also runs on the final pass, just before the
                // loop exits.
                int i = 0;
                // retry a few times while no questions are available yet
                while(questionList.size() == 0 && i <= 3){
                    questionList = LocalQuestionRepository.getInstance().loadQuestions(activity.application);
                    i++;
                    if(questionList.size() == 0){
                        // cancel(true) from onDestroy can interrupt this sleep; the resulting
                        // InterruptedException lands in the catch below.
                        Thread.sleep(1000);
                    }
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
            }

            // Returned even when the list is still empty or an exception occurred, so
            // onPostExecute requests a sync in every case that reaches it.
            return "SUCCESS";
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            EHActivity activity = activityRef.get();
            // onPostExecute runs on the main thread, so checking here that the activity is alive
            // and not destroyed guards the sync call below.
            if (activity == null || activity.isDestroyed()) return;

            SyncManager.getInstance(activity).sync(new SyncCallback(activity));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

}
