/*
 * Follows SplashActivity's routing. With no stored user it starts EmailRequestActivity. With a
 * stored user it starts the membership screen and, once that returns, the navigation screen, whose
 * classifications tab fills with five synced rows.
 */
package com.dratatra.atfaltube.view.activites;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dratatra.atfaltube.AppHarness;
import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.helpers.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppHarness {

    @Test
    public void withoutUserOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(EmailRequestActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedUserEndsOnNavigationWithSyncedTabs() throws Exception {
        signIn("1", "Trial", 20);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] membership = new Intent[1];
        // The membership screen starts after a server round trip, so the next started intent is
        // polled, and the array carries it out of the lambda.
        waitFor("membership status", () -> (membership[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(1, membership[0].getIntExtra("membership_status", -1));
        // the seeded user's trial ran out long ago: the days left come from the server, not the stored 20
        assertTrue(PreferenceStore.getInstance().getInt("membershipPeriod") < 0);
        // Returning RESULT_CANCELED from the status screen lets the splash move on and finish.
        shadowOf(splash).receiveResult(membership[0], android.app.Activity.RESULT_CANCELED, null);
        // Runs the services the splash started before the navigation screen is checked.
        runStartedServices();
        Intent navigationIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), navigationIntent.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<NavigationActivity> navigation = Robolectric.buildActivity(NavigationActivity.class, navigationIntent).setup();
        // Tab 3 is the classifications tab; five rows show that the synced classifications reached
        // it.
        waitFor("synced classifications", () -> {
            RecyclerView list = navigation.get().getFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":3").getView().findViewById(R.id.list_view);
            return list.getAdapter().getItemCount() == 5;
        });
    }
}
