/*
 * Shows a bottom sheet that lists caption options from the "CAPTIONS" argument, with the current
 * label from "CAPTION". Tapping a new row unchecks every entry, checks the tapped one, passes it
 * to the listener with a subtitles flag, then dismisses. Tapping the current label, or tapping
 * when no listener is set, only dismisses. The sheet is forced fully expanded after layout passes,
 * and any configuration change dismisses it, so the listener's onDismissed runs on that path as
 * well.
 */
package com.galridex.reader.fragments;

import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;
import resources.StyleRes;
import app.resources.MaterialIdRes;
import com.galridex.reader.R;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.FiltersEntity;

import java.util.ArrayList;

public class CaptionsDialog extends BottomSheetDialogFragment {

    private String selectedLabel;
    /**
     * Raw list of FiltersEntity items shared with the adapter; the click handler changes their
     * checked flags in place, so the list is the selection state.
     */
    private ArrayList captions;
    private CaptionSelectListener captionListener;

    /**
     * onCaptionSelected gets the chosen entry and whether subtitles should be on; onDismissed is
     * called from onDismiss after every close.
     */
    public interface CaptionSelectListener {
        public void onCaptionSelected(FiltersEntity caption, boolean toggleSubs);
        public void onDismissed();
    }

    /**
     * Finds the Material sheet container inside the dialog, expands it, and sets its peek height
     * to 0 so the sheet has no part-shown collapsed height.
     */
    private void expandBottomSheet() {
        BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) ((BottomSheetDialog) getDialog()).findViewById(MaterialIdRes.design_bottom_sheet));
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setPeekHeight(0);
    }

    /*
     Set caption listener interface
     */
    public void setCaptionListener(CaptionSelectListener listener) {
        this.captionListener = listener;
    }

    /**
     * Closing instead of re-laying out goes through onDismiss, so the listener still learns the
     * sheet is gone.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The style is set before super.onCreate, ahead of dialog creation, where DialogFragment
        // applies it.
        setStyle(STYLE_NORMAL, StyleRes.BottomSheetDialog);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        @SuppressLint("InflateParams") View view = inflater.inflate(LayoutRes.captions_bottom_sheet, container, false);

        RecyclerView captionsList = view.findViewById(IdRes.captions_list);
        TextView label = view.findViewById(IdRes.captions_label);
        label.setText(ApplicationLevel.getInstance().getLocalizedString(StringRes.captions, "captions"));
        captionsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        Bundle bundle = getArguments();

        // Fields are filled from the arguments each time the view is created, before the adapter
        // that reads them is attached.
        if (bundle != null) {
            selectedLabel = bundle.getString("CAPTION");
            captions = (ArrayList) bundle.getSerializable("CAPTIONS");
        }

        CaptionsAdapter adapter = new CaptionsAdapter();

        captionsList.setAdapter(adapter);

        return view;
    }

    /**
     * Reads the dialog's own captions field rather than a copy, so item counts and checked states
     * always reflect that list.
     */
    private class CaptionsAdapter extends RecyclerView.Adapter {

        public CaptionsAdapter() {
        }

        @Override
        public int getItemCount() {
            return captions.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each element is cast to FiltersEntity, so the list must hold only that type.
            final FiltersEntity caption = (FiltersEntity) captions.get(position);
            CaptionViewHolder captionHolder = (CaptionViewHolder) holder;
            captionHolder.bind(caption);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Rows reuse the video quality item layout for its label and check icon.
            View view = inflater.inflate(LayoutRes.video_quality_item, parent, false);
            return new CaptionViewHolder(view);
        }
    }

    private class CaptionViewHolder extends RecyclerView.ViewHolder {

        TextView qualityLabel;
        ImageView checkedIcon;

        private CaptionViewHolder(@NonNull View itemView) {
            super(itemView);
            qualityLabel = itemView.findViewById(IdRes.quality_label);
            checkedIcon = itemView.findViewById(IdRes.checked_icon);
        }

        public void bind(final FiltersEntity filter) {
            qualityLabel.setText(filter.getLabel());

            if (filter.isChecked()) {
                checkedIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so labels line up whether or
                // not a row is checked.
                checkedIcon.setVisibility(View.INVISIBLE);
            }


            itemView.setOnClickListener(v -> {

                // Matching is case-insensitive; for example "English" against "english" counts as
                // the current caption, and the sheet just closes.
                if (selectedLabel.equalsIgnoreCase(filter.getLabel())) {
                    CaptionsDialog.this.dismiss();
                    return;
                }

                if (captionListener == null) {
                    CaptionsDialog.this.dismiss();
                    return;
                }

                // Clearing all flags before setting the tapped one leaves exactly one checked
                // entry.
                for (FiltersEntity iterator : (ArrayList<FiltersEntity>) captions) {
                    iterator.setChecked(false);
                }

                filter.setChecked(true);

                selectedLabel = filter.getLabel();

                // An entry with an empty language key is reported with toggleSubs false; any
                // non-empty key gives true.
                if (filter.getLanguageKey().isEmpty()) {
                    captionListener.onCaptionSelected(filter, false);
                } else {
                    captionListener.onCaptionSelected(filter, true);
                }

                CaptionsDialog.this.dismiss();

            });
        }
    }

    /**
     * Runs on every close path: row tap, configuration change, or the user closing the sheet.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (captionListener != null) {
            captionListener.onDismissed();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout listener is never removed, so expandBottomSheet runs again on each later
        // layout pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this::expandBottomSheet);
    }
}
