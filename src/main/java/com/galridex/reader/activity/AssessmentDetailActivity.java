/*
 * Shows a subject's title, its chapter list and its test list, taken from the launching intent's
 * TITLE, CHAPTERS (a JSON array) and PACKAGE_ID extras. The package id reaches the test list
 * fragment through a static field on StorePackageDetailActivity rather than through fragment
 * arguments. startAssessment opens the instruction sheet for a given test.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galridex.reader.R;
import com.galridex.reader.entities.AssessmentChaptersEntity;
import com.galridex.reader.entities.AssessmentEntity;
import com.galridex.reader.fragments.AssessmentListFragment;
import com.galridex.reader.utility.QuizState;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import app.adapters.AssessmentChaptersAdapter;

/**
 * A subject (package) of the assessment library: its chapters with their goals, and its tests
 * (AssessmentListFragment). Taking a test starts with its instructions.
 */
public class AssessmentDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));

        // Gson returns null for a missing extra, so a null list is swapped below for an empty one
        // rather than handed to the adapter.
        ArrayList<AssessmentChaptersEntity> chapters = new Gson().fromJson(getIntent().getStringExtra("CHAPTERS"),
                new TypeToken<ArrayList<AssessmentChaptersEntity>>() { }.getType());
        ((ListView) findViewById(R.id.assessment_chapters_list)).setAdapter(
                new AssessmentChaptersAdapter(this, chapters == null ? new ArrayList<>() : chapters));

        // On recreation the fragment manager restores the existing list, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            // The list reads the package it shows when it is made.
            StorePackageDetailActivity.packageId = getIntent().getStringExtra("PACKAGE_ID");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.assessment_list_container, new AssessmentListFragment()).commit();
        }
    }

    /** Shows the test's instructions; starting from them opens the quiz. */
    public void startAssessment(AssessmentEntity assessment, boolean instantReport, String postSubmitMessage) {
        QuizInstructionsSheet sheet = new QuizInstructionsSheet();
        Bundle args = new Bundle();
        args.putString("ITEM_ID", assessment.getAssessmentId());
        args.putString("TITLE", assessment.getTitle());
        // The id and title come from the test and the state is set to not started; course,
        // template and instruction are passed empty.
        args.putString("COURSE_ID", "");
        args.putString("QUIZ_STATE", QuizState.NOT_STARTED.getValue());
        args.putString("TEMPLATE_TYPE", "");
        args.putString("ASSESSMENT_INSTRUCTION", "");
        sheet.setArguments(args);
        sheet.show(getSupportFragmentManager(), "QuizInstructionsSheet");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
