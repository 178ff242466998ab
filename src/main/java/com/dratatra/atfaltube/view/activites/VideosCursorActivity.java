/*
 * Shows one playlist's videos from ContentDao as a grid, filtered by a title search. The user can
 * open a single video or build a selection to play in order. The list id from the "groupitem"
 * extra and searchQuery together decide every query in loadVideos, which swaps the adapter's
 * cursor and closes the old one. The selection lives in selectedVideos: a long click or the select
 * menu item turns on the adapter's selection mode, taps then toggle entries, and the unselect item
 * or Back ends it through clearSelection. Music plays while the screen is resumed and pauses when
 * it leaves.
 */
package com.dratatra.atfaltube.view.activites;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.database.ContentDao;
import com.dratatra.atfaltube.entity.Video;
import com.dratatra.atfaltube.helpers.AnalyticsLogger;
import com.dratatra.atfaltube.helpers.FontManager;
import com.dratatra.atfaltube.helpers.MusicManager;
import com.dratatra.atfaltube.view.adapter.VideoAdapter;
import com.dratatra.atfaltube.view.utils.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The videos of one playlist ("groupitem", the list id), read from the database and searchable by
 * title. Selected videos can be played as a playlist.
 */
public class VideosCursorActivity extends AppCompatActivity {
    /**
     * Cursor adapter over the current query. This activity owns the cursors: it closes each one it
     * replaces, and the last one in onDestroy.
     */
    private VideoAdapter adapter;
    private TextView searchBox;
    private ImageView emptyView;
    /**
     * Playlist id parsed from the "groupitem" extra; it stays fixed for the activity's life.
     */
    private long listId;
    /**
     * Title filter used by loadVideos; empty means the whole playlist. It changes only on the Done
     * action or on delete in an empty box.
     */
    private String searchQuery = "";
    /**
     * VideoAdapter makes a new Video on every bind, so the selection is kept here by video id and
     * the check mark is set from it after each bind.
     */
    private final LinkedHashMap<String, Video> selectedVideos = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        String groupItem = getIntent().getStringExtra("groupitem");
        // Long.parseLong throws NumberFormatException if the extra is missing or not a number, so
        // starters must pass the id as a decimal string.
        listId = Long.parseLong(groupItem);
        AnalyticsLogger.logViewItemList(groupItem, "lists");

        // A playlist is searched by typing only, and its videos are already in a list.
        findViewById(R.id.text_to_speech).setVisibility(View.GONE);
        findViewById(R.id.add_btn).setVisibility(View.GONE);

