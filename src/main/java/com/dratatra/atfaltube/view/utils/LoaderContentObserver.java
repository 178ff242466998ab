package com.dratatra.atfaltube.view.utils;

import android.content.Loader;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Tells a loader that its content changed, so a started loader loads again.
 */
public class LoaderContentObserver extends ContentObserver {

    private final Loader<?> loader;

    public LoaderContentObserver(Handler handler, Loader<?> loader) {
        super(handler);
        this.loader = loader;
    }

    @Override
    public void onChange(boolean selfChange) {
        // onContentChanged reloads a started loader. A stopped loader only records the change for
        // its next start.
        loader.onContentChanged();
    }
}
