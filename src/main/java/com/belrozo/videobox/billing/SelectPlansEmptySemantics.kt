/*
 * Provides a semantics block that adds no properties.
 */
package com.belrozo.videobox.billing

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal fun SemanticsPropertyReceiver.selectPlansEmptySemantics(): Unit {
}
