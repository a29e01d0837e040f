/*
 * A bottom sheet with three modes chosen by configure. When notDownloadable is set, it shows a
 * download error and its main button only closes the sheet. When alreadyDownloaded is set, it
 * offers deletion and calls onDelete. Otherwise it asks whether to cancel a running download and
 * calls onConfirm. notDownloadable takes precedence when both flags are true. configure must run
 * before onCreateView, which reads the flags and the listener. These are plain fields rather than
 * arguments, so a sheet recreated by the system sees them as null.
 */
package com.galridex.reader.fragments;

import AppResources.ColorRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import AppResources.StyleRes;
import com.galridex.reader.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.AppConstants;
import com.galridex.reader.utility.SessionUtility;

public class DownloadConfirmationBottomSheet extends BottomSheetDialogFragment {

    private AppCompatTextView titleText, subtitleText;
    private MaterialButton deleteButton, cancelButton;
    private ApplicationLevel applicationLevel;
    private DownloadConfirmationListener listener;
    /**
     * Boxed Booleans; null is treated the same as false in every check below.
     */
    private Boolean alreadyDownloaded, notDownloadable;
    private SessionUtility sessionUtility;
    private String supportEmail;

    public void configure(Boolean alreadyDownloaded, Boolean notDownloadable, DownloadConfirmationListener l) {
        this.alreadyDownloaded = alreadyDownloaded;
        this.notDownloadable = notDownloadable;
        this.listener = l;
    }

    @Override
    public int getTheme() {
        return StyleRes.CustomBottomSheetDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, StyleRes.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.bottomsheet_download_confirmation, container, false);

        titleText = view.findViewById(IdRes.txt_title);
        subtitleText = view.findViewById(IdRes.txt_sub_title);
        deleteButton = view.findViewById(IdRes.btn_delete);
        cancelButton = view.findViewById(IdRes.btn_cancel);
        applicationLevel = ApplicationLevel.getInstance();

        sessionUtility = SessionUtility.getInstance(getActivity());
        // Falls back to the app default when the configured address is empty.
        supportEmail = sessionUtility.getConfigString("supportEmailBCC");
        if (supportEmail.isEmpty())
            supportEmail = AppConstants.DEFAULT_SUPPORT_EMAIL;

        // Configuring bottom sheet content
        if (notDownloadable != null && notDownloadable) {
            // Course not downloadable
            deleteButton.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), ColorRes.colorPrimary));
            deleteButton.setText(applicationLevel.getLocalizedString(StringRes.got_it, "got_it"));
            cancelButton.setText(applicationLevel.getLocalizedString(StringRes.cancel, "cancel"));
            titleText.setText(applicationLevel.getLocalizedString(StringRes.download_error, "download_error"));
            // The message is filled with the downloadsPerCourse config value and the support
            // address.
            subtitleText.setText(applicationLevel.getFormattedLocalizedString(R.string.course_not_downloadable_alert, "course_not_downloadable_alert", sessionUtility.getConfigString("downloadsPerCourse"), supportEmail));
        } else if (alreadyDownloaded != null && alreadyDownloaded) {
            // Course has already been downloaded
            deleteButton.setText(applicationLevel.getLocalizedString(StringRes.delete, "delete"));
            titleText.setText(applicationLevel.getLocalizedString(StringRes.this_file_is_already_downloaded_on_your_device, "this_file_is_already_downloaded_on_your_device"));
            subtitleText.setText(applicationLevel.getLocalizedString(StringRes.do_you_wish_to_delete_this_file_you_can_always_download_it_again_later, "do_you_wish_to_delete_this_file_you_can_always_download_it_again_later"));
        } else {
            // Confirming whether user wants to cancel the download
            deleteButton.setText(applicationLevel.getLocalizedString(StringRes.yes, "yes"));
            cancelButton.setText(applicationLevel.getLocalizedString(StringRes.no, "no"));
            titleText.setText(applicationLevel.getLocalizedString(StringRes.cancel_download_alert, "cancel_download_alert"));
            subtitleText.setText(applicationLevel.getLocalizedString(StringRes.do_you_wish_to_cancel_this_file_you_can_always_download_it_again_later, "do_you_wish_to_cancel_this_file_you_can_always_download_it_again_later"));
        }

        // Follows the same precedence as the content setup, and the sheet closes in every mode.
        deleteButton.setOnClickListener(v -> {
            if (notDownloadable != null && notDownloadable) {
                dismiss();
                return;
            }
            if (alreadyDownloaded != null && alreadyDownloaded) {
                listener.onDelete();
            } else {
                listener.onConfirm();
            }
            dismiss();
        });

        // Cancel only closes the sheet and sends nothing to the listener in any mode.
        cancelButton.setOnClickListener(v -> dismiss());

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public interface DownloadConfirmationListener {
        void onConfirm();
        void onDelete();
    }
}
