package com.galridex.reader.entities;

/** A question's place in the quiz's question palette: its status (answered, markReview, answeredMarkReview, not_visited, unanswered). */
public class ReviseQuestionsEntity {
    private final String questionStatus;

    public ReviseQuestionsEntity(String questionStatus) {
        this.questionStatus = questionStatus;
    }

    public String getQuestionStatus() { return questionStatus; }
}
