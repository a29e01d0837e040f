// Stands in for com.rilixtech:CountryCodePicker, which the registry does not serve: shows the
// selected country's calling code ("+91"), lets a tap pick another country from a list, and
// formats a registered phone field for that country. Calling codes come from libphonenumber.
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends AppCompatTextView {
    private final PhoneNumberUtil mPhoneNumbers = PhoneNumberUtil.getInstance();
    private String mNameCode;
    private TextView mPhoneField;
    private PhoneNumberFormattingTextWatcher mFormatter;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String region = Locale.getDefault().getCountry();
        setCountryForNameCode(region.isEmpty() ? "US" : region);
        setOnClickListener(v -> showCountryList());
    }

    public String getSelectedCountryNameCode() {
        return mNameCode;
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + mPhoneNumbers.getCountryCodeForRegion(mNameCode);
    }

    /** Selects the country of the ISO 3166 code ("IN"); an unknown code keeps the selection. */
    public void setCountryForNameCode(String nameCode) {
        if (nameCode == null || !mPhoneNumbers.getSupportedRegions().contains(nameCode.toUpperCase(Locale.ROOT))) {
            return;
        }
        mNameCode = nameCode.toUpperCase(Locale.ROOT);
        setText(getSelectedCountryCodeWithPlus());
        if (mPhoneField != null) {
            registerPhoneNumberTextView(mPhoneField);
        }
    }

    public void setDefaultCountryUsingNameCodeAndApply(String nameCode) {
        setCountryForNameCode(nameCode);
    }

    /** Selects the first country that uses the calling code (91 gives India). */
    public void setCountryForPhoneCode(int phoneCode) {
        String region = mPhoneNumbers.getRegionCodeForCountryCode(phoneCode);
        if (!"ZZ".equals(region)) {
            setCountryForNameCode(region);
        }
    }

    /** Formats what is typed into the field as a phone number of the selected country. */
    public void registerPhoneNumberTextView(TextView phoneField) {
        if (mPhoneField != null && mFormatter != null) {
            mPhoneField.removeTextChangedListener(mFormatter);
        }
        mPhoneField = phoneField;
        mFormatter = new PhoneNumberFormattingTextWatcher(mNameCode);
        phoneField.addTextChangedListener(mFormatter);
    }

    private void showCountryList() {
        List<String> regions = new ArrayList<>(mPhoneNumbers.getSupportedRegions());
        regions.sort((a, b) -> name(a).compareTo(name(b)));
        String[] labels = new String[regions.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = name(regions.get(i)) + " (+" + mPhoneNumbers.getCountryCodeForRegion(regions.get(i)) + ")";
        }
        new AlertDialog.Builder(getContext())
                .setItems(labels, (dialog, which) -> setCountryForNameCode(regions.get(which)))
                .show();
    }

    private static String name(String region) {
        return new Locale("", region).getDisplayCountry();
    }
}
