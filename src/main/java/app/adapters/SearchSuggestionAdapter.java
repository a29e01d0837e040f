/*
 * Shows search suggestions or recent searches as text rows with a leading icon, and sends a tapped
 * row's SearchResult back to the hosting activity. The recentStyle flag picks the icon. The tap
 * goes to whichever of the two search activities the context is, and any other context ignores it.
 */
package app.adapters;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import com.galridex.reader.R;

import models.SearchResult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.LibrarySearchActivity;
import com.galridex.reader.feature_home.ui.SearchActivity;

import java.util.ArrayList;

public class SearchSuggestionAdapter extends RecyclerView.Adapter {

    /**
     * Every element must be a SearchResult, because onBindViewHolder casts each one.
     */
    private ArrayList suggestions;
    private Context context;
    /**
     * Boxed Boolean that is unboxed on every bind, so it must not be null.
     */
    private Boolean recentStyle;

    public SearchSuggestionAdapter(Context context, ArrayList suggestions, Boolean recentStyle) {
        this.suggestions = suggestions;
        this.context = context;
        this.recentStyle = recentStyle;
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    /**
     * Dispatches on the runtime type of the context, so the adapter works only inside one of these
     * two activities.
     */
    private void onSuggestionClick(SearchResult suggestion, View view) {
        if (context instanceof SearchActivity) {
            ((SearchActivity) context).onSuggestionsClick(suggestion);
        } else if (context instanceof LibrarySearchActivity) {
            ((LibrarySearchActivity) context).onSuggestionsClick(suggestion);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SuggestionViewHolder viewHolder = (SuggestionViewHolder) holder;
        final SearchResult suggestion = (SearchResult) suggestions.get(position);
        viewHolder.suggestionText.setText(suggestion.getTitle());
        if (recentStyle) {
            // Sets only the left drawable; the zeros leave top, right and bottom empty.
            viewHolder.suggestionText.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_recent_search, 0, 0, 0);
        } else {
            viewHolder.suggestionText.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_search_small, 0, 0, 0);
        }

        holder.itemView.setOnClickListener(view -> onSuggestionClick(suggestion, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.item_search_suggestion, parent, false);
        return new SuggestionViewHolder(itemView);
    }

    private class SuggestionViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView suggestionText;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            suggestionText = (AppCompatTextView) itemView.findViewById(IdRes.txt_suggestion);

        }

    }
}
