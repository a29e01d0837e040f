/*
 * Shows a bottom sheet saying a certificate is locked, with localized title and button texts and
 * an optional subtitle from the "TITLE" argument. Both buttons only dismiss the sheet; nothing is
 * reported back to the caller.
 */
package com.galridex.reader.fragments;

import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;
import resources.StyleRes;
import com.galridex.reader.R;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.galridex.applicationlevel.ApplicationLevel;

public class CertificateLockedDialog extends BottomSheetDialogFragment {

    /**
     * DialogFragment builds its dialog with getTheme, so this fixed style, not the one passed to
     * setStyle in onCreate, is the theme used.
     */
    @Override
    public int getTheme() {
        return StyleRes.CustomBottomSheetDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, StyleRes.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        @SuppressLint("InflateParams") View view = inflater.inflate(LayoutRes.bottomsheet_certificate_locked, container, false);

        AppCompatTextView txtTitle = view.findViewById(IdRes.txt_title);
        AppCompatTextView txtSubTitle = view.findViewById(IdRes.txt_sub_title);

        MaterialButton btnResume = view.findViewById(IdRes.btn_resume_learning);
        MaterialButton btnCancel = view.findViewById(IdRes.btn_cancel);

        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        // Each text comes from ApplicationLevel's localized lookup, given the resource id and a
        // key name.
        txtTitle.setText(appLevel.getLocalizedString(StringRes.certificate_is_locked,  "certificate_is_locked"));
        btnResume.setText(appLevel.getLocalizedString(StringRes.resume_learning,  "resume_learning"));
        btnCancel.setText(appLevel.getLocalizedString(StringRes.later,  "later"));

        // The subtitle is shown only when arguments exist and TITLE is non-empty; otherwise GONE
        // removes its space entirely.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("TITLE"))) {
            txtSubTitle.setText(getArguments().getString("TITLE"));
        } else {
            txtSubTitle.setVisibility(View.GONE);
        }

        // Both buttons simply close the sheet.
        btnResume.setOnClickListener(v -> dismiss());

        btnCancel.setOnClickListener(v -> dismiss());

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
