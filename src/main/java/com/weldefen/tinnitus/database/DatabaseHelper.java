/*
 * Manages the app's SQLite database of sounds, categories and a soundcategory link table that
 * pairs sound ids with category ids. One shared helper opens a writable connection in its
 * constructor, and every query method uses that connection. populateSounds and populateCategories
 * insert the built-in rows once each, guarded by shared-preference flags. Each category row also
 * stores a sound count, which setSoundsForCategory and deleteSound update in step with the link
 * rows.
 */
package com.weldefen.tinnitus.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.PreferenceKey;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "tinnitus.db";
	private Context context;
	/**
	 * Created from the first context passed to getInstance and reused after that.
	 */
	private static DatabaseHelper instance = null;
	private static final int DATABASE_VERSION = 5;
	SQLiteDatabase database;
	SharedPreferences preferences;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		// Opening here runs onCreate or onUpgrade first when needed, so the tables exist before
		// any other method is called.
		this.database = this.getWritableDatabase();
		preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

	/**
	 * Later calls return the existing helper and ignore their context argument.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	/**
	 * Does nothing once SOUNDS_CREATED is true; insertDefaultSounds sets it only when its inserts
	 * succeed.
	 */
	public void populateSounds() {
		if (preferences.getBoolean(PreferenceKey.SOUNDS_CREATED.preferenceName,
				false) == true) {
			return;
		} else {
			insertDefaultSounds(this.database);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// sounduri is UNIQUE, so a second row with the same uri is rejected.
		String DATABASE_CREATE = "CREATE TABLE sounds"
		      + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "soundtitle" + " TEXT," 
		      + "sounduri" + " TEXT NOT NULL UNIQUE,"
				+ "soundtype" + " INTEGER,"
		      + "soundtitleid" + " INTEGER"
		      + ")";

		database.execSQL(DATABASE_CREATE);

		DATABASE_CREATE = "CREATE TABLE category(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		      + "categoryname" + " TEXT NOT NULL UNIQUE,"
				+ "categorytype" + " INTEGER,"
		      + "categoryorder" + " INTEGER,"
		      + "categorysoundcount" + " INTEGER,"
		      + "categorytitleedited" + " INTEGER)";

		database.execSQL(DATABASE_CREATE);

		// No key or constraints: one row per sound and category pair, and nothing stops duplicate
		// pairs.
		DATABASE_CREATE = "CREATE TABLE soundcategory(soundid INTEGER,"
				+ "categoryid" + " INTEGER)";

		database.execSQL(DATABASE_CREATE);

	}

	private void insertDefaultSounds(SQLiteDatabase database) {

		int[] soundArray = Constants.soundNames;

		int length = soundArray.length;

		// All inserts commit together. An SQLException rolls them back and leaves the flag unset,
		// so the next populateSounds call tries again.
		database.beginTransaction();
		try {
			SQLiteStatement insert = database
					.compileStatement("insert into sounds (soundtitle, sounduri, soundtype, soundtitleid) values (?, ?, ?, ?)");

			for (int i = 0; i < length; i++) {

				Uri uri = Uri.parse("android.resource://"
						+ context.getPackageName() + "/"
						+ Constants.soundRawIds[i]);

				insert.bindString(1, context.getResources().getString(Constants.soundNames[i]));
				insert.bindString(2, uri.toString());
				insert.bindLong(3, 0);
				insert.bindLong(4, Constants.soundNames[i]);

				insert.executeInsert();

			}

			database.setTransactionSuccessful();
			preferences.edit().putBoolean(
					PreferenceKey.SOUNDS_CREATED.preferenceName, true).commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Drops all three tables and recreates them empty. The defaults come back only when their
	 * preference flags are unset.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS sounds");
		database.execSQL("DROP TABLE IF EXISTS category");
		database.execSQL("DROP TABLE IF EXISTS soundcategory");
		onCreate(database);
	}

	/**
	 * Returns the new row id, or -1 if the insert fails, for example on a duplicate uri.
	 */
	public long insertSound(Sound sound) {
		ContentValues values = new ContentValues();
		values.put("soundtitle", sound.getSoundTitle());
		values.put("sounduri", sound.getSoundUri());
		values.put("soundtype", sound.getSoundType());
		values.put("soundtitleid", sound.getSoundTitleId());

		long insert = this.database.insert("sounds", null, values);
		return insert;
	}

	public List getAllSounds() {
		List soundList = new ArrayList();

		String selectQuery = "SELECT  * FROM sounds";
		Log.e("DatabaseHelper.java", selectQuery);

		Cursor c = this.database.rawQuery(selectQuery, null);

		// moveToFirst is false for an empty result, so the list comes back empty.
		if (c.moveToFirst()) {
			do {
				Sound sound = new Sound(c.getInt((c
						.getColumnIndex("_id"))), c.getString((c
						.getColumnIndex("soundtitle"))), c.getString(c
						.getColumnIndex("sounduri")), c.getInt((c
						.getColumnIndex("soundtype"))),c.getInt((c
						.getColumnIndex("soundtitleid"))));

				soundList.add(sound);
			} while (c.moveToNext());
		}

		c.close();
		return soundList;
	}

	/**
	 * Type 1 marks sounds the user added; the built-in sounds are inserted with type 0.
	 */
	public List getSoundsWithTypeOne() {
		List soundList = new ArrayList();

		String selectQuery = "SELECT  * FROM sounds WHERE soundtype = 1";
		Log.e("DatabaseHelper.java", selectQuery);

		Cursor c = this.database.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				Sound sound = new Sound(c.getInt((c.getColumnIndex("_id"))),
						c.getString((c.getColumnIndex("soundtitle"))),
						c.getString(c.getColumnIndex("sounduri")),
						c.getInt((c.getColumnIndex("soundtype"))),
						c.getInt((c.getColumnIndex("soundtitleid"))));
				soundList.add(sound);
			} while (c.moveToNext());
		}

		c.close();
		return soundList;
	}

	/**
	 * Stores getCategoryName(), which is the resolved text when titleEdited holds a resource id.
	 * That id is stored as well.
	 */
	public long insertCategory(Category category) {
		ContentValues values = new ContentValues();

		values.put("categoryname", category.getCategoryName());
		values.put("categorytype", category.getCategoryType());
		values.put("categoryorder", category.getCategoryOrder());
		values.put("categorysoundcount", category.getSoundCount());
		values.put("categorytitleedited", category.getTitleEdited());

		long insert = this.database.insert("category", null, values);
		return insert;
	}

	public List getAllCategories() {
		List soundList = new ArrayList();

		// The defaults all start with order 0, so they only get distinct positions once
		// updateCategoryOrder runs.
		String selectQuery = "SELECT  * FROM category ORDER BY categoryorder";
		Log.e("DatabaseHelper.java", selectQuery);

		Cursor c = this.database.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				soundList.add(new Category(c.getInt((c
						.getColumnIndex("_id"))), c.getString(
						(c.getColumnIndex("categoryname"))), c.getInt(c
						.getColumnIndex("categorytype")), c.getInt((c
						.getColumnIndex("categoryorder"))), c.getInt((c
						.getColumnIndex("categorysoundcount"))),c.getInt((c
						.getColumnIndex("categorytitleedited")))));

			} while (c.moveToNext());
		}

		c.close();
		return soundList;
	}

	/**
	 * Because the filter uses IN, a duplicate link row does not return the same sound twice.
	 */
	public List getSoundsInCategory(int categoryId) {
		List soundList = new ArrayList();

		String selectQuery = "SELECT * FROM sounds WHERE _id IN (SELECT soundid FROM soundcategory WHERE categoryid = "
				+ categoryId + ")";

		Log.e("DatabaseHelper.java", selectQuery);

		Cursor c = this.database.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				Sound sound = new Sound(c.getInt((c.getColumnIndex("_id"))),
						c.getString((c.getColumnIndex("soundtitle"))),
						c.getString(c.getColumnIndex("sounduri")),
						c.getInt((c.getColumnIndex("soundtype"))),
						c.getInt((c.getColumnIndex("soundtitleid"))));
				soundList.add(sound);
			} while (c.moveToNext());
		}

		c.close();
		return soundList;
	}

	public List getCategoriesOfSound(int soundId) {
		List categoryList = new ArrayList();

		String selectQuery = "SELECT * FROM category WHERE _id IN (SELECT categoryid FROM soundcategory WHERE soundid = "
				+ soundId + ")";

		Log.e("DatabaseHelper.java", selectQuery);

		Cursor c = this.database.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				Category category = new Category(c.getInt((c
						.getColumnIndex("_id"))), c.getString((c
						.getColumnIndex("categoryname"))), c.getInt((c
						.getColumnIndex("categorytype"))), c.getInt((c
						.getColumnIndex("categoryorder"))), c.getInt((c
						.getColumnIndex("categorysoundcount"))),c.getInt((c
								.getColumnIndex("categorytitleedited"))));
				categoryList.add(category);
			} while (c.moveToNext());
		}

		c.close();
		return categoryList;
	}

	/**
	 * The Runnable runs straight away on the calling thread. The categories must be read before
	 * deleteSoundMappings removes the link rows, or getCategoriesOfSound would find none and no
	 * count would drop.
	 */
	public void deleteSound(final int soundId) {

		new Runnable() {
			@Override
			public void run() {
				List categoryList = getCategoriesOfSound(soundId);
				if (categoryList.size() > 0) {
					for (Object o : categoryList) {
						Category c = (Category) o;
						// Uses the count read from the row, so a category holding 5 sounds is set
						// to 4.
						updateCategorySoundCount(c.getSoundCount() - 1,
								c.getCategoryId());
					}
				}
				deleteSoundMappings(soundId);
				DatabaseHelper.this.database.delete("sounds", "_id = ?",
						new String[] { String.valueOf(soundId) });
			}
		}.run();

	}

	final void deleteSoundMappings(int soundId) {
		this.database.delete("soundcategory", "soundid = ?",
				new String[] { String.valueOf(soundId) });
	}

	private void deleteCategoryMappings(int categoryId) {
		this.database.delete("soundcategory", "categoryid = ?",
				new String[] { String.valueOf(categoryId) });
	}

	/**
	 * Only the link rows and the category row are deleted; the sounds remain.
	 */
	public void deleteCategory(int categoryId) {
		this.deleteCategoryMappings(categoryId);
		this.database.delete("category", "_id = ?",
				new String[] { String.valueOf(categoryId) });
	}

	/**
	 * Leaves categorytitleedited unchanged, so if it holds a resource id, getCategoryName keeps
	 * showing the resource text instead of this name.
	 */
	public int updateCategoryName(String categoryName, int categoryId) {
		ContentValues values = new ContentValues();
		values.put("categoryname", categoryName);

		int update = this.database.update("category", values, "_id = ?",
				new String[] { String.valueOf(categoryId) });

		return update;
	}

	/**
	 * Setting -1 makes getCategoryName return the new stored name instead of the resource text.
	 */
	public int renameCategory(int categoryId, String categoryName) {
		ContentValues values = new ContentValues();
		values.put("categoryname", categoryName);
		values.put("categorytitleedited", -1);

		int update = this.database.update("category", values, "_id = ?",
				new String[] { String.valueOf(categoryId) });

		return update;
	}

	/**
	 * Returns the number of rows changed, which is 0 when no category has that id.
	 */
	public int updateCategorySoundCount(int soundCount, int categoryId) {
		ContentValues values = new ContentValues();
		values.put("categorysoundcount", soundCount);

		int update = this.database.update("category", values, "_id = ?",
				new String[] { String.valueOf(categoryId) });

		return update;
	}

	/**
	 * Replaces a category's whole membership with soundList. Elements must be Integer sound ids.
	 * For list [3, 7] and category 2, this writes the rows (3,2) and (7,2) and sets the count to
	 * 2. A null list clears the links and sets the count to 0.
	 */
	public void setSoundsForCategory(List soundList, int categoryId) {
		// This delete runs before the transaction starts, so a later rollback does not restore the
		// old links.
		this.database.delete("soundcategory", "categoryid = ?",
				new String[] { String.valueOf(categoryId) });
		if (soundList == null) {
			this.updateCategorySoundCount(0, categoryId);
			return;
		}
		// Duplicate ids in the list become duplicate rows, and each one counts toward the total.
		int soudCount = soundList.size();

		this.database.beginTransaction();
		try {
			SQLiteStatement insert = this.database
					.compileStatement("insert into soundcategory (soundid, categoryid) values (?, ?)");
			for (int i = 0; i < soudCount; i++) {
				insert.bindLong(1, (Integer) soundList.get(i));
				insert.bindLong(2, categoryId);

				insert.executeInsert();
				Log.d("DatabaseHelper.java", "insert sound category mapping for: "+soundList.get(i)+" "+categoryId);
			}
			this.database.setTransactionSuccessful();
			// The count update runs inside the transaction and rolls back together with the
			// inserts.
			this.updateCategorySoundCount(soudCount, categoryId);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.database.endTransaction();
		}

	}

	/**
	 * Does nothing once CATEGORY_CREATED is true.
	 */
	public void populateCategories() {
		if (preferences.getBoolean(
				PreferenceKey.CATEGORY_CREATED.preferenceName, false) == true) {
			return;
		} else {
			insertDefaultCategories(this.database);
		}
	}

	/**
	 * Each default category gets type 0 or 1 by position, order 0, count 0, and its name resource
	 * id in categorytitleedited, so the name shown follows the resources until renameCategory
	 * runs.
	 */
	private void insertDefaultCategories(SQLiteDatabase database) {
		int[] categoryArray = Constants.categoryNames;

		int length = categoryArray.length;

		database.beginTransaction();

		try {
			SQLiteStatement insert = database
					.compileStatement("insert into category (categoryname, categorytype, categoryorder, categorysoundcount,categorytitleedited) values (?, ?, ?, ?, ?)");

			for (int i = 0; i < length; i++) {
				insert.bindString(1,context.getResources().getString(Constants.categoryNames[i]));
				// the first three default categories get type 0, the rest type 1
				if (i < 3) {
					insert.bindLong(2, 0);
				} else {
					insert.bindLong(2, 1);
				}
				insert.bindLong(3, 0); // order
				insert.bindLong(4, 0); // sound count
				insert.bindLong(5, Constants.categoryNames[i]); // title edited

				insert.executeInsert();
			}

			// The flag is committed before setTransactionSuccessful, while the inserts are still
			// uncommitted.
			preferences.edit().putBoolean(
					PreferenceKey.CATEGORY_CREATED.preferenceName, true)
					.commit();
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}

	}

	/**
	 * Each id's position in the list becomes its order. For ids [4, 1, 9], category 4 gets 0,
	 * category 1 gets 1 and category 9 gets 2. Categories missing from the list keep their old
	 * order.
	 */
	public void updateCategoryOrder(List ids) {
		for (int j=0;j<ids.size();j++) {

			ContentValues values = new ContentValues();
			values.put("categoryorder", j);

			this.database.update("category", values, "_id = ?",
					new String[] { String.valueOf(ids.get(j)) });
		}
	}

	/**
	 * Closes the shared connection and prints any exception instead of throwing it.
	 */
	@Override
	public void close() {
		try {
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
