/*
 * Holds one row of the category table, either a new category built in memory or a row read back by
 * DatabaseHelper. Its display name comes from one of two places, chosen by titleEdited: a value of
 * -1 means the stored categoryName is shown, and any other value is treated as a string resource
 * id and looked up at read time.
 */
package com.weldefen.tinnitus.database;

import com.weldefen.tinnitus.TinnitusApplication;

public class Category {

	int categoryId;
	String categoryName;
	int categoryType;
	int categoryOrder;
	int soundCount;
	/**
	 * Either -1, meaning the stored name is used, or a string resource id.
	 */
	int titleEdited;

	/**
	 * For a category not yet stored: categoryId stays 0, the sound count starts at 0, and -1 makes
	 * the given name the one shown.
	 */
	public Category(String categoryName, int categoryType, int categoryOrder) {
		this.categoryName = categoryName;
		this.categoryType = categoryType;
		this.categoryOrder = categoryOrder;
		this.soundCount = 0;
		this.titleEdited = -1;
	}

	public Category(int categoryId,String categoryName, int categoryType, int categoryOrder,
			int soundCount, int titleEdited) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.categoryType = categoryType;
		this.categoryOrder = categoryOrder;
		this.soundCount = soundCount;
		this.titleEdited = titleEdited;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		if (titleEdited == -1) {
			return categoryName;
		}
		else {
			// Looked up on every call, so the text follows the app's current resources.
			return TinnitusApplication.getAppContext().getResources().getString(titleEdited);
		}
	}

	public int getCategoryType() {
		return categoryType;
	}

	public int getCategoryOrder() {
		return categoryOrder;
	}
	
	public int getTitleEdited() {
		return titleEdited;
	}

	public int getSoundCount() {
		return soundCount;
	}

	
}
