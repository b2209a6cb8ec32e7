/*
 * Shows guide pages in a ViewPager, with a row of six progress dots and a toolbar header that
 * holds a title and a close button. onCreate reads the company color, builds the header, wires the
 * close button, collects the dots and attaches GuidePagerAdapter. Each page selection repaints the
 * dots so that only the current one carries the company color. The close button clears the
 * adapter's pages and the dot list before finishing. Status 200 is broadcast on each resume, and
 * 201 on back press and on destroy.
 */
package com.weldefen.tinnitus.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.GuidePagerAdapter;
import com.weldefen.tinnitus.adapter.PreferenceKey;
import com.weldefen.tinnitus.display.DrawableFactory;

import android.support.v4.view.ViewPager.OnPageChangeListener;

import java.util.ArrayList;

public class AppAndYouActivity extends BaseActivity
{
	ImageView closeIcon;
	DrawableFactory iconFactory;
	GuidePagerAdapter pagerAdapter;
	/**
	 * Read in onCreate before setupActionBar, because the close icon and the active dot are tinted
	 * with it.
	 */
	int companyColor;
	RelativeLayout closeArea;
	private ViewPager pager;
	private TextView titleView;

	private final int inactiveColor = 0xFFCCCCCC;
	private final int activeColor = 0xFF404040;

	/**
	 * Dot views in page order, so index i is the dot for page i; the list is set to null when the
	 * screen is closed.
	 */
	ArrayList progressDots = new ArrayList();

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		iconFactory = new DrawableFactory( this );

		setContentView( R.layout.activity_app_and_you );
		overridePendingTransition( R.anim.slide_in, 0 );

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		companyColor = prefs.getInt( PreferenceKey.COMPANY_COLOR.preferenceName, Constants.defaultCompanyColor );

		// Must run before the close listener is attached, because this call is what assigns
		// closeArea.
		setupActionBar();

		closeArea.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( pagerAdapter != null )
				{
					// Releases the adapter's pages and the dot references before finishing.
					pagerAdapter.clearPages();
					pagerAdapter = null;
				}
				if( progressDots != null )
				{
					progressDots.clear();
				}
				progressDots = null;
				finish();
				overridePendingTransition( 0, R.anim.slide_out );
			}
		} );

		// Collect the page progress dots, then create the pager adapter and ViewPager
		for( int progressId : new int[] {
				R.id.image_view_progress_point_0,
				R.id.image_view_progress_point_1,
				R.id.image_view_progress_point_2,
				R.id.image_view_progress_point_3,
				R.id.image_view_progress_point_4,
				R.id.image_view_progress_point_5 } )
		{
			progressDots.add( (ImageView) findViewById( progressId ) );
		}

		pagerAdapter = new GuidePagerAdapter( getSupportFragmentManager(), this );
		pager = (ViewPager) findViewById( R.id.pager );
		pager.setAdapter( pagerAdapter );
		// Highlights the dot for page 0 at start; the listener below only repaints on later page
		// selections.
		updateDots( 0 );
		pager.setOnPageChangeListener( new OnPageChangeListener()
		{
			@Override
			public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
			{
			}

			@Override
			public void onPageSelected( int position )
			{
				updateDots( position );
			}

			@Override
			public void onPageScrollStateChanged( int state )
			{
			}
		} );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		broadcastStatus( 200 );
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition( 0, R.anim.slide_out );
		broadcastStatus( 201 );
	}

	private void updateDots( int currentPage )
	{
		int numDots = progressDots.size();

		// Both dot drawables are rebuilt on each call by recoloring the same raw icon from
		// 0xFF404040: the active one to the company color and the inactive one to light grey
		// 0xFFCCCCCC.
		DrawableFactory df = new DrawableFactory( this );
		Drawable iconOn = df.getRecoloredDrawable( R.raw.icon_pagecontrol, 0xFF404040, companyColor );
		Drawable iconOff = df.getRecoloredDrawable( R.raw.icon_pagecontrol, 0xFF404040, 0xFFCCCCCC );

		for( int i = 0;i < numDots; i++ )
		{
			ImageView circle = (ImageView) progressDots.get( i );
			// Example: on page 2, dot index 2 gets the company-colored icon and the other five get
			// the grey one; a page index past the dot count leaves every dot grey.
			circle.setImageDrawable( i == currentPage ? iconOn : iconOff );
			circle.setLayerType( View.LAYER_TYPE_SOFTWARE, null );
		}
	}

	public void setupActionBar()
	{
		// Create ActionBar and initialize with header layout
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled( false );
		actionBar.setDisplayHomeAsUpEnabled( false );
		LayoutInflater inflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View headerLayout = inflater.inflate( R.layout.app_and_you_header, null );
		actionBar.setCustomView( headerLayout );
		actionBar.setDisplayShowCustomEnabled( true );
		actionBar.setElevation( 0.0F );
		headerLayout.setLayerType( View.LAYER_TYPE_SOFTWARE, null );

		titleView = (TextView) headerLayout.findViewById( R.id.txt_view_title );

		// Set the message title with brand typeface if available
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
		titleView.setText( getString( R.string.menuitem_abouttinnitus ) );

		// closeArea and closeIcon are looked up through the activity's view tree, after
		// setCustomView has added the header.
		closeArea = (RelativeLayout) findViewById( R.id.area_icon_close );

		// Set close icon color to current company color
		closeIcon = (ImageView) findViewById( R.id.img_icon_close );
		closeIcon.setImageDrawable( iconFactory.getRecoloredDrawable( R.raw.icon_close, Constants.defaultCompanyColor, companyColor ) );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// 201 is broadcast whenever the activity is destroyed, whichever way it was closed.
		broadcastStatus( 201 );
	}

}
