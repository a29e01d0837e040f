package com.galridex.reader.utility;

import java.util.Collections;
import java.util.Set;

/**
 * Fallbacks for the support addresses, used when the organisation's settings (supportEmail,
 * supportEmailBCC) give none. The app names no address of its own, so they are empty.
 */
public final class AppConstants {
    public static final String DEFAULT_SUPPORT_EMAIL = "";
    public static final String SUPPORT_EMAIL_BCC = "";
    public static final Set<String> SUPPORT_EMAILS = Collections.emptySet();
    /** Quiz templates whose questions are swiped through one by one. */
    public static final Set<String> swipeTemplates = Collections.singleton("swipe");
    /** Assessment types whose questions are answered section by section. */
    public static final Set<String> GROUPED_ASSESSMENT_TYPES = Collections.singleton("sectional");

    private AppConstants() {
    }
}
