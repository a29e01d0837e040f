/*
 * Bottom sheet for the current page's bookmark in a CoursePdfPlayerActivity. It reads the bookmark
 * id and note from that host and sets the title, note field and button labels for one of three
 * states: a new bookmark, an existing bookmark without a note, or one with a note. Saves and
 * removals are sent back to the host. Every handler casts getActivity() to
 * CoursePdfPlayerActivity, so the sheet must be shown from that activity. onCreateView finds the
 * views, then onViewCreated binds the state before wiring the listeners.
 */
package com.galridex.reader.fragments;

import app.resources.MaterialIdRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;
import resources.StyleRes;
import com.galridex.reader.R;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CoursePdfPlayerActivity;
import com.galridex.reader.utility.ScreenUtils;

public class BookmarkNoteDialogFragment extends BottomSheetDialogFragment {

    private AppCompatTextView titleView;
    private AppCompatImageButton editButton;
    private AppCompatEditText noteEditText;
    private MaterialButton cancelButton;
    private MaterialButton submitButton;
    private ApplicationLevel applicationLevel;

    /**
     * Registered as a global layout listener that is never removed, so it runs on every layout
     * pass and keeps the sheet expanded; a peek height of 0 leaves no partly collapsed position.
     */
    private void expandBottomSheet() {
        BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) ((BottomSheetDialog) getDialog())
                .findViewById(MaterialIdRes.design_bottom_sheet));
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setPeekHeight(0);
    }

    private void onSubmitClicked(View view) {
        String bookmarkId = ((CoursePdfPlayerActivity) getActivity()).getCurrentBookmarkId();
        // A null or empty id means the page has no bookmark yet, so the host is told to create one
        // rather than update it.
        Boolean isAddingNewBookmark = TextUtils.isEmpty(bookmarkId) ? Boolean.TRUE : Boolean.FALSE;
        ((CoursePdfPlayerActivity) getActivity()).addBookmark(noteEditText.getText().toString(), isAddingNewBookmark);
        dismiss();
    }

    private void onRemoveClicked(View view) {
        // The cancel button doubles as the remove button, and its current label decides which. It
        // reads "remove" only for an existing bookmark, until edit mode relabels it "cancel";
        // after that a tap just dismisses.
        if (cancelButton.getText().toString().equals(applicationLevel.getLocalizedString(StringRes.remove, "remove"))) {
            ((CoursePdfPlayerActivity) getActivity()).deleteBookmark(false);
        }
        dismiss();
    }

    private void onEditClicked(View view) {
        // Edit mode enables the field, shows the keyboard and relabels the buttons, so the left
        // button no longer deletes.
        noteEditText.setEnabled(true);
        noteEditText.requestFocus();
        ScreenUtils.INSTANCE.showKeyboard(noteEditText, getActivity());
        titleView.setText(applicationLevel.getLocalizedString(StringRes.edit_bookmarked_note, "edit_bookmarked_note"));
        cancelButton.setText(applicationLevel.getLocalizedString(StringRes.cancel, "cancel"));
        submitButton.setText(applicationLevel.getLocalizedString(StringRes.save_changes, "save_changes"));
        editButton.setVisibility(View.GONE);
    }

    private void bindBookmarkState() {
        String bookmarkNote = ((CoursePdfPlayerActivity) getActivity()).getCurrentBookmarkNotes();
        String bookmarkId = ((CoursePdfPlayerActivity) getActivity()).getCurrentBookmarkId();
        // Submit starts as "done" in all three states; only edit mode changes it to save changes.
        submitButton.setText(applicationLevel.getLocalizedString(StringRes.done, "done"));
        // Existing bookmarks always get the remove label on the cancel button.
        if (!TextUtils.isEmpty(bookmarkId)) { // Bookmark exists
            if (!TextUtils.isEmpty(bookmarkNote)) {
                noteEditText.setText(bookmarkNote);
                // Puts the cursor after the note, for example at index 3 for "abc".
                noteEditText.setSelection(bookmarkNote.length());
                editButton.setVisibility(View.VISIBLE);
                titleView.setText(applicationLevel.getLocalizedString(StringRes.bookmarked_note, "bookmarked_note"));
            } else {
                // An existing bookmark without a note opens straight into an editable field.
                noteEditText.setEnabled(true);
                titleView.setText(applicationLevel.getLocalizedString(StringRes.this_page_is_bookmarked, "this_page_is_bookmarked"));
            }
            cancelButton.setText(applicationLevel.getLocalizedString(StringRes.remove, "remove"));
            return;
        }
        // New bookmark
        noteEditText.setEnabled(true);
        titleView.setText(applicationLevel.getLocalizedString(StringRes.this_page_is_bookmarked, "this_page_is_bookmarked"));
        cancelButton.setText(applicationLevel.getLocalizedString(StringRes.cancel, "cancel"));
        editButton.setVisibility(View.GONE);
    }

    @Override
    public int getTheme() {
        return StyleRes.CustomBottomSheetDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View bookmarkLayout = inflater.inflate(LayoutRes.bottomsheet_add_remove_bookmark, container, false);
        // Must be set here because bindBookmarkState, which uses it, runs later in onViewCreated.
        applicationLevel = ApplicationLevel.getInstance();
        titleView = (AppCompatTextView) bookmarkLayout.findViewById(IdRes.txt_title);
        editButton = (AppCompatImageButton) bookmarkLayout.findViewById(IdRes.ib_edit);
        noteEditText = (AppCompatEditText) bookmarkLayout.findViewById(IdRes.add_edit_bookmark_edit_text);
        cancelButton = (MaterialButton) bookmarkLayout.findViewById(IdRes.btn_cancel);
        submitButton = (MaterialButton) bookmarkLayout.findViewById(IdRes.btn_submit);
        return bookmarkLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before any listener is attached, so the cancel button already carries its remove or
        // cancel label when it can first be tapped.
        bindBookmarkState();
        view.getViewTreeObserver().addOnGlobalLayoutListener(this::expandBottomSheet);
        submitButton.setOnClickListener(this::onSubmitClicked);
        cancelButton.setOnClickListener(this::onRemoveClicked);
        editButton.setOnClickListener(this::onEditClicked);
    }

}
