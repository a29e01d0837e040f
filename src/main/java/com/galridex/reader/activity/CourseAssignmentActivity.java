package com.galridex.reader.activity;

import android.os.Bundle;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.ApiUrls;

/**
 * A course's assignment item: the assignment page of the course (as an article's, under
 * courses/{COURSE_ID}/assignments/{ITEM_ID}/get, signed in) shown in the SCORM player's web view
 * under its TITLE; the page takes the submission.
 */
public class CourseAssignmentActivity extends ScormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        getIntent().putExtra("URL", ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name())
                + "courses/" + getIntent().getStringExtra("COURSE_ID") + "/assignments/" + getIntent().getStringExtra("ITEM_ID")
                + "/get?authToken=" + appLevel.getSessionId() + "&userId=" + appLevel.getUserId() + "&orgId=" + appLevel.getOrganisationId());
        super.onCreate(savedInstanceState);
    }
}
