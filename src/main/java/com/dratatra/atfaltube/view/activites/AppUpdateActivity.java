/*
 * Shows the message stored under "update_channel" in PreferenceStore, with the app font applied
 * over the whole window. Its one button logs an analytics event and opens the store page of the
 * running package.
 */
package com.dratatra.atfaltube.view.activites;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.helpers.AnalyticsLogger;
import com.dratatra.atfaltube.helpers.FontManager;
import com.dratatra.atfaltube.helpers.PreferenceStore;

/**
 * Shown instead of the navigation screen while the server says this version must be updated.
 * Shows the server's message and opens the app's store page.
 */
public class AppUpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);
        // Comes after setContentView, because it works on the window's decor view and the layout
        // must already be in it.
        FontManager.getInstance().applyFont(getWindow().getDecorView(), FontManager.FontType.GDOM);

        ((TextView) findViewById(R.id.message)).setText(PreferenceStore.getInstance().getString("update_channel"));

        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logSelectContent("update_app", "button");
                try {
                    // The market: scheme opens the store listing for this package name. If no app
                    // can handle it, startActivity throws and the catch turns the click into a
                    // no-op.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                } catch (Exception e) {
                    //Do-nothing
                }
            }
        });
    }
}
