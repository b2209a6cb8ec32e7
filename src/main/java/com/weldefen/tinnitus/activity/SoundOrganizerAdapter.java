/*
 * Feeds a drag-sortable list of Category organizers whose rows sit around one fixed, disabled
 * section header at list position 3. getCount adds one for the header, and toDataPosition shifts
 * every list position past it down by one, so getItem, getView, drop and the rename handler all
 * index the data list the same way. Every row gets a rearrange handle. Rows below the header also
 * get an overflow menu offering rename, through a dialog that calls renameCategory, and delete,
 * which sets the undo-bar preference and hands the row to removeItem. Reordering and rendering
 * read and write flags on the owning SoundOrganizerActivity.
 */
package com.weldefen.tinnitus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.PreferenceKey;
import com.weldefen.tinnitus.database.Category;
import com.weldefen.tinnitus.display.DrawableFactory;

import java.util.List;

/**
 * The ArrayAdapter used to populate the list of sound organizers.
 */

class SoundOrganizerAdapter extends ArrayAdapter implements com.mobeta.android.dslv.DragSortListView.DropListener {

    //region Fields

    SoundRowHolder currentHolder;
    /**
     * The data list, without the header; setSituations replaces it and drop changes it in place.
     */
    List situations;

    /**
     * Fixed at 3 in the constructor; getCount, isEnabled, getItemViewType, getSituation and
     * toDataPosition all rely on it.
     */
    private int sectionPosition;
    private LayoutInflater inflater;

    private final Activity hostActivity;
    /**
     * The typed owner whose fields this adapter reads and writes; hostActivity serves only the
     * base adapter, the inflater and the header string.
     */
    final SoundOrganizerActivity activity;

    Typeface typeface;

    Drawable overflowIcon;
    Drawable rearrangeIcon;

    //endregion

    //region Constructor

    public SoundOrganizerAdapter(SoundOrganizerActivity activity, Activity host, List list) {
        super(host, R.layout.list_sound_organiser, list);
        this.activity = activity;
        inflater = (LayoutInflater) host.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        situations = list;
        sectionPosition = 3;
        // Creates the factory on the activity itself, so the activity's iconFactory is replaced
        // each time an adapter is built.
        activity.iconFactory = new DrawableFactory(activity.getApplicationContext());
        hostActivity = host;
        typeface = Typeface.createFromAsset(activity.getAssets(), "SohoPro-Regular.otf");
        overflowIcon = activity.iconFactory.getDrawable(R.raw.icon_overflow);
        rearrangeIcon = activity.iconFactory.getDrawable(R.raw.icon_rearrange);
    }

    //endregion

    //region Methods

    @Override
    public Object getItem(int pos) {
        return getSituation(pos);
    }

    /* Moves an organizer from one list position to another. */
    @Override
    public void drop(int from, int to) {
        // Moves the item within the data list by removing it first and then inserting it at the
        // mapped target. For example, dragging list row 5 to row 1 removes data index 4 and
        // inserts it at index 1. A drop onto its own place changes and logs nothing.
        if (from != to) {
            // Marks the organizer order as changed on the activity; getView reads this flag.
            activity.changed = true;
            Category moved = (Category) situations.remove(toDataPosition(from));
            situations.add(toDataPosition(to), moved);
            notifyDataSetChanged();
            FlurryAgent.logEvent("MenuSoundPlanEditMove");
        }
    }

    @Override
    public int getCount() {
        // One more than the data size, for the header row: with 5 organizers the list has
        // positions 0 to 5, and position 3 is the header.
        return situations.size() + 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because the header row is disabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != sectionPosition;
    }

    public int getSectionPosition() {
        return sectionPosition;
    }

    public void setSituations(List l) {
        situations = l;
    }

