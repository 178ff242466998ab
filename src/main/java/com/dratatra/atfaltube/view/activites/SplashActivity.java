package com.dratatra.atfaltube.view.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dratatra.atfaltube.helpers.AnalyticsLogger;
import com.dratatra.atfaltube.helpers.PaymentHelper;
import com.dratatra.atfaltube.helpers.PreferenceStore;
import com.dratatra.atfaltube.network.api.ServerApi;
import com.dratatra.atfaltube.services.SyncService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. A new user signs in through EmailRequestActivity first, a stored user's record is
 * read again from the server and the store's billing is set up; then the membership status is
 * shown (unless the user asked not to be reminded), the sync starts and the navigation screen opens.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Both codes are final with constant values, which lets them serve as case labels in
     * onActivityResult. They must stay distinct.
     */
    private final int emailRequestCode = 1;
    private final int membershipRequestCode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated splash is already waiting for one of the screens below.
        if (savedInstanceState != null)
            return;

        AnalyticsLogger.logAppOpen();
        final PreferenceStore preferences = PreferenceStore.getInstance();
        // No stored user id means a first run. Sign-in comes first, and the launch continues in
        // onActivityResult.
        if (preferences.getString("user_id") == null) {
            startActivityForResult(new Intent(this, EmailRequestActivity.class), emailRequestCode);
            return;
        }
        // The days left change every day: they are read again, and the stored ones serve offline.
        ServerApi.getInstance().requestUserInfo(preferences.getString("user_id"), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If success is false or the JSON cannot be read, the stored status and period
                    // stay as they were.
                    if (response.getBoolean("success")) {
                        JSONObject data = response.getJSONObject("data");
                        preferences.putString("status", data.getString("status"));
                        // The period arrives as text that may carry a plus sign. For example,
                        // "+30" is stored as 30.
                        preferences.putInt("membershipPeriod",
                                Integer.parseInt(data.getString("membershipPeriod").replace("+", "")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success, failure and unreadable replies all lead here, so a failed request never
                // blocks the launch.
                showStoredUserStatus();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showStoredUserStatus();
            }
        });
    }

    private void showStoredUserStatus() {
        // As the login screen does for a new user: the store is set up and read before going on.
        PaymentHelper.getInstance().init(new PaymentHelper.PaymentCallback() {
            @Override
            public void onResult(int resultCode) {
                // The store's result code is not looked at. Only the reminder flag decides whether
                // the status screen is shown.
                if (!PreferenceStore.getInstance().getBoolean("skip_sub_reminder", false)) {
                    showMembershipStatus(1);
                } else {
                    startApp();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case emailRequestCode:
                // Cancelling the sign-in closes the app.
                if (resultCode == RESULT_OK && "added".equals(data.getStringExtra("reg_response"))) {
                    // The "added" reply marks a new registration, which gets status 0. An existing
                    // user who signs in gets status 1.
                    AnalyticsLogger.logSignUp();
                    showMembershipStatus(0);
                } else if (resultCode == RESULT_OK) {
                    showMembershipStatus(1);
                } else {
                    finish();
                }
                break;
            case membershipRequestCode:
                // RESULT_OK means a subscription was bought: say thanks before going on.
                if (resultCode == RESULT_OK) {
                    // Status 2 opens the same screen again. Its result comes back here, and
                    // anything but RESULT_OK goes on to startApp.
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
        // Every status screen reports under the same request code, so the next step depends only
        // on its result code.
        startActivityForResult(intent, membershipRequestCode);
    }

    private void startApp() {
        SyncService.start(this);
        startActivity(new Intent(this, NavigationActivity.class));
        // The splash is finished, so Back on the navigation screen does not return to it.
        finish();
    }
}
