/*
 * Lists the user's playlists and lets the user create or delete one. When launched with a
 * selectmode extra, tapping a list instead adds the videos passed in the playlist extra to it and
 * returns to the caller. A first cursor from the repository is bound at once, then loader id 2
 * loads a lists_edit cursor through TableCursorLoader, and onCursorLoaded binds each result.
 * Insert, delete and video adding all call notifyChange on the PlaylistTable URI, which each
 * loaded cursor is tied to, so the loader reloads and the rows refresh without manual rebinding.
 */
package com.dratatra.atfaltube.view.activites;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.database.Contract;
import com.dratatra.atfaltube.database.ContentDao;
import com.dratatra.atfaltube.entity.Playlist;
import com.dratatra.atfaltube.entity.Video;
import com.dratatra.atfaltube.helpers.AnalyticsLogger;
import com.dratatra.atfaltube.helpers.FontManager;
import com.dratatra.atfaltube.view.adapter.EditListAdapter;
import com.dratatra.atfaltube.view.fragments.OnItemClickListener;
import com.dratatra.atfaltube.view.utils.DividerItemDecoration;
import com.dratatra.atfaltube.view.utils.LoaderContentObserver;
import com.dratatra.atfaltube.view.utils.TableCursorLoader;

import java.util.ArrayList;

public class AddEditListActivity extends ToolbarActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        OnItemClickListener {


    /**
     * Built with this activity as its click listener, so row taps arrive in onClick(tag, listId).
     */
    private EditListAdapter adapter;

    /**
     * Holds the observer registered on the most recently loaded cursor.
     */
    private LoaderContentObserver cursorObserver;


    /**
     * The first cursor from queryNonEmptyLists. Later cursors come from the loader and go straight
     * to the adapter without updating this field.
     */
    private Cursor cursor;

    private RecyclerView recyclerView;

    private FontManager fontManager;

    private TextView emptyView;

    /**
     * Set from the launching intent in onCreate and handed to the adapter.
     */
    private boolean selectMode = false;


    /**
     * Shared ContentDao instance used for the first query, the loader, the inserts and the
     * deletes.
     */
    private ContentDao repository;


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Passes the result on so the binding logic lives in onCursorLoaded.
        onCursorLoaded(loader, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_list);
        overridePendingTransition(R.animator.slide_in_down, R.animator.slide_out_up);

        fontManager = FontManager.getInstance();
        repository = ContentDao.getInstance();

        // Only the presence of the key matters: any value, even false, turns select mode on.
        if (getIntent().hasExtra("selectmode")) {
            selectMode = true;
        }

        emptyView = (TextView) findViewById(R.id.empty);

