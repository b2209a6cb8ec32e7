/*
 * Fills the relief sound list from a list of Sound objects, reusing row views through
 * ReliefSoundViewHolder. The highlighted row is chosen by comparing each sound's id, not its
 * position, with the value given to setSelection. That row gets the accent background, tinted icon
 * and selected text colour, and a looping equalizer animation when animation was requested. Icons
 * come from the given DrawableFactory, with sound ids mapped to preview resources by
 * getImageIdForIndex.
 */
package com.weldefen.tinnitus.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.SoundResources;
import com.weldefen.tinnitus.database.Sound;
import com.weldefen.tinnitus.display.DrawableFactory;

import java.util.List;

/**
 * The Adapter utilized to populate the list of relief sounds.
 */

public class ReliefSoundsAdapter extends ArrayAdapter {

	//region Fields
	
	private final Activity activity;
	private final List sounds;
    private DrawableFactory iconLoader;

    /**
     * Holds a sound id, not a list position; -1 matches no row until setSelection is called.
     */
    private int selectedItem = -1;
    private boolean animate = false;

    Drawable markOffIcon;
    Drawable markActiveIcon;

    int selectedTextColor;

    /**
     * Only the latest animation is kept; setSelection stops it if it is running, and loadAnimation
     * replaces it.
     */
    private AnimationDrawable activeAnimation;

    Typeface typeface;
	
	//endregion

	//region Constructors

    public ReliefSoundsAdapter(Activity context, List sounds, DrawableFactory loader, int textColor) {
        super(context, R.layout.list_relief_sound, sounds);
        this.activity = context;
        this.sounds = sounds;
        iconLoader = loader;
        selectedTextColor = textColor;
        typeface = Typeface.createFromAsset(activity.getAssets(), "SohoPro-Regular.otf");
        markOffIcon = iconLoader.getColoredDrawable(R.raw.mark_off, Color.GRAY);
        markActiveIcon = iconLoader.getTintedDrawable(R.raw.mark_active);
    }

	//endregion

	//region Methods
	
	void setSelection(int index, boolean shouldAnimate) {
		selectedItem = index;
		animate = shouldAnimate;
		// Stops the old equalizer; the new selection shows only when rows are bound again through
		// getView.
		if (activeAnimation != null)
			if (activeAnimation.isRunning()) activeAnimation.stop();
	}

	@Override
	public Object getItem(int position) {
		return getSound(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	public Sound getSound(int position) { return (Sound) super.getItem(position); }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView;
		ReliefSoundViewHolder holder;
		int iconIndex = ((Sound) sounds.get(position)).getSoundId();

		if (convertView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.list_relief_sound, null);

			holder = new ReliefSoundViewHolder();
			holder.verticalBar = (ImageView) rowView.findViewById(R.id.img_verticalbar);
			holder.soundIcon = (ImageView)rowView.findViewById(R.id.img_sound);
			holder.nameText = (TextView)rowView.findViewById(R.id.txt_name);
			holder.equalizerIcon = (ImageView)rowView.findViewById(R.id.img_equalizer);

            if (Constants.brandName.equalsIgnoreCase(Constants.brandKey))
                holder.nameText.setTypeface(typeface);

            holder.verticalBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            holder.soundIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            holder.equalizerIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // The icon is set here only for new rows; each bind below replaces it again in both
            // branches, so reused rows do not keep a stale icon.
            holder.soundIcon.setImageDrawable(iconLoader.getDrawable(getImageIdForIndex(iconIndex)));

			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (ReliefSoundViewHolder) rowView.getTag();
		}

        holder.nameText.setText(((Sound)sounds.get(position)).getSoundTitle());

		// Compares the sound id with selectedItem, so the highlight follows the sound wherever it
		// sits in the list.
		if (iconIndex == selectedItem) {

			rowView.setBackgroundColor(getContext().getResources().getColor(R.color.progress_background));
			
			if (animate) startAnimation(rowView);
			else resetRow(rowView);

		} else {

			// Every unselected bind resets all four parts, undoing any highlight a reused row
			// carried.
			rowView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
			holder.verticalBar.setImageDrawable(markOffIcon);
			holder.soundIcon.setImageDrawable(iconLoader.getColoredDrawable(getImageIdForIndex(iconIndex), Color.BLACK));
			holder.nameText.setTextColor(Color.BLACK);
			holder.equalizerIcon.setVisibility(View.INVISIBLE);

		}	
	  
		return rowView;
		
	}
	
	int getImageIdForIndex(int index) {
		int raw;
		int sourceLength = Constants.previewRawIds.length;
        // Ids up to length-1 use the entry one before them; larger ids use the last entry. With 10
        // entries, id 3 gives entry 2, and ids 10 or 12 give entry 9.
        if (index <= sourceLength - 1) raw = Constants.previewRawIds[index - 1];
        else raw = Constants.previewRawIds[sourceLength - 1];
        return raw;
	}
	
	void resetRow(View v) {
		ReliefSoundViewHolder holder = (ReliefSoundViewHolder) v.getTag();
        holder.verticalBar.setImageDrawable(markActiveIcon);
        holder.soundIcon.setImageDrawable(iconLoader.getTintedDrawable(getImageIdForIndex(selectedItem)));
		holder.nameText.setTextColor(selectedTextColor);
		holder.equalizerIcon.setVisibility(View.INVISIBLE);
	}
	
	void startAnimation(View v) {
		// resetRow first applies the selected look and hides the equalizer, which is then shown
		// with a fresh looping animation.
		resetRow(v);
		ReliefSoundViewHolder holder = (ReliefSoundViewHolder) v.getTag();
		holder.equalizerIcon.setVisibility(View.VISIBLE);
		loadAnimation();
		holder.equalizerIcon.setImageDrawable(activeAnimation);
		activeAnimation.start();
	}

    void loadAnimation() {
        activeAnimation = null;
        activeAnimation = iconLoader.getAnimationDrawable(SoundResources.equalizerIds, Constants.equalizerFrameDuration);
        activeAnimation.setOneShot(false);
    }
	
	//endregion

}