    @Override  // This view type includes the section title.
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Returns null for the header, so callers must handle that position.
     */
    public Category getSituation(int position) {
        return position == sectionPosition
                ? null : (Category) situations.get(toDataPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /* Return the appropriate row layout depending on which position is being bound. */
    @Override
    public int getItemViewType(int position) {
        // 0 is the header, 1 a row above it and 2 a row below it; the three values match
        // getViewTypeCount.
        return (position == sectionPosition) ? 0 : (position < sectionPosition ? 1 : 2);
    }

    /* Map from position in list, to position in data (array) */
    final int toDataPosition(int position) {
        // Positions past the header shift down by one: list 2 stays data 2, and list 4 becomes
        // data 3.
        return position > sectionPosition ? position - 1 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        SoundRowHolder holder;
        int viewType = getItemViewType(position);
        currentHolder = null;

        // Every call inflates a new row instead of reusing convertView, so the holder and the
        // position captured in its listeners always match the row being bound.
        if (viewType != 0) // Not the section view.
        {
            rowView = inflater.inflate(R.layout.list_sound_organiser, parent, false);
            holder = createHolder(rowView, position);
            currentHolder = holder;
            rowView.setTag(holder);

            // When the activity is neither dirty nor resumed, the changed flag is cleared as each
            // row is built.
            if (activity.dirty && !activity.changed) {
                rowView.setTag(holder);
            } else if (activity.dirty == false && activity.resumed == false) {
                activity.changed = false;
                rowView.setTag(holder);
            }

        } else {
            rowView = inflater.inflate(R.layout.section_div, parent, false);
            TextView title = (TextView) rowView.findViewById(R.id.txt_situation);

            // When brandName matches brandKey, the header uses the branded medium font; otherwise
            // it uses the default bold face.
            if (Constants.brandName.equalsIgnoreCase(Constants.brandKey))
                setStyledText(title, hostActivity.getResources().getString(R.string.category_section_situation), Typeface.createFromAsset(activity.getAssets(), "SohoPro-Medium.otf"));
            else {
                title.setText(R.string.category_section_situation);
                title.setTypeface(Typeface.DEFAULT_BOLD);
            }

        }

        // Binds the name and sound count from the mapped data index. A null or empty list leaves
        // the inflated row unbound, and an out-of-range index is printed and skipped.
        if (viewType != 0)
            if (situations != null) {
                if (situations.size() != 0) {
                    holder = (SoundRowHolder) rowView.getTag();
                    try {

                        if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
                            setStyledText(holder.titleView, ((Category) situations.get(toDataPosition(position))).getCategoryName(), typeface);
                            setStyledText(holder.subtitleView, String.valueOf(((Category) situations.get(toDataPosition(position))).getSoundCount()), typeface);
                        } else {
                            holder.titleView.setText(((Category) situations.get(toDataPosition(position))).getCategoryName());
                            holder.subtitleView.setText(String.valueOf(((Category) situations.get(toDataPosition(position))).getSoundCount()));
                        }

                    } catch (IndexOutOfBoundsException i) {
                        i.printStackTrace();
                    }
                }
            }

        return rowView;
    }

    void setStyledText(TextView textView, String text, Typeface typeface) {
        textView.setTypeface(typeface);
        textView.setText(text);
    }
    
    SoundRowHolder createHolder(View v, int position) {

        final SoundRowHolder holder = new SoundRowHolder(this);

        holder.titleView = (TextView) v.findViewById(R.id.edt_category_name);
        holder.subtitleView = (TextView) v.findViewById(R.id.txt_count);
        holder.overflowView = (ImageView) v.findViewById(R.id.img_icon_overflow);
        holder.rearrangeView = (ImageView) v.findViewById(R.id.img_icon_rearrange);

        // Every row except the header gets the rearrange handle shown.
        activity.setImageWithVisibility(holder.rearrangeView, rearrangeIcon, View.VISIBLE);

        // Only the rows below the section header get an overflow menu.
        if (position > sectionPosition) {

            activity.setImageWithVisibility(holder.overflowView, overflowIcon, View.VISIBLE);
            // The row view is kept for the delete action, which passes it to removeItem along with
            // the list.
            final View view = v;

            holder.overflowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is stored on the activity as openMenu, so the activity holds the
                    // menu that is open.
                    activity.openMenu = new PopupMenu(activity, holder.overflowView);
                    activity.openMenu.getMenuInflater().inflate(R.menu.popup_menu, activity.openMenu.getMenu());
                    activity.openMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Menu items are told apart by matching their title against the
                            // localized strings with String.matches, which treats the resource
                            // string as a regular expression.
                            if (item.getTitle().toString().matches(activity.getResources().getString(R.string.situation_contextmenu_rename))) {

                                // Code 200 goes out as the rename dialog opens; each button later
                                // sends 201.
                                activity.broadcastStatus(200);

                                View dialogView = LayoutInflater.from(activity).inflate(R.layout.input_dialogue_for_rename_situation, null);

                                TextView title = (TextView) dialogView.findViewById(R.id.txt_rename_situation);
                                title.setText(activity.getString(R.string.situation_renamesituation_header));
                                TextView subtitle = (TextView) dialogView.findViewById(R.id.txt_situation_name);
                                subtitle.setText(activity.getString(R.string.situation_newsituation_content));

                                AlertDialog.Builder alertDialogueBuilder = new AlertDialog.Builder(activity);
                                alertDialogueBuilder.setView(dialogView);
                                // The input field is kept on the activity as nameInput, and the OK
                                // handler reads it from there.
                                activity.nameInput = (EditText) dialogView.findViewById(R.id.edt_rename_situation);

                                if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
                                    title.setTypeface(Typeface.createFromAsset(activity.getAssets(), "SohoGothicPro-Medium.otf"));
                                    final Typeface typeface1 = Typeface.createFromAsset(activity.getAssets(), "SohoGothicPro-Regular.otf");
                                    subtitle.setTypeface(typeface1);
                                    activity.nameInput.setTypeface(typeface1);
                                }

                                // The hint shows the current name with a background span in the
                                // activity's companyColor, covering the whole text.
                                String whiteToColorConversionString = holder.titleView.getText().toString();
                                SpannableString spanString = new SpannableString(whiteToColorConversionString);
                                spanString.setSpan(new BackgroundColorSpan(activity.companyColor), 0, whiteToColorConversionString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                activity.nameInput.setHint(spanString);

                                alertDialogueBuilder.setCancelable(true).setPositiveButton(
                                        activity.getResources().getString(android.R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Renames only when the text is neither empty nor
                                                // judged blank by isBlank; otherwise the dialog is
                                                // cancelled. Both paths send 201. The category is
                                                // found from the position captured when the row was
                                                // built.
                                                if (!activity.nameInput.getText().toString().matches("") && !activity.isBlank(activity.nameInput.getText().toString())) {
                                                    activity.renameCategory(((Category) situations.get(toDataPosition(position))).getCategoryId(), activity.nameInput.getText().toString());
                                                    activity.broadcastStatus(201);
                                                    FlurryAgent.logEvent("MenuSoundPlanEditRename");
                                                } else {
                                                    dialog.cancel();
                                                    activity.broadcastStatus(201);
                                                }
                                            }
                                        });

                                alertDialogueBuilder.setNegativeButton(
                                        activity.getResources().getString(android.R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                activity.broadcastStatus(201);
                                            }
                                        });

                                AlertDialog alert = alertDialogueBuilder.create();
                                alert.show();

                            } else if (item.getTitle().toString().matches(activity.getResources().getString(R.string.button_delete))) {
                                // The preference is written before removeItem runs, so when the
                                // window next gains focus, BaseActivity's check on Lollipop and
                                // later finds it set and sends 200.
                                activity.preferences.edit().putBoolean(PreferenceKey.UNDO_BAR_SHOWN.preferenceName, true).apply();
                                activity.removeItem(activity.listView, view);
                            }
                            // Returns true for every item, whether or not it matched.
                            return true;
                        }
                    });
                    activity.openMenu.show();
                }
            });
        }
        return holder;
    }

    //endregion
	}
