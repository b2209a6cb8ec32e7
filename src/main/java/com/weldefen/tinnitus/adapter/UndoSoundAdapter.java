package com.weldefen.tinnitus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.activity.BaseActivity;
import com.weldefen.tinnitus.activity.ImportSoundsActivity;
import com.weldefen.tinnitus.database.DatabaseHelper;
import com.weldefen.tinnitus.database.Sound;
import com.weldefen.tinnitus.display.DrawableFactory;

import java.util.List;

/**
 * This will display the locally imported sounds for a specialized list type app
 * which displays the {@code Undo} bar for easily retrieving the user from
 * irreversible action.<hr>
 */
public class UndoSoundAdapter extends ArrayAdapter implements
        android.view.View.OnClickListener {

    /** for marking whether the list view should close when empty. */
    boolean closeWhenEmpty = false;

    /** database wrapper for easy connection to database. */
    DatabaseHelper soundStore;

    /** last removed sound item. */
    Sound lastRemoved;

    /** main list of sound items. */
    final List sounds;

    /** context of resources on the device where activity is running. */
    private final Activity activity;

    /** View for the undo bar. */
    View undoBar;

    /** task performed when the undo bar is hidden. */
    private Runnable hideTask;

    /** array position of the last removed item. */
    public int position;

    @Override
    public Object getItem(int position) {
        return getSound(position);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    public Sound getSound(int position) {
        return (Sound) super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * The activity must already contain R.id.undoBar with txt_deleted and btn_undo, since they are
     * looked up here immediately.
     */
    public UndoSoundAdapter(final Activity activity,
            final java.util.List objects) {
        super(activity, R.layout.list_relief_sound, objects);
        this.sounds = objects;
        this.activity = activity;

        // setup undo bar view
        setupUndoBar();

        // initialize database object
        soundStore = DatabaseHelper.getInstance(this.activity);
    }

    private void setupUndoBar() {
        undoBar = activity.findViewById(R.id.undoBar);

        TextView txtView01 = (TextView) undoBar.findViewById(R.id.txt_deleted);

        // The company color comes from preferences, falling back to Constants.defaultCompanyColor.
        int companyColor = PreferenceManager.getDefaultSharedPreferences(
                activity).getInt(
                PreferenceKey.COMPANY_COLOR.preferenceName,
                Constants.defaultCompanyColor);

        Button btn01 = (Button) undoBar.findViewById(R.id.btn_undo);
        btn01.setTextColor(companyColor);

        if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
            txtView01.setTypeface(Typeface.createFromAsset(activity.getAssets(),
                    "SohoPro-Regular.otf"));
            btn01.setTypeface(Typeface.createFromAsset(activity.getAssets(),
                    "SohoPro-Regular.otf"));
        }
    }

    /**
     * A new row, holder and DrawableFactory are created on every call, and convertView is not
     * reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DrawableFactory df = new DrawableFactory(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.list_edit_sound_organizer,
                null);

        DeleteSoundHolder holder = new DeleteSoundHolder();
        holder.checkBox = (CheckBox) rowView.findViewById(R.id.check_sound);
        holder.verticalBar = (ImageView) rowView
                .findViewById(R.id.img_verticalbar);
        holder.soundImage = (ImageView) rowView.findViewById(R.id.img_sound);
        holder.nameText = (TextView) rowView.findViewById(R.id.txt_name);
        holder.equalizerIcon = (ImageView) rowView
                .findViewById(R.id.img_equalizer);
        holder.deleteIcon = (ImageView) rowView.findViewById(R.id.img_delete);
        rowView.setTag(holder);

        holder.equalizerIcon.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        holder.verticalBar.setImageDrawable(df.getColoredDrawable(
                R.raw.mark_off, Color.GRAY));
        holder.verticalBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Every row shows the same art, node_01.
        holder.soundImage.setImageDrawable(df.getDrawable(R.raw.node_01));
        holder.soundImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        int companyColor = PreferenceManager.getDefaultSharedPreferences(
                activity).getInt(
                PreferenceKey.COMPANY_COLOR.preferenceName,
                Constants.defaultCompanyColor);

        holder.deleteIcon.setImageDrawable(df.getRecoloredDrawable(
                R.raw.icon_remove, Constants.defaultCompanyColor,
                companyColor));
        holder.deleteIcon.setVisibility(View.VISIBLE);
        holder.deleteIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
            Typeface typeface = Typeface.createFromAsset(activity.getAssets(),
                    "SohoPro-Regular.otf");
            holder.nameText.setTypeface(typeface);
        }

        holder.nameText.setText(((Sound) sounds.get(position))
                .getSoundTitle());

        // The tag is the position at bind time, which onClick uses to find the item.
        holder.deleteIcon.setTag(position);
        holder.deleteIcon.setOnClickListener(this);

        return rowView;
    }

    /**
     * Removal is soft. The database row is deleted only when the undo bar times out or the next
     * removal commits this one.
     */
    @Override
    public void onClick(View v) {
        // capture position
        position = ((Integer) v.getTag());

        // cache last removed item
        Sound removedSound = (Sound) sounds.get(position);
        // remove() notifies the list by default, so rows rebind and their delete-icon tags get
        // fresh positions.
        remove(removedSound);
        // Log the formatted event
        FlurryAgent.logEvent("MenuReliefSoundsImportRemove");

        // setup undo bar state accordingly
        if (getCount() == 0) {
            // With no items left, the hide task shows the no-imports info when the undo window
            // ends.
            closeWhenEmpty = true;
            showUndoBar(removedSound, position);
        } else {
            closeWhenEmpty = false;
            showUndoBar(removedSound, position);
            ImportSoundsActivity.showImportList();
        }
    }

    /**
     * This sends a local broadcast with action "PlayerUiEvent". Status 200 means the undo bar is
     * shown, and 201 means it is gone.
     */
    public void sendPlayerEvent(int statusCode) {
        Intent intent = new Intent("PlayerUiEvent");
        intent.putExtra("STATUS_CODE", statusCode);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * confirm and commit any soft removed items.
     */
    public void commitRemoval() {
        // commit removal
        if (lastRemoved != null) {
            // delete item in database as well
            soundStore.deleteSound(lastRemoved.getSoundId());

            // clear cache
            lastRemoved = null;
        }

        // hide undo bar
        hideUndoBar();
    }

    /**
     * wipe undo bar from screen.
     */
    public void hideUndoBar() {
        // remove any delays and hide bar
        if (hideTask != null) {
            // Cancelling the pending task stops it from deleting again or sending 201 later.
            undoBar.removeCallbacks(hideTask);
            hideTask = null;
        }

        // hide undo bar
        undoBar.setVisibility(View.GONE);
    }

    /**
     * commitRemoval must run before lastRemoved is set. Otherwise the new item would be deleted at
     * once. It also cancels the previous timer, so only one removal can be undone at a time.
     */
    private void showUndoBar(final Sound removedSound, final int position) {
        // commit any unsaved changes
        commitRemoval();

        // save item in memory
        this.lastRemoved = removedSound;

        // show the undo bar
        undoBar.setVisibility(View.VISIBLE);

        // notify the player that the undo bar is shown
        sendPlayerEvent(200);

        // after a delay, remove the undo bar
        hideTask = new Runnable() {
            // After the delay the removal becomes permanent: the sound is deleted from the
            // database and the cached item is dropped.
            public void run() {
                // hide undo bar
                undoBar.setVisibility(View.GONE);

                // remove item from database
                if (lastRemoved != null) {
                    soundStore.deleteSound(lastRemoved.getSoundId());
                }

                // release object
                lastRemoved = null;

                // close List if no items remaining
                if (closeWhenEmpty) {
                    ImportSoundsActivity.showNoImportsInfo();
                }

                // Status 201 is sent here only if BaseActivity.undoBarPending is false.
                if (!BaseActivity.undoBarPending) {
                    // notify the player that the undo bar is gone
                    sendPlayerEvent(201);
                }
            }
        };

        // The undo window is 5000 ms, which is 5 seconds, after which the removal is written to
        // the database.
        undoBar.postDelayed(hideTask, 5000);

        // add undo-button listener
        Button undoButton = (Button) undoBar.findViewById(R.id.btn_undo);
        // The listener is replaced on each removal, so it captures the position of the latest
        // removal only.
        undoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // add back item to list
                if (lastRemoved != null) {
                    // The posted hide task still runs later. It then finds lastRemoved null and
                    // closeWhenEmpty false, so it only hides the bar and may send 201.
                    closeWhenEmpty = false;
                    undoBar.setVisibility(View.GONE);
                    // ArrayAdapter uses this list as its backing data, so re-adding here undoes
                    // remove(). The item goes back at its original index.
                    sounds.add(position, lastRemoved);

                    // notify list view & player of changes
                    notifyDataSetChanged();

                    sendPlayerEvent(201);
                }

                // release item
                lastRemoved = null;
            }
        });

    }

}
