/*
 * Four modes, each carrying an int from 0 to 3 in declaration order, so getValue equals the
 * constant's ordinal here.
 */
package com.renronor.vad.webrtc.config;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Mode {
    NORMAL(0),
    LOW_BITRATE(1),
    AGGRESSIVE(2),
    VERY_AGGRESSIVE(3);

    /**
     * Built once from values(); getEntries returns this same list.
     */
    private static final EnumEntries<Mode> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int value;

    Mode(int value) {
        this.value = value;
    }

    public static EnumEntries<Mode> getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return value;
    }
}
