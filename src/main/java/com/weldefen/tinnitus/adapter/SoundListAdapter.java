/*
 * Backs a list of sound names. Each row shows the string at that position and an add icon
 * recolored to the stored company color. The color is read once, in the constructor, so a later
 * change to the stored value appears only in a new adapter. Rows are recycled through ViewHolder
 * tags.
 */
package com.weldefen.tinnitus.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.display.DrawableFactory;

import java.util.ArrayList;

public class SoundListAdapter extends android.widget.BaseAdapter {

	/**
	 * Untyped list. getView casts each element to String, so an element of another type throws
	 * ClassCastException.
	 */
	private ArrayList items;
	private LayoutInflater inflater;
	private DrawableFactory imageLoader;
	private Context context;
	int accentColor;

	public SoundListAdapter(Context appContext, ArrayList setList) {
		context = appContext;
		items = setList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new DrawableFactory(context);
		// Falls back to defaultCompanyColor when the key has not been written, for example if
		// loadProperties failed before storing it.
		accentColor = PreferenceManager.getDefaultSharedPreferences(context).getInt(
				PreferenceKey.COMPANY_COLOR.preferenceName, Constants.defaultCompanyColor);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null here and 0 from getItemId for every row, so row data has to be read from
		// the list that was passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// Only a freshly inflated row hides the unused images and stores its holder. A recycled
		// row already carries both.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.list_relief_sound, null);

			holder.titleView = (TextView) view.findViewById(R.id.txt_name);

			// Hide the other images
			view.findViewById(R.id.rl_img).setVisibility(View.GONE);
			view.findViewById(R.id.img_verticalbar).setVisibility(View.GONE);
			view.findViewById(R.id.img_sound).setVisibility(View.GONE);
			view.findViewById(R.id.img_equalizer).setVisibility(View.GONE);

			holder.addIcon = (ImageView) view.findViewById(R.id.img_add);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		String item = (String) items.get(position);
		// For a null entry the row is returned as it is, keeping whatever a recycled view last
		// showed.
		if (item != null && holder.titleView != null) {
			if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
				Typeface tf = Typeface.createFromAsset(context.getAssets(),"SohoPro-Regular.otf");
				holder.titleView.setTypeface(tf);
			}
			holder.titleView.setText(item);

			// Set up add button
			holder.addIcon.setVisibility(View.VISIBLE);
			// Gives the factory defaultCompanyColor as the source color and accentColor as the
			// target, and requests a new drawable on every bind.
			holder.addIcon.setImageDrawable(imageLoader.getRecoloredDrawable(
					R.raw.icon_add, Constants.defaultCompanyColor, accentColor));
			holder.addIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		return view;
	}
}
