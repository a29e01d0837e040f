/*
 * Shows a flat list of text entries in a RecyclerView, one row per element of the supplied list:
 * onCreateViewHolder inflates a checklist row layout and caches its text view in a holder, and
 * onBindViewHolder writes the element at the bound position into that view.
 */
package app.adapters;

import res.IdRes;
import res.LayoutRes;
import com.galridex.reader.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ChecklistAdapter extends RecyclerView.Adapter {

    /**
     * Public and raw-typed; every element must be a CharSequence, because binding casts it and
     * throws ClassCastException otherwise.
     */
    public ArrayList items;
    private Context context;

    public ChecklistAdapter(Context context, ArrayList items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The row count follows the list directly, so the list passed in must not be null.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        ChecklistViewHolder viewHolder = (ChecklistViewHolder) holder;
        viewHolder.titleView.setText((CharSequence) items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(LayoutRes.item_membership_checklist, parent, false);
        return new ChecklistViewHolder(v);
    }

    private class ChecklistViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView titleView;

        public ChecklistViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(IdRes.txt_checklist);
        }
    }
}
