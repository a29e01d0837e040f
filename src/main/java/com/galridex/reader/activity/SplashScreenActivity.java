package com.galridex.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.reader.R;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import api.ApiClient;

import org.json.JSONException;

/**
 * The launcher: loads the organisation's config from the server, then opens the home screen for a
 * signed-in user and the welcome pages for anyone else.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        new ConfigTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void openNextScreen() {
        Intent intent;
        if (SessionUtility.getInstance(this).isLoggedIn()) {
            intent = new Intent(this, HomeActivity.class);
        } else {
            intent = new Intent(this, CourseWelcomeScreenActivity.class);
        }
        startActivity(intent);
        finish();
    }

    private class ConfigTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Offline, the config stored at the last start is used.
            if (AppUtils.isNetworkAvailable(SplashScreenActivity.this)) {
                try {
                    ApiClient.loadConfig();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isFinishing()) {
                openNextScreen();
            }
        }
    }
}
