/*
 * Shows the search filter choices (image type, editor's choice, orientation, safe search) as
 * groups of buttons that behave like radio buttons, and writes each choice straight into the
 * SettingsManager singleton. onCreate reads the editor's-choice extra, binds the buttons in
 * initViews and only then calls loadSettings, which marks each group's stored value. The public
 * handlers that take a View compare its ID with the bound buttons, restyle the group and store the
 * new value at once, so there is no separate save step. Selection is shown only by text colour and
 * weight through activate and deactivate, while greyOut also makes a button unclickable.
 */
package com.meltadex.pixabayapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.api.SearchAPIConstants;
import com.meltadex.pixabayapp.util.SettingsManager;

/**
 * A dialog where to set filter rules.
 */
public class SettingsActivity extends PixabayActivity {

    /**
     * boolean extra. If this boolean is {@value false}, or the key {@value EXTRA_EDITORSCHOICE_ONLY}
     * does not exist, the Editors choice option can be changed;
     * if this is {@value true}, the option is greyed out.
     */
    public static final String EXTRA_EDITORSCHOICE_ONLY = "editorschoice_only";

    private Button mImageTypeAll;
    private Button mImageTypePhoto;
    private Button mImageTypeIllustration;
    private Button mImageTypeVector;

    private Button mFilterAll;
    private Button mFilterEditorsChoice;

    private Button mOrientationAll;
    private Button mOrientationPortrait;
    private Button mOrientationLandscape;

    private Button mSafeSearchOn;
    private Button mSafeSearchOff;

    private LinearLayout mMeasurementView;

