package com.galridex.reader.entities;

/**
 * One goal (topic) of an attempt's report: its questions, how many were correct, incorrect and
 * skipped, the marks obtained and the share completed ("nan" when the goal was not attempted).
 */
public class AssessmentGoalsEntity {
    private String goalTitle = "";
    private int totalQuestions;
    private int correctQuestions;
    private int incorrectQuestions;
    private int skipped;
    private double marksObtained;
    private String completePercentage = "nan";

    public String getGoalTitle() { return goalTitle; }
    public int getTotalQuestions() { return totalQuestions; }
    public int getCorrectQuestions() { return correctQuestions; }
    public int getIncorrectQuestions() { return incorrectQuestions; }
    public int getSkipped() { return skipped; }
    public double getMarksObtained() { return marksObtained; }
    public String getCompletePercentage() { return completePercentage; }
}
