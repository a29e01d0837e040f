/*
 * Frameless full-screen dialog that lists tracking entries passed in through its arguments, under
 * a localized heading, with a close icon as its way out.
 */
package com.galridex.reader.fragments;

import appresources.IdRes;
import appresources.LayoutRes;
import appresources.StringRes;
import app.adapters.TrackAdapter;
import com.galridex.reader.R;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;

import java.util.ArrayList;

public class TrackItemsDialog extends DialogFragment {
    public TrackItemsDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus the full-screen platform theme, together with the transparent window
        // background set below, leaves only the layout's own drawing visible.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.dialog_track_item, container);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        AppCompatTextView txtDeliveryInfo = rootView.findViewById(IdRes.txt_delivery_info);
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        txtDeliveryInfo.setText(appLevel.getLocalizedString(StringRes.delivery_info, "Delivery Info"));

        ImageView imgCloseDialog = rootView.findViewById(IdRes.close_dialog);
        RecyclerView rvTrack = rootView.findViewById(IdRes.rv_track_items);

        // Arguments are required and must hold a serializable ArrayList under TRACK_ITEMS_LIST;
        // the raw list goes to TrackAdapter without an element type check.
        ArrayList trackItems = (ArrayList) getArguments().getSerializable("TRACK_ITEMS_LIST");

        rvTrack.setLayoutManager(new LinearLayoutManager(requireActivity()));
        rvTrack.setAdapter(new TrackAdapter(requireActivity(), trackItems));

        // The close icon is needed because outside touches were disabled above.
        imgCloseDialog.setOnClickListener(closeView -> dismiss());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
