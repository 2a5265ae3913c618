/*
 * One bank question as Gson reads it, plus the user's answer state, which EActivity sets on this
 * same object while the exam runs.
 */
package model;

import java.util.List;

public class Question {
    private int id;
    private String category;
    private String text;
    private List<String> options;
    private int answer;
    /**
     * Meaningful only when answered is true; an unanswered question reads 0, which is also a valid
     * option index.
     */
    private int userAnswer;
    private boolean answerStatus;
    /**
     * Tells a real answer apart from the default values of userAnswer and answerStatus.
     */
    private boolean answered;

    public int getId() { return id; }
    public String getCategory() { return category; }
    public String getText() { return text; }
    public List<String> getOptions() { return options; }
    /** The index of the right option. */
    public int getAnswer() { return answer; }
    public int getUserAnswer() { return userAnswer; }
    public void setUserAnswer(int userAnswer) { this.userAnswer = userAnswer; }
    public boolean getAnswerStatus() { return answerStatus; }
    public void setAnswerStatus(boolean answerStatus) { this.answerStatus = answerStatus; }
    public boolean isAnswered() { return answered; }
    public void setAnswered(boolean answered) { this.answered = answered; }
}
