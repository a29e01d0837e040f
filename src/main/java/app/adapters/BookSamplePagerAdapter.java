/*
 * Pages through a book sample in a ViewPager. Each position below the number of page ids becomes a
 * PageFragment that is given its page id, the book id and its position, and the one position after
 * them becomes an end screen. The end screen reads the book back from its arguments and shows the
 * cover. When the discount is above zero it also shows a struck-through list price and the rounded
 * discount. Its buy button opens the book through BookActionHelper, and the price labels use the
 * session's currency symbol.
 */
package app.adapters;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import imageoptions.ImageOptions;

import android.graphics.Paint;
import android.os.Bundle;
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
import com.galridex.reader.fragments.PageFragment;
import com.galridex.reader.utility.BookActionHelper;
import com.galridex.reader.utility.SessionUtility;

import java.util.ArrayList;

public class BookSamplePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * getItem casts each element to String, so the list must hold only strings.
     */
    private ArrayList pageIds;
    private String bookId;
    /** Handed to the EndOfSampleFragment in its arguments, which it keeps when the system recreates it. */
    private BookEntity bookEntity;

    public BookSamplePagerAdapter(FragmentManager fm, ArrayList pageIds, String bookId, BookEntity bookEntity) {
        super(fm);
        this.pageIds = pageIds;
        this.bookId = bookId;
        this.bookEntity = bookEntity;
    }

    @Override
    public Fragment getItem(int position) {

        // With three page ids, positions 0 to 2 are pages and position 3, equal to the size, is
        // the end screen; getCount allows no higher position.
        if(position == pageIds.size()) {
            EndOfSampleFragment endFragment = new EndOfSampleFragment();
            Bundle endArgs = new Bundle();
            endArgs.putSerializable("BOOK", bookEntity);
            endFragment.setArguments(endArgs);
            return endFragment;
        }

        PageFragment fragment = new PageFragment();

        Bundle args = new Bundle();
        // Pages get their data only through arguments, which FragmentStatePagerAdapter keeps when
        // it rebuilds them from saved state.
        args.putString("PAGE_ID", (String)pageIds.get(position));
        args.putString("BOOK_ID_EXIST", bookId);
        args.putInt("POSITION", position);
        fragment.setArguments(args);

        return fragment;
    }

    // One extra page at the end for the end-of-sample screen.
    @Override
    public int getCount() {
        return pageIds.size() + 1;
    }


    /**
     * Public and static with the default constructor so the framework can recreate it, which is
     * why the book travels in its arguments rather than in a field.
     */
    public static class EndOfSampleFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(LayoutRes.end_of_sample_layout, container, false);
            BookEntity bookEntity = (BookEntity) getArguments().getSerializable("BOOK");

            String currencySymbol = SessionUtility.getInstance(getContext()).getCurrencySymbol();

            // An empty symbol from the session falls back to the app's default currency string
            // resource.
            if (currencySymbol.isEmpty()) {
                currencySymbol = getResources().getString(StringRes.currency_symbol);
            }

            ImageView courseCoverView = view.findViewById(IdRes.sample_cover);
            TextView mrpView = view.findViewById(IdRes.sample_mrp);
            TextView discountView = view.findViewById(IdRes.sample_discount);
            Button buyButton = view.findViewById(IdRes.sample_buy_button);

            // getActivity is null while the fragment is detached; the cover is then left unloaded
            // rather than handing Glide a null activity.
            if(getActivity() != null) {
                Glide.with(getActivity()).load(bookEntity.getThumbnailUrl()).transition(ImageOptions.defaultTransition()).into(courseCoverView);
            }
            // The discount is a numeric string: "12.6" parses above zero, so the list price is
            // struck through and the label reads " (13 % OFF)" after Math.round. A discount of "0"
            // clears both labels.
            if (Double.parseDouble(bookEntity.getDiscount()) > 0) {
                mrpView.setText(currencySymbol + bookEntity.getMrp());
                mrpView.setPaintFlags(mrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                discountView.setText(" (" + Math.round(Double.parseDouble(bookEntity.getDiscount())) + " % OFF)");
            } else {
                mrpView.setText("");
                discountView.setText("");
            }
            // Symbol and price are joined with no space, so "$" and "199" give "Buy $199".
            buyButton.setText("Buy " + currencySymbol + bookEntity.getPrice());

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookActionHelper.openBook(bookEntity, getActivity(), true);
                }
            });

            return view;
        }
    }
}
