/*
 * Shows a list of strings as single-choice radio buttons and remembers the chosen one. A click
 * stores the row's index and text in public fields the host can read and enables the host's submit
 * control, so the context must be a ReportBlockActivity. Only the previously chosen row and the
 * new one are rebound, which keeps at most one button checked.
 */
package app.adapters;

import AppResources.IdRes;
import AppResources.LayoutRes;
import com.galridex.reader.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.ReportBlockActivity;

public class ReportBlockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public String[] items;

    public ReportBlockAdapter(Context context, String[] items) {
        this.items = items;
        this.context = context;
    }

    private class ReportBlockViewHolder extends RecyclerView.ViewHolder {

        private AppCompatRadioButton radioButton;

        public ReportBlockViewHolder(View itemView) {
            super(itemView);
            radioButton = (AppCompatRadioButton) itemView.findViewById(IdRes.rb_report_block);
        }
    }

    public String selectedValue;
    /**
     * -1 means nothing is chosen yet, so no row binds as checked until the first click.
     */
    public int selectedPosition = -1;
    private Context context;

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ReportBlockViewHolder holder = (ReportBlockViewHolder) viewHolder;

        holder.radioButton.setText(items[position]);
        // Cleared first because a recycled holder may still show the check of the row it held
        // before.
        holder.radioButton.setChecked(false);

        if (position == selectedPosition) {
            holder.radioButton.setChecked(true);
        }

        // The lambda captures the position this row was bound at.
        holder.radioButton.setOnClickListener(v -> {
            onItemSelected(position, v);
        });

    }

    private void onItemSelected(int position, View v) {
        ((ReportBlockActivity) context).setSubmitEnabled(true);
        // Both the old and the new row are rebound, so the old one unchecks and the new one
        // checks.
        int previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
        // Holds the chosen text itself, so the host does not need the items array to read the
        // choice.
        selectedValue = items[position];
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_report_block, parent, false);
        ReportBlockViewHolder viewHolder = new ReportBlockViewHolder(view);
        return viewHolder;
    }
}
