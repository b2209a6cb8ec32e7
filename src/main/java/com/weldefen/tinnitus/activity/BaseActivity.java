/*
 * Base for the app's activities: it initialises and runs a Flurry analytics session, and it turns
 * focus changes, back presses and the app leaving the screen into local "PlayerUiEvent" broadcasts
 * with status code 200 or 201. The undo-bar flags are static, so all subclass instances share
 * them. A back press sets returningFromOverlay so that the next focus loss is ignored.
 * onWindowFocusChanged, showUndoBar, resetUndoBar and onStop pick the code to send from
 * windowFocused, undoBarPending and the UNDO_BAR_SHOWN preference.
 */
package com.weldefen.tinnitus.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;
import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.PreferenceKey;

import java.util.List;

/**
 * The base Activity for all of the sub-classing activities.
 * <p>
 * Tracks the window focus to broadcast the undo bar status,
 * and manages the Flurry analytics session.
 */

public class BaseActivity extends android.support.v7.app.AppCompatActivity {

    //region Fields

    android.support.v7.app.ActionBar actionBar;

    /**
     * Set whenever 200 goes out for lost focus or backgrounding; resetUndoBar clears it and sends
     * 201.
     */
    public static boolean undoBarPending = false;
    public static boolean windowFocused = false;
    /**
     * Set by a back press outside MainScreenActivity; the next focus loss consumes it and counts
     * as still focused.
     */
    public static boolean returningFromOverlay = false;

    SharedPreferences prefs;

    //endregion

    //region Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        setContentView(R.layout.activity_base);
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, Constants.flurryKey);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sends 201 only if a 200 is still pending, such as after onStop found the app in the
        // background.
        resetUndoBar();
        FlurryAgent.onStartSession(this, Constants.flurryKey);
    }


    @Override
    public void onBackPressed() {
        // Only the main screen ends the analytics session; other activities mark the return so
        // that the focus loss which follows is ignored.
        if (this instanceof MainScreenActivity)
            FlurryAgent.onEndSession(this);
        else
            BaseActivity.returningFromOverlay = true;
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        BaseActivity.windowFocused = hasFocus;
        // From Lollipop on, a focus loss that follows a back press does nothing more, other losses
        // call showUndoBar, and regaining focus sends 200 if the preference marks the bar as
        // shown, else clears a pending one. Earlier versions only consume the back-press flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (BaseActivity.returningFromOverlay && !hasFocus) {
                BaseActivity.returningFromOverlay = false;
                BaseActivity.windowFocused = true;
            } else if (!hasFocus) {
                // windowFocused was just set to false above, so showUndoBar always broadcasts
                // here.
                showUndoBar();
            } else if (hasFocus) {
                boolean undoBarShown = prefs.getBoolean(PreferenceKey.UNDO_BAR_SHOWN.preferenceName, false);
                if (undoBarShown)
                    broadcastStatus(200);
                else
                    resetUndoBar();
            }
        } else {
            if (BaseActivity.returningFromOverlay && !hasFocus) {
                BaseActivity.returningFromOverlay = false;
                BaseActivity.windowFocused = true;
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void resetUndoBar() {
        if (undoBarPending) {
            undoBarPending = false;
            broadcastStatus(201);
        }
    }

    public void showUndoBar() {
        // Acts only while no window has focus, so calls from a focused activity send nothing.
        if (!BaseActivity.windowFocused) {
            undoBarPending = true;
            broadcastStatus(200);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping because another screen of this app took over sends nothing; only leaving the
        // app marks the bar pending.
        if (isAppInBackground(getApplicationContext())) {
            undoBarPending = true;
            broadcastStatus(200);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //endregion

    //region Broadcast

    public void broadcastStatus(int code) {
        Intent broadcastIntent = new Intent("PlayerUiEvent");
        broadcastIntent.putExtra("STATUS_CODE", code);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    //endregion

    //region Cleanup

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //endregion

    //region Utilities

    public boolean isAppInBackground(Context context) {
        boolean isInBackground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            // Lollipop and later look for this package among the foreground processes, in any
            // order; with no list, none is.
            isInBackground = true;
            if (runningProcesses != null)
                for (ActivityManager.RunningAppProcessInfo process : runningProcesses)
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && process.processName.equals(context.getPackageName()))
                        isInBackground = false;
        } else {
            // Before Lollipop the top activity of the most recent task decides; an empty task list
            // leaves the result false.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (!taskInfo.isEmpty()) {
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                String packageName = componentInfo.getPackageName();
                if (!packageName.equals(context.getPackageName()))
                    isInBackground = true;
            }
        }
        return isInBackground;
    }

    //endregion

}
