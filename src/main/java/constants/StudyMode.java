package constants;

/**
 * Exam modes; only READ_MODE shows answer feedback at once in EActivity.
 */
public enum StudyMode {
    READ_MODE, EXAM_MODE
}
