/*
 * Screen for listing, adding, renaming, reordering and removing categories in a drag-sortable list
 * whose adapter position 3 is a section heading rather than a category. SoundOrganizerRefreshTask
 * loads the list, and actions that change the database start another refresh. A removal only drops
 * the row from the in-memory list and shows an undo bar. The database delete waits until the bar
 * times out after five seconds, another row is removed, or the user leaves the screen.
 * pendingRemoved, removedPosition and undoRunnable carry that deferred delete between removeItem,
 * the undo button and the exit paths.
 */
package com.weldefen.tinnitus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mobeta.android.dslv.DragSortListView;
import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.PreferenceKey;
import com.weldefen.tinnitus.database.Category;
import com.weldefen.tinnitus.database.DatabaseHelper;
import com.weldefen.tinnitus.display.DrawableFactory;
import com.weldefen.tinnitus.views.BackgroundContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("rawtypes")
public class SoundOrganizerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    SoundOrganizerAdapter adapter;

    DrawableFactory iconFactory;

    DatabaseHelper dbHelper;

    View undoBar;

    BackgroundContainer backgroundContainer;

    DragSortListView listView;

    /**
     * Categories in display order, without the heading row. Click and undo handlers index it after
     * removing the heading offset.
     */
    List categories = new ArrayList();

    /**
     * Maps an Integer key to a Category. persistPositions writes each entry with
     * updateCategoryName, and onStop clears it.
     */
    Map pendingOrder = new HashMap<Integer, Category>();

    boolean dirty = false;

    boolean changed = false;

    SharedPreferences preferences;

    boolean resumed = true;

    /**
     * Cleared when the removal slide animation ends, at the same moment the list view is
     * re-enabled.
     */
    boolean animating = false;

    int companyColor;

    /**
     * Item id to the pixel top of each visible row, captured just before a removal. It is used by
     * the next pre-draw pass and then cleared.
     */
    HashMap topPositions = new HashMap();

    /**
     * Category removed from the list but not yet deleted from the database. It is non-null only
     * while an undo is still possible.
     */
    Category pendingRemoved;

    /**
     * Adapter position of the removed row, counted with the heading row included.
     */
    int removedPosition = -1;

    /**
     * The delayed commit posted on undoBar. It is null when no commit is scheduled.
     */
    private Runnable undoRunnable;

    /**
     * Rebound to the input field each time the add dialog opens, and read by addCategory.
     */
    TextView situationInput;

    EditText nameInput;

    /**
     * Set by onCreate so the first onResume does not run a second load, and reset by every
     * onResume.
     */
    boolean skipNextLoad = false;

    PopupMenu openMenu = null;

    @Override
    protected void onStop() {
        super.onStop();
        // Pending order entries are dropped once the screen stops, so they never outlive a stop.
        pendingOrder.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (openMenu != null) {
            openMenu.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;
        // Every resume after the first reloads the list, picking up changes made in screens
        // launched from here.
        if (!skipNextLoad) {
            new SoundOrganizerRefreshTask(this).execute();
        }

        // Re-applies the stored margin flag. setListMargin writes the same value back.
        if (preferences.getBoolean(PreferenceKey.SET_LIST_MARGIN.preferenceName, false)) {
            setListMargin(true);
        } else {
            setListMargin(false);
        }

        skipNextLoad = false;
    }

    private void setListMargin(boolean show) {
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        // Stored synchronously with commit, so the preference always matches the margin last
        // applied.
        preferences.edit().putBoolean(PreferenceKey.SET_LIST_MARGIN.preferenceName, show).commit();
        if (show) {
            int bottomMargin = getResources().getDimensionPixelSize(R.dimen.screen_footer_height);
            marginParams.setMargins(0, 0, 0, bottomMargin);
        } else {
            marginParams.setMargins(0, 0, 0, 0);
        }
        // The new margin only takes effect after a layout pass.
        listView.requestLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_organizer);
        SoundOrganizerActivity.this.overridePendingTransition(R.anim.slide_left, 0);

        dbHelper = DatabaseHelper.getInstance(getApplicationContext());

        listView = (DragSortListView) findViewById(R.id.listview);
        // The adapter handles drops. The drag controller supplies the floating view and also
        // receives touch events.
        adapter = new SoundOrganizerAdapter(this, this, categories);
        listView.setDropListener(adapter);
        SoundDragController dragController = new SoundDragController(this, listView, adapter);
        listView.setFloatViewManager(dragController);
        listView.setOnTouchListener(dragController);
        listView.setAdapter(adapter);

        new SoundOrganizerRefreshTask(this).execute();
        // Must follow the initial load so the onResume that comes next does not start a duplicate
        // refresh.
        skipNextLoad = true;

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        backgroundContainer = (BackgroundContainer) findViewById(R.id.listViewBackground);
        undoBar = findViewById(R.id.undoBar);
        iconFactory = new DrawableFactory(this);

        setupActionBar();

        // ADD SOUNDTYPE TEXT
        TextView textViewAddMoreSound = (TextView) findViewById(R.id.txt_soundtype);

        if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
            Typeface fontMedium = Typeface.createFromAsset(this.getAssets(), "SohoPro-Medium.otf");
            textViewAddMoreSound.setTypeface(fontMedium);
        } else {
            textViewAddMoreSound.setTypeface(Typeface.DEFAULT_BOLD);
        }

        textViewAddMoreSound.setText(getString(R.string.category_section_soundtype));
        // This listener does the click handling; the activity's own onItemClick is empty.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Adapter position 5, for example, maps to categories index 4, while positions 0
                // to 2 map directly.
                if (position != 3) {
                    // position 3 is the section heading
                    if (position > 3) { // Items below the heading are shifted by one
                        position = position - 1;
                    }

                    Intent startCat;

                    // A category with no sounds opens the details screen. Any other opens the
                    // editor with CountNonZero set and SHOW_CHECK_BOX cleared.
                    if (((Category) categories.get(position)).getSoundCount() == 0) {
                        startCat = new Intent(getApplicationContext(), SoundDetailsActivity.class);
                        FlurryAgent.logEvent("MenuSoundPlanCategoryInfo");
                    } else {
                        startCat = new Intent(getApplicationContext(), EditSoundOrganiserActivity.class);
                        startCat.putExtra("CountNonZero", true);
                        preferences.edit().putBoolean(PreferenceKey.SHOW_CHECK_BOX.preferenceName, false).apply();
                    }
                    startCat.putExtra("CategoryId", ((Category) categories.get(position)).getCategoryId());
                    startCat.putExtra("CategoryTitle", ((Category) categories.get(position)).getCategoryName());
                    startActivity(startCat);
                    SoundOrganizerActivity.this.overridePendingTransition(R.anim.slide_in_from_right, 0);
                    new SoundRefreshTask(SoundOrganizerActivity.this).execute();
                }
            }
        });

        FlurryAgent.logEvent("MenuSoundPlanCategory");

    } // end of OnCreate

    // Adds the new Situation the user has entered
    public void addCategory() {
        // The category goes at the end with order size + 1 (e.g. 5 categories gives order 6), and
        // the refresh then reloads the list.
        Category category = new Category(situationInput.getText().toString().trim(), 1, categories.size() + 1);
        dbHelper.insertCategory(category);
        new SoundOrganizerRefreshTask(this).execute();
        FlurryAgent.logEvent("MenuSoundPlanEditAdd");
    }

    // Method rename Situation
    public void renameCategory(int renameID, String renameName) {
        try {
            // Saving the current adapter order before the refresh keeps any drag reordering
            // through the reload. A constraint violation skips both the save and the refresh and
            // only prints the trace.
            dbHelper.renameCategory(renameID, renameName.trim());
            saveOrder();
            new SoundOrganizerRefreshTask(this).execute();
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving commits a deferred removal at once, because cancelUndo removes the timer that
        // would otherwise delete it.
        if (pendingRemoved != null) {
            dbHelper.deleteCategory(pendingRemoved.getCategoryId());
            pendingRemoved = null;
        }
        cancelUndo();
        broadcastStatus(201);
        SoundOrganizerActivity.this.overridePendingTransition(0, R.anim.slide_out_to_right);
        preferences.edit().putBoolean(PreferenceKey.UNDO_BAR_SHOWN.preferenceName, false).apply();
        new SoundRefreshTask(this).execute();
    }

    /**
     * True for an empty or whitespace-only string. A null argument throws from trim.
     */
    boolean isBlank(String text) {
        return text.trim().length() == 0;
    }

    /**
     * Installs a custom action bar view with a title, an add button that opens the new-situation
     * dialog, and a back area that commits any pending removal and closes the screen.
     */
    private void setupActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.action_bar, null);
        actionBar.setCustomView(view);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0.0f);

        ((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);

        final RelativeLayout relativeLayoutBack = (RelativeLayout) view.findViewById(R.id.area_icon_back);
        final RelativeLayout relativeLayoutClose = (RelativeLayout) view.findViewById(R.id.area_icon_close);

        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        TextView soundTypeScreenTitle = (TextView) view.findViewById(R.id.txt_title);

        if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
            Typeface fontBold = Typeface.createFromAsset(this.getAssets(), "SohoPro-Bold.otf");
            soundTypeScreenTitle.setTypeface(fontBold);
        } else {
            soundTypeScreenTitle.setTypeface(null, Typeface.BOLD);
        }

        soundTypeScreenTitle.setText(getString(R.string.menuitem_soundplan));

        ImageView addIconView = (ImageView) view.findViewById(R.id.img_icon_add);
        // Read from preferences with Constants.defaultCompanyColor as fallback, and used to
        // recolor the add icon from the default color to this color.
        companyColor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(PreferenceKey.COMPANY_COLOR.preferenceName,
                Constants.defaultCompanyColor);
        addIconView.setImageDrawable(iconFactory.getRecoloredDrawable(R.raw.icon_add, Constants.defaultCompanyColor, companyColor));
        relativeLayoutClose.setOnClickListener(new View.OnClickListener() {

            // ADD SITUATION DIALOG POP UP
            @Override
            public void onClick(View v) {

                // Status 200 is sent when the dialog opens, and 201 after either dialog button is
                // pressed.
                broadcastStatus(200);
                LayoutInflater inflater = LayoutInflater.from(SoundOrganizerActivity.this);
                View subView = inflater.inflate(R.layout.input_dialogue_for_add_situation, null);

                TextView situationContent = (TextView) subView.findViewById(R.id.txt_new_situation);
                situationContent.setText(getString(R.string.situation_newsituation_header));

                TextView situationText = (TextView) subView.findViewById(R.id.txt_situation_name);
                situationText.setText(getString(R.string.situation_newsituation_content));

                if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
                    Typeface fontMedium = Typeface.createFromAsset(SoundOrganizerActivity.this.getAssets(), "SohoGothicPro-Medium.otf");
                    situationContent.setTypeface(fontMedium);
                    Typeface fontRegular = Typeface.createFromAsset(SoundOrganizerActivity.this.getAssets(), "SohoGothicPro-Regular.otf");
                    situationText.setTypeface(fontRegular);
                }

                situationInput = (TextView) subView.findViewById(R.id.edt_add_situation);
                AlertDialog.Builder builder = new AlertDialog.Builder(SoundOrganizerActivity.this);
                builder.setView(subView);
                builder.setCancelable(true)
                        .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                            // Dialog opens, user keys in valid entry and hits
                            // OK. New situation will be added
                            public void onClick(DialogInterface dialog, int id) {
                                // matches("") is true only for an empty string, and isBlank also
                                // catches input such as three spaces. Either case cancels the
                                // dialog without adding.
                                if (situationInput.getText().toString().matches("") || isBlank(situationInput.getText().toString())) {
                                    dialog.cancel();
                                } else {
                                    addCategory();
                                }
                                broadcastStatus(201);
                            }
                        });
                builder.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                    // Dialog opens, user hits cancel to leave this action. No new situation is added.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        broadcastStatus(201);
                    }
                });
                builder.create().show();

            }
        });

        ImageView backArrow = (ImageView) findViewById(R.id.img_back_arrow);
        backArrow.setColorFilter(Color.argb(255, 0, 0, 0));

        relativeLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same commit as onBackPressed, so a removal cannot be lost when leaving through
                // the toolbar.
                if (pendingRemoved != null) {
                    dbHelper.deleteCategory(pendingRemoved.getCategoryId());
                    pendingRemoved = null;
                }

                preferences.edit().putBoolean(PreferenceKey.UNDO_BAR_SHOWN.preferenceName, false).apply();
                cancelUndo();

                broadcastStatus(201);

                returningFromOverlay = true;
                finish();
                SoundOrganizerActivity.this.overridePendingTransition(0, R.anim.slide_out_to_right);
                new SoundRefreshTask(SoundOrganizerActivity.this).execute();

            }
        });
    }

    /**
     * Builds the list of category ids in display order, skipping the heading at position 3. With 7
     * adapter rows, positions 0, 1, 2, 4, 5 and 6 fill indices 0 to 5. Each add lands at the
     * current list size, since i increases by one and the heading is skipped exactly once.
     */
    final void saveOrder() {
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < adapter.getCount(); ++i) {
            if (i != 3) {

                Category category = adapter.getSituation(i);
                if (i > 3) {
                    order.add(i - 1, Integer.valueOf(category.getCategoryId()));
                } else {
                    order.add(i, Integer.valueOf(category.getCategoryId()));
                }

            }
        }
        dbHelper.updateCategoryOrder(order);
    }

    final void persistPositions() {
        // Each entry passes the category's name together with its map key to updateCategoryName.
        for (Map.Entry<Integer, Category> entry : (Set<Map.Entry<Integer, Category>>) pendingOrder.entrySet()) {
            dbHelper.updateCategoryName((entry.getValue()).getCategoryName(), entry.getKey());
        }
    }

    /**
     * Empty; clicks are handled by the listener set in onCreate.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
    }

    void setImageWithVisibility(ImageView imageView, Drawable imageDrawable, int visibility) {
        imageView.setImageDrawable(imageDrawable);
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        imageView.setVisibility(visibility);
    }

    /**
     * Removes the category shown by view and animates the remaining rows into their new places.
     * The tops of the other visible rows are recorded by item id before the data changes. After
     * the list redraws, each row is offset back to its old top and slid to its new one over 150
     * ms.
     */
    void removeItem(final ListView list, View view) {
        // Store the current visible views
        final int first = list.getFirstVisiblePosition();
        for (int i = 0; i < list.getChildCount(); ++i) {
            View child = list.getChildAt(i);
            if (child != view) {
                long itemId = adapter.getItemId(first + i);
                topPositions.put(itemId, child.getTop());
            }
        }
        // The removed row's own top is not stored, so it is not matched during the pre-draw pass.
        removedPosition = listView.getPositionForView(view);

        if (pendingRemoved != null) {
            // If a previous item has been deleted but the undobar
            // hasn't timed out delete it immediately.
            dbHelper.deleteCategory(pendingRemoved.getCategoryId());
            FlurryAgent.logEvent("MenuSoundPlanEditRemove");
        }
        // Replacing pendingRemoved only after the delete above means at most one removal waits for
        // undo.
        pendingRemoved = adapter.getSituation(removedPosition);
        categories.remove(pendingRemoved);

        adapter.notifyDataSetChanged();

        showCategoryUndoBar();
        final ViewTreeObserver observer = list.getViewTreeObserver();

        final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

            public boolean onPreDraw() {
                // Removed at once so the animation setup runs only for the first frame after the
                // data change.
                observer.removeOnPreDrawListener(this);

                // Only the first animated row gets the end action that hides the background,
                // clears animating and re-enables the list. If no row moves, no end action is
                // attached.
                boolean moreAnimations = true;

                int first = list.getFirstVisiblePosition();
                for (int i = 0; i < list.getChildCount(); ++i) {
                    final View child = list.getChildAt(i);
                    long itemId = adapter.getItemId(first + i);
                    Integer startTop = (Integer) topPositions.get(itemId);
                    int top = child.getTop();
                    if (startTop != null) {
                        // Rows whose top did not change need no animation.
                        if (startTop == top) {
                            continue;
                        }
                        // With startTop 300 and top 180, delta is 120. The row is drawn at its old
                        // place and slides up to its new one.
                        int delta = startTop - top;
                        child.setTranslationY(delta);
                        ViewPropertyAnimator animator = child.animate().setDuration(150L).translationY(0);

                        if (moreAnimations) {
                            animator.withEndAction(new Runnable() {
                                public void run() {
                                    backgroundContainer.hideBackground();
                                    animating = false;
                                    listView.setEnabled(true);
                                }
                            });
                            moreAnimations = false;
                        }
                    } else {
                        // New views slide in from one row above or below
                        int childHeight = child.getHeight() + list.getDividerHeight();
                        // The top row starts one row-height above its slot, and the others start
                        // one below. With height 100 and divider 2, the offset is 102 px.
                        int startPosition = top + ((i > 0) ? childHeight : -childHeight);

                        int delta = startPosition - top;
                        child.setTranslationY(delta);

                        ViewPropertyAnimator animator = child.animate().setDuration(150L).translationY(0);

                        if (moreAnimations) {
                            animator.withEndAction(new Runnable() {
                                public void run() {
                                    backgroundContainer.hideBackground();
                                    animating = false;
                                    listView.setEnabled(true);
                                }
                            });
                            moreAnimations = false;
                        }
                    }

                }
                // Cleared so the next removal starts from a fresh snapshot.
                topPositions.clear();
                return true;
            }
        };

        observer.addOnPreDrawListener(preDrawListener);
    }

    /**
     * Unposts the scheduled commit. Does nothing when none is scheduled.
     */
    final void cancelUndo() {
        if (undoRunnable != null) {
            undoBar.removeCallbacks(undoRunnable);
            undoRunnable = null;
        }
    }

    /**
     * Shows the undo bar and schedules the deferred delete. An earlier timer is cancelled first,
     * so only one commit is ever pending. When the timer fires, it hides the bar, deletes
     * pendingRemoved if still set, and resets UNDO_BAR_SHOWN. It broadcasts 201 only when
     * undoBarPending is false.
     */
    private void showCategoryUndoBar() {
        cancelUndo();
        undoBar.setVisibility(View.VISIBLE);
        broadcastStatus(200);

        undoRunnable = new Runnable() {
            @Override
            public void run() {
                undoBar.setVisibility(View.GONE);
                if (pendingRemoved != null) {
                    dbHelper.deleteCategory(pendingRemoved.getCategoryId());
                }
                pendingRemoved = null;
                SoundOrganizerActivity.this.overridePendingTransition(0, R.anim.slide_out);
                if (!undoBarPending)
                    broadcastStatus(201);
                preferences.edit().putBoolean(PreferenceKey.UNDO_BAR_SHOWN.preferenceName, false).apply();
            }
        };

        // The removal stays undoable for 5000 ms.
        undoBar.postDelayed(undoRunnable, 5000L);

        TextView description = (TextView) undoBar.findViewById(R.id.txt_deleted);

        int color = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(PreferenceKey.COMPANY_COLOR.preferenceName,
                Constants.defaultCompanyColor);
        Button undoButton = (Button) undoBar.findViewById(R.id.btn_undo);
        // The undo button text uses the company color, falling back to the default.
        undoButton.setTextColor(color);

        // set the correct font for this activity
        if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
            Typeface fontRegular = Typeface.createFromAsset(SoundOrganizerActivity.this.getAssets(), "SohoPro-Regular.otf");
            description.setTypeface(fontRegular);
            undoButton.setTypeface(Typeface.createFromAsset(SoundOrganizerActivity.this.getAssets(), "SohoPro-Regular.otf"));
        }

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pendingRemoved != null) {
                    undoBar.setVisibility(View.GONE);
                    // removedPosition counts the heading row, and is mapped past it to the list
                    // index for reinsertion. Nothing is deleted from the database, because the
                    // delete had not happened yet.
                    categories.add(adapter.toDataPosition(removedPosition), pendingRemoved);
                    // The timer is left posted. When it fires, pendingRemoved is null, so nothing
                    // is deleted and it only hides the bar.
                    adapter.notifyDataSetChanged();
                    pendingRemoved = null;
                    preferences.edit().putBoolean(PreferenceKey.UNDO_BAR_SHOWN.preferenceName, false).apply();
                    broadcastStatus(201);
                }
            }
        });
    }

}
