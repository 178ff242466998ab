/*
 * Shows a grid of videos fetched page by page from the server, filtered by an optional search
 * query and by a group named in the launching intent. Scrolling near the end calls loadPage with
 * the current item count as offset; responseListener appends the reply to the static videoList
 * that the adapter draws, while errorListener marks the network as lost so NetworkChangeReceiver
 * can retry on the next connectivity broadcast. loadingStatus is set by loadPage and cleared by
 * both listeners, and it gates new requests from scrolling, searching and the receiver. In
 * selection mode, taps flag videos into the static selectedVideos list, which the play and add
 * buttons pass on to other activities. Because videoList, selectedVideos and searchQuery are
 * static, they outlive an instance, and onCreate reuses them on rotation.
 */
package com.dratatra.atfaltube.view.activites;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.helpers.AnalyticsLogger;
import com.dratatra.atfaltube.helpers.FontManager;
import com.dratatra.atfaltube.helpers.MusicManager;
import com.dratatra.atfaltube.helpers.SecurityHelper;
import com.dratatra.atfaltube.entity.Video;
import com.dratatra.atfaltube.network.api.ServerApi;
import com.dratatra.atfaltube.view.adapter.Selectable;
import com.dratatra.atfaltube.view.adapter.VideoListAdapter;
import com.dratatra.atfaltube.view.utils.SpaceItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import haibison.android.lockpattern.LockPatternActivity;

import pl.droidsonroids.gif.GifImageView;

public class VideosListActivity extends AppCompatActivity {
    private NetworkChangeReceiver networkReceiver;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView searchBox;
    private ImageView emptyView;
    private GifImageView loadingView;
    private ImageButton voiceSearchButton, upArrow, downArrow;
    /**
     * Both request codes appear as case labels in onActivityResult, so they must stay constants
     * with initializers and must not collide with each other or with the pattern-flow codes 12 to
     * 15.
     */
    private final int speechRequestCode = 100;
    private final int addToListRequestCode = 101;
    /**
     * loadingStatus stays true from loadPage until a listener replies. networkAvailable turns
     * false only in errorListener. endOfList is only ever set to true, by responseListener when a
     * reply brings no items. returningFromSettings keeps the music playing across the pause caused
     * by the pattern challenge. destroyed makes responseListener drop replies that arrive after
     * onDestroy.
     */
    private boolean loadingStatus = false, networkAvailable = true,
                    endOfList = false, returningFromSettings = false, destroyed = false;
    /**
     * The adapter gets this same list object, so adding to it or clearing it here changes what the
     * grid shows once the adapter is notified.
     */
    private static List videoList;
    private static String searchQuery = null;
    private String groupType = null, groupItem = null;
    /**
     * Holds the flagged videos in tap order. It is recreated only together with videoList, so a
     * rotation keeps the selection.
     */
    private static ArrayList<Video> selectedVideos;
    /**
     * Refreshed from the layout manager on every scroll event and read when scrolling goes idle,
     * so before the first scroll they are still zero.
     */
    private int visibleItemCount, totalItemCount, firstVisibleItem, lastVisibleItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        // Receiver to check network availability
        networkReceiver = new NetworkChangeReceiver();

        FontManager fontManager = FontManager.getInstance();

        // grouptype picks which query parameter loadPage adds, and groupitem becomes its value.
        // Without the extra both stay null and the whole catalogue is listed.
        if(getIntent().hasExtra("grouptype")){
            groupType = getIntent().getStringExtra("grouptype");
            groupItem = getIntent().getStringExtra("groupitem");
            AnalyticsLogger.logViewItemList(groupItem, groupType);
        }
        else{
            AnalyticsLogger.logViewItemList("main", "all");
        }

        // A non-empty list left by an earlier instance is reused together with its selection. If
        // videoList is empty but not null, selectedVideos is replaced as well, which drops any
        // earlier selection.
        if(videoList == null || videoList.size() == 0) {
            videoList = new ArrayList<Video>();
            selectedVideos = new ArrayList<Video>();
        }

