/*
 * Wraps the private drivingtest SharedPreferences file with typed accessors for settings, user
 * data, the favourite and wrong-answer id sets, and JSON exam progress kept per test category.
 * Each getInstance call builds a new wrapper on the application context, so wrappers share state
 * only through the file. Writes use apply, so a read made at once sees them while the disk write
 * finishes in the background.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravivio.drivingtest.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import model.ExamProgress;
import util.GsonProvider;

/**
 * The app's settings and the user's data, in one SharedPreferences file.
 */
public class PreferenceStore {

    private final Context context;
    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        // The application context keeps the wrapper from holding on to an activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("drivingtest", Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    /**
     * Each setter applies its own edit, so two setters in a row are two separate writes, not one
     * batch.
     */
    private void put(String key, String value) { prefs.edit().putString(key, value).apply(); }

    private void put(String key, int value) { prefs.edit().putInt(key, value).apply(); }

    /** Nothing stores a course name yet, so it falls back to the course of the build. */
    public String getCourseName() { return prefs.getString("course_name", context.getString(R.string.course_name)); }

    /**
     * Defaults to P when no category has been stored.
     */
    public String getTestCategory() { return prefs.getString("test_category", "P"); }
    public void setTestCategory(String category) { put("test_category", category); }

    public String getDataVersion() { return prefs.getString("data_version", null); }
    public void setDataVersion(String version) { put("data_version", version); }

    public String getUserId() { return prefs.getString("user_id", null); }
    public void setUserId(String userId) { put("user_id", userId); }

    public String getBankType() { return prefs.getString("bank_type", null); }
    public void setBankType(String bankType) { put("bank_type", bankType); }

    public int getTriesLeft() { return prefs.getInt("tries_left", 5); }
    public void setTriesLeft(int tries) { put("tries_left", tries); }

    public int getCurrentQuestion() { return prefs.getInt("current_question", 0); }
    public void setCurrentQuestion(int index) { put("current_question", index); }

    public String getStudyMode() { return prefs.getString("study_mode", null); }
    public void setStudyMode(String studyModeJson) { put("study_mode", studyModeJson); }

    /**
     * The number of questions a regular test takes, 30 until another count is stored.
     */
    public int getQuestionCount() { return prefs.getInt("question_count", 30); }
    public void setQuestionCount(int count) { put("question_count", count); }

    public boolean isPremium() { return prefs.getBoolean("premium", false); }
    public void setPremium(boolean premium) { prefs.edit().putBoolean("premium", premium).apply(); }

    public Set<Integer> getFavorites() { return getIds("favorites"); }
    public void setFavorite(int questionId, boolean favorite) { setId("favorites", questionId, favorite); }

    public Set<Integer> getWrongAnswers() { return getIds("wrong_answers"); }
    public void addWrongAnswer(int questionId) { setId("wrong_answers", questionId, true); }

    /** The saved progress of the current category's regular test, or null. */
    public ExamProgress getProgress() {
        // The key includes the category, e.g. progress_P, so changing the category changes which
        // progress is read; with nothing stored, fromJson gives null.
        return GsonProvider.get().fromJson(prefs.getString("progress_" + getTestCategory(), null), ExamProgress.class);
    }
    public void setProgress(ExamProgress progress) { put("progress_" + getTestCategory(), GsonProvider.get().toJson(progress)); }

    private Set<Integer> getIds(String key) {
        Set<Integer> ids = new HashSet<>();
        // Ids are kept as strings because the preferences hold only string sets; a non-numeric
        // entry would throw NumberFormatException.
        for (String id : prefs.getStringSet(key, Collections.emptySet())) ids.add(Integer.valueOf(id));
        return ids;
    }

    private void setId(String key, int id, boolean present) {
        // Copies the stored set before editing, because the set returned by getStringSet must not
        // be modified in place.
        Set<String> ids = new HashSet<>(prefs.getStringSet(key, Collections.emptySet()));
        // Adding an id that is already present, or removing one that is absent, leaves the set
        // unchanged.
        if (present) ids.add(String.valueOf(id)); else ids.remove(String.valueOf(id));
        prefs.edit().putStringSet(key, ids).apply();
    }
}
