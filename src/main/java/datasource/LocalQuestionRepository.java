/*
 * Loads the question bank from the questions.json asset with Gson. It picks an exam from the bank
 * using the category, bank type, question count, favourites and wrong answers kept in
 * PreferenceStore.
 */
package datasource;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import model.Question;
import preferences.PreferenceStore;
import util.GsonProvider;

/**
 * The question bank that ships in assets/questions.json.
 */
public class LocalQuestionRepository {

    /**
     * Gson fills this from the asset's top-level version and questions fields.
     */
    public static class Bank {
        public String version;
        public List<Question> questions;
    }

    private static final LocalQuestionRepository instance = new LocalQuestionRepository();

    public static LocalQuestionRepository getInstance() { return instance; }

    /** Reads the bank anew, so every call gets fresh questions. */
    public Bank loadBank(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open("questions.json"), StandardCharsets.UTF_8)) {
            return GsonProvider.get().fromJson(reader, Bank.class);
        } catch (IOException ex) {
            // A missing or unreadable asset becomes an unchecked exception, so callers have no
            // IOException to handle but still fail on it.
            throw new IllegalStateException(ex);
        }
    }

    public List<Question> loadQuestions(Context context) { return loadBank(context).questions; }

    /**
     * The stored category's questions: the favourites, the wrongly answered ones, or else the
     * first question-count questions.
     */
    public List<Question> getExamQuestions(Context context) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        String bankType = store.getBankType();
        // ids stays null for the regular test, which then takes questions by count rather than by
        // id.
        Set<Integer> ids = "FAVORITE".equals(bankType) ? store.getFavorites()
                : "CHALLENGE_BANK".equals(bankType) ? store.getWrongAnswers() : null;
        List<Question> exam = new ArrayList<>();
        for (Question question : loadQuestions(context)) {
            // With ids null, questions of the category are added until the list reaches the count,
            // e.g. a count of 30 keeps the first 30 matches. Otherwise every question of the
            // category whose id is in the set is taken, so ids from another category drop out.
            if (question.getCategory().equals(store.getTestCategory())
                    && (ids == null ? exam.size() < store.getQuestionCount() : ids.contains(question.getId()))) {
                exam.add(question);
            }
        }
        return exam;
    }
}
