/*
 * Plays either a passed playlist or a single video with a list of related videos in a chromeless
 * YouTube player, with its own control bar drawn in a popup window over the player view. onCreate
 * wires the views and starts player initialization. When the list is empty it also fetches related
 * videos from the server, and each response appends to the shared list shown by the adapter.
 * onInitializationSuccess stores the player in a static field and attaches the state and playback
 * listeners, which drive the seek bar, auto-advance along the list and the reinitialization flag
 * checked by taps on the popup. Orientation changes and full-screen toggles rebuild the list
 * layout and reposition the popup, while pause and resume carry the playback position across a
 * rebuilt player.
 */
package com.dratatra.atfaltube.view.activites;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.dratatra.atfaltube.App;
import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.entity.Video;
import com.dratatra.atfaltube.helpers.AnalyticsLogger;
import com.dratatra.atfaltube.helpers.FontManager;
import com.dratatra.atfaltube.helpers.MusicManager;
import com.dratatra.atfaltube.helpers.PreferenceStore;
import com.dratatra.atfaltube.helpers.SecurityHelper;
import com.dratatra.atfaltube.network.api.ServerApi;
import com.dratatra.atfaltube.network.requests.ArrayResponseListener;
import com.dratatra.atfaltube.view.adapter.VideoListAdapter;
import com.dratatra.atfaltube.view.utils.CustomSeekBar;
import com.dratatra.atfaltube.view.utils.Dialogs;
import com.dratatra.atfaltube.view.utils.SpaceItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class VideoViewActivity extends YouTubeBaseActivity
		implements YouTubePlayer.OnInitializedListener {

	/**
	 * These fields are static, so every instance of this activity in the process shares them and
	 * they outlive the instance that set them; releasePlayer and onError are the only places here
	 * that set player back to null.
	 */
	private static ArrayList<Video> videoList;
	private static Video currentVideo;
	private PreferenceStore preferenceStore;
	/**
	 * Registered in onResume and unregistered in onPause, so a connectivity change can only
	 * trigger a reload while the screen is in the foreground.
	 */
	private VideoViewActivity.ConnectivityReceiver receiver;

	// player variables
	private static YouTubePlayer player;

	private YouTubePlayerView playerView;
	private PlaylistListener playlistListener;
	private PlayerStateListener playerStateListener;
	private PlaybackListener playbackListener;
	/**
	 * The three handlers are kept separate because showControlPopup clears every pending message
	 * on layoutHandler; sharing one handler would also cancel the progress polling and the delayed
	 * ad check.
	 */
	private Handler layoutHandler;
	private Handler progressHandler;
	private Handler adHandler;
	private Runnable adRunnable;

	private LinearLayout mainContainer;
	private RelativeLayout videoContainer;
	private RelativeLayout relatedVideosContainer;
	private FrameLayout videoWrapper;
	private FrameLayout relatedVideoWrapper;
	private TextView titleView;
	private ImageButton backButton;
	private ImageButton menuButton;
	private ImageView youtubeHeader;

	// Related video list
	private RecyclerView recyclerView;
	private GridLayoutManager layoutManager;
	private VideoListAdapter adapter;

	// control popup variables
	private PopupWindow controlPopup;
	private RelativeLayout controlBar;
	private ImageButton playPauseButton;
	private ImageButton fullScreenButton;
	private CustomSeekBar seekBar;
	private AnimationDrawable thumbAnimation;

	/**
	 * Position in videoList of the item playing. In single-video mode it stays -1 until a related
	 * item is tapped or auto-advance moves to index 0.
	 */
	private int currentIndex = -1;
	/**
	 * Last player time in milliseconds, refreshed every 500 ms by progressRunnable. onPause copies
	 * it into resumePosition, which onVideoStarted seeks to once and then resets to 0.
	 */
	private int playbackPosition = 0;
	private int resumePosition = 0;

	private boolean isPlaylist = false;
	private boolean isFullScreen = false;
	/**
	 * Set by onError when the player cannot continue. The next tap on the popup then releases and
	 * reinitializes the player, and the next onPlaying seeks back to playbackPosition and clears
	 * the flag.
	 */
	private boolean needsReinit = false;

	private GifImageView loadingView;
	private ImageView emptyView;
	/**
	 * True while a related-videos request is in flight, so the connectivity receiver does not
	 * start a second one.
	 */
	private boolean isLoading = false;

	private AdView adView;
	private InterstitialAd interstitialAd;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video_view);

		overridePendingTransition(R.animator.slide_in_right, R.animator.scale_down);
		preferenceStore = PreferenceStore.getInstance();
		receiver = new VideoViewActivity.ConnectivityReceiver();
		layoutHandler = new Handler();
		progressHandler = new Handler();
		adHandler = new Handler();

		mainContainer = (LinearLayout) findViewById(R.id.main_container);
		videoContainer = (RelativeLayout) findViewById(R.id.video_container);
		relatedVideosContainer = (RelativeLayout) findViewById(R.id.related_videos_container);
		relatedVideoWrapper = (FrameLayout) findViewById(R.id.related_video_wrapper);

		titleView = (TextView) findViewById(R.id.video_title);
		titleView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontType.AHB));
		backButton = (ImageButton) findViewById(R.id.back);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsLogger.logSelectContent("video_back", "button");
				// set click animation
				com.a.a.a.c.a(backButton).i().a(500).c();
				MusicManager.playClickEffect(R.raw.blop);
				finish();
			}
		});

		menuButton = (ImageButton) findViewById(R.id.menu_button);

		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsLogger.logSelectContent("video_menu", "button");
				// set click animation
				com.a.a.a.c.a(menuButton).i().a(500).c();
				MusicManager.playClickEffect(R.raw.blop);

				PopupMenu popupMenu = new PopupMenu(
						VideoViewActivity.this, menuButton);
				popupMenu.getMenuInflater().inflate(R.menu.video_options_menu,
						popupMenu.getMenu());

				// set autoplay checked state
				final MenuItem autoPlayItem = popupMenu.getMenu().getItem(0);
				// The auto-play option is expected as the first menu item. Its check mark mirrors
				// the stored preference, which defaults to true when never set.
				autoPlayItem.setChecked(preferenceStore.getBoolean("auto_play",
						true));

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.auto_play:
								{
									AnalyticsLogger.logSelectContent("auto_play", "menu_item");
									// Toggles the stored flag and the check mark together;
									// onVideoEnded reads the same key to decide whether a single
									// video moves on to the next related one.
									boolean itemState = preferenceStore.getBoolean("auto_play",
											true);

									preferenceStore.putBoolean("auto_play", !itemState);
									autoPlayItem.setChecked(!itemState);

								}
								break;
							case R.id.add_to_list:
								{
									AnalyticsLogger.logSelectContent("add_to_list", "menu_item");
									Intent intent = new Intent(VideoViewActivity.this,
											AddEditListActivity.class);

									intent.putExtra("selectmode", true);

									ArrayList<Video> videos = new ArrayList<>();
									// Only the current item is sent, in a one-element list; the
									// result comes back to onActivityResult under request code 0.
									videos.add(isPlaylist ? videoList.get(currentIndex) : currentVideo);
									intent.putParcelableArrayListExtra("playlist", videos);

									startActivityForResult(intent, 0);
								}
								break;
							case R.id.report_video:
								AnalyticsLogger.logSelectContent("report_video", "menu_item");
								showReportDialog();
								break;
						}
						return true;
					}
				});
				popupMenu.show();
			}
		});

		youtubeHeader = (ImageView) findViewById(R.id.youtube_view_header);
		videoWrapper = (FrameLayout) findViewById(R.id.video_wrapper);

		playlistListener = new PlaylistListener();
		playerStateListener = new PlayerStateListener();
		playbackListener = new PlaybackListener();

		playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		// The player becomes usable only in onInitializationSuccess. Until then player is null,
		// and the control taps below call initializePlayer again.
		playerView.initialize("YOUR_YOUTUBE_API_KEY", this);

		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		controlPopup = new PopupWindow(inflater.inflate(
				R.layout.video_control_layout, null, false));

		controlBar = (RelativeLayout) controlPopup.getContentView().findViewById(
				R.id.video_control_bar);
		playPauseButton = (ImageButton) controlPopup.getContentView().findViewById(
				R.id.play_pause_button);
		fullScreenButton = (ImageButton) controlPopup.getContentView().findViewById(
				R.id.full_screen);
		seekBar = (CustomSeekBar) controlPopup.getContentView().findViewById(
				R.id.video_seekbar);

		// The seek bar thumb is expected to be an AnimationDrawable; progressRunnable starts it
		// while playing and stopProgressUpdates stops it.
		thumbAnimation = (AnimationDrawable) seekBar.getSeekBarThumb();

		controlPopup.getContentView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle control bar visibility
				if (player != null) {
					// A player left unusable by onError is rebuilt instead of toggling the bar,
					// and with no player at all the tap starts initialization.
					if (needsReinit) {
						releasePlayer();
						initializePlayer();
					}
					else if (controlBar.getVisibility() == View.VISIBLE) {
						hideControlBar();
					}
					else {
						showControlBar();
					}
				}
				else {
					initializePlayer();
				}
			}
		});

		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player != null) {
					if (player.isPlaying()) {
						pausePlayer();
						MusicManager.playClickEffect(R.raw.stop);
					}
					else {
						resumePlayer();
						MusicManager.playClickEffect(R.raw.resume);
					}
				}
				else {
					initializePlayer();
				}
			}
		});

		fullScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFullScreen) {
					exitFullScreen();
				}
				else {
					enterFullScreen();
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					// The seek bar max is the duration set in onLoaded, so a drag to the very end
					// seeks one millisecond short: with a 60000 ms video, a release at 60000 seeks
					// to 59999.
					if (seekBar.getProgress() == player.getDurationMillis()) {
						player.seekToMillis(seekBar.getProgress() - 1);
					}
					else {
						player.seekToMillis(seekBar.getProgress());
					}
				} catch (IllegalStateException | NullPointerException e) {
					// The player is gone after a service disconnection until the next tap
					// initializes it again.
					e.printStackTrace();
				}
			}
		});

		// The playlist case starts at index 0 only when the list has items; an empty playlist
		// leaves isPlaylist false and currentIndex at -1.
		if (getIntent().hasExtra("playlist")) {
			AnalyticsLogger.logEvent("view_play_list");
			videoList = getIntent().getExtras().getParcelableArrayList("playlist");

			if (videoList.size() > 0) {
				titleView.setText(videoList.get(0).getTitle());
				currentIndex = 0;
				isPlaylist = true;
			}
		}

		// Checked after the playlist extra, so if both extras are present single-video mode wins
		// and its new empty list replaces the playlist.
		if (getIntent().hasExtra("video")) {
			AnalyticsLogger.logEvent("view_single_video");
			videoList = new ArrayList<>();
			currentVideo = getIntent().getParcelableExtra(
					"video");

			titleView.setText(currentVideo.getTitle());
			isPlaylist = false;
		}

		int layoutId = getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
				R.layout.video_item_related_vertical : R.layout.video_item_related_horizontal;

		// A tap on a different item switches the current video and rebuilds the player, so the
		// next onInitializationSuccess loads the newly chosen id.
		adapter = new VideoListAdapter(this, layoutId, videoList,
				new VideoListAdapter.VideoListClickListener() {
					@Override
					public void onVideoClick(Video video,
											 int position) {
						try {
							AnalyticsLogger.logSelectContent(video.getVideoId(), "related_video");
							// Tapping the item already playing does nothing. Auto-advance goes on
							// from the tapped item in both modes.
							if (position != currentIndex) {
								if (isPlaylist) {
									currentIndex = position;
									titleView.setText(videoList.get(position).getTitle());
								}
								else {
									currentIndex = position;
									currentVideo = videoList.get(position);
									titleView.setText(currentVideo.getTitle());
								}

								// Release comes before initialize so that onInitializationSuccess
								// starts from a fresh player and loads the item picked above.
								releasePlayer();
								initializePlayer();
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onVideoLongClick(Video video,
												 int position) {
					}
				});

		// Must run after the adapter exists and before the block below, because setupRecyclerView,
		// reached from here, is what assigns loadingView and emptyView.
		applyOrientation(getResources().getConfiguration().orientation);

		// In single-video mode the list is always new and empty here, so related videos are always
		// requested; a non-empty playlist skips the request.
		if (videoList == null || videoList.size() == 0) {
			loadingView.setVisibility(View.VISIBLE);
			loadVideos(0);
		}

		// Runs at most once, ten seconds after creation, unless onPause removes it first. For
		// non-premium users it raises the shared counter and shows an interstitial on every third
		// raise: a counter going from 5 to 6 gives 6 % 3 == 0, so an ad is loaded.
		adRunnable = new Runnable() {
			@Override
			public void run() {
				if (!SecurityHelper.isPremiumActive()) {

					App.adCounter++;
					if (0 == (App.adCounter % 3)) {
						showInterstitialAd();
					}
				}
			}
		};

		adHandler.postDelayed(adRunnable, 10 * 1000);
	}

	/**
	 * Builds a relative path from the offset and the current video's id, for example offset 0 and
	 * id abc give videos.php?offset=0&video_id=abc. The result arrives in relatedVideosListener or
	 * errorListener, and both clear isLoading.
	 */
	private void loadVideos(int offset) {
		isLoading = true;
		logState("Offset = " + offset);

		String url = "videos.php?offset=" + offset + "&video_id=" + currentVideo.getVideoId();
		ServerApi.getInstance().fetchJson(url, relatedVideosListener,
				errorListener);
	}

	Response.Listener<JSONObject> relatedVideosListener = new ArrayResponseListener() {
		@Override
		public void onArrayReceived(JSONArray response, long totalRecords) {
			// Each parsed entry is appended and the adapter refreshed. An entry that fails to
			// parse is skipped, and the rest still load.
			for (int i = 0; i < response.length(); i++) {
				try {
					JSONObject jsonObject = response.getJSONObject(
							i);

					Video video = new Video(jsonObject);
					videoList.add(video);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			loadingView.setVisibility(View.GONE);
			isLoading = false;

			// show recycler again
			if (videoList.size() != 0) {
				recyclerView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Hides the spinner and clears isLoading first, so a later connectivity change can
			// retry. The error image appears only when nothing has loaded yet, and the logged body
			// is the raw response bytes as a string, or empty when there was no response.
			loadingView.setVisibility(View.GONE);
			isLoading = false;

			try {

				if (videoList.size() == 0) {
					emptyView.setImageResource(R.drawable.ic_connection_error);
					emptyView.setVisibility(View.VISIBLE);
				}
				Log.e(getClass().getSimpleName(), error.networkResponse != null ? new String(error.networkResponse.data) : "");

			} catch (NullPointerException e) {

			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The popup is placed in screen coordinates over the player, so it is dismissed and shown
		// again after the layout for the new orientation is applied.
		dismissControlPopup();
		applyOrientation(newConfig.orientation);
		showControlPopup();
	}

	/**
	 * Landscape puts the player and the related list side by side using resource weights, with a
	 * vertical list. Portrait stacks them, gives the bar a fixed height centred vertically and
	 * uses a horizontal list. Each branch replaces the wrapper's content and rebuilds the recycler
	 * view.
	 */
	private void applyOrientation(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mainContainer.setOrientation(LinearLayout.HORIZONTAL);

			// set weights of left video field
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
					getResources().getInteger(R.integer.video_view_weight));
			videoContainer.setLayoutParams(params);

			// set weights of right video bar
			params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
					getResources().getInteger(R.integer.video_bar_weight));
			relatedVideosContainer.setLayoutParams(params);

			RelativeLayout.LayoutParams relatedParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			relatedVideoWrapper.setLayoutParams(relatedParams);

			// remove all views from wrapper
			relatedVideoWrapper.removeAllViews();
			relatedVideoWrapper.setPadding(0, 0, 0, 0);
			relatedVideoWrapper.addView(LayoutInflater.from(this).inflate(R.layout.video_bar_port, null));

			setRelatedLayout(R.layout.video_item_related_vertical);
			setupRecyclerView(GridLayoutManager.VERTICAL);
		}
		else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			mainContainer.setOrientation(LinearLayout.VERTICAL);

			// set layout of the video field
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			videoContainer.setLayoutParams(params);

			// set layout of the related video bar
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			relatedVideosContainer.setLayoutParams(params);

			RelativeLayout.LayoutParams relatedParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(R.dimen.horizontal_video_bar_height));
			relatedParams.addRule(RelativeLayout.CENTER_VERTICAL);
			relatedVideoWrapper.setLayoutParams(relatedParams);

			// remove all views from wrapper
			relatedVideoWrapper.removeAllViews();
			relatedVideoWrapper.setPadding(0, 0, 0, 0);
			relatedVideoWrapper.addView(LayoutInflater.from(this).inflate(R.layout.video_bar_land, null));

			setRelatedLayout(R.layout.video_item_related_horizontal);
			setupRecyclerView(GridLayoutManager.HORIZONTAL);
		}

		// Scrolls the current item into view with a 30 dp offset, which is 60 px at a density of
		// 2.0; when the current item is the last in the list, no scroll is done.
		if (currentIndex < videoList.size() - 1) {
			int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					30, getResources().getDisplayMetrics());

			layoutManager.scrollToPositionWithOffset(currentIndex, offset);
		}
	}

	private void setRelatedLayout(int layoutId) {
		adapter.setLayoutRes(layoutId);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Called from applyOrientation on every orientation change, so the loading, empty and list
	 * views are looked up again and a new single-span GridLayoutManager in the requested direction
	 * is attached each time.
	 */
	private void setupRecyclerView(int orientation) {
		loadingView = (GifImageView) findViewById(R.id.loading_view);
		emptyView = (ImageView) findViewById(R.id.empty_view);

		recyclerView = (RecyclerView) findViewById(R.id.list_view);
		recyclerView.setHasFixedSize(true);

		int spacing = getResources()
				.getDimensionPixelSize(R.dimen.videos_list_spacing);
		recyclerView.addItemDecoration(new SpaceItemDecoration(spacing));

		layoutManager = new GridLayoutManager(this, 1);
		layoutManager.setOrientation(orientation);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the index is saved, because the list and the current video live in static fields.
		// On restore, a missing key reads as 0.
		outState.putInt("current_video", currentIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		currentIndex = savedInstanceState.getInt("current_video");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adView != null) {
			adView.resume();
		}
		// A player that exists but is not playing is rebuilt on return to the screen.
		if (player != null && !player.isPlaying()) {
			releasePlayer();
			initializePlayer();
		}

		// The popup is rebuilt on every resume so its size and position match the current player
		// view.
		dismissControlPopup();
		showControlPopup();

		registerReceiver(receiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onPause() {
		// Saved so that onVideoStarted can seek a rebuilt player back to where playback was when
		// the screen was left.
		resumePosition = playbackPosition;

		if (adView != null) {
			adView.pause();
		}

		// Cancels the pending ad check; nothing here posts it again on resume.
		adHandler.removeCallbacks(adRunnable);

		unregisterReceiver(receiver);
		overridePendingTransition(R.animator.scale_up, R.animator.slide_out_right);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// ensure there aren't any pending progress updates
		stopProgressUpdates();

		// releasePlayer also sets the static player field to null when the release succeeds.
		releasePlayer();
		dismissControlPopup();

		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// In full screen, back leaves full screen instead of closing the screen.
		if (isFullScreen) {
			exitFullScreen();
		}
		else {
			super.onBackPressed();
		}
	}

	protected YouTubePlayer.Provider getPlayerView() {
		return playerView;
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
								   boolean wasRestored) {
		// After a rebuild following an error, the seek bar still shows the old position, and
		// onPlaying seeks there while needsReinit is set.
		playbackPosition = seekBar.getProgress();
		VideoViewActivity.player = player;

		// Chromeless hides the player's own controls; the popup's play, seek and full-screen
		// controls take their place.
		VideoViewActivity.player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
		VideoViewActivity.player.setPlaylistEventListener(playlistListener);
		VideoViewActivity.player.setPlayerStateChangeListener(playerStateListener);
		VideoViewActivity.player.setPlaybackEventListener(playbackListener);

		// A fresh player loads the current item according to the mode, while a restored one keeps
		// its own video and is only resumed.
		if (!wasRestored) {
			try {
				if (isPlaylist) {
					VideoViewActivity.player.loadVideo(
							videoList.get(currentIndex).getVideoId());
					AnalyticsLogger.logViewItem(videoList.get(currentIndex).getVideoId(),
							videoList.get(currentIndex).getTitle(),
							"video_view");
				}
				else {
					VideoViewActivity.player.loadVideo(currentVideo.getVideoId());
					AnalyticsLogger.logViewItem(currentVideo.getVideoId(),
							currentVideo.getTitle(),
							"video_view");
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			logState("Not restored");
		}
		else {
			resumePlayer();
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		if (errorReason.isUserRecoverableError()) {
			// If the error is recoverable, display an error dialog.
			// It will invoke onActivityResult with the
			// user's chosen action.
			errorReason.getErrorDialog(this, 1).show();
		}
		else {
			// If the error is not recoverable, display an error message.
			Toast.makeText(
					this,
					String.format(getString(R.string.error_player),
							errorReason.toString()), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 0 is the add-to-list screen started from the menu, whose missing status extra
		// counts as failure. Code 1 is the error dialog shown by onInitializationFailure, after
		// which initialization is tried again.
		switch (requestCode) {
			case 0:
				if (resultCode == RESULT_OK) {

					boolean status = data.getBooleanExtra("status", false);

					if (status) {
						Toast.makeText(
								VideoViewActivity.this,
								getResources().getString(R.string.added_to_list_successfully), Toast.LENGTH_LONG).show();
					}
					else {
						// show failure message
						Toast.makeText(
								VideoViewActivity.this,
								getResources().getString(R.string.adding_to_list_failed), Toast.LENGTH_LONG).show();
					}
				}
				break;
			case 1:
				initializePlayer();
				break;
		}
	}

	/**
	 * Any earlier pending show is cancelled, so quick repeated calls produce one placement half a
	 * second after the last. The popup is not focusable, so the activity keeps key events such as
	 * back, and it copies the player view's current size and screen position. If the window cannot
	 * be added, the exception is ignored and the popup stays hidden.
	 */
	private void showControlPopup() {
		layoutHandler.removeCallbacksAndMessages(null);
		layoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					controlPopup.setWidth(playerView.getWidth());
					controlPopup.setHeight(playerView.getHeight());

					controlPopup.setFocusable(false);
					controlPopup.setTouchable(true);
					controlPopup.setOutsideTouchable(false);
					controlPopup.setBackgroundDrawable(new BitmapDrawable());
					int[] location = new int[2];

					// Get the x, y location and store it in the location[] array
					// location[0] = x, location[1] = y.
					playerView.getLocationOnScreen(location);

					// Using location, the PopupWindow is displayed over the player view
					controlPopup.showAtLocation(mainContainer, Gravity.TOP | Gravity.LEFT,
							location[0], location[1]);
				}
				catch (WindowManager.BadTokenException ignored) {
				}
			}
		}, 500);
	}

	private void dismissControlPopup() {
		try {
			controlPopup.dismiss();
		}
		catch (WindowManager.BadTokenException ignored) {
		}
	}

	private void showControlBar() {
		controlBar.setVisibility(View.VISIBLE);
	}

	private void hideControlBar() {
		// Invisible rather than gone keeps the bar's space in the popup layout.
		controlBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Depth-first search in child order that returns the first ProgressBar it meets, or null when
	 * the tree has none. onBuffering uses it to toggle the spinner inside the player view.
	 */
	private ProgressBar findProgressBar(View v) {
		// base case
		if (v instanceof ProgressBar) {
			return (ProgressBar) v;
		}
		else if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {

				View child = vg.getChildAt(i);
				ProgressBar pb = findProgressBar(child);
				if (pb != null) {
					return pb;
				}
			}

			return null;
		}
		else {
			return null;
		}
	}

	/**
	 * Runs the poll immediately; it then reposts itself every 500 ms until stopProgressUpdates
	 * removes it.
	 */
	void startProgressUpdates() {
		progressRunnable.run();
	}

	void stopProgressUpdates() {
		// Stop the progress animation
		thumbAnimation.stop();

		progressHandler.removeCallbacks(progressRunnable);
	}

	/**
	 * Updates the seek bar only while the player is playing, but keeps rescheduling itself until
	 * removed. An IllegalStateException from the player ends the chain, because the repost is
	 * skipped.
	 */
	Runnable progressRunnable = new Runnable() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void run() {
			try {
				if (seekBar != null && player != null && player.isPlaying()) {
					// update progress
					seekBar.setProgress(player.getCurrentTimeMillis());
					playbackPosition = player.getCurrentTimeMillis();

					thumbAnimation.start();
				}

				// keep executing runnable with 500ms interval
				progressHandler.postDelayed(this, 500);
			}
			catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Only logs playlist events. Advancing through the list is done in PlayerStateListener, since
	 * each item is loaded on its own with loadVideo.
	 */
	private final class PlaylistListener implements YouTubePlayer.PlaylistEventListener {

		@Override
		public void onNext() {
			logState("NEXT VIDEO");
		}

		@Override
		public void onPrevious() {
			logState("PREVIOUS VIDEO");
		}

		@Override
		public void onPlaylistEnded() {
			logState("PLAYLIST ENDED");
		}
	}

	private final class PlayerStateListener implements YouTubePlayer.PlayerStateChangeListener {
		String playerState = "UNINITIALIZED";

		@Override
		public void onLoading() {
			playerState = "LOADING";
			logState(playerState);
		}

		@Override
		public void onLoaded(String videoId) {
			logState(String.format("LOADED %s", videoId));

			// Sets the seek bar range in milliseconds, so progress values and seekToMillis use the
			// same unit.
			seekBar.setMax(player.getDurationMillis());
		}

		@Override
		public void onAdStarted() {
			logState("AD_STARTED");
		}

		@Override
		public void onVideoStarted() {
			logState("VIDEO_STARTED");
			// A non-zero resumePosition is applied once to the first video that starts, then
			// cleared.
			if (resumePosition != 0) {
				player.seekToMillis(resumePosition);
				resumePosition = 0;
			}
		}

		@Override
		public void onVideoEnded() {
			logState("VIDEO_ENDED");
			// Moves on when in a playlist, or in single-video mode with auto-play on. With five
			// items, ending index 3 loads index 4, while ending index 4 pins the seek bar at the
			// end and shows the repeat icon. In single-video mode currentIndex starts at -1, so
			// the first auto-advance plays related item 0.
			if (isPlaylist || preferenceStore.getBoolean("auto_play",
					true)) {
				if (currentIndex < videoList.size() - 1) {
					currentIndex++;
					currentVideo = videoList.get(currentIndex);
					player.loadVideo(videoList.get(
							currentIndex).getVideoId());

					titleView.setText(
							videoList.get(currentIndex).getTitle());
					int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							30, getResources().getDisplayMetrics());

					layoutManager.scrollToPositionWithOffset(currentIndex, offset);
				}
				else {
					seekBar.setProgress(player.getDurationMillis());
					playPauseButton.setImageResource(R.drawable.ic_youtube_repeat);
				}
			}
			else {
				seekBar.setProgress(player.getDurationMillis());
				playPauseButton.setImageResource(R.drawable.ic_youtube_repeat);
			}

			showControlBar();
		}

		@Override
		public void onError(YouTubePlayer.ErrorReason errorReason) {
			logState("ERROR (" + errorReason + ")");
			// An UNKNOWN error in a playlist with more items skips to the next item and keeps the
			// player. Any other error, or one on the last item, marks the player for
			// reinitialization. After an unexpected service disconnection the player field is also
			// cleared, so the next tap goes through initializePlayer.
			if (errorReason.equals(YouTubePlayer.ErrorReason.UNKNOWN) &&
					isPlaylist &&
					currentIndex < videoList.size() - 1) {

				currentIndex++;
				player.loadVideo(videoList.get(
						currentIndex).getVideoId());

				titleView.setText(
						videoList.get(currentIndex).getTitle());

				needsReinit = false;
			}
			else {
				if (errorReason.equals(YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION)) {
					player = null;
				}
				needsReinit = true;
			}
		}
	}

	private final class PlaybackListener implements YouTubePlayer.PlaybackEventListener {

		String playbackState = "NOT_PLAYING";
		String bufferingSuffix = "";

		@Override
		public void onPlaying() {
			// Resumes at playbackPosition after a reinitialization, and clears the flag so later
			// plays do not seek again.
			if (needsReinit) {
				player.seekToMillis(playbackPosition);
				playbackPosition = 0;
				needsReinit = false;
			}

			// A progress of 0 means playback starts from the beginning, so the bar is shown and
			// then hidden again after five seconds.
			if (seekBar.getProgress() == 0) {
				showControlBar();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						hideControlBar();
					}
				}, 5000);
			}

			// Every onPlaying starts the 500 ms polling, and onPaused and onStopped stop it.
			startProgressUpdates();
			playPauseButton.setImageResource(R.drawable.ic_youtube_pause);

			playbackState = "PLAYING";
			logState(playbackState);
		}

		@Override
		public void onPaused() {
			playbackState = "PAUSED";
			stopProgressUpdates();

			playPauseButton.setImageResource(R.drawable.ic_youtube_play);
		}

		@Override
		public void onStopped() {
			playbackState = "STOPPED";
			stopProgressUpdates();
		}

		@Override
		public void onSeekTo(int newPositionMillis) {
			logState("SEEKTO" + newPositionMillis);
		}

		@Override
		public void onBuffering(boolean isBuffering) {
			bufferingSuffix = isBuffering ? "(BUFFERING)" : "";

			// Shows or hides the first ProgressBar found inside the player view; if there is none,
			// nothing changes.
			ProgressBar pb = findProgressBar(playerView);
			int visibility = isBuffering ? View.VISIBLE : View.INVISIBLE;
			if (pb != null) {
				pb.setVisibility(visibility);
			}
		}
	}

	private void logState(String state) {
		Log.d(getClass().getSimpleName(), state);
	}

	/**
	 * SCREEN_ORIENTATION_USER hands orientation back to the user's preference, undoing the lock
	 * set by enterFullScreen. The header, buttons, related list and title come back, and the
	 * wrapper regains its padding and its side and bottom margins.
	 */
	private void exitFullScreen() {
		MusicManager.playClickEffect(R.raw.full_screen);

		// change orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

		// Show all components again
		backButton.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.VISIBLE);
		youtubeHeader.setVisibility(View.VISIBLE);
		relatedVideosContainer.setVisibility(View.VISIBLE);

		int padding = getResources()
				.getDimensionPixelSize(R.dimen.video_wrapper_padding);

		videoWrapper.setPadding(padding, padding, padding, padding);

		int margin = getResources()
				.getDimensionPixelSize(R.dimen.activity_medium_spacing);
		RelativeLayout.LayoutParams rlParams =
				((RelativeLayout.LayoutParams) videoWrapper.getLayoutParams());
		rlParams.setMargins(margin, 0, margin, margin);
		videoWrapper.setLayoutParams(rlParams);

		titleView.setVisibility(View.VISIBLE);

		dismissControlPopup();
		showControlPopup();

		fullScreenButton.setImageResource(R.drawable.ic_fullscreen);
		isFullScreen = false;
	}

	private void enterFullScreen() {
		MusicManager.playClickEffect(R.raw.full_screen);

		// The user-landscape constant exists from API 18 on and allows either landscape side;
		// older versions fall back to plain landscape.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		}
		else {
			setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// hide all components
		backButton.setVisibility(View.GONE);
		menuButton.setVisibility(View.GONE);
		youtubeHeader.setVisibility(View.GONE);
		relatedVideosContainer.setVisibility(View.GONE);

		// Zero padding and margins let the player fill the space once the other views are gone,
		// and the popup is rebuilt to match the new player size.
		int padding = 0;
		videoWrapper.setPadding(padding, padding, padding, padding);

		RelativeLayout.LayoutParams rlParams =
				((RelativeLayout.LayoutParams) videoWrapper.getLayoutParams());
		rlParams.setMargins(0, 0, 0, 0);
		videoWrapper.setLayoutParams(rlParams);

		titleView.setVisibility(View.GONE);

		dismissControlPopup();
		showControlPopup();

		fullScreenButton.setImageResource(R.drawable.ic_fullscreen_collapse);
		isFullScreen = true;
	}

	/**
	 * Initialization is asynchronous, and onInitializationSuccess or onInitializationFailure
	 * reports the outcome. An exception here is printed and leaves player unchanged.
	 */
	private void initializePlayer() {
		try {
			getPlayerView().initialize("YOUR_YOUTUBE_API_KEY", this);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The field is cleared only after release returns normally; if release throws, the old
	 * reference stays.
	 */
	private void releasePlayer() {
		if (player != null) {
			try {
				player.release();
				player = null;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null player makes this a no-op, and errors from the player are printed and ignored;
	 * pausePlayer below follows the same pattern.
	 */
	private void resumePlayer() {
		if (player != null) {
			try {
				player.play();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void pausePlayer() {
		if (player != null) {
			try {
				player.pause();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a new interstitial on every call and shows it from the load callback through
	 * showAdIfReady, which checks isLoaded first.
	 */
	private void showInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.build();

		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);

		// Set the AdListener.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				showAdIfReady();
			}
		});
	}

	/**
	 * Fires on any connectivity broadcast while registered. It reloads from offset 0 only when
	 * nothing has loaded and no request is pending, so a failed first fetch is retried when the
	 * network changes.
	 */
	private class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// reload videos if list is empty
			if (!isLoading && videoList.size() == 0) {
				loadVideos(0);
			}
		}
	}

	private void showReportDialog() {
		final Dialog dialog = new Dialog(VideoViewActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_report_video);
		dialog.setCancelable(true);

		final Spinner reasonSpinner = (Spinner) dialog.findViewById(R.id.reason);
		final TextView inputView = (TextView) dialog.findViewById(R.id.txt_input);

		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the item playing, chosen the same way as in the add-to-list action.
				String videoId = isPlaylist ? videoList.get(currentIndex).getVideoId() : currentVideo.getVideoId();

				// The reason sent is the spinner's selected item id plus one, so an id of 0 goes
				// out as 1. The request gets null callbacks, and the success alert is shown
				// without waiting for a reply.
				ServerApi.getInstance().reportVideo(PreferenceStore
						.getInstance()
						.getString(
								"user_id"), videoId, reasonSpinner.getSelectedItemId() + 1, inputView.getText()
						.toString(), null, null);

				Dialogs.showAlert(VideoViewActivity.this, getResources().getString(R.string.sent_successfully));
				dialog.dismiss();
			}
		});

		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void showAdIfReady() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
}
