/*
 * Supplies the pages of a view pager: one reader page fragment per book id, in list order, plus,
 * when built with a sample book, one trailing end-of-sample page that shows the book's cover,
 * price and discount with a buy button. instantiateItem records each fragment the pager takes by
 * position and destroyItem drops it, so getFragmentAt returns only pages that are currently alive.
 * getItemPosition answers POSITION_NONE for every page, so notifyDataSetChanged makes the pager
 * rebuild all pages. saveState returns null, so the base adapter keeps no page state across saves.
 */
package app.adapters;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import imageoptions.ImageOptions;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bumptech.glide.Glide;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.fragments.ReaderPageFragment;
import com.galridex.reader.utility.BookActionHelper;
import com.galridex.reader.utility.SessionUtility;

import java.util.ArrayList;

public class BookPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Set only by the five-argument constructor; when true one extra page follows the book pages.
     */
    private boolean hasSample = false;
    /** Handed to the SampleFragment in its arguments, which it keeps when the system recreates it. */
    private BookEntity sampleBook;
    /**
     * Kept in step with the pager's create and destroy callbacks; a position missing here has no
     * live fragment, and getFragmentAt returns null for it.
     */
    private SparseArray<Fragment> instantiatedFragments = new SparseArray<>();
    /**
     * Raw list whose elements getItem casts to String, so it must hold only book id strings.
     */
    private ArrayList bookIds;
    private String source;
    private int startPage;

    /**
     * The same startPage is passed to every reader page, not just the first.
     */
    public BookPagerAdapter(FragmentManager fm, ArrayList bookIds, String source, int startPage) {
        super(fm);
        this.bookIds = bookIds;
        this.source = source;
        this.startPage = startPage;
    }

    /**
     * Turns on the trailing sample page; its view reads sampleBook's thumbnail, discount, MRP and
     * price, so the book must be non-null whenever that page is shown.
     */
    public BookPagerAdapter(FragmentManager fm, ArrayList bookIds, String source, int startPage, BookEntity sampleBook) {
        super(fm);
        this.bookIds = bookIds;
        this.source = source;
        this.startPage = startPage;
        this.hasSample = true;
        this.sampleBook = sampleBook;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object o) {
        // Forgets the fragment before the base class removes it, so getFragmentAt stops returning
        // it.
        instantiatedFragments.remove(position);
        super.destroyItem(container, position, o);
    }

    public Fragment getFragmentAt(int position) {
        return instantiatedFragments.get(position);
    }

    @Override
    public int getCount() {
        if (!hasSample) {
            return bookIds.size();
        }
        // With a sample the count is one more than the ids: 3 ids give 4 pages, the last at index
        // 3.
        return bookIds.size() + 1;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment itemFragment;
        // The sample page sits at index bookIds.size(), just past the last book; with 3 ids,
        // position 3 builds the SampleFragment and positions 0 to 2 build reader pages.
        if (hasSample && (position == bookIds.size())) {
            itemFragment = new SampleFragment();
            Bundle args = new Bundle();
            // The book travels in the fragment arguments rather than a field, so a fragment the
            // system recreates can still read it.
            args.putSerializable("SAMPLE_BOOK", sampleBook);
            itemFragment.setArguments(args);
        }
        else {
            itemFragment = ReaderPageFragment.newInstance((String) bookIds.get(position), source, startPage);
        }
        return itemFragment;
    }

    @Override
    public int getItemPosition(Object o) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment it already holds without calling getItem, so
        // recording here rather than in getItem covers both cases.
        Fragment fragmentAt = (Fragment) super.instantiateItem(container, position);
        instantiatedFragments.put(position, fragmentAt);
        return fragmentAt;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Reads its book from the "SAMPLE_BOOK" argument on each use instead of caching it; arguments
     * must be set as getItem does, or getSampleBook cannot return the book.
     */
    public static class SampleFragment extends Fragment {

        ImageView sampleCover;
        TextView mrpSampleTextView;
        TextView discountTextView;
        Button buyButton;
        String currency;

        BookEntity getSampleBook() {
            return (BookEntity) getArguments().getSerializable("SAMPLE_BOOK");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(LayoutRes.end_of_sample_layout, container, false);
            // The currency code is prefixed to the MRP and passed into the buy label.
            currency = SessionUtility.getInstance(getContext()).getCurrencyCode();
            sampleCover = (ImageView) rootView.findViewById(IdRes.sample_cover);
            mrpSampleTextView = (TextView) rootView.findViewById(IdRes.sample_mrp);
            discountTextView = (TextView) rootView.findViewById(IdRes.sample_discount);
            buyButton = (Button) rootView.findViewById(IdRes.sample_buy_button);

            // The cover is loaded only while the fragment is attached to an activity.
            if (getActivity() != null) {
                Glide.with(getActivity()).load(getSampleBook().getThumbnailUrl()).transition(ImageOptions.defaultTransition()).into(sampleCover);
            }

            // Discount is a string parsed as a double, and a non-numeric value throws
            // NumberFormatException. Above zero shows the struck-through MRP and the rounded
            // percentage, e.g. "12.6" shows " (13 % OFF)"; zero or below blanks both views.
            if (Double.parseDouble(getSampleBook().getDiscount()) > 0) {
                mrpSampleTextView.setText(currency + getSampleBook().getMrp());
                mrpSampleTextView.setPaintFlags(mrpSampleTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                long discount = Math.round(Double.parseDouble(getSampleBook().getDiscount()));
                discountTextView.setText(" (" + discount + " % OFF)");
            } else {
                mrpSampleTextView.setText("");
                discountTextView.setText("");
            }

            // The label resource is formatted with the currency code and the book's price as its
            // two arguments.
            buyButton.setText(getActivity().getString(StringRes.buy_button_lable, currency, getSampleBook().getPrice()));
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The book is read from the arguments again at click time, and the helper
                    // opens it with the activity as host.
                    BookActionHelper.openBook(getSampleBook(), getActivity(), true);
                }
            });

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            Bundle arguments = getArguments();
        }
    }
}