        final ImageButton playButton  = (ImageButton) findViewById(R.id.play_btn);
        playButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logSelectContent("play_selected", "button");
                com.a.a.a.c.a(playButton).i().a(500).c();
                MusicManager.playClickEffect(R.raw.blop);
                // With nothing selected a toast is shown instead of opening the player. Otherwise
                // the whole selection goes under "playlist" as a parcelable list.
                if(selectedVideos.size()!=0) {
                    Intent playlistIntent = new Intent(VideosListActivity.this, VideoViewActivity.class);
                    playlistIntent.putParcelableArrayListExtra("playlist", selectedVideos);
                    startActivity(playlistIntent);
                }
                else{
                    Toast.makeText(VideosListActivity.this, getResources().getString(R.string.select_video_message), Toast.LENGTH_LONG).show();
                }
            }
        });

        final ImageButton addButton  = (ImageButton) findViewById(R.id.add_btn);
        showView(addButton);
        addButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logSelectContent("multiple_add_to_list", "button");
                com.a.a.a.c.a(addButton).i().a(500).c();
                MusicManager.playClickEffect(R.raw.blop);
                // Started for a result, so the add activity's outcome returns to onActivityResult
                // under addToListRequestCode, where its "status" extra chooses the toast.
                if(selectedVideos.size()!=0) {
                    Intent listToAddIntent = new Intent(VideosListActivity.this, AddEditListActivity.class);
                    listToAddIntent.putExtra("selectmode", true);
                    listToAddIntent.putParcelableArrayListExtra("playlist", selectedVideos);
                    startActivityForResult(listToAddIntent, addToListRequestCode);
                }
                else{
                    Toast.makeText(VideosListActivity.this, getResources().getString(R.string.select_video_message), Toast.LENGTH_LONG).show();
                }
            }
        });

        final ImageButton menuButton  = (ImageButton) findViewById(R.id.menu_button);
        showView(menuButton);
        menuButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logSelectContent("video_list_menu", "button");
                com.a.a.a.c.a(menuButton).h().a(400).c();
                MusicManager.playClickEffect(R.raw.blop);
                // The popup is anchored to the menu button. Its handler returns true for every
                // item, including ids that match no case.
                PopupMenu popupMenu = new PopupMenu(VideosListActivity.this, menuButton);
                popupMenu.getMenuInflater().inflate(R.menu.list_selection_menu, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.select:
                                AnalyticsLogger.logSelectContent("mod_select", "menu_item");
                                // Selecting only switches the adapter into selection mode and
                                // redraws it; no video is flagged until the user taps one.
                                if (!((Selectable) adapter).isSelectable()) {
                                    ((Selectable) adapter).setSelectable(true);
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            case R.id.unselect:
                                AnalyticsLogger.logSelectContent("mod_unselect", "menu_item");
                                // The flags are cleared on each selected video before the list is
                                // emptied, because afterwards those videos would be unreachable
                                // and would stay drawn as flagged. onBackPressed repeats the same
                                // steps.
                                if(((Selectable) adapter).isSelectable()){
                                    ((Selectable) adapter).setSelectable(false);
                                    for (Video video: selectedVideos) {
                                        video.setFlagged(false);
                                    }
                                    selectedVideos.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            case R.id.settings:
                                AnalyticsLogger.logSelectContent("settings", "menu_item");
                                // Set before the challenge opens, so the onPause that follows
                                // leaves the music playing; onResume clears it again.
                                returningFromSettings = true;
                                SecurityHelper.startPatternChallenge(VideosListActivity.this);
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        emptyView = (ImageView) findViewById(R.id.empty_view);
        loadingView = (GifImageView) findViewById(R.id.loading_view);
        upArrow = (ImageButton) findViewById(R.id.up_arrow);
        downArrow = (ImageButton) findViewById(R.id.down_arrow);
        searchBox= (TextView) findViewById(R.id.search_box);
        searchBox.setTypeface(fontManager.getTypeface(FontManager.FontType.AHB));
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The search runs only on the IME done action and only while no page is loading.
                // Blank or whitespace-only text gives a null query, which makes loadPage leave out
                // the search parameter; other text is kept untrimmed.
                if (actionId == EditorInfo.IME_ACTION_DONE && !loadingStatus) {
                    if(searchBox.getText().toString().trim().equals(""))
                        searchQuery = null;
                    else
                        searchQuery = searchBox.getText().toString();

                    AnalyticsLogger.logSearch(searchQuery);
                    // Restarts the list from offset 0 with the new query, so earlier results are
                    // discarded instead of appended to.
                    resetList();

                    handled = true;
                }
                return handled;
            }
        });

        searchBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Deleting on an empty search box clears the search. The key's down and up both
                // come here, and only the first starts a load.
                if(keyCode == KeyEvent.KEYCODE_DEL && !loadingStatus){
                    if(searchBox.getText().toString().trim().equals("")){
                        AnalyticsLogger.logEvent("search_back");
                        searchQuery = null;
                        resetList();
                    }
                }
                // Returning false lets the delete key go on to edit the text as usual.
                return false;
            }
        });

        voiceSearchButton = (ImageButton) findViewById(R.id.text_to_speech);
        voiceSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logSelectContent("voice_search", "button");
                com.a.a.a.c.a(voiceSearchButton).h().a(400).c();
                startVoiceSearch();
            }
        });

        // A tap in selection mode toggles the video's flag and its membership in selectedVideos,
        // then redraws only that cell. Outside selection mode the tap opens the player with that
        // single video.
        adapter = new VideoListAdapter(this, R.layout.video_item, videoList, new VideoListAdapter.VideoListClickListener() {
            @Override
            public void onVideoClick(Video video, int position) {
                if(((Selectable) adapter).isSelectable()){
                    if(video.isFlagged()){
                        video.setFlagged(false);
                        selectedVideos.remove(video);
                    }
                    else{
                        video.setFlagged(true);
                        selectedVideos.add(video);
                    }
                    adapter.notifyItemChanged(position);
                }
                else{
                    AnalyticsLogger.logSelectContent(video.getVideoId(), "video");
                    Intent watchIntent = new Intent(VideosListActivity.this, VideoViewActivity.class);
                    watchIntent.putExtra("video", video);
                    startActivity(watchIntent);
                }

            }

            @Override
            public void onVideoLongClick(Video video, int position) {
                AnalyticsLogger.logSelectContent(video.getVideoId(), "video_select");
                if(!((Selectable) adapter).isSelectable()){
                    ((Selectable) adapter).setSelectable(true);
                    adapter.notifyDataSetChanged();
                }
                if(video.isFlagged()){
                    video.setFlagged(false);
                    selectedVideos.remove(video);
                }
                else{
                    video.setFlagged(true);
                    selectedVideos.add(video);
                }
                adapter.notifyItemChanged(position);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // get the list spacing that set in res
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.videos_list_spacing);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));

        // The column count comes from resources, so it can differ by configuration. The field is
        // typed LinearLayoutManager, which GridLayoutManager extends, so the find...Position calls
        // in the scroll listener work on it.
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.videos_col_count));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    // The down arrow is hidden only when the server has run out and the last item
                    // is on screen. With 20 items and lastVisibleItem 19, 20 equals 19 + 1, so it
                    // hides. The up arrow hides once position 0 is the first visible item.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        System.out.println("The RecyclerView is not scrolling ");
                        Log.d("scrollstate", (lastVisibleItem + 1) + " " +  totalItemCount);
                        if(endOfList)
                            Log.d("scrollstate", "last item");
                        if ((endOfList) && ((totalItemCount) == (lastVisibleItem + 1))) {
                            hideView(downArrow);
                        } else {
                            showView(downArrow);
                        }
                        if (firstVisibleItem == 0) {
                            hideView(upArrow);
                        } else {
                            showView(upArrow);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        System.out.println("Scroll Settling");
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        System.out.println("Scrolling now");
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                //loadpage if less than or equal to 5 items are left
                if (!loadingStatus && (lastVisibleItem >= (totalItemCount - 5))) {
                    loadPage(totalItemCount);
                }
            }
        });

        // A fresh start clears any list left in the static field and loads from offset 0. On
        // restore the list is kept, and only the selection mode, network flag and loading flag are
        // read back from the bundle. A page that was still loading is requested again here, as
        // its reply goes to the destroyed instance, which drops it.
        if(savedInstanceState == null){
            // load first page
            videoList.clear();
            // The first page shows the loading animation, which responseListener or errorListener
            // hides again.
            showView(loadingView);
            loadPage(0);
        }
        else{
            ((Selectable) adapter).setSelectable(savedInstanceState.getBoolean("selection_mode"));
            networkAvailable = savedInstanceState.getBoolean("network_status");
            loadingStatus = savedInstanceState.getBoolean("loading_status");
            if(videoList.size() == 0){
                if(loadingStatus){
                    showView(loadingView);
                }
                else if(!networkAvailable){
                    emptyView.setImageResource(R.drawable.ic_connection_error);
                    showView(emptyView);
                }
                else{
                    emptyView.setImageResource(R.drawable.ic_no_result);
                    showView(emptyView);
                }
            }
            if(loadingStatus)
                loadPage(videoList.size());
        }
    }

    /**
     * Scrolls to the top before clearing, shows the loading animation, and reloads from offset 0
     * with whatever searchQuery now holds. The search box, the delete key and the voice result all
     * call it.
     */
    private void resetList(){
        layoutManager.scrollToPositionWithOffset(0, 0);
        videoList.clear();
        hideView(emptyView);
        showView(loadingView);
        loadPage(0);
    }

    @Override
    protected void onResume(){
        super.onResume();
        returningFromSettings = false;
        MusicManager.playMusic(this, 1);
        // Registered on each resume and unregistered in onPause, so retries only happen while the
        // activity is in the foreground.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Sets the animation for the transition that is taking this activity off screen.
        overridePendingTransition(R.animator.scale_up, R.animator.slide_out_up);
        // Music stops on every pause except the one caused by the settings challenge.
        if(!returningFromSettings)
            MusicManager.pauseMusic();
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Only responseListener reads this flag; errorListener still touches the views after
        // destruction.
        destroyed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate on rotation of the screen or rebuilding the app.
        state.putBoolean("selection_mode", ((Selectable) adapter).isSelectable());
        state.putBoolean("network_status", networkAvailable);
        state.putBoolean("loading_status", loadingStatus);
    }

    /**
     * Fire an intent to start the speech recognition activity.
     * The result is sent to {@link #onActivityResult} with the requestCode [speechRequestCode]
     */
    private void startVoiceSearch() {
        // Free-form recognition in the device's default locale. The first result becomes the
        // search query in onActivityResult.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        try {
            // Devices without a speech recognizer throw ActivityNotFoundException here, and the
            // user gets a toast instead.
            startActivityForResult(intent, speechRequestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Retries only when the last request failed and none is pending, continuing from
     * videoList.size() so items already loaded are kept. Any connectivity broadcast triggers this,
     * not only a reconnect. If the retry fails too, errorListener sets networkAvailable back to
     * false, so the next broadcast tries again.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if(!loadingStatus && !networkAvailable){
                loadPage(videoList.size());
            }
        }
    }

    /**
     * Only a view that is GONE is made visible; an INVISIBLE view is left as it is.
     */
    private void showView(View view){
        if(view.getVisibility() == View.GONE)
            view.setVisibility(View.VISIBLE);
    }

    /**
     * Only a view that is VISIBLE is set to GONE, mirroring showView.
     */
    private void hideView(View view){
        if(view.getVisibility() == View.VISIBLE)
            view.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 12 to 15 come from the pattern and settings flow. From code 15, a
        // forgotten pattern opens the equation activity with code 13, and a successful result
        // there starts pattern setup, whose new pattern comes back with code 14.
        switch (requestCode) {
            case 12:
                // A successful result opens settings directly; any other result does nothing.
                if (resultCode == RESULT_OK) {
                    startActivity(new Intent(this, SettingsActivity.class));
                }
                break;
            case 13:
                if (resultCode == RESULT_OK) {
                    SecurityHelper.startPatternSetup(this);
                }
                break;
            case 14:
                if (resultCode == RESULT_OK) {
                    // The new pattern travels in the returned intent and is stored from it.
                    SecurityHelper.storePattern(data);
                }
                break;
            case 15:
                // A cancelled or other result falls through with no action, so the user stays on
                // the list.
                switch (resultCode) {
                    case RESULT_OK:
                        startActivity(new Intent(this, SettingsActivity.class));
                        break;
                    case LockPatternActivity.RESULT_FORGOT_PATTERN:
                        startActivityForResult(new Intent(this, EquationSolvingActivity.class),
                                13);
                        break;
                }
                break;
            // this is the return code from the recognizer's activity
            case speechRequestCode: {
                // The null check covers a recognizer that returns no intent. The first candidate
                // is written into the box and read back, so the query matches the text shown.
                if (resultCode == RESULT_OK && null != data) {
                    // the recognized speech is returned as an array of strings (most likely is the first)
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    searchBox.setText(result.get(0));
                    searchQuery = searchBox.getText().toString();
                    resetList();
                }
                break;
            }
            case addToListRequestCode:{
                if(resultCode == RESULT_OK) {
                    // The status extra defaults to false, so a RESULT_OK without that extra shows
                    // the failure toast.
                    if(data.getBooleanExtra("status", false)){
                        Toast.makeText(this, getResources().getString(R.string.added_to_list_successfully), Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(this, getResources().getString(R.string.adding_to_list_failed), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(((Selectable) adapter).isSelectable()){
            ((Selectable) adapter).setSelectable(false);
            for (Video video: selectedVideos) {
                video.setFlagged(false);
            }
            selectedVideos.clear();
            adapter.notifyDataSetChanged();
        }
        else{
            searchQuery = null;
            videoList.clear();
            super.onBackPressed();
        }
    }

    /**
     * Requests a page of videos from the server.
     *
     * @param offset the offset to start loading entries form.
     */
    private void loadPage(int offset){
        // networkAvailable is reset to true up front, and only errorListener sets it false again,
        // so the receiver's retry condition reflects the latest request.
        networkAvailable = true;
        loadingStatus = true;
        Log.d(this.getClass().getSimpleName(), "Offset = " + offset);

        // For offset 20, query "cats", group type "series" and item 7, the route becomes
        // videos.php?offset=20&search=cats&series=7. A group type other than the three listed adds
        // no group parameter.
        String route = "videos.php?offset=" + offset;

        if(searchQuery != null)
            route += "&search=" + URLEncoder.encode(searchQuery);
        if(groupType != null){
            switch (groupType){
                case "classification":
                    route += "&classification=" + groupItem;
                    break;
                case "series":
                    route += "&series=" + groupItem;
                    break;
                case "channel":
                    route += "&channel=" + groupItem;
                    break;
            }
        }

        // The reply goes to the two listener fields below; each clears loadingStatus when it runs.
        ServerApi.getInstance().fetchJson(route, responseListener, errorListener);
    }

    /**
     * A reply with success true and a non-empty data array appends every item that parses as a
     * Video. An item that fails to parse is skipped, and the rest of the page still loads. Every
     * other outcome (false success, an empty array, a missing key or a null response) sets
     * endOfList.
     */
    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (destroyed)
                return;
            if (response != null){
                try {
                    if(response.getBoolean("success")){
                        // Store all data returned in array list
                        JSONArray data = response.getJSONArray("data");
                        // getJSONArray throws instead of returning null when the key is missing,
                        // so that case reaches the outer catch, which sets endOfList.
                        if(data != null && data.length() != 0){
                            for (int i = 0; i < data.length(); i++) {
                                try {
                                    JSONObject item = data.getJSONObject(i);
                                    Video video = new Video(item);
                                    videoList.add(video);
                                    // The adapter is told about each item as it is added, with a
                                    // full refresh when the first item lands in an empty list.
                                    if(videoList.size() == 1)
                                        adapter.notifyDataSetChanged();
                                    else
                                        adapter.notifyItemRangeInserted(videoList.size() - 1, videoList.size());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else{
                            endOfList = true;
                            Log.e(this.getClass().getSimpleName(), "data is empty!");
                        }
                    }
                    else{
                        endOfList = true;
                        Log.e(this.getClass().getSimpleName(), "data is empty!");
                    }

                } catch (JSONException e) {
                    endOfList = true;
                    e.printStackTrace();
                }

            }
            else{
                endOfList = true;
                Log.e(this.getClass().getSimpleName(), "NULL Response");
            }
            // The loading animation is hidden and loadingStatus cleared after every reply, so a
            // failed page does not block later scrolling.
            hideView(loadingView);
            loadingStatus = false;

            // An empty list after the reply plays the no-result sound, shows the no-result image
            // and hides both arrows. Otherwise the grid is shown and the empty image hidden.
            if(videoList.size() == 0 )
            {
                MusicManager.playEffect(R.raw.no_result);
                emptyView.setImageResource(R.drawable.ic_no_result);
                showView(emptyView);
                hideView(upArrow);
                hideView(downArrow);
            }
            else {
                showView(recyclerView);
                hideView(emptyView);
            }
        }
    };

    /**
     * Marks the network as unavailable, which lets NetworkChangeReceiver retry on the next
     * connectivity broadcast. The connection-error image replaces the grid only when nothing is
     * loaded yet, so items loaded earlier stay visible after a failed page.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideView(loadingView);
            networkAvailable = false;
            loadingStatus = false;
            try {
                if(videoList.size() == 0){
                    emptyView.setImageResource(R.drawable.ic_connection_error);
                    showView(emptyView);
                }
                // Logs the server's response body when one exists, and an empty message otherwise.
                Log.e(this.getClass().getSimpleName(), error.networkResponse != null ? new String(error.networkResponse.data) : "");
            }
            catch (NullPointerException e){
                //ignore
            }
        }
    };
}
