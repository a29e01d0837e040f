package com.galridex.reader.entities;

import java.util.ArrayList;

/** A chapter of an assessment subject and the goals (topics) it covers. */
public class AssessmentChaptersEntity {
    private String chapterName = "";
    private ArrayList<AssessmentGoalsEntity> goalList = new ArrayList<>();

    public String getChapterName() { return chapterName; }
    public ArrayList<AssessmentGoalsEntity> getGoalList() { return goalList; }
}
