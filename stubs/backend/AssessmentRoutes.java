package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the backend's assessment paths, part of the backend stand-in: the organisation's
 * assessment packages ("assessmentPackages") and assessments ("assessments", each with its
 * questions and answer key) and the learners' attempts ("assessmentAttempts", seeded from
 * seed-assess.json). It hands out an assessment's questions without the key, scores submitted
 * answers from the key (a right option earns the question's mark, a wrong one loses its penalty, a
 * question left unanswered is skipped and scores 0), keeps each attempt, and builds the library
 * tabs and the reports from the attempts, and a course quiz's meta from its test.
 */
final class AssessmentRoutes {

    private AssessmentRoutes() {
    }

    /** Loads the class, whose routes register once. */
    static void install() {
    }

    static {
        // The learner's assessment library: "Recent" attempts, "Upcoming" live tests, else the subjects.
        BackendServer.userPath("users/library/assessments", c -> {
            JsonArray data = new JsonArray();
            String userId = c.user.get("userId").getAsString();
            if (c.param("tab").equals("Recent")) {
                for (JsonObject attempt : latestAttempts(userId)) {
                    JsonObject assessment = BackendServer.find("assessments", "id", attempt.get("assessmentId").getAsString());
                    JsonObject score = score(assessment, attempt);
                    JsonObject row = new JsonObject();
                    row.add("assessmentId", assessment.get("id"));
                    row.add("assessmentTitle", assessment.get("title"));
                    row.add("assessmentType", assessment.get("type"));
                    row.addProperty("totalQuestions", assessment.getAsJsonArray("questions").size());
                    row.add("assessmentTotalMarks", score.get("totalMarks"));
                    row.add("marksObtained", score.get("marksObtained"));
                    data.add(row);
                }
            } else if (c.param("tab").equals("Upcoming")) {
                for (JsonObject a : assessments(c, null)) {
                    if (!a.get("type").getAsString().equals("live") || !notStarted(a)) continue;
                    JsonObject row = new JsonObject();
                    row.add("assessmentId", a.get("id"));
                    row.add("title", a.get("title"));
                    row.add("subject", a.get("subject"));
                    row.add("type", a.get("type"));
                    row.addProperty("totalTime", a.get("totalTime").getAsString() + " min");
                    row.add("startTime", a.get("startTime"));
                    data.add(row);
                }
            } else {
                for (JsonElement e : BackendServer.list("assessmentPackages")) {
                    JsonObject pkg = e.getAsJsonObject();
                    if (!pkg.get("orgId").equals(c.org.get("_id"))) continue;
                    List<JsonObject> tests = assessments(c, pkg.get("id").getAsString());
                    int attempted = 0, goals = 0;
                    for (JsonObject test : tests) if (!attempts(userId, test.get("id").getAsString()).isEmpty()) attempted++;
                    for (JsonElement chapter : pkg.getAsJsonArray("chapters")) goals += chapter.getAsJsonObject().getAsJsonArray("goalList").size();
                    JsonObject row = new JsonObject();
                    row.add("id", pkg.get("id"));
                    row.add("subjectName", pkg.get("subjectName"));
                    row.add("chapters", pkg.get("chapters"));
                    row.addProperty("chapterCount", pkg.getAsJsonArray("chapters").size());
                    row.addProperty("goalsCount", goals);
                    row.addProperty("assessmentCount", tests.size());
                    row.addProperty("completedCount", tests.isEmpty() ? 0 : attempted * 100 / tests.size());
                    data.add(row);
                }
            }
            return new BackendServer.Reply(200, wrap(data));
        });
        // A package's assessments, as the store's items: id and resource (title, publisher, questions).
        BackendServer.userPath("packages/([^/]+)/assessments", c -> {
            JsonArray data = new JsonArray();
            for (JsonObject a : assessments(c, c.path.group(1))) {
                JsonObject resource = new JsonObject();
                resource.add("galridex:title", a.get("title"));
                resource.add("galridex:publisher", a.get("publisher"));
                resource.addProperty("galridex:totalQuestions", String.valueOf(a.getAsJsonArray("questions").size()));
                JsonObject item = new JsonObject();
                item.add("_id", a.get("id"));
                item.add("galridex:resource", resource);
                data.add(item);
            }
            return new BackendServer.Reply(200, wrap(data));
        });
        // The questions of an assessment to take (no key), or with solution=true an attempt's answers with the key.
        BackendServer.userPath("assessments/([^/]+)/content", c -> {
            JsonObject a = assessment(c);
            if (a == null) return new BackendServer.Reply(404, BackendServer.message("Assessment not found"));
            String userId = c.user.get("userId").getAsString();
            List<JsonObject> done = attempts(userId, a.get("id").getAsString());
            JsonObject attempt = null;
            if (c.param("solution").equals("true")) {
                for (JsonObject t : done) if (c.param("attemptId").isEmpty() || t.get("attemptId").getAsString().equals(c.param("attemptId"))) attempt = t;
                if (attempt == null) return new BackendServer.Reply(404, BackendServer.message("No attempt of this assessment"));
                if (!a.get("showResult").getAsBoolean()) return new BackendServer.Reply(403, BackendServer.message("Results are not declared yet"));
            } else if (notStarted(a)) {
                return new BackendServer.Reply(403, BackendServer.message("This live test opens at " + a.get("startTime").getAsString()));
            } else if (a.get("allowedAttempts").getAsInt() > 0 && done.size() >= a.get("allowedAttempts").getAsInt()) {
                return new BackendServer.Reply(403, BackendServer.message("No attempts left"));
            }
            JsonObject meta = new JsonObject();
            for (String key : new String[]{"id", "title", "type", "totalTime", "showResult", "instructions"}) meta.add(key, a.get(key));
            JsonArray questions = new JsonArray();
            for (JsonElement e : a.getAsJsonArray("questions")) {
                JsonObject q = e.getAsJsonObject().deepCopy();
                if (attempt == null) {
                    q.remove("answer");
                } else {
                    JsonObject answers = attempt.getAsJsonObject("answers");
                    q.addProperty("userAnswer", answers.has(q.get("id").getAsString()) ? answers.get(q.get("id").getAsString()).getAsInt() : -1);
                }
                questions.add(q);
            }
            JsonObject out = new JsonObject();
            out.add("assessment", meta);
            out.add("questions", questions);
            return new BackendServer.Reply(200, out);
        });
        // Scores the answers ({questionId: option}) from the key and keeps the attempt.
        BackendServer.userPath("assessments/([^/]+)/submit", c -> {
            JsonObject a = assessment(c);
            if (a == null) return new BackendServer.Reply(404, BackendServer.message("Assessment not found"));
            JsonObject attempt = new JsonObject();
            attempt.addProperty("attemptId", UUID.randomUUID().toString());
            attempt.add("userId", c.user.get("userId"));
            attempt.addProperty("name", c.user.get("fname").getAsString());
            attempt.add("assessmentId", a.get("id"));
            attempt.addProperty("courseId", c.param("courseId"));
            attempt.add("answers", JsonParser.parseString(c.param("answers").isEmpty() ? "{}" : c.param("answers")));
            attempt.addProperty("timeTaken", c.param("timeTaken").isEmpty() ? 0 : Long.parseLong(c.param("timeTaken")));
            attempt.addProperty("createdAt", System.currentTimeMillis());
            BackendServer.list("assessmentAttempts").add(attempt);
            JsonObject out = score(a, attempt);
            out.add("attemptId", attempt.get("attemptId"));
            out.add("showResult", a.get("showResult"));
            return new BackendServer.Reply(200, out);
        });
        // The learner's report of an assessment: the latest attempt's score, counts, goals and rank.
        BackendServer.userPath("v1/assessments/([^/]+)/users", c -> {
            JsonObject a = assessment(c);
            if (a == null) return new BackendServer.Reply(404, BackendServer.message("Assessment not found"));
            List<JsonObject> done = attempts(c.user.get("userId").getAsString(), a.get("id").getAsString());
            JsonObject out = new JsonObject();
            if (done.isEmpty()) return new BackendServer.Reply(200, out);
            JsonObject report = score(a, done.get(done.size() - 1));
            report.add("attemptId", done.get(done.size() - 1).get("attemptId"));
            report.addProperty("attempts", done.size());
            report.addProperty("rank", rank(a, report.get("marksObtained").getAsDouble()));
            out.add(a.get("type").getAsString().equals("live") ? "liveReport" : "practiceReport", report);
            return new BackendServer.Reply(200, out);
        });
        // A quiz's full report for the learner: every attempt by itself, question, section, difficulty and goal.
        BackendServer.userPath("v2/assessments/([^/]+)/report", c -> {
            JsonObject a = assessment(c);
            if (a == null) return new BackendServer.Reply(404, BackendServer.message("Assessment not found"));
            JsonArray levels = new JsonArray(), questionReports = new JsonArray(), sections = new JsonArray(), difficulty = new JsonArray(), goals = new JsonArray();
            List<JsonObject> done = attempts(c.user.get("userId").getAsString(), a.get("id").getAsString());
            for (JsonObject t : done) {
                JsonObject date = new JsonObject();
                date.addProperty("$date", java.time.Instant.ofEpochMilli(t.get("createdAt").getAsLong()).toString());
                double[] all = tally(a, t, null).get("");
                JsonObject level = numbers(all, "");
                level.add("attemptId", t.get("attemptId"));
                level.add("createdDate", date);
                level.addProperty("percentage", all[4] * 100 / all[7]);
                level.addProperty("percentile", percentile(a, all[4]));
                level.addProperty("totalTime", t.get("timeTaken").getAsLong() * 1000); // milliseconds, as the leaderboard's own row shows them
                levels.add(level);

                JsonObject perQuestion = new JsonObject(), questionReport = new JsonObject();
                JsonArray right = new JsonArray(), wrong = new JsonArray();
                for (JsonElement e : a.getAsJsonArray("questions")) {
                    JsonObject q = e.getAsJsonObject();
                    String result = result(q, t.getAsJsonObject("answers"));
                    if (result.equals("correct")) right.add(q.get("id"));
                    if (result.equals("incorrect")) wrong.add(q.get("id"));
                    int answered = 0, correct = 0, all2 = 0;
                    for (JsonElement o : BackendServer.list("assessmentAttempts")) {
                        JsonObject other = o.getAsJsonObject();
                        if (!other.get("assessmentId").equals(a.get("id"))) continue;
                        all2++;
                        String r = result(q, other.getAsJsonObject("answers"));
                        if (!r.equals("skipped")) answered++;
                        if (r.equals("correct")) correct++;
                    }
                    JsonObject row = new JsonObject();
                    row.addProperty("result", result);
                    row.addProperty("attemptPercent", answered * 100.0 / all2);
                    row.addProperty("correctPercent", correct * 100.0 / all2);
                    perQuestion.add(q.get("id").getAsString(), row);
                }
                questionReport.add("attemptId", t.get("attemptId"));
                questionReport.add("userQuestionReport", perQuestion);
                questionReport.add("correctQuestionIds", right);
                questionReport.add("incorrectQuestionIds", wrong);
                questionReports.add(questionReport);

                JsonObject sectionReport = new JsonObject();
                sectionReport.add("questionLevelId", t.get("attemptId"));
                sectionReport.add("createdDate", date);
                for (Map.Entry<String, double[]> e : tally(a, t, "section").entrySet()) sectionReport.add(e.getKey(), numbers(e.getValue(), "section"));
                sections.add(sectionReport);

                JsonObject levelsByDifficulty = new JsonObject();
                levelsByDifficulty.add("attemptId", t.get("attemptId"));
                for (Map.Entry<String, double[]> e : tally(a, t, "difficulty").entrySet()) levelsByDifficulty.add(e.getKey() + "QuestionAttemptData", numbers(e.getValue(), ""));
                difficulty.add(levelsByDifficulty);

                for (Map.Entry<String, double[]> e : tally(a, t, "goal").entrySet()) {
                    JsonObject goal = numbers(e.getValue(), "");
                    goal.add("attemptId", t.get("attemptId"));
                    goal.addProperty("goalName", e.getKey());
                    goals.add(goal);
                }
            }
            JsonObject report = new JsonObject();
            report.add("userAssessmentLevelReports", levels);
            report.add("userQuestionLevelReports", questionReports);
            report.add("sectionLevelReport", sections);
            report.add("difficultyLevelReports", difficulty);
            report.add("userGoalLevelReports", goals);
            if (!done.isEmpty()) report.addProperty("rank", rank(a, score(a, done.get(done.size() - 1)).get("marksObtained").getAsDouble()));
            JsonArray questions = new JsonArray(), grouping = new JsonArray();
            int sequence = 0;
            for (JsonElement e : a.getAsJsonArray("questions")) {
                JsonObject q = e.getAsJsonObject(), row = new JsonObject();
                row.add("id", q.get("id"));
                row.add("section", q.get("section"));
                row.addProperty("sequence", ++sequence);
                row.add("difficulty", q.get("difficulty"));
                questions.add(row);
            }
            for (Map.Entry<String, double[]> e : tally(a, done.isEmpty() ? emptyAttempt() : done.get(0), "section").entrySet()) {
                JsonObject group = new JsonObject();
                group.addProperty("name", e.getKey());
                group.addProperty("maxQuestions", (int) e.getValue()[0]);
                grouping.add(group);
            }
            JsonObject questionRes = new JsonObject(), questionSet = new JsonObject();
            questionSet.add("question", questions);
            questionRes.add("galridex:questions", questionSet);
            questionRes.addProperty("galridex:showSectionGrouping", grouping.size() > 1);
            questionRes.add("galridex:SectionGrouping", grouping);
            questionRes.addProperty("galridex:showRank", true);
            JsonObject assessment = new JsonObject();
            assessment.add("questionResObject", questionRes);
            JsonObject out = new JsonObject();
            out.add(a.get("type").getAsString().equals("live") ? "liveReport" : "practiceReport", report);
            out.add("assessment", assessment);
            out.addProperty("reportUrl", "/s/assessments/" + a.get("id").getAsString() + "/report");
            return new BackendServer.Reply(200, out);
        });
        // A page (skip, limit) of a quiz's leaderboard: each learner's latest attempt, best first.
        BackendServer.userPath("assessments/([^/]+)/org/reports", c -> {
            JsonObject a = assessment(c);
            if (a == null) return new BackendServer.Reply(404, BackendServer.message("Assessment not found"));
            Map<String, JsonObject> latest = new LinkedHashMap<>();
            for (JsonElement e : BackendServer.list("assessmentAttempts")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("assessmentId").equals(a.get("id"))) latest.put(t.get("userId").getAsString(), t);
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : latest.values()) {
                JsonObject row = numbers(tally(a, t, null).get(""), "");
                row.add("userId", t.get("userId"));
                row.add("fname", t.get("name"));
                row.addProperty("totalTime", t.get("timeTaken").getAsLong() * 1000); // milliseconds, as the leaderboard shows them
                rows.add(row);
            }
            rows.sort((x, y) -> Double.compare(y.get("marksObtained").getAsDouble(), x.get("marksObtained").getAsDouble()));
            int skip = c.param("skip").isEmpty() ? 0 : Integer.parseInt(c.param("skip"));
            int limit = c.param("limit").isEmpty() ? rows.size() : Integer.parseInt(c.param("limit"));
            JsonArray data = new JsonArray();
            for (int i = skip; i < Math.min(rows.size(), skip + limit); i++) {
                rows.get(i).addProperty("rank", i + 1);
                data.add(rows.get(i));
            }
            JsonObject out = wrap(data);
            out.addProperty("total", rows.size());
            return new BackendServer.Reply(200, out);
        });
        // Whether an assessment's results (and so its solutions) are declared.
        BackendServer.userPath("assessments/([^/]+)/info", c -> {
            JsonObject a = assessment(c);
            if (a == null) return new BackendServer.Reply(404, BackendServer.message("Assessment not found"));
            JsonObject resource = new JsonObject();
            resource.add("galridex:title", a.get("title"));
            resource.add("galridex:showResult", a.get("showResult"));
            JsonObject out = new JsonObject();
            out.add("galridex:resource", resource);
            return new BackendServer.Reply(200, out);
        });
        // How often the learner has taken a course's quiz, from the stored attempts.
        BackendServer.userPath("courses/[^/]+/assessments/([^/]+)/isAttempted", c -> {
            JsonObject a = assessment(c);
            if (a == null) return new BackendServer.Reply(404, BackendServer.message("Assessment not found"));
            JsonObject out = new JsonObject();
            out.addProperty("attempts", attempts(c.user.get("userId").getAsString(), a.get("id").getAsString()).size());
            return new BackendServer.Reply(200, out);
        });
        // A course quiz's meta, from the test: its questions, marks in all, time, attempts (-1: unlimited), a live test's start.
        BackendServer.userPath("assessments/([^/]+)/meta", c -> {
            JsonObject a = assessment(c);
            if (a == null) return new BackendServer.Reply(404, BackendServer.message("Assessment not found"));
            JsonObject resource = new JsonObject();
            resource.add("galridex:title", a.get("title"));
            resource.add("galridex:instruction", a.get("instructions"));
            resource.add("galridex:type", a.get("type"));
            resource.addProperty("galridex:totalQuestions", a.getAsJsonArray("questions").size());
            resource.addProperty("galridex:maxMarks", (int) tally(a, emptyAttempt(), null).get("")[7]);
            resource.add("galridex:totaltime", a.get("totalTime"));
            int allowed = a.get("allowedAttempts").getAsInt();
            resource.addProperty("galridex:allowedAttempts", String.valueOf(allowed > 0 ? allowed : -1));
            if (a.has("startTime")) resource.addProperty("galridex:startTime", startMillis(a));
            JsonObject item = new JsonObject();
            item.add("galridex:resource", resource);
            JsonArray data = new JsonArray();
            data.add(item);
            return new BackendServer.Reply(200, wrap(data));
        });
    }

    /** The attempt's result: marks obtained and total, counts, accuracy, and each goal's numbers. */
    static JsonObject score(JsonObject assessment, JsonObject attempt) {
        double[] all = tally(assessment, attempt, null).get("");
        JsonArray goalRows = new JsonArray();
        for (Map.Entry<String, double[]> g : tally(assessment, attempt, "goal").entrySet()) {
            double[] v = g.getValue();
            JsonObject row = new JsonObject();
            row.addProperty("goalTitle", g.getKey());
            row.addProperty("totalQuestions", (int) v[0]);
            row.addProperty("correctQuestions", (int) v[1]);
            row.addProperty("incorrectQuestions", (int) v[2]);
            row.addProperty("skipped", (int) v[3]);
            row.addProperty("marksObtained", v[4]);
            row.addProperty("completePercentage", v[3] == v[0] ? "nan" : String.valueOf(v[1] * 100 / v[0]));
            goalRows.add(row);
        }
        JsonObject out = new JsonObject();
        out.addProperty("marksObtained", all[4]);
        out.addProperty("totalMarks", all[7]);
        out.addProperty("correctQuestions", (int) all[1]);
        out.addProperty("incorrectQuestions", (int) all[2]);
        out.addProperty("skippedQuestions", (int) all[3]);
        out.addProperty("accuracy", all[1] + all[2] == 0 ? 0 : (int) (all[1] * 100 / (all[1] + all[2])));
        out.add("timeTaken", attempt.get("timeTaken"));
        out.add("goals", goalRows);
        return out;
    }

    /**
     * The attempt's numbers by a question field (goal, section, difficulty; null: one row ""):
     * questions, right, wrong, skipped, marks obtained, marks of the right ones, marks lost to the
     * wrong ones, marks in all. A right option earns the mark, a wrong one loses the penalty, a
     * question without an answer is skipped and scores 0.
     */
    static Map<String, double[]> tally(JsonObject assessment, JsonObject attempt, String field) {
        JsonObject answers = attempt.getAsJsonObject("answers");
        Map<String, double[]> rows = new LinkedHashMap<>();
        for (JsonElement e : assessment.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            double[] v = rows.computeIfAbsent(field == null ? "" : q.get(field).getAsString(), k -> new double[8]);
            double mark = q.get("mark").getAsDouble(), penalty = q.get("penalty").getAsDouble();
            v[0]++;
            v[7] += mark;
            String result = result(q, answers);
            if (result.equals("skipped")) {
                v[3]++;
            } else if (result.equals("correct")) {
                v[1]++;
                v[4] += mark;
                v[5] += mark;
            } else {
                v[2]++;
                v[4] -= penalty;
                v[6] += penalty;
            }
        }
        return rows;
    }

    private static String result(JsonObject question, JsonObject answers) {
        String id = question.get("id").getAsString();
        if (!answers.has(id)) return "skipped";
        return answers.get(id).getAsInt() == question.get("answer").getAsInt() ? "correct" : "incorrect";
    }

    /** A tally row as the report reads it (with "section" the section report's names). */
    private static JsonObject numbers(double[] v, String prefix) {
        JsonObject row = new JsonObject();
        boolean section = prefix.equals("section");
        row.addProperty(section ? "sectionTotalQuestions" : "totalQuestions", (int) v[0]);
        row.addProperty(section ? "sectionCorrectQuestions" : "correctQuestions", (int) v[1]);
        row.addProperty(section ? "sectionInCorrectQuestions" : "incorrectQuestions", (int) v[2]);
        if (!section) row.addProperty("inCorrectQuestions", (int) v[2]);
        row.addProperty(section ? "sectionSkippedQuestions" : "skippedQuestions", (int) v[3]);
        if (!section) row.addProperty("skipped", (int) v[3]);
        row.addProperty("marksObtained", v[4]);
        row.addProperty(section ? "sectionCorrectQuestionsMarks" : "correctQuestionsMarks", v[5]);
        row.addProperty(section ? "sectionInCorrectQuestionsMarks" : "incorrectQuestionsMarks", v[6]);
        row.addProperty(section ? "sectionSkippedQuestionsMarks" : "skippedMarks", 0);
        row.addProperty(section ? "totalSectionMarks" : "totalMarks", v[7]);
        row.addProperty(section ? "sectionAccuracy" : "accuracy", v[1] + v[2] == 0 ? 0 : v[1] * 100 / (v[1] + v[2]));
        return row;
    }

    /** Share (0-100) of the learners whose latest attempt scored less than marks. */
    private static double percentile(JsonObject assessment, double marks) {
        Map<String, Double> latest = new LinkedHashMap<>();
        for (JsonElement e : BackendServer.list("assessmentAttempts")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("assessmentId").equals(assessment.get("id"))) latest.put(t.get("userId").getAsString(), tally(assessment, t, null).get("")[4]);
        }
        int below = 0;
        for (double other : latest.values()) if (other < marks) below++;
        return latest.isEmpty() ? 0 : below * 100.0 / latest.size();
    }

    private static JsonObject emptyAttempt() {
        JsonObject t = new JsonObject();
        t.add("answers", new JsonObject());
        return t;
    }

    /** 1 + the number of learners whose latest attempt scored more. */
    private static int rank(JsonObject assessment, double marks) {
        Map<String, Double> latest = new LinkedHashMap<>();
        for (JsonElement e : BackendServer.list("assessmentAttempts")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("assessmentId").equals(assessment.get("id"))) {
                latest.put(t.get("userId").getAsString(), score(assessment, t).get("marksObtained").getAsDouble());
            }
        }
        int rank = 1;
        for (double other : latest.values()) if (other > marks) rank++;
        return rank;
    }

    private static JsonObject assessment(BackendServer.Call c) {
        JsonObject a = BackendServer.find("assessments", "id", c.path.group(1));
        return a == null || !a.get("orgId").equals(c.org.get("_id")) ? null : a;
    }

    /** The organisation's assessments, of one package or (packageId null) all. */
    private static List<JsonObject> assessments(BackendServer.Call c, String packageId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : BackendServer.list("assessments")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("orgId").equals(c.org.get("_id")) && (packageId == null || a.get("packageId").getAsString().equals(packageId))) out.add(a);
        }
        return out;
    }

    /** The user's attempts of an assessment, oldest first. */
    static List<JsonObject> attempts(String userId, String assessmentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : BackendServer.list("assessmentAttempts")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("userId").getAsString().equals(userId) && t.get("assessmentId").getAsString().equals(assessmentId)) out.add(t);
        }
        return out;
    }

    /** The user's latest attempt of each assessment, newest first. */
    private static List<JsonObject> latestAttempts(String userId) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonElement e : BackendServer.list("assessmentAttempts")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("userId").getAsString().equals(userId)) {
                latest.remove(t.get("assessmentId").getAsString());
                latest.put(t.get("assessmentId").getAsString(), t);
            }
        }
        List<JsonObject> out = new ArrayList<>(latest.values());
        java.util.Collections.reverse(out);
        return out;
    }

    /** A live test whose start time ("yyyy-MM-dd HH:mm") is still to come. */
    private static boolean notStarted(JsonObject a) {
        return startMillis(a) > System.currentTimeMillis();
    }

    /** A live test's start time ("yyyy-MM-dd HH:mm") in milliseconds; 0 without one. */
    private static long startMillis(JsonObject a) {
        if (!a.has("startTime")) return 0;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse(a.get("startTime").getAsString()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static JsonObject wrap(JsonArray data) {
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }
}
