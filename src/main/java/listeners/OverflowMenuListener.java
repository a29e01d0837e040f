package listeners;

import android.app.Activity;
import android.view.View;

import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.utility.BookActionHelper;
import com.galridex.reader.utility.SessionUtility;

/** A store item's overflow button: its tag holds the item, whose actions menu it opens. */
public class OverflowMenuListener implements View.OnClickListener {

    private final Activity activity;

    public OverflowMenuListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        BookActionHelper.showOverflowMenu((BookEntity) view.getTag(), activity, false, view,
                SessionUtility.getInstance(activity).getCurrencySymbol());
    }
}
