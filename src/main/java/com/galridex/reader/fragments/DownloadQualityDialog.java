/*
 * Lets the user pick a download quality for one item and reports the choice to a listener that
 * must be set before the dialog is shown. Arguments supply the item id, title and type, an
 * optional preselected quality, and "QUERY_DATA" JSON whose low, medium and high entries give
 * sizes and decide which rows appear. The download button checks free space against 2.2 times the
 * chosen size, calls onInsufficientSpace or onDownloadRequested, then dismisses. userChoseQuality
 * marks that path, so onDismiss reports onDismissedWithoutChoice only for other closes. Taps
 * outside the sheet are disabled.
 */
package com.galridex.reader.fragments;

import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;
import app.resources.MaterialIdRes;
import com.galridex.reader.R;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.CourseStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadQualityDialog extends BottomSheetDialogFragment {

    /**
     * The three radios are kept exclusive by hand: every click handler checks one and unchecks the
     * other two.
     */
    private RadioButton lowRadio, mediumRadio, highRadio;

    private AppCompatTextView lowSizeText, mediumSizeText, highSizeText;

    private String itemId;

    private DownloadQualityListener downloadListener;

    private AppCompatTextView availableSpaceText;

    private LinearLayoutCompat lowParent, mediumParent, highParent;

    private AppCompatCheckBox downloadSettingCheckbox;

    private MaterialButton downloadButton;

    private ApplicationLevel appLevel;

    /**
     * Sizes stay 0 for any quality missing from QUERY_DATA; availableSpace 0 turns the space check
     * off.
     */
    private long availableSpace, lowSize, mediumSize, highSize;

    private String itemTitle, itemType;

    /**
     * Set only by the download button, before dismiss, so onDismiss can tell a choice from any
     * other close.
     */
    private boolean userChoseQuality = false;

    /**
     * The unused View parameter lets this serve as a click-listener method reference.
     */
    private void selectMediumQuality(View v) {
        lowRadio.setChecked(false);
        mediumRadio.setChecked(true);
        highRadio.setChecked(false);
    }

    private void selectHighQuality(View v) {
        lowRadio.setChecked(false);
        mediumRadio.setChecked(false);
        highRadio.setChecked(true);
    }

    public interface DownloadQualityListener {
        void onDownloadRequested(String itemId, String itemName, String itemType, String itemQuality, boolean downloadSettings);
        void onInsufficientSpace(String itemId);
        void onDismissedWithoutChoice(String itemId);
    }

    public void setDownloadListener(DownloadQualityListener listener) {
        downloadListener = listener;
    }

    /**
     * By now the dialog exists; clearing the touch_outside click listener stops taps outside from
     * closing the sheet.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        View bottomSheet = window.getDecorView().findViewById(MaterialIdRes.touch_outside);
        bottomSheet.setOnClickListener(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        @SuppressLint("InflateParams") View view = inflater.inflate(LayoutRes.download_quality_bottom_sheet, container, false);

        lowRadio = view.findViewById(IdRes.radio_low);
        mediumRadio = view.findViewById(IdRes.radio_medium);
        highRadio = view.findViewById(IdRes.radio_high);

        lowSizeText = view.findViewById(IdRes.size_low);
        mediumSizeText = view.findViewById(IdRes.size_medium);
        highSizeText = view.findViewById(IdRes.size_high);

        availableSpaceText = view.findViewById(IdRes.available_space_text_view);

        downloadSettingCheckbox = view.findViewById(IdRes.download_setting_checkbox);

        downloadButton = view.findViewById(IdRes.download_video);

        lowParent = view.findViewById(IdRes.quality_low_parent);
        mediumParent = view.findViewById(IdRes.quality_medium_parent);
        highParent = view.findViewById(IdRes.quality_high_parent);

        this.appLevel = ApplicationLevel.getInstance();

        downloadButton.setText(appLevel.getLocalizedString(StringRes.download_now, "download_now"));
        lowRadio.setText(appLevel.getLocalizedString(StringRes.low, "low"));
        mediumRadio.setText(appLevel.getLocalizedString(StringRes.medium, "medium"));
        highRadio.setText(appLevel.getLocalizedString(StringRes.high, "high"));

        downloadButton.setOnClickListener(v -> {

            userChoseQuality = true;

            // With no radio checked, quality stays "" and size 0, so the request goes out with an
            // empty quality string.
            String quality = "";
            long expectedDownloadSize = 0L;
            if (lowRadio.isChecked()) {
                quality = "low";
                expectedDownloadSize = lowSize;
            } else if (mediumRadio.isChecked()) {
                quality = "medium";
                expectedDownloadSize = mediumSize;
            } else if (highRadio.isChecked()) {
                quality = "high";
                expectedDownloadSize = highSize;
            }

            // Example: medium size 100 needs at least 220 free; availableSpace 200 gives
            // onInsufficientSpace, 250 gives a download request. A non-positive availableSpace
            // skips the check.
            if (availableSpace > 0 && availableSpace < (expectedDownloadSize *2.2)) {
                downloadListener.onInsufficientSpace(itemId);
            } else {
                downloadListener.onDownloadRequested(itemId, itemTitle, itemType, quality, downloadSettingCheckbox.isChecked());
            }

            // userChoseQuality is already true here, so this dismissal triggers no third callback.
            this.dismiss();
        });


        lowRadio.setOnClickListener(v -> {
            lowRadio.setChecked(true);
            mediumRadio.setChecked(false);
            highRadio.setChecked(false);
        });

        mediumRadio.setOnClickListener(this::selectMediumQuality);

        highRadio.setOnClickListener(this::selectHighQuality);

        Bundle bundle = getArguments();

        if (bundle != null) {
            itemId = bundle.getString("ITEM_ID");
            itemTitle = bundle.getString("ITEM_TITLE");
            itemType = bundle.getString("ITEM_TYPE");

            // "medium" and "high" select their radio, any other value selects low; without a
            // QUALITY key no radio is checked.
            if (bundle.containsKey("QUALITY")) {
                String quality = bundle.getString("QUALITY");
                if (quality.equals("medium")) {
                    lowRadio.setChecked(false);
                    mediumRadio.setChecked(true);
                    highRadio.setChecked(false);
                } else if (quality.equals("high")) {
                    lowRadio.setChecked(false);
                    mediumRadio.setChecked(false);
                    highRadio.setChecked(true);
                } else {
                    lowRadio.setChecked(true);
                    mediumRadio.setChecked(false);
                    highRadio.setChecked(false);
                }
            }

            JSONObject jsonObject;

            try {
                // Each quality present sets its size (optLong gives 0 if "size" is absent) and
                // formatted text and shows its row; a missing quality hides its row. A parse
                // failure is only logged, leaving sizes at 0 and row visibility as the layout sets
                // it.
                jsonObject = new JSONObject(bundle.getString("QUERY_DATA"));
                if (jsonObject.has("low")) {
                    lowSize = jsonObject.getJSONObject("low").optLong("size");
                    lowSizeText.setText(CourseStorage.formatSize(lowSize));
                    lowParent.setVisibility(View.VISIBLE);
                } else {
                    lowParent.setVisibility(View.GONE);
                }

                if (jsonObject.has("medium")) {
                    mediumSize = jsonObject.getJSONObject("medium").optLong("size");
                    mediumSizeText.setText(CourseStorage.formatSize(mediumSize));
                    mediumParent.setVisibility(View.VISIBLE);
                } else {
                    mediumParent.setVisibility(View.GONE);
                }

                if (jsonObject.has("high")) {
                    highSize = jsonObject.getJSONObject("high").optLong("size");
                    highSizeText.setText(CourseStorage.formatSize(highSize));
                    highParent.setVisibility(View.VISIBLE);
                } else {
                    highParent.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This runs after the try block, so free space is read even when the JSON failed to
            // parse.
            availableSpace = CourseStorage.getAvailableSpace();
            String freeSpaceFormatted = CourseStorage.getAvailableSpaceText();

            // An empty formatted value hides the free-space line instead of showing a blank label.
            if (!freeSpaceFormatted.isEmpty()) {
                availableSpaceText.setText(appLevel.getFormattedLocalizedString(StringRes.available_space, "available_space",  freeSpaceFormatted));
                availableSpaceText.setVisibility(View.VISIBLE);
            } else {
                availableSpaceText.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * super runs first, then the without-choice callback fires for back presses, swipes or other
     * closes not made by the download button.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!userChoseQuality) {
            downloadListener.onDismissedWithoutChoice(itemId);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
