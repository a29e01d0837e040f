package com.galridex.reader.utility;

import com.galridex.reader.models.QuizSummaryDataModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import api.ApiClient;
import api.ApiResponse;

/**
 * The assessment being taken: its questions (in section order) as the server sent them, the
 * learner's chosen option and the status of each question, and the submission of the answers.
 * One instance for the app, filled by AssessmentSubmitTask before the quiz opens.
 */
public final class AssessmentDataManager {

    public static final String NOT_VISITED = "not_visited";
    public static final String UNANSWERED = "unanswered";
    public static final String ANSWERED = "answered";
    public static final String MARK_REVIEW = "markReview";
    public static final String ANSWERED_MARK_REVIEW = "answeredMarkReview";

    private static AssessmentDataManager instance;

    private String assessmentId = "";
    private String title = "";
    private String assessmentType = "";
    private String templateType = "";
    private String instructions = "";
    private int totalTimeMinutes;
    private boolean showResult;
    private final List<Question> questions = new ArrayList<>();
    private int[] answers = new int[0];
    private String[] statuses = new String[0];

    public static synchronized AssessmentDataManager getInstance() {
        if (instance == null) instance = new AssessmentDataManager();
        return instance;
    }

    /** Replaces the assessment with the one the server sent ({"assessment": {...}, "questions": [...]}). */
    public void load(JSONObject content) {
        JSONObject assessment = content.optJSONObject("assessment");
        assessmentId = assessment.optString("id");
        title = assessment.optString("title");
        assessmentType = assessment.optString("type");
        templateType = assessment.optString("templateType");
        instructions = assessment.optString("instructions");
        totalTimeMinutes = assessment.optInt("totalTime");
        showResult = assessment.optBoolean("showResult");
        questions.clear();
        JSONArray list = content.optJSONArray("questions");
        for (int i = 0; list != null && i < list.length(); i++) {
            questions.add(new Question(list.optJSONObject(i)));
        }
        answers = new int[questions.size()];
        statuses = new String[questions.size()];
        for (int i = 0; i < questions.size(); i++) {
            answers[i] = questions.get(i).userAnswer;
            statuses[i] = answers[i] >= 0 ? ANSWERED : NOT_VISITED;
        }
    }

    public String getAssessmentId() { return assessmentId; }
    public String getTitle() { return title; }
    public String getAssessmentType() { return assessmentType; }
    public String getTemplateType() { return templateType; }
    public String getInstructions() { return instructions; }
    public int getTotalTimeMinutes() { return totalTimeMinutes; }
    public boolean isShowResult() { return showResult; }
    public int questionCount() { return questions.size(); }
    public Question getQuestion(int index) { return questions.get(index); }

    /** The sections in the order their questions come. */
    public List<String> sections() {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (Question q : questions) names.add(q.section);
        return new ArrayList<>(names);
    }

    /** Index of the section's first question, or -1. */
    public int firstQuestionIndex(String section) {
        for (int i = 0; i < questions.size(); i++) if (questions.get(i).section.equals(section)) return i;
        return -1;
    }

    /** Index of the section's last question, or -1. */
    public int lastQuestionIndex(String section) {
        for (int i = questions.size() - 1; i >= 0; i--) if (questions.get(i).section.equals(section)) return i;
        return -1;
    }

    /** The chosen option of a question, -1 when none. */
    public int getAnswer(int index) { return answers[index]; }

    public String getStatus(int index) { return statuses[index]; }

    /** The question is shown: one never shown before counts as seen but unanswered. */
    public void visit(int index) {
        if (NOT_VISITED.equals(statuses[index])) statuses[index] = UNANSWERED;
    }

    public void select(int index, int option) {
        answers[index] = option;
    }

    /** Keeps the chosen option (if any) and marks the question answered or unanswered; with review, marked for review too. */
    public void save(int index, boolean review) {
        boolean answered = answers[index] >= 0;
        statuses[index] = review ? (answered ? ANSWERED_MARK_REVIEW : MARK_REVIEW) : (answered ? ANSWERED : UNANSWERED);
    }

    public void clear(int index) {
        answers[index] = -1;
        statuses[index] = UNANSWERED;
    }

    /** The counts of one section's questions by status, as the quiz summary shows them. */
    public QuizSummaryDataModel sectionSummary(String section) {
        int total = 0, answered = 0, unanswered = 0, review = 0, answeredReview = 0, notVisited = 0;
        for (int i = 0; i < questions.size(); i++) {
            if (!questions.get(i).section.equals(section)) continue;
            total++;
            switch (statuses[i]) {
                case ANSWERED: answered++; break;
                case MARK_REVIEW: review++; break;
                case ANSWERED_MARK_REVIEW: answeredReview++; break;
                case NOT_VISITED: notVisited++; break;
                default: unanswered++;
            }
        }
        return new QuizSummaryDataModel(section, total, answered, unanswered, review, answeredReview, notVisited);
    }

    /**
     * The chosen options by question id. A question left without an option is not sent: the server
     * counts it as skipped. A question marked for review is sent only when it has an option.
     */
    public JSONObject answersJson() {
        JSONObject out = new JSONObject();
        try {
            for (int i = 0; i < questions.size(); i++) {
                if (answers[i] >= 0) out.put(questions.get(i).id, answers[i]);
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Sends the answers and the seconds taken; the server scores them and answers with the attempt's result. */
    public ApiResponse submit(String courseId, long secondsTaken) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put("answers", answersJson().toString());
        params.put("timeTaken", String.valueOf(secondsTaken));
        params.put("courseId", courseId == null ? "" : courseId);
        return ApiClient.post("assessments/" + assessmentId + "/submit", params);
    }

    /** One question: its text (by language, "def" for the default), options, marks and, in solution mode, the key and the learner's answer. */
    public static final class Question {
        public final String id;
        public final String section;
        public final List<String> options = new ArrayList<>();
        /** The right option in solution mode, else -1. */
        public final int correctOption;
        final int userAnswer;
        private final Map<String, String> questionText;
        private final String mark;
        private final String penalty;
        private final String partialMark;

        Question(JSONObject json) {
            id = json.optString("id");
            section = json.optString("section");
            questionText = Collections.singletonMap("def", json.optString("text"));
            JSONArray opts = json.optJSONArray("options");
            for (int i = 0; opts != null && i < opts.length(); i++) options.add(opts.optString(i));
            mark = json.optString("mark", "1");
            penalty = json.optString("penalty", "0");
            partialMark = json.optString("partialMark", "0");
            correctOption = json.optInt("answer", -1);
            userAnswer = json.optInt("userAnswer", -1);
        }

        public boolean isGroupQuestion() { return false; }
        public boolean isMultiLangual() { return false; }
        public Map<String, String> getGroupText() { return Collections.emptyMap(); }
        public Map<String, String> getQuestionText() { return questionText; }
        public String getMark() { return mark; }
        public String getPenalty() { return penalty; }
        public String getPartialMark() { return partialMark; }
    }
}
