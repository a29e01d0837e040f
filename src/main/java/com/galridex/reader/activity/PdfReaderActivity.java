package com.galridex.reader.activity;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the PDF reader (MainPdfReaderActivity): whether a book's sample is read rather than the book. */
public class PdfReaderActivity extends AppCompatActivity {

    public static boolean isSample;
}
