package com.galridex.reader.entities;

import java.util.ArrayList;

/**
 * A subject of the learner's assessment library (an assessment package): its counts of chapters,
 * goals and tests, the share completed, and its chapters.
 */
public class AssessmentCategoryEntity {
    private String id = "";
    private String subjectName = "";
    private int chapterCount;
    private int goalsCount;
    private int assessmentCount;
    private int completedCount;
    private ArrayList<AssessmentChaptersEntity> chapters = new ArrayList<>();

    public String getId() { return id; }
    public String getSubjectName() { return subjectName; }
    public int getChapterCount() { return chapterCount; }
    public int getGoalsCount() { return goalsCount; }
    public int getAssessmentCount() { return assessmentCount; }
    public int getCompletedCount() { return completedCount; }
    public ArrayList<AssessmentChaptersEntity> getChapters() { return chapters; }
}
