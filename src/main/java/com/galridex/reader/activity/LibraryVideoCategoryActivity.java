package com.galridex.reader.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The library's video categories at ITEM_LEVEL, titled ITEM_TITLE, opened from the home drawer.
 */
public class LibraryVideoCategoryActivity extends AppCompatActivity {
}
