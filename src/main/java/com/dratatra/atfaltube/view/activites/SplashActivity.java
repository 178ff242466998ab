package com.dratatra.atfaltube.view.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dratatra.atfaltube.helpers.PreferenceStore;
import com.dratatra.atfaltube.services.SyncService;

/**
 * The launcher. A new user signs in through EmailRequestActivity first; then the membership
 * status is shown (unless the user asked not to be reminded), the sync starts and the navigation
 * screen opens.
 */
public class SplashActivity extends AppCompatActivity {

    private final int emailRequestCode = 1;
    private final int membershipRequestCode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated splash is already waiting for one of the screens below.
        if (savedInstanceState != null)
            return;

        PreferenceStore preferences = PreferenceStore.getInstance();
        if (preferences.getString("user_id") == null) {
            startActivityForResult(new Intent(this, EmailRequestActivity.class), emailRequestCode);
        } else if (!preferences.getBoolean("skip_sub_reminder", false)) {
            showMembershipStatus(1);
        } else {
            startApp();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case emailRequestCode:
                // Cancelling the sign-in closes the app.
                if (resultCode == RESULT_OK) {
                    showMembershipStatus("added".equals(data.getStringExtra("reg_response")) ? 0 : 1);
                } else {
                    finish();
                }
                break;
            case membershipRequestCode:
                // RESULT_OK means a subscription was bought: say thanks before going on.
                if (resultCode == RESULT_OK) {
                    showMembershipStatus(2);
                } else {
                    startApp();
                }
                break;
        }
    }

    private void showMembershipStatus(int status) {
        Intent intent = new Intent(this, MembershipStatusActivity.class);
        intent.putExtra("membership_status", status);
        startActivityForResult(intent, membershipRequestCode);
    }

    private void startApp() {
        SyncService.start(this);
        startActivity(new Intent(this, NavigationActivity.class));
        finish();
    }
}
