/*
 * Exercises the sound organizer screen, where the sound types sit above a "Situations" header row
 * and the situations follow it. The tests drag rows, add situations, rename and remove them with
 * undo, open the details and sound editor screens, and check what DatabaseHelper has stored. The
 * list is a DragSortListView, so rows are read through getInputAdapter(). After each action the
 * test advances host time by 50 ms before asserting, and host.follow moves to the activity that
 * the last screen started.
 */
package com.weldefen.tinnitus.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.weldefen.tinnitus.AppHost;
import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.database.Category;
import com.weldefen.tinnitus.database.DatabaseHelper;
import com.weldefen.tinnitus.service.SoundPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundPlanTest {

	AppHost host;
	ActivityController<SoundOrganizerActivity> controller;
	SoundOrganizerActivity plan;
	DragSortListView list;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.holdTasks();
		controller = Robolectric.buildActivity(SoundOrganizerActivity.class).setup();
		plan = controller.get();
		list = plan.findViewById(R.id.listview);
		host.releaseTasks(list);
		host.advance(Duration.ofMillis(50));
	}

	/**
	 * Builds each row fresh from the adapter; the header row has no edt_category_name, so it is
	 * read as a bare TextView and wrapped in dashes, giving "-Situations-".
	 */
	List<String> shownRows() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getInputAdapter().getCount(); i++) {
			View row = list.getInputAdapter().getView(i, null, list);
			TextView name = row.findViewById(R.id.edt_category_name);
			rows.add(name == null ? "-" + ((TextView) row).getText() + "-" : name.getText().toString());
		}
		return rows;
	}

	/**
	 * Reads the categories straight from the database, so the header row never appears and the
	 * stored order can be compared.
	 */
	List<String> storedNames() {
		List<String> names = new ArrayList<>();
		for (Object category : DatabaseHelper.getInstance(host.app).getAllCategories()) {
			names.add(((Category) category).getCategoryName());
		}
		return names;
	}

	void addSituation(String name) {
		// The action bar's area_icon_close opens the add dialog here; OK is pressed whatever the
		// name is.
		plan.getSupportActionBar().getCustomView().findViewById(R.id.area_icon_close).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.edt_add_situation)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.advance(Duration.ofMillis(50));
	}

	/** Picks an item of the menu of the situation at the given list position. */
	void situationMenu(int position, int item) {
		// getChildAt counts from the first visible row, so the list position is turned into a
		// child index; menu item 0 renames and item 1 removes.
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.img_icon_overflow).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
		host.advance(Duration.ofMillis(50));
	}

	@Test
	public void planListsSoundTypesAboveSituations() {
		assertEquals(List.of("Soothing sounds", "Background sounds", "Interesting sounds", "-Situations-",
				"Falling asleep", "Waking up", "Reading", "Working", "Relaxing", "Planning", "Driving"), shownRows());
		assertEquals("Sound types", ((TextView) plan.findViewById(R.id.txt_soundtype)).getText().toString());
		// Row 3, the header, is disabled, so it cannot be clicked.
		assertFalse(list.getInputAdapter().isEnabled(3));
	}

	@Test
	public void droppedRowMovesAndTheOrderIsSavedOnLeaving() {
		// DragSortListView hands a finished drag to the drop listener as moveItem does.
		list.moveItem(10, 4);
		assertEquals("Driving", shownRows().get(4));
		assertEquals("Falling asleep", shownRows().get(5));
		plan.onBackPressed();
		host.settle();
		// Back stores the new order; without the header, Driving is the fourth stored name, at
		// index 3.
		assertEquals(List.of("Soothing sounds", "Background sounds", "Interesting sounds", "Driving",
				"Falling asleep", "Waking up", "Reading", "Working", "Relaxing", "Planning"), storedNames());
	}

	/** A finger put down on the given view, as the list sees it. */
	MotionEvent touch(View view) {
		// The same point is wanted in two coordinate systems, so both the view's and the list's
		// screen locations are read.
		int[] onScreen = new int[2];
		int[] listOnScreen = new int[2];
		view.getLocationOnScreen(onScreen);
		list.getLocationOnScreen(listOnScreen);
		// Five pixels in from the view's top-left corner, so the point lands inside the view's
		// bounds.
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, onScreen[0] + 5, onScreen[1] + 5, 0);
		// The list reads the point in its own coordinates and the handle's bounds on the screen.
		event.setLocation(onScreen[0] + 5 - listOnScreen[0], onScreen[1] + 5 - listOnScreen[1]);
		return event;
	}

	@Test
	public void dragStartsOnlyFromARowsHandle() {
		SoundDragController drag = new SoundDragController(plan, list, (SoundOrganizerAdapter) list.getInputAdapter());
		host.advance(Duration.ofMillis(50));
		// Row 5's rearrange handle starts a drag at position 5, while another part of the same row
		// and the header row both return -1; child index equals position only while the list is
		// scrolled to the top.
		assertEquals(5, drag.startDragPosition(touch(list.getChildAt(5).findViewById(R.id.img_icon_rearrange))));
		assertEquals(-1, drag.startDragPosition(touch(list.getChildAt(5).findViewById(R.id.txt_count))));
		assertEquals(-1, drag.startDragPosition(touch(list.getChildAt(3))));
	}

	@Test
	public void addDialogAppendsASituationButNotABlankOne() {
		// Gym becomes row 11, after the ten categories and the header.
		addSituation("Gym");
		assertEquals("Gym", shownRows().get(11));
		addSituation("   ");
		addSituation("");
		// The blank and empty names add nothing: 12 rows, made of 10 categories, the header and
		// Gym, and 11 stored names.
		assertEquals(12, list.getInputAdapter().getCount());
		assertEquals(11, storedNames().size());
	}

	@Test
	public void situationMenuRenamesAndRemovesWithUndo() {
		situationMenu(4, 0);
		AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((TextView) rename.findViewById(R.id.edt_rename_situation)).setText("  ");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.advance(Duration.ofMillis(50));
		assertEquals("Falling asleep", shownRows().get(4));
		situationMenu(4, 0);
		rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((TextView) rename.findViewById(R.id.edt_rename_situation)).setText("Bedtime");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.advance(Duration.ofMillis(50));
		assertEquals("Bedtime", shownRows().get(4));
		assertTrue(storedNames().contains("Bedtime"));

		View undoBar = plan.findViewById(R.id.undoBar);
		// Removing Waking up takes its row out at once, so Reading moves up to 5 and the undo bar
		// appears; undo puts the row back.
		situationMenu(5, 1);
		assertEquals("Reading", shownRows().get(5));
		assertEquals(View.VISIBLE, undoBar.getVisibility());
		undoBar.findViewById(R.id.btn_undo).performClick();
		assertEquals("Waking up", shownRows().get(5));
		host.advance(Duration.ofSeconds(5));
		assertTrue(storedNames().contains("Waking up"));

		// A removal without undo stays in the database until the 5 s undo window passes; only then
		// is the row deleted and the bar hidden.
		situationMenu(5, 1);
		assertTrue(storedNames().contains("Waking up"));
		host.advance(Duration.ofSeconds(5));
		assertFalse(storedNames().contains("Waking up"));
		assertEquals(View.GONE, undoBar.getVisibility());
	}

	@Test
	public void emptyCategoryOpensDetailsAndItsInfo() throws Exception {
		// A sound type with no sounds opens details with its importance and an info button; the
		// info screen's text starts with the name and carries spans.
		list.performItemClick(null, 0, 0);
		SoundDetailsActivity details = host.follow(plan, SoundDetailsActivity.class);
		assertEquals("Soothing sounds", ((TextView) details.findViewById(R.id.txt_header_name)).getText().toString());
		assertEquals("Very important", ((TextView) details.findViewById(R.id.txt_importance)).getText().toString());
		assertEquals(View.VISIBLE, details.findViewById(R.id.btn_info).getVisibility());
		details.findViewById(R.id.btn_info).performClick();
		SoundInfoActivity info = host.follow(details, SoundInfoActivity.class);
		TextView text = info.findViewById(R.id.txt_full_screen);
		assertTrue(text.getText().toString().startsWith("Soothing sounds\n"));
		assertTrue(((Spanned) text.getText()).getSpans(0, text.length(), Object.class).length > 0);

		// Position 6 is a situation, Reading; situations get the "Situation" header and no info
		// button.
		list.performItemClick(null, 6, 6);
		SoundDetailsActivity situation = host.follow(plan, SoundDetailsActivity.class);
		assertEquals("Situation", ((TextView) situation.findViewById(R.id.txt_header_name)).getText().toString());
		assertEquals(View.INVISIBLE, situation.findViewById(R.id.btn_info).getVisibility());
		// The close icon finishes details and starts the editor, which is followed inside
		// holdTasks/releaseTasks so that its nine sounds are loaded.
		situation.getSupportActionBar().getCustomView().findViewById(R.id.area_icon_close).performClick();
		assertTrue(situation.isFinishing());
		host.holdTasks();
		EditSoundOrganiserActivity editor = host.follow(situation, EditSoundOrganiserActivity.class);
		ListView sounds = editor.findViewById(R.id.list_relief_sound);
		host.releaseTasks(sounds);
		assertEquals(9, sounds.getAdapter().getCount());

		// A tap before the player service has connected plays nothing and keeps the screen up.
		shadowOf(host.app).declareComponentUnbindable(new ComponentName(host.app, SoundPlayerService.class));
		// A second editor is built while the player service cannot be bound, and a tap on its
		// first sound must not start playback.
		EditSoundOrganiserActivity unbound = Robolectric.buildActivity(EditSoundOrganiserActivity.class, editor.getIntent()).setup().get();
		host.settle();
		((ListView) unbound.findViewById(R.id.list_relief_sound)).performItemClick(null, 0, 0);
		assertFalse(host.service.isPlaying());
	}

	@Test
	public void soundEditorSavesCheckedSoundsAndClearsThem() {
		// Position 1 is Background sounds, the category with id 2 in the database.
		list.performItemClick(null, 1, 1);
		SoundDetailsActivity details = host.follow(plan, SoundDetailsActivity.class);
		details.getSupportActionBar().getCustomView().findViewById(R.id.area_icon_close).performClick();
		EditSoundOrganiserActivity editor = host.follow(details, EditSoundOrganiserActivity.class);
		ListView sounds = editor.findViewById(R.id.list_relief_sound);
		TextView done = editor.getSupportActionBar().getCustomView().findViewById(R.id.btn_done);
		assertEquals("Save", done.getText().toString());
		((CheckBox) sounds.getAdapter().getView(0, null, sounds).findViewById(R.id.check_sound)).performClick();
		((CheckBox) sounds.getAdapter().getView(5, null, sounds).findViewById(R.id.check_sound)).performClick();
		// Rows 0 and 5 are checked; Save then switches the button to Edit and narrows the list to
		// the two saved sounds.
		host.advance(Duration.ofSeconds(1));
		done.performClick();
		host.settle();
		assertEquals("Edit", done.getText().toString());
		assertEquals(2, sounds.getAdapter().getCount());
		assertEquals(2, DatabaseHelper.getInstance(host.app).getSoundsInCategory(2).size());

		// The second of the two saved sounds, Rain, plays and shows in the player bar.
		sounds.performItemClick(null, 1, 1);
		host.settle();
		assertTrue(host.service.isPlaying());
		assertEquals("Rain", ((TextView) host.overlays().get(0).findViewById(R.id.relief_sound_name)).getText().toString());

		// Leaving for another screen of the app, with other processes listed before this one.
		ActivityManager.RunningAppProcessInfo system = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo();
		system.processName = "system";
		app.processName = host.app.getPackageName();
		shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(system, app));
		controller.pause().stop();
		assertFalse(BaseActivity.undoBarPending);
		controller.restart().start().resume();
		host.advance(Duration.ofMillis(50));
		// After the restart, the category's count reads 2, and tapping it goes straight to the
		// editor instead of details.
		assertEquals("2", ((TextView) list.getInputAdapter().getView(1, null, list).findViewById(R.id.txt_count)).getText().toString());
		list.performItemClick(null, 1, 1);
		EditSoundOrganiserActivity saved = host.follow(plan, EditSoundOrganiserActivity.class);
		ListView savedSounds = saved.findViewById(R.id.list_relief_sound);
		assertEquals(2, savedSounds.getAdapter().getCount());
		// In saved mode the checkboxes are hidden.
		assertEquals(View.GONE, savedSounds.getAdapter().getView(0, null, savedSounds).findViewById(R.id.check_sound).getVisibility());

		TextView edit = saved.getSupportActionBar().getCustomView().findViewById(R.id.btn_done);
		host.advance(Duration.ofSeconds(1));
		// Edit brings back all nine sounds; unchecking the two saved ones and pressing again
		// empties category 2, and the emptied editor then starts SoundDetailsActivity.
		edit.performClick();
		host.settle();
		assertEquals(9, savedSounds.getAdapter().getCount());
		((CheckBox) savedSounds.getAdapter().getView(0, null, savedSounds).findViewById(R.id.check_sound)).performClick();
		((CheckBox) savedSounds.getAdapter().getView(5, null, savedSounds).findViewById(R.id.check_sound)).performClick();
		host.advance(Duration.ofSeconds(1));
		edit.performClick();
		host.settle();
		assertEquals(0, DatabaseHelper.getInstance(host.app).getSoundsInCategory(2).size());
		host.follow(saved, SoundDetailsActivity.class);
	}
}
