package com.dratatra.atfaltube.view.activites;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dratatra.atfaltube.R;

/**
 * Base of the screens whose layout holds a Toolbar with the id "toolbar". The toolbar becomes the
 * action bar, titled with the screen's label, and its up arrow closes the screen.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // This is done in setContentView, so a subclass gets the toolbar just by setting a layout
        // that contains one. getTitle gives the activity's label.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
