/*
 * Builds and shows a dialog titled with the book's title, whose positive label is a localized
 * string filled with the session's currency symbol and the book's price; tapping it passes the
 * book, context and checkout flag on to BookActionHelper.openBook.
 */
package com.galridex.reader.utility;

import android.app.AlertDialog;
import android.content.Context;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.entities.BookEntity;

/** Single-click checkout: the item and its price in one dialog, whose buy button goes straight to the billing screen. */
public class CheckoutDialogs {

    public static void showSingleClickCheckout(BookEntity book, Context context, boolean checkout) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        String currency = SessionUtility.getInstance(context).getCurrencySymbol();
        // Cancel has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(book.getTitle())
                .setPositiveButton(app.getFormattedLocalizedString(R.string.buy_button_lable, "buy_button_lable", currency, book.getPrice()),
                        (dialog, which) -> BookActionHelper.openBook(book, context, checkout))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
