// Stands in for com.rajat.pdfviewer (the 1.x Pdf-Viewer library), whose 1.x API the registry does
// not serve: an activity that downloads the PDF at the given URL and shows it in the served
// barteksc PDFView (com.github.mhiew:android-pdf-viewer).
package com.rajat.pdfviewer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.github.barteksc.pdfviewer.PDFView
import java.net.URL

class PdfViewerActivity : AppCompatActivity() {

    companion object {
        fun launchPdfFromUrl(context: Context, pdfUrl: String?, pdfTitle: String?, directoryName: String, enableDownload: Boolean): Intent =
            Intent(context, PdfViewerActivity::class.java).putExtra("pdf_file_url", pdfUrl).putExtra("pdf_file_title", pdfTitle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pdfView = PDFView(this, null)
        setContentView(pdfView)
        title = intent.getStringExtra("pdf_file_title")
        val url = intent.getStringExtra("pdf_file_url") ?: return finish()
        Thread {
            val bytes = runCatching { URL(url).openStream().use { it.readBytes() } }.getOrNull()
            runOnUiThread { if (bytes == null) finish() else pdfView.fromBytes(bytes).load() }
        }.start()
    }
}
