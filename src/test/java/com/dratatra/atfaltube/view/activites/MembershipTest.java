/*
 * Checks the membership screen. Each check stores a signed-in user with a status and a day count,
 * opens MembershipStatusActivity with a membership_status extra, and then reads its message or
 * clicks its buttons. The open, message and text helpers chain, so one call builds the screen and
 * returns its text. The last test follows a returning user from SplashActivity through the status
 * screen into PurchaseActivity. It builds each activity from the intent the previous one started
 * and checks that a refused purchase leaves the user unsubscribed.
 */
package com.dratatra.atfaltube.view.activites;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dratatra.atfaltube.AppHarness;
import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.helpers.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MembershipTest extends AppHarness {

    @Test
    public void messageFollowsStatusAndDaysLeft() {
        // The text depends on both the extra and the days left. With extra 0 the welcome shows
        // even at 30 days, while extra 1 with Trial chooses between a count, the about-to-end text
        // and the ended text.
        assertEquals("Welcome! Enjoy your free trial.", message(0, "Trial", 30));
        assertEquals("Your free trial ends in 7 days.", message(1, "Trial", 7));
        // Zero days counts as about to end, not as ended; only a negative count gives the ended
        // text.
        assertEquals("Your free trial is about to end.", message(1, "Trial", 0));
        assertEquals("Your free trial has ended. Subscribe to keep watching.", message(1, "Trial", -1));
        // For Paid, 7 days left already gives the about-to-end text, where Trial at 7 days gives
        // the count.
        assertEquals("Your subscription is about to end.", message(1, "Paid", 7));
        assertEquals("Your subscription has ended.", message(1, "Paid", -1));
        // Extra 2 with a paid status gives the thank-you text.
        assertEquals("Thank you for subscribing!", message(2, "Paid", 180));
    }

    @Test
    public void skippingTheReminderIsStored() {
        // An ended trial shows the reminder, and its skip button opens a confirmation dialog.
        MembershipStatusActivity activity = open(1, "Trial", -1);
        activity.findViewById(R.id.btn_skip).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Show this reminder again?", text(dialog.findViewById(R.id.message)));
        // Cancel on "show again?" means the reminder is not shown again, so the skip flag is
        // stored true and the screen closes.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(PreferenceStore.getInstance().getBoolean("skip_sub_reminder", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningUserSubscribesAndTheStoreRefuses() {
        // a stored user in a new process: only the launcher can have set the billing up
        signIn("1", "Trial", -1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The launcher starts the status screen only after asynchronous work, so the next started
        // intent is polled. The one-element array lets the lambda hand that intent out.
        waitFor("membership status", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // The status screen is built from the exact intent the launcher sent, so its extras match
        // a real launch.
        MembershipStatusActivity status = Robolectric.buildActivity(MembershipStatusActivity.class, next[0]).setup().get();
        status.findViewById(R.id.btn_subscribe).performClick();
        next[0] = shadowOf(status).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), next[0].getComponent().getClassName());

        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, next[0]).setup().get();
        assertEquals("$5.99", text(activity.findViewById(R.id.one_year_price)));
        assertEquals("$3.99", text(activity.findViewById(R.id.six_monthes_price)));
        View offers = activity.findViewById(R.id.offers_box);
        // Pressing OK hides the offers box right away while the purchase request is pending.
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals(View.GONE, offers.getVisibility());

        // The box shows again once the store answers. The error dialog then holds the refusal
        // text, no subscription flag is stored and the purchase screen stays open.
        waitFor("purchase answer", () -> offers.getVisibility() == View.VISIBLE);
        assertEquals("Error :3", text(ShadowDialog.getLatestDialog().findViewById(R.id.message)));
        assertFalse(PreferenceStore.getInstance().getBoolean("isSubscribed", false));
        assertFalse(activity.isFinishing());
    }

    /**
     * The user is seeded first because the screen reads the stored status and days when it is
     * created.
     */
    private static MembershipStatusActivity open(int membershipStatus, String status, int daysLeft) {
        signIn("1", status, daysLeft);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MembershipStatusActivity.class)
                .putExtra("membership_status", membershipStatus);
        return Robolectric.buildActivity(MembershipStatusActivity.class, intent).setup().get();
    }

    private static String message(int membershipStatus, String status, int daysLeft) {
        return text(open(membershipStatus, status, daysLeft).findViewById(R.id.message));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