    private SharedPreferences mSettings;
    /**
     * True unless the launch extra is true; when false, the filter group is greyed out and
     * radiogroud3Pressed ignores clicks.
     */
    private Boolean mEditorsChoiceEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.use_landscape))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        setContentView(R.layout.activity_settings);

        Intent launchIntent = getIntent();

        // The extra is inverted: true in the intent disables the option, and a missing extra keeps
        // it enabled.
        if(launchIntent != null && launchIntent.hasExtra(EXTRA_EDITORSCHOICE_ONLY))
            mEditorsChoiceEnabled = !launchIntent.getBooleanExtra(EXTRA_EDITORSCHOICE_ONLY, false);

        mSettings = getSharedPreferences("global_settings", Context.MODE_PRIVATE);

        // initViews must run before loadSettings, which styles the buttons it binds.
        initViews();
        loadSettings();
    }

    @Override
    protected void initViews() {
        super.initViews();
        mImageTypeAll = findViewById(R.id.setting2_1_setting_btn);
        mImageTypePhoto = findViewById(R.id.setting2_2_setting_btn);
        mImageTypeIllustration = findViewById(R.id.setting2_3_setting_btn);
        mImageTypeVector = findViewById(R.id.setting2_4_setting_btn);

        mFilterAll = findViewById(R.id.setting3_1_setting_btn);
        mFilterEditorsChoice = findViewById(R.id.setting3_2_setting_btn);

        mOrientationAll = findViewById(R.id.setting4_1_setting_btn);
        mOrientationPortrait = findViewById(R.id.setting4_2_setting_btn);
        mOrientationLandscape = findViewById(R.id.setting4_3_setting_btn);

        mSafeSearchOn = findViewById(R.id.setting5_1_setting_btn);
        mSafeSearchOff = findViewById(R.id.setting5_2_setting_btn);


        mMeasurementView = findViewById(R.id.settings_measurement_LL);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * sets all settings as they were last set by the user
     */
    private void loadSettings() {
        SettingsManager sm = SettingsManager.get();

        // Each case marks exactly one of the four type buttons; a value matching no case leaves
        // all four with their layout styling.
        switch (sm.getImageType()){
            case ALL:
                activate(mImageTypeAll);
                deactivate(mImageTypePhoto);
                deactivate(mImageTypeIllustration);
                deactivate(mImageTypeVector);
                break;
            case PHOTO:
                deactivate(mImageTypeAll);
                activate(mImageTypePhoto);
                deactivate(mImageTypeIllustration);
                deactivate(mImageTypeVector);
                break;
            case ILLUSTRATION:
                deactivate(mImageTypeAll);
                deactivate(mImageTypePhoto);
                activate(mImageTypeIllustration);
                deactivate(mImageTypeVector);
                break;
            case VECTOR:
                deactivate(mImageTypeAll);
                deactivate(mImageTypePhoto);
                deactivate(mImageTypeIllustration);
                activate(mImageTypeVector);
                break;
        }
        // When disabled, both filter buttons are greyed and made unclickable, and the stored
        // filter value is neither shown nor changed.
        if(mEditorsChoiceEnabled) {
            switch (sm.getFilterBy()) {
                case ALL:
                    activate(mFilterAll);
                    deactivate(mFilterEditorsChoice);
                    break;
                case EDITORS_CHOICE:
                    deactivate(mFilterAll);
                    activate(mFilterEditorsChoice);
                    break;
            }
        } else {
            greyOut(mFilterEditorsChoice);
            greyOut(mFilterAll);
        }

        switch (sm.getOrientation()){
            case ALL:
                activate(mOrientationAll);
                deactivate(mOrientationLandscape);
                deactivate(mOrientationPortrait);
                break;
            case LANDSCAPE:
                deactivate(mOrientationAll);
                activate(mOrientationLandscape);
                deactivate(mOrientationPortrait);
                break;
            case PORTRAIT:
                deactivate(mOrientationAll);
                deactivate(mOrientationLandscape);
                activate(mOrientationPortrait);
                break;
        }
        if(sm.getSafeSearch()){
            activate(mSafeSearchOn);
            deactivate(mSafeSearchOff);
        } else {
            deactivate(mSafeSearchOn);
            activate(mSafeSearchOff);
        }

    }

    /**
     * if a radio button of radiogroup 2 gets clicked,
     * all other radio btns are deselected
     * this button is activated, the corresponding value gets stored in the SettingsManager
     */
    public void radiogroud2Pressed(View view) {
        SettingsManager sm = SettingsManager.get();

        // The clicked view's ID is compared with each button in turn; a view matching none changes
        // nothing. The new value is stored immediately.
        if (view.getId() == mImageTypeAll.getId()) {
            activate(mImageTypeAll);
            deactivate(mImageTypePhoto);
            deactivate(mImageTypeIllustration);
            deactivate(mImageTypeVector);

            sm.setImageType(SearchAPIConstants.ImageType.ALL);
        } else if (view.getId() == mImageTypePhoto.getId()) {
            deactivate(mImageTypeAll);
            activate(mImageTypePhoto);
            deactivate(mImageTypeIllustration);
            deactivate(mImageTypeVector);
            sm.setImageType(SearchAPIConstants.ImageType.PHOTO);
        } else if (view.getId() == mImageTypeIllustration.getId()) {
            deactivate(mImageTypeAll);
            deactivate(mImageTypePhoto);
            activate(mImageTypeIllustration);
            deactivate(mImageTypeVector);
            sm.setImageType(SearchAPIConstants.ImageType.ILLUSTRATION);
        } else if (view.getId() == mImageTypeVector.getId()){
            deactivate(mImageTypeAll);
            deactivate(mImageTypePhoto);
            deactivate(mImageTypeIllustration);
            activate(mImageTypeVector);
            sm.setImageType(SearchAPIConstants.ImageType.VECTOR);
        }
    }

    /**
     * if a radio button of radiogroup 3 gets clicked,
     * all other radio btns are deselected
     * this button is activated, the corresponding value gets stored in the SettingsManager
     */
    public void radiogroud3Pressed(View view) {
        // Clicks are ignored while editor's choice is disabled, on top of greyOut having made both
        // buttons unclickable.
        if(mEditorsChoiceEnabled) {
            SettingsManager sm = SettingsManager.get();
            if (view.getId() == mFilterAll.getId()) {
                activate(mFilterAll);
                deactivate(mFilterEditorsChoice);
                sm.setFilterBy(SearchAPIConstants.FilterOptions.ALL);
            } else if (view.getId() == mFilterEditorsChoice.getId()) {
                deactivate(mFilterAll);
                activate(mFilterEditorsChoice);
                sm.setFilterBy(SearchAPIConstants.FilterOptions.EDITORS_CHOICE);
            }
        }
    }


    /**
     * if a radio button of radiogroup 4 gets clicked,
     * all other radio btns are deselected
     * this button is activated, the corresponding value gets stored in the SettingsManager
     */
    public void radiogroud4Pressed(View view) {
        SettingsManager sm = SettingsManager.get();
        if (view.getId() == mOrientationAll.getId()) {
            activate(mOrientationAll);
            deactivate(mOrientationPortrait);
            deactivate(mOrientationLandscape);
            sm.setOrientation(SearchAPIConstants.Orientation.ALL);
        } else if(view.getId() == mOrientationPortrait.getId()){
            deactivate(mOrientationAll);
            activate(mOrientationPortrait);
            deactivate(mOrientationLandscape);
            sm.setOrientation(SearchAPIConstants.Orientation.PORTRAIT);
        } else if(view.getId() == mOrientationLandscape.getId()){
            deactivate(mOrientationAll);
            deactivate(mOrientationPortrait);
            activate(mOrientationLandscape);
            sm.setOrientation(SearchAPIConstants.Orientation.LANDSCAPE);
        }
    }

    /**
     * if a radio button of radiogroup 5 gets clicked,
     * all other radio btns are deselected
     * this button is activated, the corresponding value gets stored in the SettingsManager
     */
    public void radiogroud5Pressed(View view) {
        SettingsManager sm = SettingsManager.get();
        // Safe search is stored as a boolean; On stores true and Off stores false.
        if (view.getId() == mSafeSearchOn.getId()) {
            activate(mSafeSearchOn);
            deactivate(mSafeSearchOff);
            sm.setSafeSearch(true);
        } else if(view.getId() == mSafeSearchOff.getId()){
            deactivate(mSafeSearchOn);
            activate(mSafeSearchOff);
            sm.setSafeSearch(false);
        }
    }

    private void activate(Button button) {
        // Colour comes from resources through ContextCompat; a null typeface with a style keeps
        // the default font family.
        button.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.blue));
        button.setTypeface(null, Typeface.BOLD);
    }

    private void deactivate(Button button) {
        button.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
        button.setTypeface(null, Typeface.NORMAL);
    }

    /**
     * Only this method changes clickability; activate and deactivate never restore it, so a greyed
     * button stays unclickable while the activity lives.
     */
    private void greyOut(Button button) {
        button.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light));
        button.setTypeface(null, Typeface.NORMAL);
        button.setClickable(false);
    }

    /**
     * Every choice was already stored when clicked, so closing needs no save step.
     */
    public void backPressed(View view) {
        finish();
    }
}
