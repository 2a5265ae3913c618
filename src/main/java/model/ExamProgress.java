package model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A row of the home list: a test, its bank type and the answers given so far by question id. */
public class ExamProgress implements Serializable {
    private final String title;
    private final String type;
    private final Map<Integer, Answer> answers = new HashMap<>();

    public ExamProgress(String title, String type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() { return title; }
    public String getType() { return type; }
    public Map<Integer, Answer> getAnswers() { return answers; }
}
