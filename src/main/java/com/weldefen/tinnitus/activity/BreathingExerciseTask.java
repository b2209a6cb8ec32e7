package com.weldefen.tinnitus.activity;

import android.os.AsyncTask;

/**
 * A background task for preparing and loading the selected breathing exercise.
 */

class BreathingExerciseTask extends AsyncTask<Void, Void, Void> {

    //region Fields

    final BreathingExerciseConfigActivity activity;

    //endregion

    //region Constructors

    BreathingExerciseTask(BreathingExerciseConfigActivity activity) {
        this.activity = activity;
    }

    //endregion

    //region Overrides

    @Override
    protected Void doInBackground(Void... params) {
        return prepareExercise(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishPreparation(result);
    }

    //endregion

    //region Acivity

    protected Void prepareExercise(Void... params) {
        // Runs off the main thread. Loop, timer and schedule are all ready before onPostExecute
        // starts the exercise.
        activity.playSilentLoop();
        activity.createTimerTask();
        // Duration is multiplied by 60 before scheduling, so 5 becomes 300.0.
        activity.computeSchedule((double) activity.startRate, (double) activity.endRate, activity.duration * 60.0);
        return null;
    }

    protected void finishPreparation(Void result) {
        // Runs on the main thread. The exercise is started before the first step advances.
        activity.startExercise();
        activity.advanceStep();
    }

    //endregion
}
