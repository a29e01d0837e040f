package com.galridex.reader.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The signed-in user's notifications, opened from the home screen's bell.
 */
public class NotificationActivity extends AppCompatActivity {
}
