package com.dratatra.atfaltube.view.fragments;

/**
 * Click callback of the thumbnail and playlist rows. type is the tab type or the row's action,
 * item the row's id as a string.
 */
public interface OnItemClickListener {
    /**
     * The host activity implements this, and NavigationFragment casts the activity to it.
     */
    void onClick(String type, String item);
}
