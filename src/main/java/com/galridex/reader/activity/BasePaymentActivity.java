/*
 * Makes back navigation on any activity extending this class ask for confirmation in a bottom
 * sheet instead of leaving at once.
 */
package com.galridex.reader.activity;

import com.galridex.reader.R;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.fragments.ConfirmBottomSheetFragment2;

public class BasePaymentActivity extends AppCompatActivity {


    /**
     * super.onBackPressed is never called, so back alone never closes the screen. The yes listener
     * only dismisses the sheet and stays, while the no listener dismisses it and finishes the
     * activity. Each lambda returns null to satisfy a listener type that expects a return value.
     */
    @Override
    public void onBackPressed() {
        ConfirmBottomSheetFragment2 confirmBottomSheetFragment2 = ConfirmBottomSheetFragment2.Factory.newInstance(ApplicationLevel.getInstance().getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg"));
        confirmBottomSheetFragment2.show(getSupportFragmentManager(), "CancelTransactionBottomSheetFragment");

        confirmBottomSheetFragment2.setOnYesListener(() -> {
            confirmBottomSheetFragment2.dismiss(); return null;
        });

        confirmBottomSheetFragment2.setOnNoListener(() -> {
            confirmBottomSheetFragment2.dismiss();
            finish();
            return null;
        });

    }
}
