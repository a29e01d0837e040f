package com.galridex.reader.reciever;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.browser.customtabs.CustomTabsIntent;

import com.galridex.reader.utility.AppUtils;

/**
 * The custom tab that shows a course item's link: its menu offers the next item, which reaches the
 * course player as the same OPEN_COURSE_ITEM broadcast that the item screens send.
 */
public class CustomTabsBottomBarManager {

    public static CustomTabsIntent createCustomTabLauncher(Context context, String courseId, String itemId,
                                                           boolean showNext, String nextLabel, boolean isSample) {
        if (AppUtils.getCustomTabLauncher(context) == null) {
            return null;
        }
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder().setShowTitle(true);
        if (showNext && !isSample) {
            Intent next = new Intent("OPEN_COURSE_ITEM")
                    .putExtra("COURSE_ID", courseId)
                    .putExtra("CURRENT_ITEM_ID", itemId)
                    .putExtra("ACTION", "next")
                    .putExtra("ENABLE_NEXT_ITEM", true)
                    .setPackage(context.getPackageName());
            builder.addMenuItem(nextLabel, PendingIntent.getBroadcast(context, itemId.hashCode(), next,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }
}
