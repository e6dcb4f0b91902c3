/*
 * Shows the results list for a single category passed in by the launching intent, reusing the
 * search results screen with its title made read-only. onCreate fixes the screen orientation from
 * a resource flag, hides the action bar and inflates the search layout. It then reads the category
 * extra and maps it to a localized label for the header text view. The layout has to be inflated
 * before views are looked up and the header text is set.
 */
package com.meltadex.pixabayapp.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.api.SearchAPIConstants;

/**
 * Shows the results of a single category; the search title is not editable here.
 */
public class CategorySearchResultActivity extends SearchResultsActivity {
	
	/**
	 * Key under which the launching intent carries the SearchAPIConstants.Category, read back with
	 * getSerializableExtra.
	 */
	public static final String EXTRA_CATEGORY  = "category";
	private static final String TAG = CategorySearchResultActivity.class.getSimpleName();
	private static final boolean DEBUG = false;
    private String mBackTextString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The use_landscape resource flag picks sensor landscape; otherwise sensor portrait. The
		// sensor variants let the device flip between the two rotations of the chosen orientation.
		if (getResources().getBoolean(R.bool.use_landscape)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		
		// The layout is inflated before initViews, so the view lookups have a hierarchy to search.
		setContentView(R.layout.activity_search);
		
		//Receive category 
		mCategory = (SearchAPIConstants.Category)getIntent().getSerializableExtra(EXTRA_CATEGORY);
				
		initViews();
		
		// Each listed category maps to its own string resource. Any enum value not listed here
		// falls to the default case, which leaves the header text empty.
		switch (mCategory) {
		case ANIMALS: {
			mBackTextString = getString(R.string.t_kat_animals);
			break;
		}
		case BACKGROUNDS: {
			mBackTextString = getString(R.string.t_kat_backgrounds);
			break;
		}
		case BUILDINGS: {
			mBackTextString = getString(R.string.t_kat_buildings);
			break;
		}
		case BUSINESS: {
			mBackTextString = getString(R.string.t_kat_business);
			break;
		}
		case COMPUTER: {
			mBackTextString = getString(R.string.t_kat_computer);
			break;
		}
		case EDUCATION: {
			mBackTextString = getString(R.string.t_kat_education);
			break;
		}
		case FASHION: {
			mBackTextString = getString(R.string.t_kat_fashion);
			break;
		}
		case FEELINGS: {
			mBackTextString = getString(R.string.t_kat_feelings);
			break;
		}
		case FOOD: {
			mBackTextString = getString(R.string.t_kat_food);
			break;
		}
		case HEALTH: {
			mBackTextString = getString(R.string.t_kat_health);
			break;
		}
		case INDUSTRY: {
			mBackTextString = getString(R.string.t_kat_industry);
			break;
		}
		case MUSIC: {
			mBackTextString = getString(R.string.t_kat_music);
			break;
		}
		case NATURE: {
			mBackTextString = getString(R.string.t_kat_nature);
			break;
		}
		case PEOPLE: {
			mBackTextString = getString(R.string.t_kat_people);
			break;
		}
		case PLACES: {
			mBackTextString = getString(R.string.t_kat_places);
			break;
		}
		case RELIGION: {
			mBackTextString = getString(R.string.t_kat_religion);
			break;
		}
		case SCIENCE: {
			mBackTextString = getString(R.string.t_kat_science);
			break;
		}
		case SPORTS: {
			mBackTextString = getString(R.string.t_kat_sports);
			break;
		}
		case TRANSPORTATION: {
			mBackTextString = getString(R.string.t_kat_transportation);
			break;
		}
		case TRAVEL: {
			mBackTextString = getString(R.string.t_kat_travel);
			break;
		}
		default:
			mBackTextString = "";
			break;
		}
		
		// The chosen label fills the header view, which is used here as a fixed title rather than
		// an editable search field.
		mBackAndSearchText.setText(mBackTextString);
		
		//Set title editable to false
		mTitleShouldBeEditable = false;
		
		// The results list of this category was already added by SearchResultsActivity.onCreate,
		// which reads the same category extra.
	}
}
