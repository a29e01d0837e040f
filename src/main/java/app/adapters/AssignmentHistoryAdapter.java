/*
 * Lists assignment submission history rows, each with a message, a date, a status tag, an optional
 * attached file and an optional notes button. onBindViewHolder delegates to the holder's bind,
 * which reads the entity at that position, picks the tag background from the status text and wires
 * the file and notes taps. A file tap goes out through OnFileClickListener with the entity's path
 * and name. A notes tap opens a non-cancelable AlertDialog on the adapter's context that closes
 * only through its localized OK button.
 */
package app.adapters;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.AssignmentHistoryEntity;

import java.util.ArrayList;

public class AssignmentHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Every element must be an AssignmentHistoryEntity, because bind casts each one.
     */
    private final ArrayList entries;
    private final Context context;
    /**
     * Fetched once at construction and used for the localized notes button label.
     */
    private final ApplicationLevel appLevel;
    private final OnFileClickListener listener;

    public interface OnFileClickListener {
        void onFileClick(String filePath, String fileName);
    }

    public AssignmentHistoryAdapter(Context context, ArrayList entries, OnFileClickListener listener) {
        this.entries = entries;
        this.context = context;
        this.listener = listener;
        this.appLevel = ApplicationLevel.getInstance();
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HistoryViewHolder) holder).bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.assignment_history_item, parent, false);
        return new HistoryViewHolder(view);
    }

    private class HistoryViewHolder extends RecyclerView.ViewHolder {

        private final TextView messageText;
        private final TextView dateText;
        private final TextView statusText;
        private final TextView fileNameText;
        private final Button notesButton;

        public HistoryViewHolder(View view) {
            super(view);
            messageText = (TextView) view.findViewById(IdRes.message_text_view);
            dateText = (TextView) view.findViewById(IdRes.date_text_view);
            statusText = (TextView) view.findViewById(IdRes.status_tag_text);
            fileNameText = (TextView) view.findViewById(IdRes.file_text_view);
            notesButton = (Button) view.findViewById(IdRes.view_notes_button);
        }

        /**
         * Hands path and name to the listener; opening the file is left to the caller.
         */
        private void openFile(AssignmentHistoryEntity entity, View view) {
            listener.onFileClick(entity.getFilePath(), entity.getFileName());
        }

        /**
         * With setCancelable(false), back presses and outside taps do not close the dialog; only
         * the positive button's dismiss does.
         */
        private void showNotes(AssignmentHistoryEntity entity, View view) {

            new AlertDialog.Builder(context)
                    .setMessage(entity.getNotes())
                    .setCancelable(false)

                    .setPositiveButton(ApplicationLevel.getInstance().getLocalizedString(StringRes.ok,"ok"), (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        }

        /**
         * Each branch below sets both visibility and click state, so a recycled holder does not
         * keep values from its previous row.
         */
        public void bind(int position) {
            final AssignmentHistoryEntity entity = (AssignmentHistoryEntity) entries.get(position);
            messageText.setText(entity.getMessage());
            dateText.setText(entity.getDate());

            String status = entity.getStatus();
            statusText.setText(entity.getStatus());
            notesButton.setText(appLevel.getLocalizedString(StringRes.view_notes,"view_notes"));

            // Empty notes hide the button; notes, status and file name must be non-null, because
            // each is dereferenced here or below.
            if (entity.getNotes().isEmpty()) {
                notesButton.setVisibility(View.GONE);
            } else {
                notesButton.setVisibility(View.VISIBLE);
            }

            // Matching ignores case, so "Rejected" and "REJECTED" both get the red tag; a status
            // outside the three known ones hides the tag.
            if (status.equalsIgnoreCase("rejected")) {
                statusText.setBackground(context.getResources().getDrawable(DrawableRes.bg_rounded_end_red));
                statusText.setVisibility(View.VISIBLE);

            } else if (status.equalsIgnoreCase("reviewed")) {
                statusText.setBackground(context.getResources().getDrawable(DrawableRes.bg_rounded_end_light_green));
                statusText.setVisibility(View.VISIBLE);
            } else if (status.equalsIgnoreCase("under review")) {
                statusText.setBackground(context.getResources().getDrawable(DrawableRes.bg_rounded_end_yellow));
                statusText.setVisibility(View.VISIBLE);
            } else {
                statusText.setBackground(context.getResources().getDrawable(DrawableRes.bg_rounded_end_yellow));
                statusText.setVisibility(View.GONE);
            }

            // A name "report.pdf" with size "2 MB" shows "report.pdf (2 MB)"; clearing the
            // listener in the empty case stops a recycled row from opening an earlier row's file.
            if (!entity.getFileName().isEmpty()) {
                fileNameText.setText(entity.getFileName() + " (" + entity.getFileSize() + ")");
                fileNameText.setOnClickListener(view -> openFile(entity, view));
            } else {
                fileNameText.setText("");
                fileNameText.setOnClickListener(null);
            }
            notesButton.setOnClickListener(view -> showNotes(entity, view));

        }
    }
}
