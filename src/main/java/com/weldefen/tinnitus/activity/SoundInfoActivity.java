/*
 * Shows the formatted info text of one sound category, chosen by the "CategoryId" extra, under an
 * action bar titled with the "CategoryTitle" extra. It broadcasts status 200 on every resume. It
 * broadcasts 201 when it closes through back or the close icon, or when the system destroys it
 * without finishing.
 */
package com.weldefen.tinnitus.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.PreferenceKey;
import com.weldefen.tinnitus.display.DrawableFactory;
import com.weldefen.tinnitus.display.MarkupTextFormatter;

/**
 * Shows the information text of a sound category
 *
 */
public class SoundInfoActivity extends BaseActivity {
    /**
     * Indexed by category id. Entry 0 holds 0 rather than a string id, so only ids 1 to 3 map to
     * info text, matching the ids for which SoundDetailsActivity shows its info button.
     */
    final int[] infoResources = { 0,
            R.string.category_soothing_info,
            R.string.category_background_info,
            R.string.category_interesting_info};
    TextView titleView;
    DrawableFactory iconLoader;
    ImageView closeIcon;
    int categoryId;
    String categoryTitle;


    /**
     * Sets the info view inside the container and the custom action bar
     * @param savedInstanceState Saved instanced state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_info);
        iconLoader = new DrawableFactory(this);
        overridePendingTransition(R.anim.slide_in, 0);
        Bundle extras = getIntent().getExtras();
        categoryId = extras.getInt("CategoryId");
        // Both extras must be read before setupActionBar and showInfoText, which use them.
        categoryTitle = extras.getString("CategoryTitle");
        setupActionBar();
        showInfoText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so coming back from another screen sends it again.
        broadcastStatus(200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing with back or the close icon finishes the screen and has already sent 201.
        if (!isFinishing()) broadcastStatus(201);
    }

    /**
     * Sets the custom Action Bar for this activity
     */
    public void setupActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View customActionBarView = mInflater.inflate(
                R.layout.app_and_you_header, null);
        actionBar.setCustomView(customActionBarView);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0.0f);

        // Found through the activity rather than the custom view. This works only after
        // setCustomView has put app_and_you_header into the window, so the lookup must stay below
        // that call.
        RelativeLayout rightArea =  (RelativeLayout)findViewById(R.id.area_icon_close);
        customActionBarView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        titleView = (TextView)customActionBarView.findViewById(R.id.txt_view_title);
        if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
            Typeface type = Typeface.createFromAsset(getAssets(), "SohoPro-Bold.otf");
            titleView.setTypeface(type);
        } else {
            titleView.setTypeface(null, Typeface.BOLD);
        }
        titleView.setText(categoryTitle);

        // Same ordering rule as the close area: the icon is looked up after the header is
        // attached, then recolored to the saved company color.
        closeIcon = (ImageView)findViewById(R.id.img_icon_close);
        int adjustedColor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(PreferenceKey.COMPANY_COLOR.preferenceName, Constants.defaultCompanyColor);
        closeIcon.setImageDrawable(iconLoader.getRecoloredDrawable(R.raw.icon_close, Constants.defaultCompanyColor, adjustedColor));
        rightArea.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                closeScreen();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(0, R.anim.slide_out);
        // Finishing first makes isFinishing true, so onDestroy skips its own 201 and the status is
        // sent once.
        broadcastStatus(201);
    }

    private void showInfoText() {
        MarkupTextFormatter formatter = new MarkupTextFormatter();
        TextView fullScreenText = (TextView) findViewById(R.id.txt_full_screen);
        fullScreenText.setVisibility(View.VISIBLE);
        if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
            Typeface type = Typeface.createFromAsset(getAssets(), "SohoGothicPro-Regular.otf");
            fullScreenText.setTypeface(type);
        }
        // MarkupTextFormatter turns the category's raw string into the text shown. For example, id
        // 3 shows category_interesting_info.
        fullScreenText.setText(formatter.parseMarkup(getResources().getString(infoResources[categoryId])));
    }

    /**
     * The close icon's path, matching onBackPressed: finish with the slide_out animation, then
     * send status 201.
     */
    final void closeScreen() {
        finish();
        overridePendingTransition(0, R.anim.slide_out);
        broadcastStatus(201);
    }
}
