/*
 * Loads the sounds that getSoundsWithTypeOne returns on a background thread, then on the main
 * thread copies them into the activity's importedSounds list and either refreshes the import
 * adapter or shows the no-imports info when the list is empty.
 */
package com.weldefen.tinnitus.activity;

import android.os.AsyncTask;

import com.weldefen.tinnitus.database.DatabaseHelper;
import com.weldefen.tinnitus.database.Sound;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the imported sounds in the background.
 */

class ImportSoundsLoadTask extends AsyncTask<Void, Void, Void> {
    final ImportSoundsActivity activity;
    // Read in the background; the activity's list is refilled only on the main thread.
    List<Sound> importSoundList = new ArrayList<>();

    ImportSoundsLoadTask(ImportSoundsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadImportedSounds(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        updateImportList(result);
    }

    protected Void loadImportedSounds(Void... params) {
        // Stores the DatabaseHelper singleton on the activity, so the activity has a repository
        // once this has run.
        activity.soundRepository = DatabaseHelper.getInstance(activity.getApplicationContext());
        importSoundList = activity.soundRepository.getSoundsWithTypeOne();
        return null;
    }

    protected void updateImportList(Void result) {
        activity.importedSounds.clear();
        activity.importedSounds.addAll(importSoundList);

        // An empty result never notifies the adapter; showNoImportsInfo is called instead.
        if (activity.importedSounds.size() == 0)
            ImportSoundsActivity.showNoImportsInfo();
        else
            activity.importAdapter.notifyDataSetChanged();
    }
}
