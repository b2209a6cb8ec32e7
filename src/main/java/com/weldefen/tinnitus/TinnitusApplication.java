/*
 * Sets up process-wide state when the app starts. It keeps the application context in a static
 * field for getAppContext, derives Constants.debugBuild from the manifest's debuggable flag, then
 * reads a.properties from the assets. Values from that file go into static fields of Constants and
 * into the default shared preferences, so other classes see them only after onCreate has run.
 */
package com.weldefen.tinnitus;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.PreferenceKey;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class TinnitusApplication extends Application {
	//============================================================================================
	// private Members
	//============================================================================================
	private static Context appContext;
	//============================================================================================
	// Application methods
	//============================================================================================
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		// Must be set before loadProperties runs, because that method chooses the flurryKey branch
		// from this flag.
		Constants.debugBuild = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		loadProperties();
	}

	public void loadProperties() {
		Properties props = new Properties();
		AssetManager assetManager = getResources().getAssets();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The stream is closed by try-with-resources. If the asset cannot be opened or read, the
		// IOException is logged, and brandName, the stored color and flurryKey keep their earlier
		// values.
		try (InputStream inputStream = assetManager.open("a.properties")) {
			props.load(inputStream);
			String companyName = (String) props.get("a");
			Constants.brandName = companyName;

			// Color.parseColor turns a string such as #FF0000 into the ARGB int 0xFFFF0000. commit
			// writes it synchronously, so the value is stored before onCreate returns.
			int companyColor = Color.parseColor((String) props.get("b"));
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(PreferenceKey.COMPANY_COLOR.preferenceName, companyColor).commit();

			if (Constants.debugBuild) {
				Log.v("TinnitusApplication", "DEBUG build! Using debug Flurry key...");
				Constants.flurryKey = Constants.debugFlurryKey;
			} else {

				Log.v("TinnitusApplication", "RELEASE build! Using Tinnitus Flurry key...");
				Constants.flurryKey = (String) props.get("c");
			}
		} catch (IOException e) {
			Log.e("TinnitusApplication", "Failed to open property file: ", e);
		}
	}

	/**
	 * Returns null until onCreate has assigned the field.
	 */
	public static Context getAppContext() {
		return appContext;
	}
}
