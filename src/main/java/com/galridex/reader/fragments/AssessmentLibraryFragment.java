package com.galridex.reader.fragments;

import android.content.Intent;

import com.galridex.reader.activity.StoreAssessmentDetailActivity;
import com.galridex.reader.entities.BookEntity;

/**
 * One tab of the learner's assessment library (TAB_TITLE "Recent", "All Assessments" or
 * "Upcoming"): the assessments of users/library/assessments for that tab. A tap opens the
 * assessment's page.
 */
public class AssessmentLibraryFragment extends LibraryFragment2 {

    @Override
    protected String itemType() {
        return "assessments";
    }

    @Override
    protected void open(BookEntity item) {
        Intent intent = new Intent(getActivity(), StoreAssessmentDetailActivity.class);
        intent.putExtra("BOOK_Entity", item);
        startActivity(intent);
    }
}
