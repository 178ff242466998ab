/*
 * A one-screen explanation with the app font applied to the whole window. Its OK button just
 * finishes the activity, returning to whatever started it.
 */
package com.dratatra.atfaltube.view.activites;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.helpers.FontManager;

/**
 * Shown once on the first run ("tutorial_type" "search"): explains the floating search button.
 */
public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        FontManager.getInstance().applyFont(getWindow().getDecorView(), FontManager.FontType.GDOM);

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is recorded here, so whatever keeps the tutorial to a single showing is
                // done by the code that starts it.
                finish();
            }
        });
    }
}
