/*
 * Lets the user pick an audio track from the device's external MediaStore and hands its title to
 * AddSoundTask. onCreate loads every track title into a list that is shown by default. Typing in
 * the search view swaps the list's adapter to a prefix-match result list, and clearing the text
 * swaps it back. onItemClick chooses which of the two lists a tapped position indexes by whether
 * searchResults is empty, so the adapter on screen and that list must stay in step. The toolbar
 * buttons and the back key close the screen with a slide-out animation.
 */
package com.weldefen.tinnitus.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.PreferenceKey;
import com.weldefen.tinnitus.adapter.SoundListAdapter;
import com.weldefen.tinnitus.display.DrawableFactory;

import java.util.ArrayList;
import java.util.List;

public class AddSoundActivity extends BaseActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, AdapterView.OnItemClickListener  {

	ImageView addIcon;
	/**
	 * Holds the current search hits; querySounds refills this same list in place, so the adapter
	 * built on it in runSearch shows exactly what onItemClick reads.
	 */
	ArrayList searchResults = new ArrayList();
	/**
	 * Every audio title from the MediaStore in cursor order; it is the default list and the list
	 * onItemClick falls back to.
	 */
	private ArrayList titles;
	SoundListAdapter searchAdapter;
	SoundListAdapter titleAdapter;
	ListView listView;
	private SearchView searchView;
	DrawableFactory iconFactory;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_add_sound );
		overridePendingTransition( R.anim.slide_in, 0 );

		prefs = PreferenceManager.getDefaultSharedPreferences( this );
		titles = new ArrayList<>();
		listView = (ListView) findViewById( R.id.list_add_sound );
		iconFactory = new DrawableFactory( this );
		searchView = (SearchView) findViewById( R.id.search );

		searchView.setIconifiedByDefault( false );
		searchView.setOnQueryTextListener( this );
		searchView.setOnCloseListener( this );

		// setupActionBar uses iconFactory, so it must run after iconFactory is created.
		setupActionBar();

		// Get the titles from the MediaStore and insert them into an ArrayList for the adapter
		// that supplies the ListView.
		String[] proj = { MediaStore.Audio.Media.TITLE };
		// Only the TITLE column is requested; a null cursor leaves titles empty, giving an empty
		// list rather than an error.
		Cursor audioCursor = managedQuery( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null );
		if ( audioCursor != null )
		{
			// moveToFirst returns false when there are zero rows, so the do-while never reads from
			// an empty cursor.
			if( audioCursor.moveToFirst() )
			{
				do
				{
					String title = audioCursor.getString( audioCursor.getColumnIndex( MediaStore.Audio.Media.TITLE ) );
					titles.add( title );
				}
				while( audioCursor.moveToNext() );
			}
		}

		// Prevent keyboard from popping up initially
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

		// Create adapter to supply list view and set up onClick listener
		titleAdapter = new SoundListAdapter( this, titles );
		listView.setAdapter( titleAdapter );
		listView.setOnItemClickListener( this );
	}

	void setupActionBar()
	{
		// Create ActionBar and initialize with header layout
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled( false );
		actionBar.setDisplayHomeAsUpEnabled( false );

		LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View customView = inflater.inflate( R.layout.action_bar, null );
		actionBar.setCustomView( customView );
		actionBar.setDisplayShowCustomEnabled( true );
		actionBar.setElevation( 0.0F );

		// The custom view is hosted by the support Toolbar; zeroing its content insets lets the
		// header span the full bar width.
		Toolbar parent = (Toolbar) customView.getParent();
		parent.setContentInsetsAbsolute( 0, 0 );

		TextView titleView = (TextView) customView.findViewById( R.id.txt_title );
		// The brand font is loaded from assets only when the brand name matches the brand key,
		// ignoring case; every other brand gets the default bold face.
		if( !Constants.brandName.equalsIgnoreCase( Constants.brandKey ) )
		{
			titleView.setTypeface( null, Typeface.BOLD );
		}
		else
		{
			// Get branding typeface
			Typeface typeface = Typeface.createFromAsset( getAssets(), "SohoPro-Bold.otf" );
			titleView.setTypeface( typeface );
		}
		titleView.setText( R.string.addsound_title );

		RelativeLayout backButton = (RelativeLayout) customView.findViewById( R.id.area_icon_back );
		RelativeLayout closeArea = (RelativeLayout) customView.findViewById( R.id.area_icon_close );

		addIcon = (ImageView) customView.findViewById( R.id.img_icon_add );
		// This is the stored company color, or the default when none is stored; the close icon is
		// recolored from the default color to it, so with no stored color it keeps its own color.
		int color = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() )
				.getInt( PreferenceKey.COMPANY_COLOR.preferenceName, Constants.defaultCompanyColor );
		addIcon.setImageDrawable( iconFactory.getRecoloredDrawable( R.raw.icon_close, Constants.defaultCompanyColor, color ) );
		addIcon.setLayerType( View.LAYER_TYPE_SOFTWARE, null );
		closeArea.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				finish();
				overridePendingTransition( 0, R.anim.slide_out );
			}
		} );

		ImageView backIcon = (ImageView) findViewById( R.id.img_back_arrow );
		backIcon.setColorFilter( Color.argb( 255, 0, 0, 0 ) );

		backButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Only this toolbar button sets the flag before finishing; the close area and the
				// back key do not.
				returningFromOverlay = true;

				finish();
				overridePendingTransition( 0, R.anim.slide_out );
			}
		} );
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		// Replaces the default exit animation with the same slide-out that the toolbar buttons
		// use.
		overridePendingTransition( 0, R.anim.slide_out );
	}

	@Override
	public boolean onQueryTextSubmit( String newText )
	{
		runSearch( newText );

		// Returning false lets the SearchView also run its default submit action.
		return false;
	}

	@Override
	public boolean onQueryTextChange( String newText )
	{
		// Every non-empty change reruns the query, so the results follow each keystroke: typing
		// "Ra" then "Rai" narrows the list to titles starting with "Rai".
		if( !newText.isEmpty() )
		{
			runSearch( newText );
		}
		else
		{
			// Leave search mode so item clicks map to the full title list again
			searchResults.clear();
			listView.setAdapter( titleAdapter );
		}

		return false;
	}

	@Override
	public boolean onClose()
	{
		// Returning false keeps the SearchView's default close behavior.
		return false;
	}

	@Override
	public void onItemClick( AdapterView<?> adapterView, View view, int position, long id )
	{
		String title;

		// A non-empty result list means the search adapter is showing, so position indexes
		// searchResults; otherwise it indexes titles. Both branches start AddSoundTask with the
		// chosen title and set returningFromOverlay.
		if( !searchResults.isEmpty() )
		{
			title = (String) searchResults.get( position );

			// Add song
			AddSoundTask addSoundFromSearchTask = new AddSoundTask( this );
			addSoundFromSearchTask.execute( title );

			returningFromOverlay = true;
		}
		else
		{
			title = (String) titles.get( position );

			// Add song
			AddSoundTask addSoundFromTitles = new AddSoundTask( this );
			addSoundFromTitles.execute( title );

			returningFromOverlay = true;
		}
	}

	private void runSearch( String query )
	{
		querySounds( query );
		// A new adapter is built on the refilled list each time, and the Flurry event is logged
		// once per search, which includes every keystroke.
		searchAdapter = new SoundListAdapter( this, searchResults );
		listView.setAdapter( searchAdapter );

		FlurryAgent.logEvent( "MenuReliefSoundsImportAdd" );
	}

	public List querySounds( String query )
	{
		if( !searchResults.isEmpty() )
		{
			searchResults.clear();
		}

		String[] projection = {
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.MIME_TYPE };

		String selection = MediaStore.Audio.Media.TITLE + " LIKE ?";
		// Prefix match: the query "Rain" becomes the LIKE pattern "Rain%", which matches
		// "Rainfall" but not "Heavy Rain"; any % or _ the user types also acts as a LIKE wildcard.
		String[] selectionArgs = { query + "%" };

		Cursor cursor = managedQuery( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null );

		if( cursor.moveToFirst() )
		{
			do
			{
				String title = cursor.getString( cursor.getColumnIndex( MediaStore.Audio.Media.TITLE ) );
				searchResults.add( title );
			}
			while( (cursor.moveToNext()) );
		}
		// Returns the shared searchResults list itself, so callers see any later refills.
		return searchResults;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Status 200 is broadcast on resume only when the SET_LIST_MARGIN preference is true, and
		// that preference defaults to false.
		if( prefs.getBoolean( PreferenceKey.SET_LIST_MARGIN.preferenceName, false ) )
		{
			broadcastStatus( 200 );
		}
	}

}
