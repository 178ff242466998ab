/*
 * Stand-in for the YouTube player service's reasons why a player could not be initialized.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * The library's enum has more reasons, DEVELOPER_KEY_INVALID among them.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING,
    SERVICE_VERSION_UPDATE_REQUIRED,
    SERVICE_DISABLED,
    NETWORK_ERROR,
    INTERNAL_ERROR,
    UNKNOWN_ERROR;

    /** Whether the user can fix it (by installing, updating or enabling the service). */
    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING || this == SERVICE_VERSION_UPDATE_REQUIRED
                || this == SERVICE_DISABLED;
    }

    /**
     * A dialog that tells the user what is wrong. There is no service to install here, so it only
     * explains; the request code is the one a real fix would answer with.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("The video player can't start")
                .setMessage("Reason: " + name())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
