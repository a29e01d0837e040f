/*
 * Two-step onboarding screen: a ViewFlipper shows the first page, the first button flips to the
 * next page, and the second button closes the activity.
 */
package com.galridex.reader.activity;

import AppResources.IdRes;
import AppResources.LayoutRes;
import com.galridex.reader.R;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.reader.utility.EdgeToEdgeKt;

public class CourseGuideActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_course_guide);
        EdgeToEdgeKt.enableEdgeToEdge(this, (FrameLayout) findViewById(IdRes.fl_main), false);
        final ViewFlipper flipper = findViewById(IdRes.course_guide_flipper);
        Button gotItButton1 = findViewById(IdRes.course_guide_got_it_button_1);
        final Button gotItButton2 = findViewById(IdRes.course_guide_got_it_button_2);

        gotItButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipper.showNext();
            }
        });

        gotItButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
