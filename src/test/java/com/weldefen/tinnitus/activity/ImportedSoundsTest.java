/*
 * Covers the way to imported sounds: relief sounds' import icon opens the import screen, and that
 * screen's icon opens the add screen, which lists AppHost's three media store rows. Picking a row
 * stores it and finishes the add screen. The import screen then reloads on restart, with its
 * background tasks held and released, so the test can check that the list and its adapter agree.
 * Tests read what was stored straight from DatabaseHelper, alongside what each list shows.
 */
package com.weldefen.tinnitus.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.weldefen.tinnitus.AppHost;
import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.database.DatabaseHelper;
import com.weldefen.tinnitus.database.Sound;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportedSoundsTest {

	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	static String text(ListView list, int position) {
		// Builds a new row view for the position from the adapter, so it does not depend on which
		// rows the ListView has laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txt_name)).getText().toString();
	}

	List<Sound> imported() {
		// Reads the database directly, so tests see what was stored rather than what a list shows.
		return DatabaseHelper.getInstance(host.app).getSoundsWithTypeOne();
	}

	ActivityController<ReliefSoundsActivity> openReliefSounds() {
		ActivityController<ReliefSoundsActivity> relief = Robolectric.buildActivity(ReliefSoundsActivity.class).setup();
		// Settling lets the relief list finish loading.
		host.settle();
		return relief;
	}

	/** Opens the import screen from relief sounds' import icon. */
	ActivityController<ImportSoundsActivity> openImports(ActivityController<ReliefSoundsActivity> relief) {
		relief.get().getSupportActionBar().getCustomView().findViewById(R.id.area_icon_close).performClick();
		// The import screen is built from the intent that the relief screen actually started.
		ActivityController<ImportSoundsActivity> imports = Robolectric.buildActivity(ImportSoundsActivity.class,
				shadowOf(relief.get()).getNextStartedActivity()).setup();
		host.settle();
		return imports;
	}

	void addFromDevice(ActivityController<ImportSoundsActivity> imports, String title) throws Exception {
		imports.get().getSupportActionBar().getCustomView().findViewById(R.id.area_icon_close).performClick();
		AddSoundActivity add = host.follow(imports.get(), AddSoundActivity.class);
		ListView list = add.findViewById(R.id.list_add_sound);
		// Clicks every row whose title matches; if nothing matches, nothing is clicked and the
		// isFinishing check below fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(list, i).equals(title)) {
				list.performItemClick(null, i, i);
			}
		}
		host.settle();
		assertTrue(add.isFinishing());
		// Held from before the restart, so the reload's background work waits until releaseTasks
		// runs it on another thread.
		host.holdTasks();
		// Returns to the import screen, which the add screen had covered.
		imports.pause().stop().restart().start().resume();
		host.releaseTasks(imports.get().findViewById(R.id.list_import_sound));
	}

	@Test
	public void importScreenShowsNoImportsWhileThereAreNone() {
		ActivityController<ReliefSoundsActivity> relief = openReliefSounds();
		ImportSoundsActivity imports = openImports(relief).get();
		assertEquals(View.VISIBLE, imports.findViewById(R.id.info_layout).getVisibility());
		assertEquals("No imported sounds", ((TextView) imports.findViewById(R.id.txt_info)).getText().toString());
		assertEquals(View.GONE, imports.findViewById(R.id.list_import_sound).getVisibility());
	}

	@Test
	public void addScreenListsDeviceAudioAndFiltersByTitlePrefix() {
		AddSoundActivity add = Robolectric.buildActivity(AddSoundActivity.class).setup().get();
		ListView list = add.findViewById(R.id.list_add_sound);
		// The three rows are AppHost's DEVICE_AUDIO entries.
		assertEquals(3, list.getAdapter().getCount());
		SearchView search = add.findViewById(R.id.search);
		// rain matches Rainfall at night and Rain on a roof at the start of their titles, ignoring
		// case.
		search.setQuery("rain", false);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Rainfall at night", text(list, 0));
		assertEquals("Rain on a roof", text(list, 1));
		search.setQuery("roof", false);
		// roof appears only inside a title, never at its start, so nothing matches.
		assertEquals(0, list.getAdapter().getCount());
		search.setQuery("", false);
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void addedSoundIsListedAndPlays() throws Exception {
		ActivityController<ReliefSoundsActivity> relief = openReliefSounds();
		ActivityController<ImportSoundsActivity> imports = openImports(relief);
		addFromDevice(imports, "Ocean waves");

		assertEquals(1, imported().size());
		// The stored URI is the file path from the media row's DATA column.
		assertEquals("/sdcard/Music/ocean.mp3", imported().get(0).getSoundUri());
		ListView importList = imports.get().findViewById(R.id.list_import_sound);
		assertEquals(View.VISIBLE, importList.getVisibility());
		assertEquals("Ocean waves", text(importList, 0));

		imports.pause().stop().destroy();
		relief.pause().stop().restart().start().resume();
		host.settle();
		ListView reliefList = relief.get().findViewById(R.id.list_relief_sound);
		assertEquals(10, reliefList.getAdapter().getCount());
		// The imported sound is listed last, after nine other rows.
		assertEquals("Ocean waves", text(reliefList, 9));
		reliefList.performItemClick(null, 9, 9);
		host.settle();
		assertTrue(host.service.isPlaying());
		// The first overlay is the player bar, which names the sound being played.
		assertEquals("Ocean waves", ((TextView) host.overlays().get(0).findViewById(R.id.relief_sound_name)).getText().toString());
	}

	@Test
	public void removalCanBeUndoneUntilItIsDeleted() throws Exception {
		ActivityController<ReliefSoundsActivity> relief = openReliefSounds();
		ActivityController<ImportSoundsActivity> imports = openImports(relief);
		addFromDevice(imports, "Ocean waves");
		addFromDevice(imports, "Rain on a roof");
		ImportSoundsActivity screen = imports.get();
		ListView list = screen.findViewById(R.id.list_import_sound);
		View undoBar = screen.findViewById(R.id.undoBar);

		// The row is built anew, and tapping its delete icon removes position 0 from the list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.img_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, undoBar.getVisibility());
		undoBar.findViewById(R.id.btn_undo).performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Ocean waves", text(list, 0));
		assertEquals(View.GONE, undoBar.getVisibility());

		// The next removal deletes the one before it at once.
		list.getAdapter().getView(0, null, list).findViewById(R.id.img_delete).performClick();
		// The second tap removes the new first row and commits Ocean waves' deletion, leaving 1
		// sound in the database. Rain on a roof stays pending until the 5 s below run out, and
		// then it is gone too.
		list.getAdapter().getView(0, null, list).findViewById(R.id.img_delete).performClick();
		assertEquals(1, imported().size());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.list_import_sound).getVisibility());
		host.advance(Duration.ofSeconds(5));
		assertEquals(0, imported().size());
		assertEquals(View.GONE, undoBar.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.info_layout).getVisibility());
	}
}
