package com.galridex.reader.entities;

/**
 * A recent attempt of the learner's library: the assessment, its type, question count and total
 * marks (null when the assessment gives none), and the marks obtained.
 */
public class AssessmentRecentEntity {
    public String assessmentId = "";
    public String assessmentTitle = "";
    private String assessmentType = "";
    private int totalQuestions;
    private Double assessmentTotalMarks;
    private Double marksObtained = 0.0;

    public String getAssessmentId() { return assessmentId; }
    public String getAssessmentTitle() { return assessmentTitle; }
    public String getAssessmentType() { return assessmentType; }
    public int getTotalQuestions() { return totalQuestions; }
    public Double getAssessmentTotalMarks() { return assessmentTotalMarks; }
    public Double getMarksObtained() { return marksObtained; }
}