        Button addListButton = (Button) findViewById(R.id.btn_add_list);
        fontManager.applyFont(addListButton, FontManager.FontType.GDOM);
        addListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logSelectContent("create_list", "button");
                showCreateListDialog();
            }
        });

        // This cursor is shown at once, and each loader result replaces it through swapCursor.
        cursor = repository.queryNonEmptyLists();
        // The adapter gets selectMode and this activity as listener. In select mode a tap on a row
        // is expected to arrive here with a null tag.
        adapter = new EditListAdapter(this, cursor, selectMode, this);

        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        recyclerView.setHasFixedSize(true);
        // Draws the gray line drawable between rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources(),
                getResources().getDrawable(R.drawable.divider_gray_line)));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // forceLoad requests a load right away, and its result replaces the first cursor in
        // onCursorLoaded.
        getLoaderManager().initLoader(2, null, this).forceLoad();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Sets the slide-out animation pair for leaving this screen. Here it runs after
        // super.onPause.
        overridePendingTransition(R.animator.slide_in_up, R.animator.slide_out_down);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The same kind of loader over the lists_edit query is returned for any id; id and args
        // are not read.
        return new TableCursorLoader(this, repository, "lists_edit");
    }

    /**
     * Each load binds the new cursor and registers an observer that restarts this loader when the
     * cursor reports a change. It also ties the cursor to the PlaylistTable URI, so the notifyChange
     * calls after insert and delete trigger a reload. A result with no rows shows the empty-list
     * text.
     */
    public void onCursorLoaded(Loader<Cursor> cursorLoader, Cursor data) {

        adapter.swapCursor(data);
        cursorObserver = new LoaderContentObserver(new Handler(), cursorLoader);
        data.registerContentObserver(cursorObserver);
        data.setNotificationUri(getContentResolver(), Contract.PlaylistTable.contentUri);
        if (data != null && data.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getResources().getString(R.string.empty_list));
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor from the adapter when the loader resets, so rows stop reading from
        // it.
        adapter.swapCursor(null);
    }

    /**
     * A "delete" tag opens a confirmation and "edit" does nothing. A null tag means a row was
     * picked in select mode. In every case listId is the list id as a string.
     */
    @Override
    public void onClick(String tag, String listId) {
        if (tag != null) {
            if (tag.equals("delete")) {
                AnalyticsLogger.logSelectContent("delete_list", "button");
                showDeleteDialog(listId);
            } else if (tag.equals("edit")) {
            }
        } else {
            boolean status = true;
            // Expects the launching intent to carry a playlist parcelable list. Each video is
            // inserted into the chosen list, and a failed insert sets status to false while the
            // remaining videos are still tried.
            ArrayList<Video> videos = getIntent().getExtras().getParcelableArrayList("playlist");
            for (Video video : videos) {
                if (!repository.insertVideo(listId, video))
                    status = false;
            }
            // The lists tab shows only lists with videos, so it reloads once these are added.
            getContentResolver().notifyChange(Contract.PlaylistTable.contentUri, null);
            // added_to_list is logged only when every insert succeeded. The result code is
            // RESULT_OK either way, and the status extra tells the caller whether all inserts
            // worked.
            if (status)
                AnalyticsLogger.logEvent("added_to_list");
            Intent result = new Intent();
            result.putExtra("status", status);
            setResult(Activity.RESULT_OK, result);
            finish();
            // Called after finish to set the closing animation pair.
            overridePendingTransition(R.animator.slide_out_down, R.animator.slide_in_up);
        }
    }


    /**
     * Shows a titleless dialog with one text field. OK with text creates the list and closes the
     * dialog; OK on an empty field marks an error and keeps the dialog open; Cancel only closes
     * it.
     */
    private void showCreateListDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_edit_list);
        fontManager.applyFont(dialog.getWindow().getDecorView(), FontManager.FontType.GDOM);

        final EditText input = (EditText) dialog.findViewById(R.id.txt_input);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any non-empty text is accepted, including text made only of spaces.
                if (input.getText().length() > 0) {
                    Playlist playlist = new Playlist();
                    // The new list's id is the current time in milliseconds when OK is tapped.
                    playlist.setId(System.currentTimeMillis());
                    playlist.setListTitle(input.getText().toString());
                    repository.insertList(playlist);
                    // Notifying the PlaylistTable URI makes the loaded cursor reload, so the new list
                    // appears.
                    getContentResolver().notifyChange(Contract.PlaylistTable.contentUri, null);
                    dialog.dismiss();
                } else {
                    input.setError(getResources().getString(R.string.empty_error));
                }
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * listId is the string id reported by the adapter and must parse as a long. It is parsed only
     * when OK is tapped, not when the dialog opens.
     */
    private void showDeleteDialog(final String listId) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_confirmation);
        fontManager.applyFont(dialog.getWindow().getDecorView(), FontManager.FontType.GDOM);

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a successful delete notifies the PlaylistTable URI, so the rows reload only
                // when a list was removed. Either way, a toast reports the outcome and the dialog
                // closes.
                if (repository.deleteList(Long.parseLong(listId))) {
                    getContentResolver().notifyChange(Contract.PlaylistTable.contentUri, null);
                    Toast.makeText(AddEditListActivity.this, getResources().getString(R.string.list_deleted_succssfully), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AddEditListActivity.this, getResources().getString(R.string.list_deleted_error), Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
