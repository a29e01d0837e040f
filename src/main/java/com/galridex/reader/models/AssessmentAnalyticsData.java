package com.galridex.reader.models;

import java.io.Serializable;

/** The numbers of one finished attempt that the attempt's analytics screen draws. */
public class AssessmentAnalyticsData implements Serializable {
    private final String assessmentId;
    private final String assessmentTitle;
    private final String marksObtained;
    private final String correctQuestionsCount;
    private final String inCorrectQuestionsCount;
    private final String skippedQuestionsCount;
    private final String totalTimeTakenInSeconds;

    public AssessmentAnalyticsData(String assessmentId, String assessmentTitle, String marksObtained, String correctQuestionsCount,
                                   String inCorrectQuestionsCount, String skippedQuestionsCount, String totalTimeTakenInSeconds) {
        this.assessmentId = assessmentId;
        this.assessmentTitle = assessmentTitle;
        this.marksObtained = marksObtained;
        this.correctQuestionsCount = correctQuestionsCount;
        this.inCorrectQuestionsCount = inCorrectQuestionsCount;
        this.skippedQuestionsCount = skippedQuestionsCount;
        this.totalTimeTakenInSeconds = totalTimeTakenInSeconds;
    }

    public String getAssessmentId() { return assessmentId; }
    public String getAssessmentTitle() { return assessmentTitle; }
    public String getMarksObtained() { return marksObtained; }
    public String getCorrectQuestionsCount() { return correctQuestionsCount; }
    public String getInCorrectQuestionsCount() { return inCorrectQuestionsCount; }
    public String getSkippedQuestionsCount() { return skippedQuestionsCount; }
    public String getTotalTimeTakenInSeconds() { return totalTimeTakenInSeconds; }
}
