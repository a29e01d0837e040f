/*
 * Lists six fixed playback speeds in a bottom sheet, marks the one equal to playbackSpeed, and
 * reports a different pick to the listener before closing. The caller sets playbackSpeed and the
 * listener before showing the sheet; neither is kept in the arguments. It reuses the captions
 * sheet and video quality row layouts.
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
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** Sheet of playback speeds; the current one is checked and a pick goes to the listener. */
public class PlaybackSpeedDialogFragment extends BottomSheetDialogFragment {

    /**
     * Called with a speed from SPEEDS, and only when that speed differs from playbackSpeed.
     */
    public interface ChatListener {
        void onSpeedSelected(float speed);
    }

    /**
     * Row positions index straight into this array, so its order is the on-screen order.
     */
    private static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};

    private ChatListener listener;
    /**
     * The default of 1f checks the 1x row. A speed not in SPEEDS checks no row, because the match
     * uses exact float equality.
     */
    private float playbackSpeed = 1f;

    public void setListener(ChatListener listener) {
        this.listener = listener;
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.captions_bottom_sheet, container, false);
        ((TextView) view.findViewById(R.id.captions_label))
                .setText(ApplicationLevel.getInstance().getLocalizedString(R.string.playback_speed, "playback_speed"));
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
                // The label is built by string concatenation with Java float formatting, so 1f
                // shows as "1.0x" and 0.75f as "0.75x".
                float speed = SPEEDS[position];
                ((TextView) holder.itemView.findViewById(R.id.quality_label)).setText(speed + "x");
                ImageView checked = holder.itemView.findViewById(R.id.checked_icon);
                checked.setVisibility(speed == playbackSpeed ? View.VISIBLE : View.INVISIBLE);
                // Tapping the current speed, or tapping with no listener set, only dismisses the
                // sheet. playbackSpeed itself is not updated here, since the sheet closes right
                // after.
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null && speed != playbackSpeed) {
                        listener.onSpeedSelected(speed);
                    }
                    dismiss();
                });
            }

            @Override
            public int getItemCount() {
                return SPEEDS.length;
            }
        });
        return view;
    }
}
