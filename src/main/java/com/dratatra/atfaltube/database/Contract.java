/*
 * Groups one Uri constant per database table, each built from a shared scheme and authority
 * followed by the table name created in DatabaseHelper. The nested holders are abstract and only
 * carry these static fields.
 */
package com.dratatra.atfaltube.database;

import android.net.Uri;

/**
 * Content URIs of the database tables.
 */
public class Contract {

    public static abstract class SeriesTable {
        public static final Uri contentUri = Uri.parse("sqlite://com.dratatra.atfaltube/table/series");
    }

    public static abstract class TagTable {
        public static final Uri contentUri = Uri.parse("sqlite://com.dratatra.atfaltube/table/tag");
    }

    public static abstract class ClassificationTable {
        public static final Uri contentUri = Uri.parse("sqlite://com.dratatra.atfaltube/table/classification");
    }

    public static abstract class ChannelTable {
        public static final Uri contentUri = Uri.parse("sqlite://com.dratatra.atfaltube/table/channel");
    }

    /**
     * Points at the list table, not at a table named playlist.
     */
    public static abstract class PlaylistTable {
        public static final Uri contentUri = Uri.parse("sqlite://com.dratatra.atfaltube/table/list");
    }
}
