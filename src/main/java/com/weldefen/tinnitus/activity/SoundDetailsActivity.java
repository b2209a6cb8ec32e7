/*
 * Shows the title and texts of one sound category chosen by the "CategoryId" and "CategoryTitle"
 * extras, which onCreate must read before setupActionBar uses the title. onCreate picks a row of
 * string ids from categoryResources and fills the header, importance and description views from
 * it, hiding the description and info button for ids outside 1 to 3. The info button opens
 * SoundInfoActivity for the same id. In the action bar, the right area finishes this screen and
 * opens EditSoundOrganiserActivity, and the left area closes the screen.
 */
package com.weldefen.tinnitus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.PreferenceKey;
import com.weldefen.tinnitus.display.DrawableFactory;

public class SoundDetailsActivity extends BaseActivity {
    /**
     * Rows are indexed by category id. Rows 1 to 3 hold the title, description and help string
     * ids, which fill the header, importance and description views in that order. Row 0 is never
     * read, since id 0 takes the default branch. Row 4 serves every other id and holds title and
     * help ids. Its trailing 0 is never read, because that branch shows only two texts.
     */
    final int[][] categoryResources ={
            {0},
            {R.string.category_soothing_title, 
            R.string.category_soothing_description,
            R.string.category_soothing_help_android},
            {R.string.category_background_title,
            R.string.category_background_description,
            R.string.category_background_help_android},
            {R.string.category_interesting_title, 
            R.string.category_interesting_description,
            R.string.category_interesting_help_android},
            {R.string.category_situation_title, 
                R.string.category_situation_help_android,
                0}
};
    /**
     * The row chosen in onCreate. The info button's click reads its title entry again, so it must
     * be set before any click.
     */
    int[] categoryTexts;
    int categoryId;
    String categoryTitle;
    DrawableFactory iconLoader;
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        setContentView(R.layout.activity_sound_type_information);
        
        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when the extra is absent, and 0 is routed to the default branch below.
        categoryId = extras.getInt("CategoryId");
        categoryTitle = extras.getString("CategoryTitle");
        iconLoader = new DrawableFactory(this);
        
        setupActionBar();
        
        TextView headerName = (TextView) findViewById(R.id.txt_header_name);
        TextView importance = (TextView) findViewById(R.id.txt_importance);
        TextView description = (TextView) findViewById(R.id.txt_description);
        Button infoButton = (Button) findViewById(R.id.btn_info);
        iconLoader = new DrawableFactory(this);
        if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
            Typeface type = Typeface.createFromAsset(getAssets(), "SohoPro-Medium.otf");
            headerName.setTypeface(type);
            type = Typeface.createFromAsset(getAssets(), "SohoGothicPro-Regular.otf");
            importance.setTypeface(type);
            description.setTypeface(type);
            infoButton.setTypeface(type);
        } 
        
        // Example: id 2 reads row 2 and shows its three texts, while ids 0, 4 or 7 all read row 4
        // and show two texts.
        switch (categoryId) {
        case 1:
        case 2:
        case 3:
            categoryTexts = categoryResources[categoryId];
            headerName.setText(this.getResources().getString(
                    categoryTexts[0]));
            importance.setText(this.getResources().getString(
                    categoryTexts[1]));
            description.setText(this.getResources().getString(
                    categoryTexts[2]));
            break;
        default:
            categoryTexts = categoryResources[4];
            headerName.setText(this.getResources().getString(
                    categoryTexts[0]));
            importance.setText(this.getResources().getString(
                    categoryTexts[1]));
            // Row 4 has no third text, so the description is hidden instead of filled. The info
            // button is hidden with it, which leaves that button to ids 1 to 3, the ids
            // SoundInfoActivity has info text for.
            description.setVisibility(View.INVISIBLE);
            infoButton.setVisibility(View.INVISIBLE);
            break;
        }
        
        // Tints the button background black
        Drawable buttonStyle = getResources().getDrawable(R.drawable.button_shape);
        if (buttonStyle != null) {
            buttonStyle.setColorFilter(new PorterDuffColorFilter(Color.BLACK,PorterDuff.Mode.SRC_ATOP));
            infoButton.setBackgroundDrawable(buttonStyle);
        }
        
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SoundInfoActivity.class);
                intent.putExtra("CategoryId", categoryId);
                // The title passed on is the category's string from categoryTexts, not the
                // categoryTitle this screen received.
                intent.putExtra("CategoryTitle", getResources().getString(categoryTexts[0]));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds the custom action bar with the received categoryTitle as its title, an icon in the
     * right area that opens the organiser, and a back area on the left. iconLoader must already
     * exist when this runs.
     */
    private void setupActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View customActionBarView = mInflater.inflate(
                R.layout.action_bar, null);

        actionBar.setCustomView(customActionBarView);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0.0f);
        Toolbar parent = (Toolbar) customActionBarView.getParent();
        // Zero content insets let the custom view span the toolbar's full width.
        parent.setContentInsetsAbsolute(0, 0);
        customActionBarView
                .setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        TextView titleTextView = (TextView) customActionBarView
                .findViewById(R.id.txt_title);
        if (Constants.brandName
                .equalsIgnoreCase(Constants.brandKey)) {
            Typeface type = Typeface.createFromAsset(getAssets(),
                    "SohoPro-Bold.otf");
            titleTextView.setTypeface(type);
        } else
        {
            titleTextView.setTypeface(null,
                    Typeface.BOLD);
        }
        titleTextView.setText(categoryTitle);

        RelativeLayout leftArea = (RelativeLayout) customActionBarView
                .findViewById(R.id.area_icon_back);
        RelativeLayout rightArea = (RelativeLayout) customActionBarView
                .findViewById(R.id.area_icon_close);

        ImageView addIcon = (ImageView) customActionBarView
                .findViewById(R.id.img_icon_add);
        // The icon is recolored from the default company color to the saved COMPANY_COLOR
        // preference, which falls back to that same default.
        int adjustedColor = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getInt(
                        PreferenceKey.COMPANY_COLOR.preferenceName,
                        Constants.defaultCompanyColor);
        addIcon.setImageDrawable(iconLoader.getRecoloredDrawable(
                R.raw.icon_add, Constants.defaultCompanyColor,
                adjustedColor));

        rightArea.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
                Intent intent = new Intent(getApplicationContext(), EditSoundOrganiserActivity.class);
                intent.putExtra("CategoryId", categoryId);
                intent.putExtra("CategoryTitle", categoryTitle);
                // SHOW_CHECK_BOX is set true before the organiser starts. This screen finishes so
                // that back from the organiser does not return to it.
                prefs.edit()
                        .putBoolean(
                                PreferenceKey.SHOW_CHECK_BOX.preferenceName, true)
                        .apply();
                finish();
                startActivity(intent);
            }
        });

        leftArea.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
                // Marks the exit as a return from an overlay before finishing, as
                // ReliefSoundsActivity's back area does.
                returningFromOverlay = true;
                finish();
                overridePendingTransition(0, R.anim.slide_out_to_right);
            }
        });
    }
}
