package com.galridex.reader.home.livesessions

import com.galridex.reader.models.LiveSessionModel

/** Where loading a live session's landing page stands. */
sealed class LiveSessionResult {
    object Loading : LiveSessionResult()
    data class Success(val data: LiveSessionModel) : LiveSessionResult()
    data class Error(val message: String?) : LiveSessionResult()
}
