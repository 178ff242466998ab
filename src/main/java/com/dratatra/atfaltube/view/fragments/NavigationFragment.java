/*
 * A fragment that lists the rows of one content type, given by the "type" argument set in
 * newInstance, in a RecyclerView fed by a TableCursorLoader. onCreateView builds the adapter and
 * the layout: a spaced grid for "classification" and a divided list otherwise. onActivityCreated
 * starts loader 0. onLoadFinished swaps in each cursor, ties it to its table's change
 * notifications and shows the empty text when there are no rows. The hosting activity is cast to
 * OnItemClickListener when the adapter is built.
 */
package com.dratatra.atfaltube.view.fragments;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.database.ContentDao;
import com.dratatra.atfaltube.database.Contract;
import com.dratatra.atfaltube.helpers.FontManager;
import com.dratatra.atfaltube.view.adapter.ThumbnailAdapter;
import com.dratatra.atfaltube.view.utils.DividerItemDecoration;
import com.dratatra.atfaltube.view.utils.LoaderContentObserver;
import com.dratatra.atfaltube.view.utils.SpaceItemDecoration;
import com.dratatra.atfaltube.view.utils.TableCursorLoader;

/**
 * One tab of the navigation screen: the rows of "lists", "series", "channel" or
 * "classification" from the database. A row click goes to the activity, which must be an
 * {@link OnItemClickListener}.
 */
public class NavigationFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Read from the arguments in onCreateView. It picks the query, layout, empty text and
     * notification URI.
     */
    private String type;
    private ThumbnailAdapter adapter;
    private TextView emptyView;

    public static NavigationFragment newInstance(String type) {
        NavigationFragment fragment = new NavigationFragment();
        Bundle arguments = new Bundle();
        arguments.putString("type", type);
        // Passed as arguments rather than a field, so the type is still there when the system
        // recreates the fragment.
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        type = getArguments().getString("type");
        View view = inflater.inflate(R.layout.fragment_navigation, container, false);

        emptyView = (TextView) view.findViewById(R.id.empty);
        FontManager.getInstance().applyFont(emptyView, FontManager.FontType.AHB);
        emptyView.setText("lists".equals(type) ? R.string.empty_list : R.string.empty_tab);

        // Throws ClassCastException if the hosting activity does not implement
        // OnItemClickListener.
        adapter = new ThumbnailAdapter(getActivity(), null, type, (OnItemClickListener) getActivity());

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        if ("classification".equals(type)) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                    getResources().getInteger(R.integer.classifications_col_count)));
            recyclerView.addItemDecoration(new SpaceItemDecoration(
                    getResources().getDimensionPixelSize(R.dimen.videos_list_spacing)));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getResources(),
                    getResources().getDrawable(R.drawable.divider_gray_line)));
        }
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 0 is enough because each fragment has its own LoaderManager. On recreation initLoader
        // reuses the existing loader and its last cursor instead of querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The type is passed through unchanged and selects which ContentDao query the loader runs.
        return new TableCursorLoader(getActivity(), ContentDao.getInstance(), type);
    }

    /**
     * Ties each new cursor to its table's URI, so a notifyChange on that URI loads the tab again.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader owns and closes its cursors, so nothing here closes the cursor being
        // replaced.
        adapter.swapCursor(data);
        // Each delivered cursor gets its own observer. On a change it calls onContentChanged on
        // the loader, which reloads at once while started, or on its next onStartLoading if
        // stopped.
        data.registerContentObserver(new LoaderContentObserver(new Handler(), loader));
        // Without a notification URI the cursor would hear no notifyChange, and edits to the table
        // would never refresh the tab.
        data.setNotificationUri(getActivity().getContentResolver(), tableUri());
        // Checked on every load, so the empty text appears and disappears as rows are added or
        // removed.
        emptyView.setVisibility(data.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference when the loader resets and closes its cursor.
        adapter.swapCursor(null);
    }

    private Uri tableUri() {
        switch (type) {
            case "series":
                return Contract.SeriesTable.contentUri;
            case "channel":
                return Contract.ChannelTable.contentUri;
            case "classification":
                return Contract.ClassificationTable.contentUri;
            // Any other type, "lists" included, maps to the playlist table.
            default:
                return Contract.PlaylistTable.contentUri;
        }
    }
}
