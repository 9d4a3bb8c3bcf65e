/*
 * Runs once at launch: sets its layout, starts WelcomeScreenActivity with an explicit Intent and
 * finishes within the same onCreate call.
 */
package com.lansara.hercmobileapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher screen: shows the app name, starts the welcome screen and finishes, so Back on the
 * welcome screen leaves the app. The service loaders show no loading dialog over this screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is visible only briefly, because finish runs before onCreate returns.
        setContentView(R.layout.activity_splash);
        startActivity(new Intent(this, WelcomeScreenActivity.class));
        // Called after startActivity, so the welcome screen is already queued when this activity
        // ends.
        finish();
    }
}
