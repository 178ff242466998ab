/*
 * Shows an about screen that fills in the running app's version and opens a privacy policy page in
 * a browser when that view is tapped. The five label views get the DNB font type and the five
 * matching value views get DNR. The screen slides in from the top on create and slides back out on
 * pause, through overridePendingTransition.
 */
package com.dratatra.atfaltube.view.activites;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.helpers.AnalyticsLogger;
import com.dratatra.atfaltube.helpers.FontManager;

public class AboutActivity extends ToolbarActivity {

    private final String tag = getClass().getSimpleName();

    private FontManager fontManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Sets the animation pair for the transition into this screen, replacing the default one.
        overridePendingTransition(R.animator.slide_in_down, R.animator.slide_out_up);

        // FontManager is a shared instance, so every screen applies fonts through the same object.
        fontManager = FontManager.getInstance();

        // Each id here is looked up in the activity_about layout, so a renamed view id must be
        // changed in both places.
        fontManager.applyFont(findViewById(R.id.company_label), FontManager.FontType.DNB);
        fontManager.applyFont(findViewById(R.id.app_name_label), FontManager.FontType.DNB);
        fontManager.applyFont(findViewById(R.id.version_label), FontManager.FontType.DNB);
        fontManager.applyFont(findViewById(R.id.about_label), FontManager.FontType.DNB);
        fontManager.applyFont(findViewById(R.id.privacy_policy_label), FontManager.FontType.DNB);
        fontManager.applyFont(findViewById(R.id.company), FontManager.FontType.DNR);
        fontManager.applyFont(findViewById(R.id.app_name), FontManager.FontType.DNR);
        fontManager.applyFont(findViewById(R.id.version), FontManager.FontType.DNR);
        fontManager.applyFont(findViewById(R.id.about), FontManager.FontType.DNR);
        fontManager.applyFont(findViewById(R.id.privacy_policy), FontManager.FontType.DNR);

        // Reads the version name of this app's own package. If the lookup throws, the version view
        // keeps its layout text.
        try {
            ((TextView) findViewById(R.id.version)).setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is logged before the browser intent starts, so it is counted even when
                // no app can open the link.
                AnalyticsLogger.logSelectContent("privacy_policy", "button");
                // Any exception from startActivity is swallowed, including the one raised when no
                // activity handles ACTION_VIEW for the URI, and the tap then has no visible
                // effect.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://app.example/privacy_policy.html")));
                } catch (Exception e) {
                    //Do-nothing
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Sets the exit animation pair before super.onPause, reversing the slide used on create.
        overridePendingTransition(R.animator.slide_in_up, R.animator.slide_out_down);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
