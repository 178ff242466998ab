/*
 * Syncs content tables with the server in the background. startSync posts a version check and,
 * when a user_id is stored, asks for each entity's last server modification time.
 * syncChangedEntities compares those, and the local last-modify times, with per-entity last-sync
 * times in PreferenceStore, then for each due entity uploads local row summaries first or fetches
 * the diff directly. The listeners upsert or delete rows through ContentDao, notify the content
 * URI, and advance that entity's last-sync time only when every record parsed. Replies arrive
 * after onHandleIntent has returned.
 */
package com.dratatra.atfaltube.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dratatra.atfaltube.database.ContentDao;
import com.dratatra.atfaltube.database.Contract.ChannelTable;
import com.dratatra.atfaltube.database.Contract.ClassificationTable;
import com.dratatra.atfaltube.database.Contract.SeriesTable;
import com.dratatra.atfaltube.database.Contract.TagTable;
import com.dratatra.atfaltube.entity.Channel;
import com.dratatra.atfaltube.entity.Classification;
import com.dratatra.atfaltube.entity.Series;
import com.dratatra.atfaltube.entity.Tag;
import com.dratatra.atfaltube.network.api.ServerApi;
import com.dratatra.atfaltube.network.requests.ArrayResponseListener;
import com.dratatra.atfaltube.helpers.PreferenceStore;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncService extends IntentService {

    public SyncService() {
        super("SyncService");
    }

    private final String logTag = this.getClass().getSimpleName();

    /**
     * These fields are set when the service object is built, so the PreferenceStore and ContentDao
     * singletons must be usable by then.
     */
    private PreferenceStore preferences = PreferenceStore.getInstance();

    private ContentDao database = ContentDao.getInstance();

    ServerApi serverApi = ServerApi.getInstance();

    /**
     * The action string must match the one onHandleIntent checks, or the intent is ignored.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction("com.dratatra.atfaltube.action.sync");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent or any other action does nothing.
        if (intent != null && "com.dratatra.atfaltube.action.sync".equals(intent.getAction())) {

            startSync();
        }

    }

    private void startSync() {
        try {
            // A NameNotFoundException skips only the version check; the sync-time request below
            // still runs.
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            serverApi.checkAppVersion(version, updateCheckListener, errorListener);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Without a stored user id no content sync starts, though the version check above was
        // already sent.
        if (!TextUtils.isEmpty(preferences.getString("user_id"))) {
            serverApi.fetchSyncTimes(syncTimesListener, errorListener);
        }
    }

    /**
     * lastModifyService maps entity names such as "channels" to the server's last modification
     * time. An entity is due when that time is newer than its local last sync, when the server did
     * not report it, or when a local edit is newer than the last sync. Example: server channels
     * 200 and channel_last_sync 150 gives a fetch with last_sync=150.
     */
    private void syncChangedEntities(HashMap<String, Long> lastModifyService) {
        long classificationLastSync, channelLastSync, tagLastSync, seriesLastSync;

        classificationLastSync = preferences.getLong("classification_last_sync");
        channelLastSync = preferences.getLong("channel_last_sync");
        tagLastSync = preferences.getLong("tag_last_sync");
        seriesLastSync = preferences.getLong("series_last_sync");

        //Compare server timestamps with local sync times
        boolean serviceClassChanged = false;
        // A missing entry counts as changed, so an entity the server leaves out is still fetched.
        if (lastModifyService.containsKey("classifications")) {
            serviceClassChanged = (lastModifyService.get("classifications") > classificationLastSync);
        } else serviceClassChanged = true;

        boolean serviceChannelChanged = false;
        if (lastModifyService.containsKey("channels")) {
            serviceChannelChanged = (lastModifyService.get("channels") > channelLastSync);
        } else serviceChannelChanged = true;

        boolean serviceTagChanged = false;
        if (lastModifyService.containsKey("tags")) {
            serviceTagChanged = (lastModifyService.get("tags") > tagLastSync);
        } else serviceTagChanged = true;

        boolean serviceSeriesChanged = false;
        if (lastModifyService.containsKey("series")) {
            serviceSeriesChanged = (lastModifyService.get("series") > seriesLastSync);
        } else serviceSeriesChanged = true;

        //Compare local modification times with local sync times
        boolean isClassificationModified = (preferences.getLong("classification_last_modify") > preferences.getLong("classification_last_sync"));

        boolean isChannelModified = (preferences.getLong("channel_last_modify") > preferences.getLong("channel_last_sync"));

        boolean isTagModified = (preferences.getLong("tag_last_modify") > preferences.getLong("tag_last_sync"));

        boolean isSeriesModified = (preferences.getLong("series_last_modify") > preferences.getLong("series_last_sync"));

        if (serviceClassChanged || isClassificationModified) {

            // screens 720dp and wider ask for larger images
            final float screenWidthDp = getResources().getDisplayMetrics().widthPixels
                    / getResources().getDisplayMetrics().density;
            // Example: 1440 px wide at density 2.0 is 720 dp, so the scale is 1.5; a densityDpi of
            // 320 then gives 480.0, sent as density=480.0.
            final float imageScale = (screenWidthDp >= 720.0f) ? 1.5f : 1.0f;
            final float screenDensity = getResources().getDisplayMetrics().densityDpi
                    * imageScale;

            // The fetch runs only in the upload's success callback, so the server has the local
            // summaries before it answers the diff; if the upload fails, errorListener only logs
            // and no fetch follows.
            if (isClassificationModified) {
                sendCursorRecords(database.queryClassifications(), "classifications.php", new ResponseHandler() {
                    @Override
                    public void onJsonReceived(JSONObject response) {
                        // classificationLastSync was read before any request, so the diff starts
                        // from the time stored when this sync began.
                        serverApi.fetchJson("classifications.php?density=" + screenDensity + "&last_sync=" + String.valueOf(classificationLastSync), classificationListener, errorListener);
                    }
                });
            } else {
                serverApi.fetchJson("classifications.php?density=" + screenDensity + "&last_sync=" + String.valueOf(classificationLastSync), classificationListener, errorListener);
            }

        }

        if (serviceChannelChanged || isChannelModified) {

            if (isChannelModified) {
                sendCursorRecords(database.queryChannels(), "channels.php", new ResponseHandler() {
                    @Override
                    public void onJsonReceived(JSONObject response) {
                        serverApi.fetchJson("channels.php?last_sync=" + String.valueOf(channelLastSync), channelListener, errorListener);
                    }
                });
            } else {
                serverApi.fetchJson("channels.php?last_sync=" + String.valueOf(channelLastSync), channelListener, errorListener);
            }

        }

        if (serviceSeriesChanged || isSeriesModified) {

            if (isSeriesModified) {
                sendCursorRecords(database.querySeries(), "series.php", new ResponseHandler() {
                    @Override
                    public void onJsonReceived(JSONObject response) {
                        serverApi.fetchJson("series.php?last_sync=" + String.valueOf(seriesLastSync), seriesListener, errorListener);
                    }
                });
            } else {
                serverApi.fetchJson("series.php?last_sync=" + String.valueOf(seriesLastSync), seriesListener, errorListener);
            }
        }

    }

    /**
     * Adapts a raw listener to JSONObject replies: FormPostRequest delivers a JSONObject through
     * BaseJsonRequest, so the cast holds, and a null reply is logged with onJsonReceived skipped.
     */
    public abstract class ResponseHandler implements Response.Listener {

        @Override
        public void onResponse(Object response) {
            handleResponse((JSONObject) response);
        }

        public void handleResponse(JSONObject response) {
            if (response != null) {

                onJsonReceived(response);

            } else {
                Log.e(logTag, "NULL Response");
            }
        }

        public abstract void onJsonReceived(JSONObject response);
    }

    //send back local database modification times to pull diffs
    public void sendCursorRecords(Cursor cursor, String endpoint, Response.Listener<JSONObject> listener) {

        JSONArray entitiesCursor = new JSONArray();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {

                    JSONObject cursorRow = new JSONObject();
                    cursorRow.put("id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    cursorRow.put("modificationTime", cursor.getLong(cursor.getColumnIndexOrThrow("modification_time")));
                    cursorRow.put("isBlocked", cursor.getInt(cursor.getColumnIndexOrThrow("is_blocked")));

                    entitiesCursor.put(cursorRow);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }

        // The cursor is closed here, so callers must not use it afterwards.
        if (cursor != null) {
            cursor.close();
        }
        serverApi.sendJsonString(entitiesCursor.toString(), endpoint, listener, errorListener);
    }
    //Api Listeners

    // Check Last Modifications times for all tables
    Response.Listener<JSONObject> syncTimesListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (response != null) {
                try {
                    boolean status = response.getBoolean("success");
                    if (status) {
                        JSONArray data = response.getJSONArray("data");

                        HashMap<String, Long> lastModifyService = new HashMap<String, Long>();

                        for (int i = 0; i < data.length(); i++) {
                            lastModifyService.put(data.getJSONObject(i).getString("entity"), data.getJSONObject(i).getLong("lastModification"));
                        }
                        syncChangedEntities(lastModifyService);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(this.getClass().getSimpleName(), "NULL Response");
            }
        }
    };


    // Check for app version
    Response.Listener<JSONObject> updateCheckListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (response != null) {
                try {
                    boolean status = response.getBoolean("success");
                    if (status) {
                        JSONObject data = response.getJSONObject("data");
                        String message = data.getString("message");
                        // A message beginning with "update" sets the flag and is stored whole in
                        // update_channel; any other message clears the flag but leaves
                        // update_channel unchanged. A false success changes neither.
                        if (message.startsWith("update")) {
                            preferences.putBoolean("is_update_required", true);
                            preferences.putString("update_channel", message);
                        } else {
                            preferences.putBoolean("is_update_required", false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(logTag, "NULL Response");
            }
        }
    };

    /**
     * Writes run on a new thread so the database work leaves the callback thread. A record with
     * deleted 0 is updated when its id exists and inserted otherwise; any other value deletes it.
     */
    Response.Listener<JSONObject> classificationListener = new ArrayResponseListener() {
        @Override
        public void onArrayReceived(final JSONArray dataArray, final long lastModification) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean success = true;
                    for (int i = 0; i < dataArray.length(); i++) {
                        try {
                            JSONObject object = dataArray.getJSONObject(i);
                            Classification record = new Classification(object);
                            if (record.getDeleted() == 0) {
                                // update or insert
                                if (database.hasClassification(record.getId())) {
                                    database.updateClassification(record);
                                } else {
                                    database.insertClassification(record);
                                }
                            } else {
                                // delete
                                database.deleteById("classification", record.getId());
                            }
                            // Observers are notified after every record, so they can see the table
                            // part-way through a batch.
                            getContentResolver().notifyChange(ClassificationTable.contentUri, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            success = false;
                        }
                    }
                    // The sync time advances only if every record parsed; a failed record is
                    // skipped while later ones still apply, and the next run fetches again from
                    // the old time. An empty array never reaches this listener, so the stored time
                    // then stays.
                    if (success) {
                        preferences.putLong("classification_last_sync", lastModification);
                    }
                }
            });
            thread.start();

        }
    };

    /**
     * Same flow as the classification listener, for channels, also on its own thread.
     */
    Response.Listener<JSONObject> channelListener = new ArrayResponseListener() {
        @Override
        public void onArrayReceived(final JSONArray dataArray, final long lastModification) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean success = true;
                    for (int i = 0; i < dataArray.length(); i++) {
                        try {
                            JSONObject object = dataArray.getJSONObject(i);
                            Channel record = new Channel(object);
                            if (record.getDeleted() == 0) {
                                // update or insert
                                if (database.hasChannel(record.getId())) {
                                    database.updateChannel(record);
                                } else {
                                    database.insertChannel(record);
                                }
                            } else {
                                // delete
                                database.deleteById("channel", record.getId());
                            }
                            getContentResolver().notifyChange(ChannelTable.contentUri, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            success = false;
                        }
                    }
                    if (success) {
                        preferences.putLong("channel_last_sync", lastModification);
                    }
                }
            });
            thread.start();

        }
    };

    /**
     * Unlike the classification and channel listeners, this one writes records on the thread that
     * delivers the response.
     */
    Response.Listener<JSONObject> tagListener = new ArrayResponseListener() {
        @Override
        public void onArrayReceived(JSONArray dataArray, long lastModification) {
            boolean success = true;

            for (int i = 0; i < dataArray.length(); i++) {
                try {
                    JSONObject object = dataArray.getJSONObject(i);
                    Tag record = new Tag(object);
                    if (record.getDeleted() == 0) {
                        // update or insert
                        if (database.hasTag(record.getId())) {
                            database.updateTag(record);
                        } else {
                            database.insertTag(record);
                        }
                    } else {
                        // delete
                        database.deleteById("tag", record.getId());
                    }
                    getContentResolver().notifyChange(TagTable.contentUri, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    success = false;
                }
            }
            if (success) {
                preferences.putLong("tag_last_sync", lastModification);
            }
        }
    };

    /**
     * Same per-record rule as the other listeners, run on the delivering thread; series_last_sync
     * advances only when every record parsed.
     */
    Response.Listener<JSONObject> seriesListener = new ArrayResponseListener() {
        @Override
        public void onArrayReceived(JSONArray dataArray, long lastModification) {
            boolean success = true;

            for (int i = 0; i < dataArray.length(); i++) {
                try {
                    JSONObject object = dataArray.getJSONObject(i);
                    Series record = new Series(object);
                    if (record.getDeleted() == 0) {
                        // update or insert
                        if (database.hasSeries(record.getId())) {
                            database.updateSeries(record);
                        } else {
                            database.insertSeries(record);
                        }
                    } else {
                        // delete
                        database.deleteById("series", record.getId());
                    }
                    getContentResolver().notifyChange(SeriesTable.contentUri, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    success = false;
                }
            }
            if (success) {
                preferences.putLong("series_last_sync", lastModification);
            }
        }
    };

    /**
     * Shared by every request in this service; it only logs the response body, or an empty line
     * when there is none, so a failed step is not retried here. A null error throws on
     * networkResponse, and that is caught below.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                String body;
                if (error.networkResponse != null) {
                    //get response body
                    body = new String(error.networkResponse.data);

                } else {
                    body = "";
                }
                Log.e("SyncService", body);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

}
