/*
 * Binds the quiz language picker sheet. inflate passes the caller's parent and attach flag
 * straight to the inflater, then finds the list and the close button by id under the returned
 * view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;

/** Binds the quiz language picker sheet (dialog_language_selection): its list and close button. */
public class DialogLanguageSelectionBinding extends ViewsOnlyBinding {

    public final RecyclerView languageRecycler;
    public final View closeButton;

    private DialogLanguageSelectionBinding(View root) {
        super(null, root, 0);
        languageRecycler = root.findViewById(R.id.language_recycler);
        closeButton = root.findViewById(R.id.close_button);
    }

    public static DialogLanguageSelectionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is true, the inflater returns the parent rather than the sheet, and
        // the two lookups then search under that parent.
        return new DialogLanguageSelectionBinding(inflater.inflate(R.layout.dialog_language_selection, root, attachToRoot));
    }
}
