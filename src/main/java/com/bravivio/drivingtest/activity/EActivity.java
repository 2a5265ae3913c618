/*
 * Runs an exam over the questions ExamDataManager holds, in the map's order, one at a time,
 * starting from the question index stored in the preferences. Answering marks the Question objects
 * themselves and records wrong ones in the store. For regular tests it also saves the progress of
 * every answered question under the current category. Next advances and stores the index, and
 * feedback appears at once only in READ_MODE. Past the last question the score replaces the
 * question. The exam must be placed in ExamDataManager before this screen starts.
 */
package com.bravivio.drivingtest.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravivio.drivingtest.R;

import java.util.ArrayList;
import java.util.List;

import constants.StudyMode;
import data.ExamDataManager;
import model.Answer;
import model.ExamProgress;
import model.Question;
import preferences.PreferenceStore;
import util.GsonProvider;

/**
 * The exam screen: shows the exam that ExamDataManager holds, from the stored current question.
 */
public class EActivity extends BaseActivity {

    private PreferenceStore store;
    private List<Question> questions;
    private StudyMode studyMode;
    private int current;
    private TextView questionText, feedback;
    private RadioGroup options;
    private CheckBox favorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam);
        setupToolbar();
        store = PreferenceStore.getInstance(this);
        // The list is a snapshot of the map's values, so the indexes here follow the map's
        // insertion order.
        questions = new ArrayList<>(ExamDataManager.getInstance(this).getExam().values());
        // The mode is stored as JSON; with nothing stored, Gson returns null for the null string,
        // and showFeedback treats that like EXAM_MODE.
        studyMode = GsonProvider.get().fromJson(store.getStudyMode(), StudyMode.class);
        // A stored index at or past the end goes straight to the score, e.g. index 5 with two
        // questions.
        current = store.getCurrentQuestion();
        questionText = findViewById(R.id.question);
        feedback = findViewById(R.id.feedback);
        options = findViewById(R.id.options);
        favorite = findViewById(R.id.favorite);
        favorite.setOnClickListener(v -> store.setFavorite(questions.get(current).getId(), favorite.isChecked()));
        findViewById(R.id.next).setOnClickListener(v -> {
            // The index is stored before showing, so reopening resumes here; e.g. with two
            // questions, Next on index 1 stores 2, and showQuestion then shows the score.
            store.setCurrentQuestion(++current);
            showQuestion();
        });
        showQuestion();
    }

    private void showQuestion() {
        if (current >= questions.size()) {
            showScore();
            return;
        }
        Question question = questions.get(current);
        getSupportActionBar().setTitle(getString(R.string.question_of, current + 1, questions.size()));
        questionText.setText(question.getText());
        options.removeAllViews();
        for (int i = 0; i < question.getOptions().size(); i++) {
            final int option = i;
            RadioButton button = new RadioButton(this);
            button.setText(question.getOptions().get(i));
            // Restores the check on an option answered earlier, such as one loaded from saved
            // progress.
            button.setChecked(question.isAnswered() && question.getUserAnswer() == i);
            button.setOnClickListener(v -> answer(question, option));
            options.addView(button);
        }
        favorite.setChecked(store.getFavorites().contains(question.getId()));
        showFeedback(question);
    }

    private void answer(Question question, int option) {
        question.setUserAnswer(option);
        // Compares the chosen index with the right one; e.g. picking 1 when getAnswer is 0 marks
        // it wrong and adds its id to the wrong answers.
        question.setAnswerStatus(option == question.getAnswer());
        question.setAnswered(true);
        if (!question.getAnswerStatus()) store.addWrongAnswer(question.getId());
        showFeedback(question);
        String bankType = store.getBankType();
        // Only bank types other than favourites and challenge bank save progress, so those runs
        // leave the regular test's saved answers as they were.
        if (!"FAVORITE".equals(bankType) && !"CHALLENGE_BANK".equals(bankType)) saveProgress();
    }

    /** In study mode an answered question says at once whether it is right, and which option is. */
    private void showFeedback(Question question) {
        if (studyMode != StudyMode.READ_MODE || !question.isAnswered()) {
            feedback.setText("");
        } else if (question.getAnswerStatus()) {
            feedback.setText(R.string.correct);
        } else {
            feedback.setText(getString(R.string.wrong, question.getOptions().get(question.getAnswer())));
        }
    }

    private void saveProgress() {
        // The progress is rebuilt from every answered question on each save, so the stored copy
        // covers all answers of this run, keyed by question id.
        ExamProgress progress = new ExamProgress(getString(R.string.practice_test), store.getBankType());
        for (Question question : questions) {
            if (question.isAnswered()) {
                progress.getAnswers().put(question.getId(), new Answer(question.getUserAnswer(), question.getAnswerStatus()));
            }
        }
        store.setProgress(progress);
    }

    private void showScore() {
        int right = 0;
        for (Question question : questions) {
            // Unanswered questions count as not right; e.g. one right answer out of two questions
            // gives 1 of 2.
            if (question.isAnswered() && question.getAnswerStatus()) right++;
        }
        // The exam is over, so the next one starts from its first question.
        store.setCurrentQuestion(0);
        questionText.setText("");
        options.removeAllViews();
        favorite.setVisibility(View.GONE);
        findViewById(R.id.next).setVisibility(View.GONE);
        feedback.setText(getString(R.string.score, right, questions.size()));
    }
}
