package com.weldefen.tinnitus.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * A Task class used during sound plan screenshot creation, on the Main Screen.
 */

class MainScreenBitmapTask extends AsyncTask<Void, Void, Void> {

    //region Fields

    final MainScreenActivity activity;

    //endregion

    //region Constructors

    MainScreenBitmapTask(MainScreenActivity activity) {
        this.activity = activity;
    }

    //endregion

    //region Overrides

    @Override
    protected Void doInBackground(Void... params) {
        return captureBitmap(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onBitmapCaptured(result);
    }

    //endregion

    //region Activity

    protected Void captureBitmap(Void... params) {
        // Capture and splitting run off the main thread. Status 202 is broadcast after the capture
        // and before the split.
        Bitmap bitmap = activity.videoPlayer.captureFrame();
        activity.broadcastStatus(202);
        activity.splitScreenshot(bitmap);
        return null;
    }

    protected void onBitmapCaptured(Void result) {
        // Only continue if the menu is still open.
        if (activity.menuOpened) {
            // The order matters: the screenshot menu shows, then the video pauses, then the fold
            // opens.
            activity.showScreenshotMenu();
            activity.pauseVideo();
            activity.animateFoldOpen();
        }
    }

    //endregion
}
