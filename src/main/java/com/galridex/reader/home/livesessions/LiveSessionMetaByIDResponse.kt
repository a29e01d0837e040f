package com.galridex.reader.home.livesessions

import com.galridex.reader.models.LiveSessionModel

/** A live session's landing-page meta (liveSessions/{id}/meta). */
data class LiveSessionMetaByIDResponse(val data: LiveSessionModel?)
