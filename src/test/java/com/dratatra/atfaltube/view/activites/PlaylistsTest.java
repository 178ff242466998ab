/*
 * Checks playlist handling in two screens. AddEditListActivity creates lists through its dialog
 * and deletes them after confirmation. VideosCursorActivity shows one list's stored videos and
 * filters them with a search box. rowTexts reads rows by forcing a phone-sized measure and layout
 * of the RecyclerView so its children exist, and waitFor polls until the lists refresh. Videos are
 * stored through ContentDao keyed by list id, with thumbnail URLs on the test server.
 */
package com.dratatra.atfaltube.view.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dratatra.atfaltube.AppHarness;
import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.database.ContentDao;
import com.dratatra.atfaltube.entity.Playlist;
import com.dratatra.atfaltube.entity.Video;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlaylistsTest extends AppHarness {

    @Test
    public void createsListsFromDialogAndRefusesEmptyTitle() {
        AddEditListActivity activity = Robolectric.buildActivity(AddEditListActivity.class).setup().get();
        // An empty title sets an error on the input and leaves the dialog open. It is dismissed by
        // hand so the next submit opens a fresh dialog.
        Dialog dialog = submitNewList(activity, "");
        assertEquals("Please enter a name.", ((EditText) dialog.findViewById(R.id.txt_input)).getError().toString());
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        submitNewList(activity, "Songs");
        submitNewList(activity, "Stories");
        // Lists appear in creation order. The check polls because the rows may refresh after the
        // inserts.
        waitFor("both lists", () -> rowTexts(activity, R.id.text).equals(Arrays.asList("Songs", "Stories")));
    }

    @Test
    public void deletesListAfterConfirming() {
        Playlist playlist = new Playlist();
        playlist.setId(7);
        playlist.setListTitle("Bedtime");
        // The list is stored before the activity is built, so it appears on first load.
        ContentDao.getInstance().insertList(playlist);
        AddEditListActivity activity = Robolectric.buildActivity(AddEditListActivity.class).setup().get();
        waitFor("stored list", () -> rowTexts(activity, R.id.text).equals(Collections.singletonList("Bedtime")));

        ((RecyclerView) activity.findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.btn_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("The list was deleted.", ShadowToast.getTextOfLatestToast());
        // Once the last row is gone, the empty view must be visible and the list must be empty.
        waitFor("empty list", () -> rowTexts(activity, R.id.text).isEmpty()
                && activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void listVideosAreShownAndFilteredByTitle() throws Exception {
        ContentDao dao = ContentDao.getInstance();
        // Two videos go into list 42 and one into list 43. Both lists have a "Farm" title, so the
        // filter must also stay within the chosen list.
        dao.insertVideo("42", video("vid01", "Farm animals song"));
        dao.insertVideo("42", video("vid02", "Counting stars"));
        dao.insertVideo("43", video("vid03", "Farm tractor"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideosCursorActivity.class).putExtra("groupitem", "42");
        VideosCursorActivity activity = Robolectric.buildActivity(VideosCursorActivity.class, intent).setup().get();
        // Rows follow insertion order, and the list-43 video does not appear.
        assertEquals(Arrays.asList("Farm animals song", "Counting stars"), rowTexts(activity, R.id.video_title));

        TextView search = activity.findViewById(R.id.search_box);
        search.setText("farm");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The filter runs on the DONE editor action and ignores case, since "farm" matches "Farm
        // animals song".
        assertEquals(Collections.singletonList("Farm animals song"), rowTexts(activity, R.id.video_title));

        search.setText("dinosaur");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A search with no match leaves no rows and shows empty_view.
        assertTrue(rowTexts(activity, R.id.video_title).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    /** Opens the new-list dialog, types the title and presses OK; returns the dialog. */
    private static Dialog submitNewList(AddEditListActivity activity, String title) {
        activity.findViewById(R.id.btn_add_list).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_input)).setText(title);
        dialog.findViewById(R.id.btn_ok).performClick();
        return dialog;
    }

    private static Video video(String id, String title) throws Exception {
        return new Video(new JSONObject().put("videoId", id).put("title", title)
                .put("thumbUrl", server.baseUrl() + "thumbs/" + id + ".png"));
    }

    /** The texts of the list's rows as laid out on a phone screen. */
    private static List<String> rowTexts(Activity activity, int textId) {
        RecyclerView list = activity.findViewById(R.id.list_view);
        // Exact specs of 1080 by 4000 give the RecyclerView room to lay out its rows, so
        // getChildCount matches the rows shown; without a layout there would be no children to
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
