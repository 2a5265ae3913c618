package data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.Question;

/**
 * Holds the exam that the exam screen shows.
 */
public class ExamDataManager {

    public interface ExamDataCallback {
        void onExamDataSaved(Map<Integer, Question> questionHashMap);
    }

    private static final ExamDataManager instance = new ExamDataManager();
    private volatile Map<Integer, Question> exam = new LinkedHashMap<>();

    public static ExamDataManager getInstance(Context context) { return instance; }

    public Map<Integer, Question> getExam() { return exam; }

    /** Keeps the questions by id in list order, then calls back on the main thread. */
    public void saveAll(ExamDataCallback callback, List<Question> questions) {
        Map<Integer, Question> saved = new LinkedHashMap<>();
        for (Question question : questions) saved.put(question.getId(), question);
        exam = saved;
        new Handler(Looper.getMainLooper()).post(() -> callback.onExamDataSaved(saved));
    }
}
