/*
 * Robolectric tests of the screens behind the launcher, each started the way the app starts it.
 * Results are checked through the shared preferences, the exam held by ExamDataManager, dialogs
 * and toasts. Background work runs inline, and the main looper is drained after each start, so
 * posted callbacks have run before the assertions. Each test begins from the fresh application
 * state Robolectric gives it.
 */
package com.bravivio.drivingtest.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.bravivio.drivingtest.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import constants.StudyMode;
import data.ExamDataManager;
import datasource.LocalQuestionRepository;
import model.*;
import preferences.PreferenceStore;
import util.GsonProvider;

/** The screens behind the launcher, each as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * This is a separate wrapper over the same preferences file, so it reads what the screens
     * wrote and writes what they will read.
     */
    private final PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void runTasksInline() {
        // AsyncTask work runs on the calling thread, so loading finishes within the start or click
        // that began it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs what was posted to the main looper, such as the SyncManager and
        // ExamDataManager callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertStarted(Activity from, Class<?> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // screen that was started.
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static Map<Integer, Question> exam() {
        // getInstance ignores its context, so null is enough here.
        return ExamDataManager.getInstance(null).getExam();
    }

    @Test
    public void homeFirstStartPollsSyncsAndRefreshesList() {
        // Progress is stored after create and before start, and the test expects the first row to
        // carry its one answer.
        var controller = Robolectric.buildActivity(EHActivity.class).create();
        ExamProgress progress = new ExamProgress("Practice Test", "PRACTICE");
        progress.getAnswers().put(1, new Answer(0, true));
        store.setProgress(progress);
        EHActivity home = controller.start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The sync has stored the bank's version, expected to be 1, and the list is expected to
        // hold three rows.
        assertEquals("1", store.getDataVersion());
        assertEquals(3, home.items.size());
        assertEquals(1, home.items.get(0).getAnswers().size());
        shadowOf(home).clickMenuItem(R.id.action_practice_tests);
        assertStarted(home, ECActivity.class);
    }

    @Test
    public void ratingDialogWaitsForThirdLaunchAndNeverStopsIt() {
        // The test expects no dialog after two launches and one on the third.
        start(EHActivity.class, null);
        start(EHActivity.class, null);
        assertNull(ShadowDialog.getLatestDialog());
        start(EHActivity.class, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // After Never, the negative button, a fourth launch adds no dialog, so exactly one dialog
        // was shown in total.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        start(EHActivity.class, null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void favoritesAndChallengeBankBecomeTheExam() {
        // Favourites 1, 2 and 3, with only 2 answered wrongly. The expected favourites exam is {1,
        // 2}, because getExamQuestions takes only bank questions of the stored category whose ids
        // are in the set.
        store.setFavorite(1, true);
        store.setFavorite(2, true);
        store.setFavorite(3, true);
        store.addWrongAnswer(2);
        EHActivity home = start(EHActivity.class, null);
        home.startFavorites();
        assertStarted(home, EActivity.class);
        // The test expects a dialog opened during the start to be closed again once the exam
        // screen has started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Set.of(1, 2), exam().keySet());
        home.startChallengeBank();
        assertStarted(home, EActivity.class);
        assertEquals(Set.of(2), exam().keySet());

        // With the user id cleared, the test expects the favourites start to show a toast and open
        // no screen.
        store.setUserId(null);
        home.startFavorites();
        assertEquals(home.getString(R.string.err_message_no_user), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void examModeStoresCountCostsATryAndOpensExam() {
        ESActivity settings = start(ESActivity.class, null);
        settings.findViewById(R.id.exam_mode_btn).performClick();
        ((SeekBar) settings.findViewById(R.id.question_count_value)).setProgress(15);
        settings.findViewById(R.id.start_session_btn).performClick();
        assertStarted(settings, EActivity.class);
        // The test expects seek bar progress 15 to store a count of 45, exam mode to use one of
        // the default 5 tries, and two questions to make up the exam.
        assertEquals(45, store.getQuestionCount());
        assertEquals(GsonProvider.get().toJson(StudyMode.EXAM_MODE), store.getStudyMode());
        assertEquals(4, store.getTriesLeft());
        assertEquals(2, exam().size());

        settings.findViewById(R.id.tips_btn).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        // Clicking the close label must dismiss the tips dialog.
        tips.findViewById(R.id.close_label).performClick();
        assertFalse(tips.isShowing());
    }

    @Test
    public void studyModeRestoresSavedAnswersForFree() {
        // For a premium user with saved progress, the test expects the study button to read
        // Continue and no try to be used. Option 2 for question 1 should be restored onto the
        // exam's question, while question 2 stays unanswered.
        store.setPremium(true);
        ExamProgress progress = new ExamProgress("Practice Test", "PRACTICE");
        progress.getAnswers().put(1, new Answer(2, false));
        ESActivity settings = start(ESActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ESActivity.class).putExtra("EXAM_PROGRESS", progress));
        assertEquals("Continue", ((TextView) settings.findViewById(R.id.study_mode_btn)).getText().toString());
        settings.findViewById(R.id.study_mode_btn).performClick();
        settings.findViewById(R.id.start_session_btn).performClick();
        assertStarted(settings, EActivity.class);
        assertEquals(5, store.getTriesLeft());
        assertTrue(exam().get(1).isAnswered());
        assertEquals(2, exam().get(1).getUserAnswer());
        assertFalse(exam().get(2).isAnswered());
    }

    private EActivity startExam(StudyMode mode) {
        // Stores the mode as JSON and fills ExamDataManager straight from the bank before
        // starting, which is what EActivity reads in onCreate.
        store.setStudyMode(GsonProvider.get().toJson(mode));
        // saveAll replaces the exam at once; the callback does nothing here.
        ExamDataManager.getInstance(null).saveAll(saved -> { },
                LocalQuestionRepository.getInstance().getExamQuestions(RuntimeEnvironment.getApplication()));
        return start(EActivity.class, null);
    }

    /**
     * Clicks the radio button at the given option index.
     */
    private static void pick(Activity exam, int option) {
        ((RadioGroup) exam.findViewById(R.id.options)).getChildAt(option).performClick();
    }

    @Test
    public void studyModeWrongAnswerShowsRightOptionAndIsKept() {
        EActivity exam = startExam(StudyMode.READ_MODE);
        // Option 1 on question 1 is wrong, so the feedback names the right option and the id joins
        // the wrong answers. Progress is saved because the fresh store holds no favourites or
        // challenge-bank type.
        pick(exam, 1);
        assertEquals("Wrong. The right answer: Stop", ((TextView) exam.findViewById(R.id.feedback)).getText().toString());
        assertEquals(Set.of(1), store.getWrongAnswers());
        assertEquals(1, store.getProgress().getAnswers().get(1).getUserAnswer());
        // Two clicks turn the favourite on and then off again.
        exam.findViewById(R.id.favorite).performClick();
        assertEquals(Set.of(1), store.getFavorites());
        exam.findViewById(R.id.favorite).performClick();
        assertTrue(store.getFavorites().isEmpty());
    }

    @Test
    public void examModeShowsScoreAfterLastQuestion() {
        EActivity exam = startExam(StudyMode.EXAM_MODE);
        TextView feedback = exam.findViewById(R.id.feedback);
        pick(exam, 0);
        // In EXAM_MODE the feedback stays empty after an answer.
        assertEquals("", feedback.getText().toString());
        exam.findViewById(R.id.next).performClick();
        pick(exam, 0);
        exam.findViewById(R.id.next).performClick();
        // With option 0 picked on both questions and one of them right, the score reads 1 of 2.
        assertEquals("Score: 1 of 2", feedback.getText().toString());
    }

    @Test
    public void unpaidPurchaseLeavesUserWithAds() {
        IabActivity iab = start(IabActivity.class, null);
        // The test expects this purchase to report not completed, so premium stays false.
        iab.findViewById(R.id.buy).performClick();
        assertEquals("The purchase was not completed", ((TextView) iab.findViewById(R.id.status)).getText().toString());
        assertFalse(iab.isPremiumUser());
    }
}
