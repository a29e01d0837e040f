package com.galridex.reader.utility;

import android.content.Context;
import android.content.Intent;

/** Shares a link (or any text) through the apps that the user picks. */
public class ShareHelper {

    public void share(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(send, null));
    }
}
