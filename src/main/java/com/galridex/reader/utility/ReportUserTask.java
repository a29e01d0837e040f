package com.galridex.reader.utility;

import android.app.Activity;

/** Reports a member: execute(userId, courseId, reason) posts the reason to users/{userId}/report. */
public class ReportUserTask extends ReportPostTask {

    public ReportUserTask(Activity activity) {
        super(activity);
    }

    @Override
    protected String path(String... args) {
        return "users/" + args[0] + "/report";
    }
}
