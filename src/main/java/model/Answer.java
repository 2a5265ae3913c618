/*
 * An immutable record of one answer: the chosen option index and whether it was right. It is
 * Serializable so it can travel inside ExamProgress in an Intent extra.
 */
package model;

import java.io.Serializable;

public class Answer implements Serializable {
    private final int userAnswer;
    private final boolean answerStatus;

    public Answer(int userAnswer, boolean answerStatus) {
        this.userAnswer = userAnswer;
        this.answerStatus = answerStatus;
    }

    public int getUserAnswer() { return userAnswer; }
    public boolean getAnswerStatus() { return answerStatus; }
}
