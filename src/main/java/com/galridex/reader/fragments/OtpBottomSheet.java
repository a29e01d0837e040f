/*
 * Bottom sheet that collects a one-time code and reports user actions through OtpListener: submit
 * passes the trimmed input, and resend asks for a new code. The host sets the listener, then calls
 * showStatusMessage or hideResendButton to update the sheet while its own request runs. Button
 * labels and the hint come from ApplicationLevel's localized strings. After each layout pass the
 * sheet is forced fully expanded.
 */
package com.galridex.reader.fragments;

import app.resources.MaterialIdRes;
import appresources.IdRes;
import appresources.LayoutRes;
import appresources.StringRes;
import com.galridex.reader.R;


import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galridex.applicationlevel.ApplicationLevel;

public class OtpBottomSheet extends BottomSheetDialogFragment {
    private TextView statusText;
    private EditText otpInput;
    private ProgressBar progressBar;
    private Button resendButton;
    /**
     * Must be set through setListener before either button is tapped; both click handlers call it
     * without a null check.
     */
    private OtpListener listener;

    private Button submitButton;

    public OtpBottomSheet() {
    }

    public interface OtpListener {
        void onSubmit(String otp);

        void onResend();
    }

    public void setListener(OtpListener otpListener) {
        this.listener = otpListener;
    }

    /**
     * Needs the view from onCreateView, where all four widgets it touches are assigned. It shows
     * the message, brings back submit and stops the spinner.
     */
    public void showStatusMessage(String message) {
        statusText.setText(message);
        statusText.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(LayoutRes.otp_bottom_sheet_dialog, container, false);
        statusText = v.findViewById(IdRes.otp_status_textview);
        otpInput = v.findViewById(IdRes.otp_edittext);
        progressBar = v.findViewById(IdRes.otp_progress_bar);
        resendButton = v.findViewById(IdRes.resend_otp_button);
        submitButton = v.findViewById(IdRes.submit_otp_button);

        ApplicationLevel appLevel = ApplicationLevel.getInstance();

        submitButton.setText(appLevel.getLocalizedString(StringRes.submit, "submit"));
        otpInput.setHint(appLevel.getLocalizedString(StringRes.enter_otp, "enter_otp"));
        resendButton.setText(appLevel.getLocalizedString(StringRes.resend_otp, "resend_otp"));

        resendButton.setOnClickListener(v1 -> listener.onResend());
        submitButton.setOnClickListener(submitView -> {
            // Only surrounding whitespace is removed; an empty code is still passed on, so any
            // length or format check belongs to the listener.
            String otpTxt = otpInput.getText().toString().trim();
            listener.onSubmit(otpTxt);
        });
        return v;
    }

    public void hideResendButton() {
        // Does nothing before the view exists; INVISIBLE keeps the button's space so the layout
        // does not shift.
        if (resendButton != null) {
            resendButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        // The listener is never removed, so collapseBottomSheet runs on every layout pass of this
        // view and re-expands the sheet each time.
        viewTreeObserver.addOnGlobalLayoutListener(() -> collapseBottomSheet());
    }

    /**
     * Expands the bottom sheet fully and sets its peek height to zero
     */
    private void collapseBottomSheet() {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) getDialog();
        // design_bottom_sheet is the container BottomSheetDialog wraps the content in; its
        // behaviour controls the sheet state.
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(MaterialIdRes.design_bottom_sheet);
        BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheet);
        behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
        // With a peek height of zero, the collapsed state shows none of the sheet.
        behaviour.setPeekHeight(0);
    }
}
