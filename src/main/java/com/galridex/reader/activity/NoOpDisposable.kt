/*
 * Implements Compose's DisposableEffectResult with a dispose that does nothing.
 */
package com.galridex.reader.activity

import androidx.compose.runtime.DisposableEffectResult

class NoOpDisposable : DisposableEffectResult {
    override fun dispose() {}
}
