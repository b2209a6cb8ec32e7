/*
 * Tests DatabaseHelper against a database filled with the defaults: nine sounds and ten
 * categories, where ids 1 to 3 have type 0 and the situations from id 4 on have type 1. The tests
 * cover inserting the defaults twice, replacing the sounds of a category along with its count,
 * deleting a sound or a category, renaming, reordering, and closing cursors.
 */
package com.weldefen.tinnitus.database;

import com.weldefen.tinnitus.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	DatabaseHelper db;

	@Before
	public void setUp() throws Exception {
		db = DatabaseHelper.getInstance(new AppHost().app);
		db.populateSounds();
		db.populateCategories();
	}

	/**
	 * Finds a category by id in what getAllCategories returns, or null when no category has that
	 * id.
	 */
	Category category(int id) {
		for (Object category : db.getAllCategories()) {
			if (((Category) category).getCategoryId() == id) {
				return (Category) category;
			}
		}
		return null;
	}

	@Test
	public void defaultsAreInsertedOnce() {
		// Populating a second time adds nothing: the counts stay 9 and 10.
		db.populateSounds();
		db.populateCategories();
		assertEquals(9, db.getAllSounds().size());
		assertEquals(10, db.getAllCategories().size());
		assertEquals(0, category(3).getCategoryType());
		assertEquals(1, category(4).getCategoryType());
		assertEquals("Falling asleep", category(4).getCategoryName());
	}

	@Test
	public void savingSoundsReplacesACategorysSoundsAndCount() {
		db.setSoundsForCategory(List.of(1, 2, 3), 1);
		// A later save replaces the earlier one, so {2, 5} leaves a count of 2, not 5; passing
		// null clears the category to 0.
		db.setSoundsForCategory(List.of(2, 5), 1);
		assertEquals(2, db.getSoundsInCategory(1).size());
		assertEquals(2, category(1).getSoundCount());
		db.setSoundsForCategory(null, 1);
		assertEquals(0, db.getSoundsInCategory(1).size());
		assertEquals(0, category(1).getSoundCount());
	}

	@Test
	public void deletingASoundTakesItOutOfEveryCategory() {
		Sound imported = new Sound("Ocean", "/sdcard/ocean.mp3", 1, -1);
		db.insertSound(imported);
		// The same sound inserted again gives -1; the first insert took id 10, after the nine
		// defaults.
		assertEquals(-1, db.insertSound(imported));
		db.setSoundsForCategory(List.of(2, 10), 1);
		db.setSoundsForCategory(List.of(10), 5);
		// Deleting sound 10 drops category 1 from 2 sounds to 1 and category 5 from 1 to 0.
		db.deleteSound(10);
		assertEquals(0, db.getSoundsWithTypeOne().size());
		assertEquals(1, category(1).getSoundCount());
		assertEquals(0, category(5).getSoundCount());
		assertEquals(0, db.getCategoriesOfSound(10).size());

		// Deleting a category removes its links to sounds but keeps all nine sounds.
		db.deleteCategory(1);
		assertEquals(9, db.getAllCategories().size());
		assertEquals(0, db.getCategoriesOfSound(2).size());
		assertEquals(9, db.getAllSounds().size());
	}

	@Test
	public void renamingShowsTheNewNameAndOrderFollowsTheList() {
		// updateCategoryName leaves the name that getAllCategories reports unchanged, while
		// renameCategory changes it.
		db.updateCategoryName("Hidden", 6);
		assertEquals("Reading", category(6).getCategoryName());
		db.renameCategory(6, "Studying");
		assertEquals("Studying", category(6).getCategoryName());

		List<Integer> order = new ArrayList<>();
		for (int id = 10; id >= 1; id--) {
			order.add(id);
		}
		// The ids given from 10 down to 1 set the order of getAllCategories: 10 comes first and 1
		// last.
		db.updateCategoryOrder(order);
		assertEquals(10, ((Category) db.getAllCategories().get(0)).getCategoryId());
		assertEquals(1, ((Category) db.getAllCategories().get(9)).getCategoryId());
	}

	@Test
	public void everyReadClosesItsCursor() {
		// Counts the close-guard errors before the reads, so only cursors left open by these reads
		// would raise the count.
		int open = ShadowCloseGuard.getErrors().size();
		db.getAllSounds();
		db.getSoundsWithTypeOne();
		db.getAllCategories();
		db.getSoundsInCategory(1);
		db.getCategoriesOfSound(1);
		assertEquals(open, ShadowCloseGuard.getErrors().size());
	}
}
