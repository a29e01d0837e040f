package com.galridex.reader.utility;

/** Where the learner stands with a quiz, handed to the quiz screens as QUIZ_STATE. */
public enum QuizState {
    NOT_STARTED("not_started"),
    STARTED("started"),
    ATTEMPT_AGAIN("attempt_again");

    private final String value;

    QuizState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