        final ImageButton playButton = (ImageButton) findViewById(R.id.play_btn);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logSelectContent("play_selected", "button");
                com.a.a.a.c.a(playButton).i().a(500).c();
                MusicManager.playClickEffect(R.raw.blop);
                // An empty selection only shows a toast. Otherwise the videos are sent in the
                // order they were first selected, which LinkedHashMap keeps.
                if (selectedVideos.size() != 0) {
                    Intent playlistIntent = new Intent(VideosCursorActivity.this, VideoViewActivity.class);
                    // Copied into a new ArrayList because putParcelableArrayListExtra takes an
                    // ArrayList.
                    playlistIntent.putParcelableArrayListExtra("playlist", new ArrayList<>(selectedVideos.values()));
                    startActivity(playlistIntent);
                } else {
                    Toast.makeText(VideosCursorActivity.this, getResources().getString(R.string.select_video_message), Toast.LENGTH_LONG).show();
                }
            }
        });

        final ImageButton menuButton = (ImageButton) findViewById(R.id.menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logSelectContent("video_list_menu", "button");
                com.a.a.a.c.a(menuButton).h().a(400).c();
                MusicManager.playClickEffect(R.raw.blop);
                PopupMenu popupMenu = new PopupMenu(VideosCursorActivity.this, menuButton);
                popupMenu.getMenuInflater().inflate(R.menu.list_selection_menu, popupMenu.getMenu());
                // Settings are reached from the search screen only.
                popupMenu.getMenu().removeItem(R.id.settings);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.select:
                                AnalyticsLogger.logSelectContent("mod_select", "menu_item");
                                // Enters selection mode without selecting anything.
                                // notifyDataSetChanged binds every visible row again under the new
                                // mode.
                                adapter.setSelectable(true);
                                adapter.notifyDataSetChanged();
                                break;
                            case R.id.unselect:
                                AnalyticsLogger.logSelectContent("mod_unselect", "menu_item");
                                // Leaves selection mode and drops every selected video.
                                clearSelection();
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        emptyView = (ImageView) findViewById(R.id.empty_view);
        searchBox = (TextView) findViewById(R.id.search_box);
        searchBox.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontType.AHB));
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action searches. Returning false for other actions leaves them to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Trimmed, so "  cat " queries "cat" and a box of only spaces shows the whole
                    // playlist.
                    searchQuery = searchBox.getText().toString().trim();
                    AnalyticsLogger.logSearch(searchQuery);
                    loadVideos();
                    return true;
                }
                return false;
            }
        });
        searchBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Deleting on an empty search box clears the search
                if (keyCode == KeyEvent.KEYCODE_DEL && searchBox.getText().toString().trim().equals("")) {
                    AnalyticsLogger.logEvent("search_back");
                    // Resets the filter and reloads the full list. The listener returns false, so
                    // the key still reaches the box.
                    searchQuery = "";
                    loadVideos();
                }
                return false;
            }
        });

        // The adapter starts with no cursor; loadVideos at the end of onCreate supplies the first
        // one.
        adapter = new VideoAdapter(this, null, new VideoAdapter.VideoClickListener() {
            @Override
            public void onVideoClick(Video video, int position) {
                // In selection mode a tap toggles the video instead of opening it in
                // VideoViewActivity.
                if (adapter.isSelectable()) {
                    toggleSelection(video, position);
                } else {
                    AnalyticsLogger.logSelectContent(video.getVideoId(), "video");
                    Intent watchIntent = new Intent(VideosCursorActivity.this, VideoViewActivity.class);
                    watchIntent.putExtra("video", video);
                    startActivity(watchIntent);
                }
            }

            @Override
            public void onVideoLongClick(Video video, int position) {
                AnalyticsLogger.logSelectContent(video.getVideoId(), "video_select");
                // A long click enters selection mode if needed and then toggles the pressed video,
                // so a long click on an already selected video unselects it.
                if (!adapter.isSelectable()) {
                    adapter.setSelectable(true);
                    adapter.notifyDataSetChanged();
                }
                toggleSelection(video, position);
            }
        }) {
            @Override
            public void bindView(VideoHolder holder, Cursor cursor) {
                // super.bindView runs first. While selection mode is on, a row whose video_id is a
                // key of selectedVideos then gets the check image. Other rows keep whatever
                // super.bindView set.
                super.bindView(holder, cursor);
                if (isSelectable() && selectedVideos.containsKey(cursor.getString(cursor.getColumnIndexOrThrow("video_id"))))
                    holder.checkBox.setImageResource(R.drawable.ic_check_yes);
            }
        };

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_view);
        // Item size does not depend on the content, so RecyclerView can skip remeasuring itself
        // when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.videos_list_spacing)));
        // The column count is a resource, so it can differ per screen configuration.
        recyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.videos_col_count)));
        recyclerView.setAdapter(adapter);

        loadVideos();
    }

    /**
     * Queries the playlist's videos whose title contains the search text; an empty text matches all.
     */
    private void loadVideos() {
        // swapCursor returns the cursor it replaced, which is closed here because the adapter no
        // longer uses it. On the first call that value is null.
        Cursor old = adapter.swapCursor(ContentDao.getInstance().queryVideos(listId, searchQuery));
        if (old != null)
            old.close();
        // Counted after the swap, so the empty image and sound follow the new result. For example,
        // a search for a title not in this playlist plays no_result and shows the image.
        if (adapter.getItemCount() == 0) {
            MusicManager.playEffect(R.raw.no_result);
            emptyView.setImageResource(R.drawable.ic_no_result);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void toggleSelection(Video video, int position) {
        // remove returns null only when the id was not selected, so one map call both tests and
        // unselects. A selected video is dropped; a new one is flagged and stored under its video
        // id.
        if (selectedVideos.remove(video.getVideoId()) == null) {
            video.setFlagged(true);
            selectedVideos.put(video.getVideoId(), video);
        }
        // Rebinds just that row so its check mark follows the map.
        adapter.notifyItemChanged(position);
    }

    private void clearSelection() {
        // Mode and map are both cleared before the full refresh, so every row is bound again
        // without either.
        adapter.setSelectable(false);
        selectedVideos.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts background music each time this screen comes to the front; onPause pauses it
        // again.
        MusicManager.playMusic(this, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the transition animation used as this activity leaves the foreground.
        overridePendingTransition(R.animator.scale_up, R.animator.slide_out_up);
        MusicManager.pauseMusic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Swapping in null detaches the last cursor from the adapter before it is closed.
        Cursor cursor = adapter.swapCursor(null);
        if (cursor != null)
            cursor.close();
    }

    @Override
    public void onBackPressed() {
        // Back leaves selection mode first.
        if (adapter.isSelectable()) {
            clearSelection();
        } else {
            super.onBackPressed();
        }
    }
}
