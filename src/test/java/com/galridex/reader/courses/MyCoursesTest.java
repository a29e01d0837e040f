package com.galridex.reader.courses;

import static com.galridex.reader.courses.CourseScreens.filledList;
import static com.galridex.reader.courses.CourseScreens.homeTab;
import static com.galridex.reader.courses.CourseScreens.openCourse;
import static com.galridex.reader.courses.CourseScreens.rowTitles;
import static org.junit.Assert.assertEquals;

import com.galridex.reader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

/** A signed-in learner opens My courses from home's drawer, sees the courses they are enrolled in, and opens one to its contents. */
@RunWith(RobolectricTestRunner.class)
public class MyCoursesTest {

    @Before
    public void signIn() throws Exception {
        CourseScreens.signIn();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void myCoursesListTheLearnersCoursesAndACourseListsItsItems() throws Exception {
        assertEquals(List.of("Physics", "Chemistry basics"), rowTitles(filledList(homeTab(R.id.nav_my_courses), R.id.course_items_list)));
        assertEquals(List.of("Week 1", "Atoms in motion", "Periodic table notes", "Reading: chemical bonds", "Chemistry live class", "Week 1 quiz", "Week 1 live test"),
                rowTitles(filledList(openCourse("Chemistry basics"), R.id.course_item_list)));
    }
}
