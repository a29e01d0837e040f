/*
 * Four sample rates, each carrying its rate as an int; SAMPLE_RATE_16K returns 16000 from
 * getValue, which differs from its ordinal 1.
 */
package com.renronor.vad.webrtc.config;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SampleRate {
    SAMPLE_RATE_8K(8000),
    SAMPLE_RATE_16K(16000),
    SAMPLE_RATE_32K(32000),
    SAMPLE_RATE_48K(48000);

    /**
     * Built once from values(); getEntries returns this same list.
     */
    private static final EnumEntries<SampleRate> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int value;

    SampleRate(int value) {
        this.value = value;
    }

    public static EnumEntries<SampleRate> getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return value;
    }
}
