/*
 * Shows a one-screen membership notice whose message, icon and buttons are chosen in onCreate from
 * the "membership_status" extra, the stored "status" string and the stored "membershipPeriod"
 * number. The chosen case can also set showSkipReminder, which the skip button reads later to
 * decide whether to finish at once or to ask, through a confirm dialog, what to store under
 * "skip_sub_reminder". The subscribe button opens PurchaseActivity with request code 1000.
 * onActivityResult passes a RESULT_OK from that purchase back to this activity's caller and closes
 * the screen.
 */
package com.dratatra.atfaltube.view.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.helpers.AnalyticsLogger;
import com.dratatra.atfaltube.helpers.PreferenceStore;
import com.dratatra.atfaltube.view.utils.Dialogs;

public class MembershipStatusActivity extends AppCompatActivity {

    private PreferenceStore preferences;
    /**
     * Set only in onCreate, and only for expired or soon-expiring cases. When true, the skip
     * button asks a question before closing instead of closing directly.
     */
    private boolean showSkipReminder;

    /**
     * Starts false, so any case that doesn't set it makes the skip button finish at once.
     */
    public MembershipStatusActivity() {
        showSkipReminder = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_trial);

        preferences = PreferenceStore.getInstance();

        final ImageView icon = (ImageView) findViewById(R.id.icon);

        TextView mMessageTv = (TextView) findViewById(R.id.message);
        Button mSubscribeBtn = (Button) findViewById(R.id.btn_subscribe);
        Button mSkipBtn = (Button) findViewById(R.id.btn_skip);

        // Both stored values are read once here and only affect case 1 of the switch below.
        String status = preferences.getString("status");
        int memberPeriod = preferences.getInt("membershipPeriod");
        Log.d("MEMBERSHIP", String.valueOf(memberPeriod));
        // These defaults stay in effect for a code other than 0, 1 or 2, for a "Banned" status,
        // and for a non-trial status with more than 7 days left.
        int imageResource = R.drawable.ic_gift, messageResource = R.string.trial_new_message;

        Bundle arguments = getIntent().getExtras();
        // Without this key nothing below sets the message or icon, so the layout's own content
        // shows; the buttons are still wired further down.
        if (arguments.containsKey("membership_status")) {
            switch (arguments.getInt("membership_status")) {
                // The purely informative cases (0, 2 and a long trial) hide subscribe and turn
                // skip into a red OK button. They leave showSkipReminder false, so that button
                // just finishes.
                case 0: // FREE trial and new
                    messageResource = R.string.trial_new_message;
                    imageResource = R.drawable.ic_gift;
                    mSubscribeBtn.setVisibility(View.GONE);
                    mSkipBtn.setText(getResources().getString(R.string.ok));
                    mSkipBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
                    break;

                case 1: // FREE trial or PAID subscription

                    // Trial and paid use different thresholds. A trial warns while memberPeriod is
                    // 0 to 6, a paid plan while it is 0 to 7, so 7 days left gives the normal
                    // trial message but the paid warning. Any negative value counts as expired.
                    if (!status.equals("Banned"))
                        if (status.equals("Trial"))
                            if (memberPeriod < 0) {
                                messageResource = R.string.trial_expired_message;
                                imageResource = R.drawable.ic_sad;
                                showSkipReminder = true;
                            } else if (memberPeriod < 7) {
                                messageResource = R.string.trial_warning_message;
                                imageResource = R.drawable.ic_warning;
                                showSkipReminder = true;
                            } else {
                                messageResource = R.string.trial_normal_message;
                                imageResource = R.drawable.ic_outdated;
                                mSubscribeBtn.setVisibility(View.GONE);
                                mSkipBtn.setText(getResources().getString(R.string.ok));
                                mSkipBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
                            }
                        else {
                            if (memberPeriod < 0) {
                                messageResource = R.string.paid_expired_message;
                                imageResource = R.drawable.ic_sad;
                                // Paid cases keep the subscribe button visible but relabel it as a
                                // renewal.
                                mSubscribeBtn.setText(getResources().getString(R.string.renew_subscription));
                                showSkipReminder = true;
                            } else if (memberPeriod <= 7) {
                                messageResource = R.string.paid_warning_message;
                                imageResource = R.drawable.ic_warning;
                                mSubscribeBtn.setText(getResources().getString(R.string.renew_subscription));
                                showSkipReminder = true;
                            }
                        }
                    break;

                case 2: // PAID and new
                    messageResource = R.string.paid_new_message;
                    imageResource = R.drawable.ic_success;
                    mSubscribeBtn.setVisibility(View.GONE);
                    mSkipBtn.setText(getResources().getString(R.string.ok));
                    mSkipBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
                    break;
            }

            // Only the normal-trial text takes an argument: memberPeriod is formatted into its
            // placeholder, so a value of 12 fills in "12". Every other message is used as it is.
            if (messageResource == R.string.trial_normal_message)
                mMessageTv.setText(String.format(getResources().getString(messageResource), String.valueOf(memberPeriod)));
            else
                mMessageTv.setText(getResources().getString(messageResource));

            icon.setImageResource(imageResource);
        }

        mSubscribeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logSelectContent("subscribe", "button");
                // call for purchase
                Intent purchaseIntent = new Intent(MembershipStatusActivity.this, PurchaseActivity.class);
                // Request code 1000 is the one matched in onActivityResult below.
                startActivityForResult(purchaseIntent, 1000);
            }
        });

        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a prompt is due, the dialog's two listeners store opposite values of
                // "skip_sub_reminder" and both call finish, so the screen closes whichever answer
                // is chosen.
                if (showSkipReminder) {
                    AnalyticsLogger.logSelectContent("skip", "button");
                    Dialogs.showConfirmDialog(MembershipStatusActivity.this, getResources().getString(R.string.question_show_it_again),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AnalyticsLogger.logSelectContent("remind_accept", "button");
                                    preferences.putBoolean("skip_sub_reminder", false);
                                    finish();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsLogger.logSelectContent("remind_skip", "button");
                                    preferences.putBoolean("skip_sub_reminder", true);
                                    finish();
                                }
                            }
                    );
                } else {
                    AnalyticsLogger.logSelectContent("accept_reward", "button");
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful purchase closes this screen. Any other result leaves the notice
        // showing so the user can skip or try again.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
