/*
 * Builds the rows of the editable sound list. Each row shows a sound's art, its title and an
 * optional checkbox. The row whose sound id matches the selected id gets the highlighted look,
 * plus a looping equalizer when the sound is playing and checkboxes are hidden. Checkbox changes
 * are recorded in checkedStates, which callers read to learn which sound ids are checked. getView
 * attaches the listener before it restores a checked state, so the restore passes through
 * onCheckedChanged and stores the same id again. setSelectedSoundId only changes fields, so the
 * new selection shows only in rows built by later getView calls.
 */
package com.weldefen.tinnitus.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.database.Sound;
import com.weldefen.tinnitus.display.DrawableFactory;

import java.util.List;

/**
 * Edit relief sounds list adapter. Items that are checked are marked in a
 * sparse boolean array keyed by sound id.
 */
public class EditSoundListAdapter extends ArrayAdapter implements
        CompoundButton.OnCheckedChangeListener {

    /** sound id of the selected item. */
    private int selectedSoundId = -1;

    /**
     * Whether the selected sound is playing. getView uses it to choose between the selected and
     * normal look.
     */
    private boolean selectedPlaying = false;

    private DrawableFactory drawableFactory;

    /**
     * Re-read from preferences in getView for each row with a valid sound, defaulting to true.
     */
    boolean showCheckBoxes;

    /** for holding checked states individually. */
    public SparseBooleanArray checkedStates;

    /** view holder reused for each list item. */
    SoundListHolder holder;

    /** for caching loaded text fonts. */
    Typeface typeface;

    /** drawables for vertical bar. */
    Drawable offDrawable, activeDrawable;

    /** for caching preferences. */
    SharedPreferences preferences;

    /** for displaying animations. */
    Animation revealAnimation, hideAnimation;

    /** equalizer animation for active sound item. */
    private AnimationDrawable equalizerAnimation;

    /** for initializing views that will be in list view. */
    LayoutInflater inflater;

    /** context that the adapter is running in. */
    private final Activity activity;

    /** main list of sound items. */
    private final List sounds;

    /**
     * Applied to the name of the selected row only.
     */
    int textColor;

    /**
     * Custom adapter for the {@code ListViewItem}s of the sound list.<hr>
     * 
     * @param activity
     *            this is the main context
     * @param sounds
     *            a <code>List{@code <Sound>}</code> containing sounds
     * @param checkedIds
     *            a <code>List{@code <Integer>}</code> containing checked values
     *            that we wish to set as previously checked
     * @param drawableFactory
     *            drawable factory, replaced by one bound to the activity
     * @param textColor
     *            text color of the selected item
     */
    public EditSoundListAdapter(final Activity activity, final List sounds,
            final List checkedIds, DrawableFactory drawableFactory, int textColor) {

        // getView is overridden and inflates its own layout, so this layout id is not used for
        // rows.
        super(activity, R.layout.list_relief_sound, sounds);

        // save reference to main activity
        this.activity = activity;

        // save reference to main list
        this.sounds = sounds;

        // The constructor replaces this with a new factory bound to the activity before any
        // drawable is loaded.
        this.drawableFactory = drawableFactory;

        this.textColor = textColor;

        // initialize empty sparse array
        this.checkedStates = new SparseBooleanArray(sounds.size());
        // The constructor argument is only an initial capacity, so the array starts empty either
        // way. A duplicate checked id overwrites the same true entry.
        this.checkedStates.clear();

        // if no checked ids are given, nothing starts checked
        if (checkedIds != null) {
            // for each checked id
            for (Integer checkedId : (List<Integer>) checkedIds) {
                // set checkbox accordingly
                this.checkedStates.put(checkedId, true);
            }
        }

        // load resources
        revealAnimation = AnimationUtils.loadAnimation(this.activity,
                R.anim.slide_reveal);
        hideAnimation = AnimationUtils.loadAnimation(this.activity,
                R.anim.slide_hide);

        // The preferences are cached so getView can read the checkbox preference for every row
        // without looking them up again.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity
                .getApplicationContext());

        // The inflater is taken from the activity, so rows inflate with the activity's theme.
        inflater = this.activity.getLayoutInflater();

        holder = new SoundListHolder();

        // drawables are loaded from a factory bound to this activity
        this.drawableFactory = new DrawableFactory(this.activity);

        // The font is loaded once from the app's assets. createFromAsset throws if the font file
        // is missing.
        typeface = Typeface.createFromAsset(this.activity.getAssets(),
                "SohoPro-Regular.otf");

        // This gray mark is drawn on every row's vertical bar. Only the selected row swaps it for
        // activeDrawable, in applyNormalState.
        offDrawable = this.drawableFactory.getColoredDrawable(R.raw.mark_off,
                Color.GRAY);

        activeDrawable = this.drawableFactory
                .getTintedDrawable(R.raw.mark_active);

    }

    /**
     * The first argument is a sound id, matched against each row's sound id in getView, not a list
     * position. Stopping the running equalizer keeps the previously selected row from animating
     * until the list is redrawn.
     */
    public void setSelectedSoundId(int soundId, boolean state) {
        selectedSoundId = soundId;
        selectedPlaying = state;
        // Only the most recently started equalizer is tracked, so this stops at most one
        // animation. A null field means no equalizer has been started yet.
        if (equalizerAnimation != null && equalizerAnimation.isRunning()) {
            equalizerAnimation.stop();
        }
    }

    @Override
    public long getItemId(int arg0) {
        // ArrayAdapter returns the position itself as the item id.
        return super.getItemId(arg0);
    }

    /**
     * Returns the same object as getSound, typed as Sound.
     */
    @Override
    public Object getItem(int position) {
        // Routing through getSound makes both accessors fail the same way when an item is not a
        // Sound.
        return getSound(position);
    }

    @Override
    public int getCount() {
        // Delegates to ArrayAdapter's count of its backing list.
        return super.getCount();
    }

    /**
     * necessary for doing actual object cast back to our model rather than
     * generic object.
     * 
     * @param position
     *            item position in the list view
     */
    public Sound getSound(int position) {
        // This throws ClassCastException if the list holds anything other than Sound.
        return (Sound) super.getItem(position);
    }

    /**
     * convertView is never reused, so every call inflates a new row. Every row is tagged with the
     * same holder object, so its fields point at the most recently inflated row and are valid only
     * within this call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // List view item data structures
        int soundId = -1;

        // A position past the list end leaves soundId at -1, so the row gets no art, title or
        // checkbox.
        if (sounds != null && position < sounds.size()) {
            // The cast assumes every element of sounds is a Sound.
            soundId = ((Sound) sounds.get(position)).getSoundId();
        }

        // construct item view
        View currentView = inflater.inflate(R.layout.list_edit_sound_organizer,
                null);

        // immediately find objects
        holder.checkBox = (CheckBox) currentView.findViewById(R.id.check_sound);
        holder.verticalBar = (ImageView) currentView
                .findViewById(R.id.img_verticalbar);
        holder.soundImage = (ImageView) currentView.findViewById(R.id.img_sound);
        holder.nameText = (TextView) currentView.findViewById(R.id.txt_name);
        holder.equalizerIcon = (ImageView) currentView
                .findViewById(R.id.img_equalizer);

        // set holder to tag
        currentView.setTag(holder);

        // set initial view looks
        holder.verticalBar.setImageDrawable(offDrawable);
        // All three image views get software layers here. setImageWithLayer does the same whenever
        // an image is replaced later.
        holder.verticalBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // set sound art icon if the sound image resource found
        if (soundId != -1) {
            // Rows without a sound skip this, so their image view gets no art from this code.
            holder.soundImage.setImageDrawable(drawableFactory.getColoredDrawable(
                    getImageIdForSound(soundId), Color.BLACK));
        }
        holder.soundImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        holder.equalizerIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // set type face if brand is correct
        if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
            // The typeface is loaded once in the constructor and shared by all rows.
            holder.nameText.setTypeface(typeface);
        }

        // if sound data is available
        if (soundId != -1 && sounds != null && sounds.size() > 0) {
            // set sound title
            holder.nameText.setText(((Sound) sounds.get(position))
                    .getSoundTitle());

            // set sound ID as tag for reference
            holder.checkBox.setTag(soundId);

            // listen for check changes
            holder.checkBox.setOnCheckedChangeListener(this);

            // test the preference for viewing checkboxes or not
            showCheckBoxes = preferences.getBoolean(
                    PreferenceKey.SHOW_CHECK_BOX.preferenceName, true);

            // if showing checkboxes
            if (showCheckBoxes) {
                // make checkbox visible
                holder.checkBox.setVisibility(View.VISIBLE);

                // if this item has been checked
                if (checkedStates.get(soundId)) {
                    // restore checked state
                    holder.checkBox.setChecked(true);
                }
            } else {
                // hide checkbox
                holder.checkBox.setVisibility(View.GONE);
            }

        }

        // determine active position for this list item

        if (soundId == selectedSoundId) {
            // Only the row whose sound id equals selectedSoundId is restyled. All other rows keep
            // the off bar and default colors.
            if (selectedPlaying) {
                // A playing selection gets the highlight plus the looping equalizer.
                applySelectedState(currentView);
            } else {
                // A selection that is not playing is highlighted without the equalizer.
                applyNormalState(currentView);
            }
        }

        // return finished view
        return currentView;
    }

    /**
     * The tag is the Integer sound id set in getView. Unchecking deletes the key rather than
     * storing false, so checkedStates holds only checked ids and a missing id reads as false.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // if checkbox status is true
        if (isChecked) {
            // add entry to sparse array
            checkedStates.put((Integer) buttonView.getTag(), isChecked);
        } else {
            // remove the item from the sparse array if un-selected
            checkedStates.delete((Integer) buttonView.getTag());
        }
    }

    /**
     * Sound ids are treated as 1-based indexes into previewRawIds, and larger ids fall back to the
     * last entry. With 10 entries, id 3 maps to index 2, and ids 10 and 12 both map to index 9.
     */
    int getImageIdForSound(int soundId) {
        int resourceId;
        int idCount = Constants.previewRawIds.length;

        // The test is soundId <= idCount - 1, so an id equal to idCount takes the else branch.
        // That branch reads the same last index, idCount - 1, that the first branch would have
        // read.
        if (soundId <= idCount - 1) {
            resourceId = Constants.previewRawIds[soundId - 1];
        } else {
            resourceId = Constants.previewRawIds[idCount - 1];
        }

        return resourceId;
    }

    /**
     * This gives the highlighted look: active bar, tinted art, and the given text color. The art
     * is taken from selectedSoundId rather than the row, so call this only for the selected row.
     */
    void applyNormalState(View view) {
        // Each row is inflated fresh, so this background color never carries over to another row.
        view.setBackgroundColor(getContext().getResources().getColor(
                R.color.progress_background));

        // This reads the shared holder back from the tag. It matches this view only because
        // getView calls this method right after filling the holder for this view.
        SoundListHolder holder = (SoundListHolder) view.getTag();

        setImageWithLayer(holder.verticalBar, activeDrawable);

        // Tinted art replaces the black-colored art that getView set for this row.
        setImageWithLayer(holder.soundImage, drawableFactory.getTintedDrawable(getImageIdForSound(selectedSoundId)));

        // Other rows keep the layout's text color, because only the selected row reaches this
        // line.
        holder.nameText.setTextColor(textColor);
    }

    /**
     * When checkboxes are shown, the equalizer is hidden so it does not appear alongside them.
     * showCheckBoxes holds the value read by the getView call that invoked this.
     */
    void applySelectedState(View view) {

        // The highlight is applied first, so the equalizer branch only adds to it.
        applyNormalState(view);

        SoundListHolder holder = (SoundListHolder) view.getTag();

        if (showCheckBoxes) {
            holder.equalizerIcon.setVisibility(View.GONE);
        } else {
            // A new animation is built on each call, and the field keeps only the latest one. Only
            // that one can be stopped by setSelectedSoundId.
            prepareEqualizer();
            // The drawable is set on the icon and then started. It loops because prepareEqualizer
            // turned off one-shot playback.
            holder.equalizerIcon.setImageDrawable(equalizerAnimation);
            equalizerAnimation.start();
            holder.equalizerIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * setOneShot(false) makes the frames loop until stop() is called.
     */
    void prepareEqualizer() {
        equalizerAnimation = drawableFactory.getAnimationDrawable(
                SoundResources.equalizerIds, Constants.equalizerFrameDuration);
        equalizerAnimation.setOneShot(false);
    }


    /**
     * Every image replaced through this helper also gets a software layer, matching the layer type
     * getView sets on the same views.
     */
    void setImageWithLayer(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

}
