package com.galridex.reader.activity;

import com.galridex.reader.R;
import com.galridex.reader.home.activities.BaseActivity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galridex.applicationlevel.ApplicationLevel;

/**
 * A course quiz before it is taken: its TITLE, the TOTAL_QUESTIONS, TOTAL_MARKS and TOTAL_TIME
 * (minutes) the course contents pass, the attempts left (REMAINING_ATTEMPT, -1 for unlimited) and
 * the ASSESSMENT_INSTRUCTION / ASSESSMENT_OTHER_INSTRUCTION texts; Start opens the quiz's instructions sheet.
 */
public class QuizOverviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_overview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));
        }
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        int remaining = getIntent().getIntExtra("REMAINING_ATTEMPT", -1);
        String details = getString(R.string.questionscount, getIntent().getStringExtra("TOTAL_QUESTIONS"))
                + "\n" + appLevel.getLocalizedString(R.string.marks, "marks") + ": " + getIntent().getStringExtra("TOTAL_MARKS")
                + "\n" + getString(R.string.time_in_minutes, getIntent().getStringExtra("TOTAL_TIME"))
                + "\n" + getString(R.string.quiz_attempts_left, remaining < 0 ? getString(R.string.quiz_unlimited) : String.valueOf(remaining));
        ((TextView) findViewById(R.id.quiz_details)).setText(details);

        String instructions = getIntent().getStringExtra("ASSESSMENT_INSTRUCTION");
        String other = getIntent().getStringExtra("ASSESSMENT_OTHER_INSTRUCTION");
        String html = (instructions == null ? "" : instructions) + (other == null || other.isEmpty() ? "" : "<br/>" + other);
        ((TextView) findViewById(R.id.quiz_instructions)).setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        // The quiz starts from its instructions sheet, which reads the same extras.
        findViewById(R.id.quiz_start).setOnClickListener(v -> {
            QuizInstructionsSheet sheet = new QuizInstructionsSheet();
            sheet.setArguments(getIntent().getExtras());
            sheet.show(getSupportFragmentManager(), "QuizInstructionsSheet");
        });
    }
}
