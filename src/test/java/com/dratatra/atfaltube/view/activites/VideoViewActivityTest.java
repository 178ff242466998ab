/*
 * Exercises the video screen: what plays first, what plays next when a video ends, the options
 * menu and the thumbnail rows. watch builds VideoViewActivity from an intent holding either one
 * video or a playlist, then drains the main looper. videoEnds moves the looper clock forward 61
 * seconds, and shownVideo and title read what is on screen. With a single video, the list under
 * the player holds related videos loaded in the background; with a playlist it holds the playlist,
 * and the next video is picked from that list. Reports are checked by what the test server
 * received.
 */
package com.dratatra.atfaltube.view.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dratatra.atfaltube.AppHarness;
import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.entity.Video;
import com.dratatra.atfaltube.helpers.PreferenceStore;
import com.google.android.youtube.player.YouTubePlayer;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class VideoViewActivityTest extends AppHarness {

    @Test
    public void singleVideoPlaysThenAutoPlaysTheFirstRelatedVideo() throws Exception {
        // vid16 is the starting video, and its related list is expected to hold nine entries from
        // the shared data.
        VideoViewActivity activity = watch(new Intent().putExtra("video", video("vid16", "Why Is the Sky Blue")));
        assertEquals("Why Is the Sky Blue", title(activity));
        assertEquals("vid16", shownVideo(activity));
        // Related by classification or channel: vid05..vid09, vid17..vid19, vid23
        RecyclerView related = activity.findViewById(R.id.list_view);
        // Related videos load in the background, so the count is polled before the video ends,
        // giving auto-play a list to pick from.
        waitFor("related videos", () -> related.getAdapter().getItemCount() == 9);

        videoEnds();
        // auto_play is not set here and the next video follows anyway, so the first related entry,
        // vid05, plays.
        assertEquals("Old Farm Song", title(activity));
        assertEquals("vid05", shownVideo(activity));
    }

    @Test
    public void autoPlayTurnedOffFromTheMenuStaysOnTheEndedVideo() throws Exception {
        VideoViewActivity activity = watch(new Intent().putExtra("video", video("vid16", "Why Is the Sky Blue")));
        RecyclerView related = activity.findViewById(R.id.list_view);
        waitFor("related videos", () -> related.getAdapter().getItemCount() == 9);
        // The menu item turns auto_play off and stores false.
        chooseFromMenu(activity, R.id.auto_play);
        assertFalse(PreferenceStore.getInstance().getBoolean("auto_play", true));

        videoEnds();
        // With auto-play off, the ended video stays on screen.
        assertEquals("Why Is the Sky Blue", title(activity));
        assertEquals("vid16", shownVideo(activity));
    }

    @Test
    public void playlistAdvancesWhenAVideoEndsEvenWithoutAutoPlay() throws Exception {
        // auto_play is off before the screen opens, to show that a playlist advances regardless of
        // that setting.
        PreferenceStore.getInstance().putBoolean("auto_play", false);
        ArrayList<Video> playlist = new ArrayList<>(Arrays.asList(
                video("vid01", "The Cow Says Moo"), video("vid02", "Farm Animals Parade")));
        VideoViewActivity activity = watch(new Intent().putParcelableArrayListExtra("playlist", playlist));
        assertEquals("The Cow Says Moo", title(activity));
        assertEquals("vid01", shownVideo(activity));
        RecyclerView list = activity.findViewById(R.id.list_view);
        // With a playlist, the list holds just its two videos and no related ones.
        assertEquals(2, list.getAdapter().getItemCount());

        chooseFromMenu(activity, R.id.add_to_list);
        Intent add = shadowOf(activity).getNextStartedActivity();
        // Add to list passes the playing video as the first entry of a playlist extra.
        assertEquals("vid01", add.<Video>getParcelableArrayListExtra("playlist").get(0).getVideoId());

        videoEnds();
        assertEquals("Farm Animals Parade", title(activity));
        assertEquals("vid02", shownVideo(activity));
        // The last video ends the playlist
        videoEnds();
        assertEquals("vid02", shownVideo(activity));
    }

    @Test
    public void autoPlayGoesOnFromATappedRelatedVideoAndTheMenuReportsThePlayingOne() throws Exception {
        signIn("1", "Trial", 20);
        VideoViewActivity activity = watch(new Intent().putExtra("video", video("vid16", "Why Is the Sky Blue")));
        RecyclerView related = activity.findViewById(R.id.list_view);
        waitFor("related videos", () -> related.getAdapter().getItemCount() == 9);
        // Idling lets the rows bind, so the view holder at position 1 exists.
        shadowOf(getMainLooper()).idle();
        // Tapping the second related row plays vid06. The next end then moves to vid07, the row
        // after the tapped one, rather than back to the first.
        related.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("vid06", shownVideo(activity));

        videoEnds();
        assertEquals("vid07", shownVideo(activity));
        // Reports are counted first so only the new one is checked.
        int before = server.reports().size();
        chooseFromMenu(activity, R.id.report_video);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor("the report", () -> server.reports().size() == before + 1);
        // The report names the video playing now, vid07, not the one the screen opened with.
        assertEquals("vid07", server.reports().get(before).get("video_id"));
    }

    @Test
    public void seekingAfterThePlayerServiceDisconnectsKeepsTheScreen() throws Exception {
        VideoViewActivity activity = watch(new Intent().putExtra("video", video("vid16", "Why Is the Sky Blue")));
        // The service reports the disconnection to the screen's state listener
        ((YouTubePlayer.PlayerStateChangeListener) field(activity, "playerStateListener"))
                .onError(YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION);
        // Reads the private seekBar by reflection. Moving it to 1000 and ending the drag asks for
        // a seek after the player's service is gone, and the screen must stay open.
        SeekBar seekBar = (SeekBar) field(activity, "seekBar");
        seekBar.setProgress(1000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRecycledRowDropsTheThumbnailOfItsLastVideo() throws Exception {
        // The second video has no thumbUrl, so its row has no image to load.
        ArrayList<Video> playlist = new ArrayList<>(Arrays.asList(video("vid01", "The Cow Says Moo"),
                new Video(new JSONObject().put("videoId", "vid02").put("title", "Farm Animals Parade"))));
        VideoViewActivity activity = watch(new Intent().putParcelableArrayListExtra("playlist", playlist));
        RecyclerView list = activity.findViewById(R.id.list_view);
        // Row 0 is kept and later rebound to position 1, the way recycling would reuse it.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        RoundedImageView thumb = row.itemView.findViewById(R.id.video_thumb);
        // Picasso hands over its downloads in batches, after a delay
        waitFor("the first thumbnail", () -> {
            // Each poll moves the clock 200 ms so the delayed delivery can run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            return thumb.getDrawable() != null;
        });
        // Rebinding the row to the video with no thumbnail must replace vid01's image with
        // no_thumbnail rather than leave it in place.
        list.getAdapter().bindViewHolder(row, 1);
        Bitmap shown = ((RoundedDrawable) thumb.getDrawable()).getSourceBitmap();
        // The bitmap behind the rounded drawable is checked against the resource it was created
        // from.
        assertEquals(R.drawable.no_thumbnail, shadowOf(shown).getCreatedFromResId());
    }

    @Test
    public void reportFromTheMenuReachesTheServer() throws Exception {
        // A signed-in user gives the report a user_id of 1.
        signIn("1", "Trial", 20);
        VideoViewActivity activity = watch(new Intent().putExtra("video", video("vid16", "Why Is the Sky Blue")));
        int before = server.reports().size();
        chooseFromMenu(activity, R.id.report_video);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txt_input)).setText("too loud");
        dialog.findViewById(R.id.btn_ok).performClick();

        waitFor("the report", () -> server.reports().size() == before + 1);
        Map<String, String> report = server.reports().get(before);
        assertEquals("1", report.get("user_id"));
        assertEquals("vid16", report.get("video_id"));
        assertEquals("1", report.get("reason_id"));
        assertEquals("too loud", report.get("notes"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        // After the server answers, a new dialog confirms that the report was sent.
        assertEquals(activity.getString(R.string.sent_successfully), message.getText().toString());
    }

    /**
     * Reads a private field by name through reflection, and throws if VideoViewActivity has no
     * field of that name.
     */
    private static Object field(VideoViewActivity activity, String name) throws Exception {
        Field field = VideoViewActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    private static Video video(String id, String title) throws Exception {
        // Every video made here shares one thumbnail URL on the test server.
        return new Video(new JSONObject().put("videoId", id).put("title", title)
                .put("thumbUrl", server.baseUrl() + "thumbs/blue.png"));
    }

    /** Opens the screen and lets the player stand-in hand over its player and load the video. */
    private static VideoViewActivity watch(Intent intent) {
        VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Lets the stand-in's clock run past the end of its 60 s video. */
    private static void videoEnds() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.video_title)).getText().toString();
    }

    /** The player stand-in shows the id of the video it plays. */
    private static String shownVideo(Activity activity) {
        ViewGroup player = activity.findViewById(R.id.youtube_view);
        return ((TextView) player.getChildAt(0)).getText().toString();
    }

    /** Opens the options menu and taps the item in the shown popup. */
    private static void chooseFromMenu(Activity activity, int itemId) {
        activity.findViewById(R.id.menu_button).performClick();
        shadowOf(getMainLooper()).idle();
        // The menu opens as a PopupWindow whose content is a ListView of MenuItems, and the item
        // is found by id rather than by position.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                // The child at index i is passed as the clicked view, and idling afterwards lets
                // the chosen action run.
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // An unknown id fails the test instead of doing nothing.
        throw new AssertionError("no such menu item");
    }
}
