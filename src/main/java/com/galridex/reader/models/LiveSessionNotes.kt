package com.galridex.reader.models

/** The notes of a live class recording: where its PDF can be downloaded. */
data class LiveSessionNotes(val pdfUrl: String)
