/*
 * Runs in the background to register an audio file as a sound, then closes the calling activity.
 * It looks up the title in external MediaStore audio and takes the file path of the first matching
 * row. It then builds a Sound and inserts it through DatabaseHelper, and afterwards finishes the
 * activity with a slide-out animation on the UI thread.
 */
package com.weldefen.tinnitus.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.database.DatabaseHelper;
import com.weldefen.tinnitus.database.Sound;

@SuppressWarnings("rawtypes")
class AddSoundTask extends AsyncTask {

    /**
     * The activity supplies the content query and the database context, and is finished when the
     * task completes.
     */
    final AddSoundActivity activity;

    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object[] params) {
        // Only the first parameter is used, as the media title.
        return addSound((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        finishActivity((Void) result);
    }

    AddSoundTask(AddSoundActivity activity) {
        this.activity = activity;
    }

    protected Void addSound(String... params) {

        String[] projection = {MediaStore.Audio.Media.DATA};
        String title = params[0];
        String selection = MediaStore.Audio.Media.TITLE + " = ?";
        String[] selectionArgs = {title};
        @SuppressWarnings("deprecation")
		Cursor c = activity.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

        // If no media row has this title, the path stays a single space.
        String path = " ";
        if (c.moveToFirst()) {
            path = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
        }

        Sound sound = new Sound(title, path, 1, -1);
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity);
        // A constraint violation on insert is swallowed, so the activity still finishes.
        try {
            dbHelper.insertSound(sound);
        } catch (SQLiteConstraintException e) {
            // constraint violations are ignored
        }
        return null;
    }

    protected void finishActivity(Void result) {
        activity.finish();
        activity.overridePendingTransition(0, R.anim.slide_out);
    }

}
