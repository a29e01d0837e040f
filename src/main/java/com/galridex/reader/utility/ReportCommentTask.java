/*
 * Keeps ReportPostTask's posting and result handling but replaces doInBackground, so no courseId
 * is sent and path() is not used.
 */
package com.galridex.reader.utility;

import android.app.Activity;

import java.util.HashMap;

/** Reports a comment: execute(commentId, feedId, reason) posts the reason to feeds/{feedId}/comments/{commentId}/reportabuse. */
public class ReportCommentTask extends ReportPostTask {

    public ReportCommentTask(Activity activity) {
        super(activity);
    }

    @Override
    protected Boolean doInBackground(String... args) {
        HashMap<String, String> params = new HashMap<>();
        params.put("reason", args[2]);
        return post("feeds/" + args[1] + "/comments/" + args[0] + "/reportabuse", params);
    }
}
