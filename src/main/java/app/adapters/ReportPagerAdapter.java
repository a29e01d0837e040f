/*
 * Creates one AssessmentReportFragment page per report entity for a ViewPager, and gives each page
 * its report plus the shared assessment id and title as arguments. The tab titles come from each
 * report's getReportTitle.
 */
package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galridex.reader.entities.AssessmentReportEntity;
import com.galridex.reader.fragments.AssessmentReportFragment;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList reports;
    private final String assessmentId;
    private final String assessmentTitle;

    public ReportPagerAdapter(FragmentManager fm, ArrayList reports, String assessmentId, String assessmentTitle) {
        super(fm);
        this.reports = reports;
        this.assessmentId = assessmentId;
        this.assessmentTitle = assessmentTitle;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Fragment getItem(int position) {

        // A new fragment is created on each call, and its arguments carry everything it needs.
        Fragment fragment = new AssessmentReportFragment();

        Bundle bundle = new Bundle();

        // The report is cast to Serializable, so every element of reports must implement it.
        bundle.putSerializable("REPORT_ENTITY", (Serializable) reports.get(position));

        bundle.putString("ASSESSMENT_ID", assessmentId);
        bundle.putString("ASSESSMENT_TITLE", assessmentTitle);
        // The message flag is true only when there is one page or none.
        bundle.putBoolean("SHOW_MESSAGE_FLAG", reports.size() <= 1);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        AssessmentReportEntity mEntity = (AssessmentReportEntity) reports.get(position);
        return mEntity.getReportTitle();
    }

}
