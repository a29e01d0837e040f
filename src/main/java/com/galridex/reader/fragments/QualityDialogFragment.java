/*
 * Shows the video quality entries from the arguments in a bottom sheet, checking each row by the
 * entry's own checked flag. A tap on an entry whose label differs from the current one moves the
 * checked flag to it and passes it to the listener; any tap then dismisses the sheet. The caller
 * sets the listener; it is not restored from the arguments.
 */
package com.galridex.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.entities.FiltersEntity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

/**
 * Sheet of the video's qualities (arguments QUALITY, the current label, and QUALITY_URLS, the
 * entries); picking another one marks it checked and hands it to the listener.
 */
public class QualityDialogFragment extends BottomSheetDialogFragment {

    public interface CaptionSelectListener {
        void onQualitySelected(FiltersEntity quality);
    }

    private CaptionSelectListener listener;
    private String selectedLabel = "";
    /**
     * Stays an empty list when the fragment has no arguments, which gives an empty sheet.
     */
    private ArrayList<FiltersEntity> qualities = new ArrayList<>();

    public void setListener(CaptionSelectListener listener) {
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.captions_bottom_sheet, container, false);
        ((TextView) view.findViewById(R.id.captions_label))
                .setText(ApplicationLevel.getInstance().getLocalizedString(R.string.quality, "quality"));
        Bundle bundle = getArguments();
        if (bundle != null) {
            // An absent QUALITY leaves the selected label empty, which differs from every
            // non-empty label.
            selectedLabel = bundle.getString("QUALITY", "");
            qualities = (ArrayList<FiltersEntity>) bundle.getSerializable("QUALITY_URLS");
        }
        RecyclerView list = view.findViewById(R.id.captions_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_quality_item, parent, false)) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                FiltersEntity quality = qualities.get(position);
                ((TextView) holder.itemView.findViewById(R.id.quality_label)).setText(quality.getLabel());
                ImageView checked = holder.itemView.findViewById(R.id.checked_icon);
                // The check mark follows the entry's isChecked flag, not selectedLabel, so it
                // depends on how the caller marked the entries.
                checked.setVisibility(quality.isChecked() ? View.VISIBLE : View.INVISIBLE);
                holder.itemView.setOnClickListener(v -> onQualityClicked(quality));
            }

            @Override
            public int getItemCount() {
                return qualities.size();
            }
        });
        return view;
    }

    private void onQualityClicked(FiltersEntity quality) {
        // Labels are compared ignoring case, so with "720p" selected a tap on "720P" changes
        // nothing; nothing changes without a listener either. Otherwise every entry is unchecked
        // and then the picked one is checked, so exactly one flag ends true.
        if (!selectedLabel.equalsIgnoreCase(quality.getLabel()) && listener != null) {
            for (FiltersEntity entry : qualities) {
                entry.setChecked(false);
            }
            quality.setChecked(true);
            selectedLabel = quality.getLabel();
            listener.onQualitySelected(quality);
        }
        // The sheet is dismissed in every case, so the rows are never redrawn to show the moved
        // check mark.
        dismiss();
    }
}
