/*
 * Supplies two ViewPager tabs, "Bookmarks" and "Highlights". Each tab gets a new fragment whose
 * arguments carry the book id under "BOOK_ID_EXIST". getItem picks the fragment by the title at
 * the position, so the titles array sets both the tab count and the tab order.
 */
package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galridex.reader.fragments.ToolbarBinding;
import com.galridex.reader.fragments.BookmarksFragment;

public class ReaderPagerAdapter extends FragmentPagerAdapter {

    private String bookId;
    private final String[] tabTitles = new String[]{"Bookmarks", "Highlights"};

    public ReaderPagerAdapter(FragmentManager fm, String bookId) {
        super(fm);
        this.bookId = bookId;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {

        if (tabTitles[position].equals("Bookmarks")) {

            Fragment fragment = new BookmarksFragment();

            Bundle bundle = new Bundle();
            bundle.putString("BOOK_ID_EXIST", bookId);
            fragment.setArguments(bundle);
            return fragment;
        }

        // The Highlights title maps to a ToolbarBinding fragment that receives the same argument
        // bundle.
        if (tabTitles[position].equals("Highlights")) {

            Fragment fragment2 = new ToolbarBinding();
            Bundle bundle = new Bundle();
            bundle.putString("BOOK_ID_EXIST", bookId);
            fragment2.setArguments(bundle);
            return fragment2;
        }

        // Reached only for a title matching neither string. A position outside 0 to 1 throws
        // ArrayIndexOutOfBoundsException at the array access before this point.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];

    }
}
