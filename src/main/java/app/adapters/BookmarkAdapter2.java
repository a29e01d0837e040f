/*
 * Shows bookmark rows in a RecyclerView and deletes a bookmark on the server when its row's delete
 * button is pressed. Binding a row sets the note and date text, wires the delete button to
 * startRemoveTask, and wires the row itself to the listener's click callback. A delete runs
 * RemoveBookmarkTask on the thread pool in three steps. onPreExecute shows a shared modal progress
 * dialog. The background step posts to the delete endpoint and reduces the status to "true" or
 * "false". The result step dismisses the dialog, removes the row, notifies the listener and shows
 * a toast. Starting a delete first cancels any earlier task still held.
 */
package app.adapters;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import api.ApiClient;
import api.ApiResponse;

import com.galridex.reader.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.BookmarkEntity;
import com.galridex.reader.utility.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class BookmarkAdapter2 extends RecyclerView.Adapter {

    /**
     * Receives row clicks. After a successful server delete it receives onBookmarkRemoved followed
     * by onBookmarkDeleted with the removed id.
     */
    private final BookmarkActionListener listener;
    /**
     * A raw list whose elements are cast to BookmarkEntity when bound, so any other element type
     * fails at bind time.
     */
    private ArrayList items;
    private Context context;
    boolean removing = false;
    private RemoveBookmarkTask removeTask;
    /**
     * One dialog is shared by all delete tasks. onPreExecute builds it when it is null, and the
     * result step sets it back to null after dismissing it, so the next delete builds a fresh one.
     */
    public ProgressDialog progressDialog;

    public interface BookmarkActionListener {
        void onBookmarkClick(BookmarkEntity bookmark);

        void onBookmarkRemoved();

        void onBookmarkDeleted(String bookmarkId);
    }


    public BookmarkAdapter2(Context context, ArrayList items, BookmarkActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Null lists are ignored, so the rows already shown stay in place when null is passed.
     */
    public void setItems(ArrayList items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        BookmarkViewHolder holder = ((BookmarkViewHolder) viewHolder);
        // Final so the click listeners created below capture this row's entity.
        final BookmarkEntity bookmark = (BookmarkEntity) items.get(position);
        BookmarkViewHolder.getTextView(holder).setText(bookmark.getNotes());

        BookmarkViewHolder.getDateView(holder).setText(bookmark.getCreatedDate());

        BookmarkViewHolder.getDeleteButton(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position passed here is the one current at bind time. The task later removes
                // the item at that index from items.
                startRemoveTask(bookmark.getId(), position);

            }

        });
        holder.bindListener((BookmarkEntity) bookmark, listener);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.annotation_item_view, parent, false);
        return new BookmarkViewHolder(itemView);
    }

    /**
     * Under AsyncTask's contract, a task cancelled here runs onCancelled instead of onPostExecute,
     * so it neither removes its row nor shows a toast.
     */
    private void startRemoveTask(String id, int position) {
        if (removeTask != null) {
            removeTask.cancel(true);
        }

        removeTask = new RemoveBookmarkTask(position);
        // passed as a String[] so doInBackground can cast its parameters back
        removeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{id});
    }


    private class RemoveBookmarkTask extends AsyncTask {

        int position;

        public RemoveBookmarkTask(int position) {

            super();
            this.position = position;
        }

        /**
         * Set in the background step from the first parameter and read in the result step to
         * report which bookmark was deleted.
         */
        String bookmarkId;

        /**
         * The response starts as a placeholder built with AppUtils.DEFAULT_RESPONSE_CODE, so if
         * the post throws IllegalStateException or IOException, the status check runs on that
         * placeholder. Only a status of exactly 200 gives "true"; 204, for example, gives "false".
         */
        protected String requestDelete(String... strings) {

            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            HashMap params = new HashMap();
            bookmarkId = strings[0];

            try {
                // The id goes into the path: id "42" posts to "activities/42/delete" with an empty
                // parameter map.
                response = ApiClient.post("activities/" + strings[0] + "/delete", params);

            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            return response.getStatusCode() == 200 ? "true" : "false";
        }


        /**
         * Runs on the main thread, reached through onPostExecute.
         */
        protected void onDeleteResult(String result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            // The item leaves the list before the callbacks and the full refresh, so the listener
            // already sees the shortened list.
            if (result.equalsIgnoreCase("true")) {
                items.remove(position);
                listener.onBookmarkRemoved();
                listener.onBookmarkDeleted(bookmarkId);


                BookmarkAdapter2.this.notifyDataSetChanged();
                Toast.makeText(context, context.getString(StringRes.bookmark_removed_msg), Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(context, context.getString(StringRes.somethingwentwrong), Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return this.requestDelete((String[]) objects);
        }

        /**
         * The raw AsyncTask hands the result over as Object, which is cast back to the String
         * produced by requestDelete.
         */
        @Override
        protected void onPostExecute(Object result) {
            this.onDeleteResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is non-cancelable and ignores outside touches, so the user cannot dismiss
            // it while the request runs. Style 0 is ProgressDialog's spinner style.
            if (progressDialog == null) {

                progressDialog = new ProgressDialog(BookmarkAdapter2.this.context);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(0);
                progressDialog.setMessage(context.getString(StringRes.removing_bookmark_msg));
            }

            // Shown only if not already visible, so back-to-back deletes reuse the dialog on
            // screen.
            if (!progressDialog.isShowing()) {

                progressDialog.show();
            }
        }


    }

    /**
     * Holds a row's views. The static accessors give the outer adapter access to its private
     * fields.
     */
    private class BookmarkViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView text, date;
        private Button deleteButton;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(IdRes.annotation_icon);
            text = itemView.findViewById(IdRes.annotation_text);
            date = itemView.findViewById(IdRes.annotation_date);
            deleteButton = itemView.findViewById(IdRes.annotation_delete_btn);
        }

        static TextView getTextView(BookmarkViewHolder holder) {
            return holder.text;
        }

        static TextView getDateView(BookmarkViewHolder holder) {
            return holder.date;
        }

        static Button getDeleteButton(BookmarkViewHolder holder) {
            return holder.deleteButton;
        }

        /**
         * Replaces any earlier click listener on the recycled row, so a click reports the entity
         * bound last.
         */
        public void bindListener(final BookmarkEntity bookmark, final BookmarkActionListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    listener.onBookmarkClick(bookmark);


                }
            });
        }
    }

}
