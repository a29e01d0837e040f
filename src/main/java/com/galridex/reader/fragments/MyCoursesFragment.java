package com.galridex.reader.fragments;

import androidx.fragment.app.Fragment;

/**
 * The My Courses tab of the home screen; its course list is shown inside this host.
 */
public class MyCoursesFragment extends Fragment {
}
