/*
 * Collects the session settings and prepares the questions before EActivity opens. The radio group
 * picks study mode, labelled "continue" when an ExamProgress arrived in the EXAM_PROGRESS extra,
 * or exam mode, which reveals a seek bar for the question count. The start button lowers the
 * stored tries for non-premium users, resets the current question to 0, stores the mode as JSON
 * (plus the count in exam mode), then runs ExamSetupTask. That task loads the exam questions off
 * the main thread, restores saved answers in study mode when progress exists, and hands the list
 * to ExamDataManager.saveAll with itself as callback; onExamDataSaved closes the dialog and starts
 * EActivity.
 */
package com.bravivio.drivingtest.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bravivio.drivingtest.GlobalApplication;
import com.bravivio.drivingtest.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import constants.StudyMode;
import data.ExamDataManager;
import datasource.LocalQuestionRepository;
import model.Answer;
import model.ExamProgress;
import model.Question;
import preferences.PreferenceStore;
import util.GsonProvider;

/**
 * Lets the user pick study or exam mode before starting a session
 */
public class ESActivity extends BaseActivity implements
        View.OnClickListener {


    private TextView questionCountLabel;
    private LinearLayout questionCountLayout;
    private RadioGroup modeGroup;

    /**
     * The secondary card is the remove-ads card; onCreate shows the primary card and hides this
     * one.
     */
    private CardView primaryCard, secondaryCard;
    /* Exam Mode Variables */
    private int questionCount = 30;


    /* Preloaded Exam Progress */
    private ExamProgress savedProgress;

    /**
     * Kept so onDestroy can close its dialog and cancel it. Each start click overwrites it.
     */
    private ExamSetupTask setupTask;

    @Override
    public void onClick(View v) {

        // The tries decrement above this check has no floor, so a stored 0 becomes -1.
        if(v.getId() == R.id.start_session_btn) {
            /*Determine the user's tries before clicking this button*/
            if (!isPremiumUser()) {
                //get shared preferences
                int pref_tries = PreferenceStore.getInstance(this).getTriesLeft();
                //decrement and save
                PreferenceStore.getInstance(this).setTriesLeft(pref_tries - 1);
            }
            /* Fetch the checked radio button */
            int checkedRadioButton = modeGroup.getCheckedRadioButtonId();
            // With nothing checked, getCheckedRadioButtonId returns -1, neither branch runs and no
            // task starts, but the tries decrement has already been saved.
            if (checkedRadioButton == R.id.study_mode_btn) {
                PreferenceStore.getInstance(this).setCurrentQuestion(0);
                // The mode is stored as Gson JSON; ExamSetupTask parses it back with fromJson into
                // StudyMode, so both sides must keep using the same Gson setup.
                PreferenceStore.getInstance(this).setStudyMode(GsonProvider.get().toJson(StudyMode.READ_MODE));

                // Starting the task shows a non-cancellable dialog, which covers this screen until
                // the dialog is closed.
                setupTask = new ExamSetupTask(this);
                setupTask.execute();

            } else if (checkedRadioButton == R.id.exam_mode_btn) {
                //save question count
                PreferenceStore.getInstance(this).setQuestionCount(questionCount);
                // The count written just above is the seek-bar value, or 30 if the bar was never
                // moved.
                PreferenceStore.getInstance(this).setCurrentQuestion(0);
                PreferenceStore.getInstance(this).setStudyMode(GsonProvider.get().toJson(StudyMode.EXAM_MODE));

                setupTask = new ExamSetupTask(this);
                setupTask.execute();
            }
        }else if(v.getId() == R.id.tips_btn) {
            // The tips layout is inflated without a parent, since the dialog supplies its own
            // container.
            View customView = LayoutInflater.from(this).inflate(R.layout.tips, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(customView);
            final AlertDialog dialog = builder.create();
            TextView closeLabel = customView.findViewById(R.id.close_label);
            // The close label is the dialog's way out; the dialog is captured as final so the
            // inner listener can dismiss it.
            closeLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        } else if(v.getId() == R.id.remove_ads_btn){
            startActivity(new Intent(this, IabActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exam_settings);

        application = (GlobalApplication) getApplication();
        setupToolbar();

        loadBannerAd();

        //Set toolbar title
        getSupportActionBar().setTitle(R.string.practice_test);


       // The extra is read only when present, so savedProgress stays null on a fresh start.
       if(getIntent().hasExtra("EXAM_PROGRESS")){
            savedProgress = (ExamProgress)
                    getIntent().getExtras().getSerializable("EXAM_PROGRESS");
        }

        // With saved progress, the study button reads "continue" and leads to READ_MODE, where
        // ExamSetupTask restores the saved answers; the exam button reads "new test".
        if(savedProgress != null){
            ((RadioButton) findViewById(R.id.study_mode_btn)).setText(R.string.continue_btn);
            ((RadioButton) findViewById(R.id.exam_mode_btn)).setText(R.string.new_test_btn);
        }else{
            ((RadioButton)findViewById(R.id.study_mode_btn)).setText(getString(R.string.study_mode_btn));
            ((RadioButton)findViewById(R.id.exam_mode_btn)).setText(getString(R.string.new_exam_btn));
        }

        // The count controls stay hidden until the exam-mode button is checked.
        questionCountLayout = findViewById(R.id.question_count_interval);
        //hide question count
        questionCountLayout.setVisibility(View.GONE);
        //question count
        questionCountLabel = findViewById(R.id.question_count_label);
        //set to default value, 30
        questionCountLabel.setText("30 " + getString(R.string.questions_lbl));


        findViewById(R.id.tips_btn).setOnClickListener(this);

        SeekBar seekBar = findViewById(R.id.question_count_value);
        // A maximum of 60 combined with the +30 offset below gives 30 to 90 questions.
        seekBar.setMax(60);
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // For example, progress 15 gives 15 + 30 = 45 questions, and the label
                        // reads "45" followed by the questions text.
                        questionCount = progress + 30;
                        questionCountLabel.setText(questionCount + " " + getString(R.string.questions_lbl));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) { }
                }
        );

        modeGroup = findViewById(R.id.mode_group);
        modeGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Only the exam mode uses a question count, so the count row is shown only
                        // while that button is checked.
                        if (checkedId == R.id.study_mode_btn) {
                            questionCountLayout.setVisibility(View.GONE);
                        } else if (checkedId == R.id.exam_mode_btn) {
                            questionCountLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );
        //### INITIALIZE BUTTONS
        Button startButton = findViewById(R.id.start_session_btn);
        startButton.setOnClickListener(this);


        primaryCard = findViewById(R.id.primary_card);
        secondaryCard = findViewById(R.id.remove_ads);

        findViewById(R.id.remove_ads_btn).setOnClickListener(this);

        findViewById(R.id.remove_ad).setOnClickListener(this);


        //check num tries
        int prefTries = 0;
        if(!isPremiumUser()){
            prefTries = PreferenceStore.getInstance(this).getTriesLeft();
        }

        //initialize
        primaryCard.setVisibility(View.VISIBLE);
        // The remove-ads card starts hidden on every create.
        secondaryCard.setVisibility(View.GONE);

    }

    @Override
    protected void onDestroy() {
        // Dismisses the task's dialog before cancelling, while the window still exists.
        if(setupTask != null){
            if(setupTask.progressDialog != null && setupTask.progressDialog.isShowing()){
                setupTask.progressDialog.dismiss();
            }
            setupTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Completion is handled in onExamDataSaved, which dismisses the dialog and opens EActivity.
     * onPostExecute only dismisses the dialog after a caught exception.
     */
    private static class ExamSetupTask extends AsyncTask<String, String, Object>
            implements ExamDataManager.ExamDataCallback {

        /**
         * Held weakly so a slow load does not keep a finished screen alive.
         */
        private WeakReference<ESActivity> activityRef;
        private ProgressDialog progressDialog;

        ExamSetupTask(ESActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onExamDataSaved(Map<Integer, Question> questionHashMap) {
            ESActivity activity = activityRef.get();

            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            activity.startActivity(new Intent(activity, EActivity.class));
        }

        @Override
        protected Object doInBackground(String... strings) {

            try {
                // If the activity has been collected, the reference is null and the next line
                // throws; the outer catch returns null.
                ESActivity activity = activityRef.get();
                List<Question> questionList =
                        LocalQuestionRepository.getInstance().getExamQuestions(activity.application);

                // The stored JSON, written in onClick, is turned back into a StudyMode so it can
                // be compared with READ_MODE.
                StudyMode studyMode = GsonProvider.get().fromJson(
                        PreferenceStore.getInstance(activity).getStudyMode(), StudyMode.class);

                // Answers are restored only for "continue": study mode with progress passed in. A
                // new exam starts from unanswered questions.
                if (studyMode == StudyMode.READ_MODE) {
                    if (activity.savedProgress != null) {
                        // restore previously given answers
                        Map<Integer, Answer> answerList = activity.savedProgress.getAnswers();

                        // Each question has its own try: a missing entry makes answerList.get
                        // return null, the call on it throws, the error is logged, and that
                        // question stays unanswered while the loop goes on.
                        for (Question question : questionList) {
                            try {

                                question.setUserAnswer(answerList.get(question.getId()).getUserAnswer());
                                question.setAnswerStatus(answerList.get(question.getId()).getAnswerStatus());

                                // Marked answered only after both setters succeed, so a partly
                                // restored question is never flagged.
                                question.setAnswered(true);
                            }catch (Exception ex){
                                Log.e("Setting Activity", "Question not found");
                            }
                        }
                    }
                }

                // The task passes itself as the callback, so onExamDataSaved receives the result.
                ExamDataManager.getInstance(activity).saveAll(this, questionList);

            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                Log.e("Setting Activity", "Exception", ex);
                // saveAll may never have run, so onPostExecute closes the dialog.
                return null;
            }

            // A non-null result leaves the dialog to onExamDataSaved.
            return "SUCCESS";
        }

        @Override
        protected void onPostExecute(Object result) {
            // Only the failure result closes the dialog here.
            if(result == null && progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Activity activity = activityRef.get();
            progressDialog = new ProgressDialog(activity);
            // The activity comes from the weak reference on the main thread, right after execute
            // was called from a live activity.
            progressDialog.setMessage(activity.getString(R.string.preparing_questions));
            progressDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so the user cannot leave it while questions are
            // prepared. Only onExamDataSaved, onPostExecute after an error or onDestroy closes it.
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

    }
}
