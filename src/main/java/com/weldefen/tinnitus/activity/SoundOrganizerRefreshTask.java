package com.weldefen.tinnitus.activity;

import android.os.AsyncTask;

import java.util.List;

/**
 * Reloads the list of sound organizers in the background,
 * then refreshes the organizer list.
 */

class SoundOrganizerRefreshTask extends AsyncTask<Void, Void, Void> {

    //region Fields

    final SoundOrganizerActivity activity;
    // Read in the background; the adapter gets it only on the main thread.
    List loadedCategories;

    //endregion

    //region Constructor

    SoundOrganizerRefreshTask(SoundOrganizerActivity activity) {
        this.activity = activity;
    }

    //endregion

    //region Overrides

    @Override
    protected Void doInBackground(Void... params) {
        return reorderSoundOrganisers(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        refreshOrganizerList(result);
    }

    //endregion

    //region Activity

    protected Void reorderSoundOrganisers(Void... params) {
        activity.dbHelper.populateCategories();
        loadedCategories = activity.dbHelper.getAllCategories();
        return null;
    }

    protected void refreshOrganizerList(Void result) {
        // Runs on the main thread: the cleared list is replaced by the one from getAllCategories,
        // and the adapter is pointed at it and told at once.
        activity.categories.clear();
        activity.categories = loadedCategories;
        activity.adapter.setSituations(activity.categories);
        activity.adapter.notifyDataSetChanged();
    }

    //endregion
}
