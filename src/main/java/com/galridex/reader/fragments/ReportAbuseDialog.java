/*
 * Collects a free-text report in a bottom sheet and hands it to a ReportSubmitListener found on
 * attach, preferring the parent fragment over the host context. The submit button is enabled only
 * while the text is non-empty. Submitting disables the button until the host calls
 * enableSubmitButton. The sheet is forced fully expanded after layout.
 */
package com.galridex.reader.fragments;

import resources.ColorRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;
import resources.StyleRes;
import app.resources.MaterialIdRes;
import com.galridex.reader.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galridex.applicationlevel.ApplicationLevel;

public class ReportAbuseDialog extends BottomSheetDialogFragment {


    private Button submitButton;

    private EditText reportEditText;

    private ReportSubmitListener reportListener;

    /**
     * Receives the text exactly as typed, whitespace included.
     */
    public interface ReportSubmitListener {
        public void onReport(String errorMessage);
    }

    /**
     * Empty text shows a toast and leaves the button as it is; otherwise the button is dimmed and
     * disabled, so repeat taps do nothing until enableSubmitButton.
     */
    private void onSubmitClicked(ApplicationLevel appLevel, View v) {
        String errorString = reportEditText.getText().toString();
        if (errorString.isEmpty()) {
            Toast.makeText(getActivity(), appLevel.getLocalizedString(StringRes.report_error_alert, "report_error_alert"), Toast.LENGTH_SHORT).show();
            return;
        }
        submitButton.setTextColor(getResources().getColor(ColorRes.colorPrimaryLight));
        submitButton.setEnabled(false);
        // reportListener comes from the host in onAttach; without one the text is not sent.
        if (reportListener != null) {
            reportListener.onReport(reportEditText.getText().toString());
        }
    }

    /**
     * Expands the Material sheet container and sets peek height 0, so no part-shown collapsed
     * state remains.
     */
    private void expandBottomSheet() {
        BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) ((BottomSheetDialog) getDialog()).findViewById(MaterialIdRes.design_bottom_sheet));
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setPeekHeight(0);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The parent fragment wins when both it and the context implement the interface; if
        // neither does, the listener stays null.
        if (getParentFragment() instanceof ReportSubmitListener) {
            reportListener = (ReportSubmitListener) getParentFragment();
        } else if (context instanceof ReportSubmitListener) {
            reportListener = (ReportSubmitListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle comes after super.onCreate but still before the dialog is created, so the style
        // applies.
        setStyle(STYLE_NORMAL, StyleRes.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApplicationLevel appLevel = ApplicationLevel.getInstance();

        @SuppressLint("InflateParams") View view = inflater.inflate(LayoutRes.report_abuse_bottom_sheet, container, false);

        reportEditText = view.findViewById(IdRes.report_abuse_edit_text);
        submitButton = view.findViewById(IdRes.submit_error_button);
        submitButton.setText(appLevel.getLocalizedString(StringRes.submit, "submit"));

        // Only afterTextChanged acts; the other two callbacks are left empty.
        reportEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing the first character enables the button in colorPrimary; deleting back to
                // empty disables it in gray.
                if (reportEditText.length() > 0) {
                    submitButton.setTextColor(getResources().getColor(ColorRes.colorPrimary));
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(getResources().getColor(ColorRes.imgColorGray));
                }
            }
        });

        // appLevel is captured so the empty-text toast can use a localized message.
        submitButton.setOnClickListener(view1 -> onSubmitClicked(appLevel, view1));
        return view;
    }

    /**
     * The layout listener is never removed, so the sheet is expanded again on every later layout
     * pass.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // expand the sheet once the layout is done
        view.getViewTreeObserver().addOnGlobalLayoutListener(this::expandBottomSheet);
    }

    /**
     * Public for the host to re-enable submission after handling onReport; it needs onCreateView
     * to have run, since submitButton is set there.
     */
    public void enableSubmitButton() {
        submitButton.setTextColor(getResources().getColor(ColorRes.colorPrimary));
        submitButton.setEnabled(true);
    }
}
