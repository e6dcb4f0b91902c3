/*
 * Shows image search results by stacking SearchResultsFragment instances in one container, under a
 * title field that doubles as the search box, plus an overlay menu. onCreate reads the term,
 * category and browse flag from the launch intent, sets the title and adds the first fragment;
 * later searches go through openResults, which adds another fragment on top of the earlier ones.
 * The fields mTyping, mTitleShouldBeEditable, mSearchTerm, mCategory, mBrowseImages and
 * mBrowseImagesAndSearch are shared state that startTyping, endTyping, openResults and backPressed
 * read and update, so typing mode must be left through endTyping for the header views to be
 * restored. The menu's button listeners are bound again on each call to menu, according to the
 * login state at that moment.
 */
package com.meltadex.pixabayapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.api.PixabayUserManager;
import com.meltadex.pixabayapp.api.SearchAPIConstants;
import com.meltadex.pixabayapp.fragments.SearchResultsFragment;
import com.meltadex.pixabayapp.network.DownloadManager;
import com.meltadex.pixabayapp.util.SettingsManager;

/**
 * Activity to show the search results in a {@link SearchResultsFragment}.
 * <p/>
 * call {@link #menuClose(View)} to close the menu screen
 * and return to the {@link SearchResultsFragment}.
 * <p/>
 * call {@link #menu(View)} to call the menu screen
 * <p/>
 * <p/>
 * use {@link #openResults(String)} to change the search term without losing the back stack
 */

public class SearchResultsActivity extends PixabayActivity {
    private static final String TAG = SearchResultsActivity.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Intent extra keys read in onCreate: a String search term, a boolean browse flag and a
     * Serializable SearchAPIConstants.Category.
     */
    public static final String EXTRA_SEARCH_TERM = "searchTerm",
            EXTRA_BROWSE_IMAGES = "browseImages",
            EXTRA_CATEGORY = "category";

    protected FrameLayout mContainer;
    protected ImageButton mMenuTop;

    protected EditText mBackAndSearchText;
    private LinearLayout mFocusDummie;
    private Button mEndTypingButton;
    /**
     * An empty string stands for browsing without a term; onCreate, endTyping and openResults
     * compare it with "" to choose between the browse-images label and the term itself.
     */
    protected String mSearchTerm = "";
    /**
     * Category of the current results, or null. openResults always resets it to null, so after any
     * new search endTyping no longer restores a category title and the first menu item takes the
     * in-place browse path.
     */
    protected SearchAPIConstants.Category mCategory;
    /**
     * this value is used in order to determine if the search icon gets changed to the {@code X}-icon
     * if the title should be a clickable searchTerm or not
     */
    protected Boolean mTitleShouldBeEditable = false;
    /**
     * True between startTyping and endTyping; searchButtonPressed and backPressed use it to decide
     * whether a press ends typing or acts normally.
     */
    private Boolean mTyping = false;
    /**
     * save when a search was made from the browser{@link #mBrowseImages} and there is no active search term
     */
    private Boolean mBrowseImagesAndSearch = false;

    private SearchResultsFragment mSearchResultsFragment;

    /**
     * if this value is {@value true} we browse images without a search term
     */
    Boolean mBrowseImages = false;
    private LinearLayout mMenuContainer;
    private Button mMenuPointButton1, mMenuPointButton2, mMenuPointButton3, mMenuPointButton4;
    private Button mMenuClose;
    /**
     * Read once in onCreate and only when the intent has extras, so a later login is missed; the
     * profile button passes the user manager's current ID instead.
     */
    private Integer mLoggedId;
    private String mLoggedName;
    /**
     * save if you should show unread messages when you stop typing
     */
    private Boolean mShowMessagesAgain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked from a boolean resource, to landscape or portrait (either way
        // round, following the sensor), instead of following free rotation.
        if (getResources().getBoolean(R.bool.use_landscape))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        setContentView(R.layout.activity_search);

        // Remove window background to avoid overdraw
        getWindow().setBackgroundDrawable(null);

        Intent passedIntent = getIntent();
        Bundle extras = passedIntent.getExtras();
        // Without any extras the defaults stay: browse flag false, empty term and null category.
        if (extras != null) {
            // Both branches read the same extra; the default only matters when the key is missing,
            // and in that case the else branch yields false.
            if (extras.containsKey(EXTRA_BROWSE_IMAGES))
                mBrowseImages = passedIntent.getBooleanExtra(EXTRA_BROWSE_IMAGES, true);
            else
                mBrowseImages = passedIntent.getBooleanExtra(EXTRA_BROWSE_IMAGES, false);

            if (extras.containsKey(EXTRA_SEARCH_TERM))
                mSearchTerm = passedIntent.getStringExtra(EXTRA_SEARCH_TERM);
            else mSearchTerm = "";

            // An absent category key leaves mCategory null, and newInstance receives it as it is.
            if (extras.containsKey(EXTRA_CATEGORY)) {
                mCategory = (SearchAPIConstants.Category) passedIntent.getSerializableExtra(EXTRA_CATEGORY);
            }

            // if a user is logged in, get username and userID and hand them over to the next activity
            if (PixabayUserManager.get().isLoggedIn()) {
                mLoggedName = PixabayUserManager.get().getUsername();
                mLoggedId = PixabayUserManager.get().getUserID();
            }
        }

        initViews();

        if (mBrowseImages) {
            // force "All" setting, otherwise the photo filter can be active
            // and thus no images would be found.
            SettingsManager sm = SettingsManager.get();
            sm.setImageType(SearchAPIConstants.ImageType.ALL);
            sm.setFilterBy(SearchAPIConstants.FilterOptions.ALL);
            sm.setOrientation(SearchAPIConstants.Orientation.ALL);
        }

        // An empty term shows the browse-images label and keeps the title non-editable, so
        // startTyping clears that label instead of letting the user edit it.
        if (mSearchTerm.equals("")) {
            mBackAndSearchText.setText(R.string.t_browseimages);
            mTitleShouldBeEditable = false;
        } else {
            mBackAndSearchText.setText(mSearchTerm);
            mTitleShouldBeEditable = true;
        }


        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        // Only this first fragment is kept in mSearchResultsFragment; fragments added later by
        // openResults are not stored, so onConnect acts on this one.
        mSearchResultsFragment = SearchResultsFragment.newInstance(mSearchTerm, mCategory);
        fragmentTransaction.add(R.id.container_search_results_fragment, mSearchResultsFragment);
        fragmentTransaction.commit();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the inherited unread-message and keyboard state, then recomputes the first
        // menu item's visibility from mBrowseImages.
        updateUnreadMessages();
        hideKeyboardIfNotEditing();

        setAllImagesItemVisibility();
    }

    @Override
    protected void initViews() {
        super.initViews();

        mMenuTop = findViewById(R.id.menu_search_ibtn);
        mContainer = findViewById(R.id.container_search_results_fragment);
        mBackAndSearchText = findViewById(R.id.back_search_ET);
        mFocusDummie = findViewById(R.id.focus_dummie);
        mEndTypingButton = findViewById(R.id.endtyping_button);

        // leave typing mode without starting a new search
        mEndTypingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endTyping(false);
            }
        });

        // Gaining focus, by a tap or otherwise, enters typing mode; losing focus does nothing
        // here, leaving the way out to endTyping.
        mBackAndSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) startTyping();
            }

        });


        mMenuContainer = findViewById(R.id.menucontainer_search_LL);
        mMenuPointButton1 = findViewById(R.id.menubutton1_search_btn);
        mMenuPointButton2 = findViewById(R.id.menubutton2_search_btn);
        mMenuPointButton3 = findViewById(R.id.menubutton3_search_btn);
        mMenuPointButton4 = findViewById(R.id.menubutton4_search_btn);
        mMenuClose = findViewById(R.id.menuclose_search_btn);


        // The keyboard's search action runs the typed text as a new search; any other action
        // returns false so the default editor handling continues.
        mBackAndSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    endTyping(true);
                    return true;
                }
                return false;
            }
        });

        // unreadmessage stuff
        mUnreadMessages = findViewById(R.id.unreadMessages_search_TV);
        mUnreadMessagesFrameLayout = findViewById(R.id.unreadMessages_search_FL);
    }


    /**
     * Set visibility of {@link #mMenuPointButton1}
     */
    protected void setAllImagesItemVisibility() {
        // Item 1 leads to browsing all images, so it is hidden while this activity is already
        // browsing.
        if (!mBrowseImages) {
            mMenuPointButton1.setVisibility(View.VISIBLE);
        } else {
            mMenuPointButton1.setVisibility(View.GONE);
        }
    }

    /**
     * Pressing here means the user wants to
     * search something. If this view currently is not
     * in editing mode at the moment, the view is set up
     * for editing, otherwise, if this method is called
     * while the user is already typing, endTyping(true)
     * is called to really search for something.
     */
    public void searchButtonPressed(View v) {
        if (mTyping)
            endTyping(true);
        else {
            // The text is cleared before startTyping runs, so the field starts empty even when the
            // title holds an editable term.
            mFocusDummie.clearFocus();
            showSoftKeyboard(mBackAndSearchText);
            mBackAndSearchText.setText("");
            startTyping();
        }
    }

    /**
     * set all views to "start search mode".
     */
    private void startTyping() {
        mTyping = true;

        mEndTypingButton.setVisibility(View.VISIBLE);
        mMenuTop.setVisibility(View.GONE);

        // A non-editable title holds a label rather than a term, so it is cleared; an editable one
        // keeps the current term for editing.
        if (!mTitleShouldBeEditable)
            mBackAndSearchText.setText("");

        showSoftKeyboard(mBackAndSearchText);

        // The flag stays true if the badge is visible or was already hidden by an earlier
        // startTyping, so endTyping knows to bring it back. Example: badge visible, flag set,
        // badge hidden; a second startTyping before endTyping sees a hidden badge but keeps the
        // flag true. showUnreadMessages gets false here and true from endTyping.
        if (mUnreadMessagesFrameLayout.getVisibility() == View.VISIBLE || mShowMessagesAgain) {
            mShowMessagesAgain = true;
            showUnreadMessages(false);
        } else mShowMessagesAgain = false;
    }

    /**
     * This method resets views to initial settings. It removes focus from
     * the search text and hides the virtual keyboard.
     * When no search is executed, text is reset to the last active search word.
     * If a category was open, the category title is shown in the title ETT.
     * new search / add result fragment ( overlapping )
     *
     * @param showResults only if this is true, text of ett are saved, else they are reset
     */
    private void endTyping(Boolean showResults) {
        mTyping = false;

        mEndTypingButton.setVisibility(View.GONE);
        mMenuTop.setVisibility(View.VISIBLE);

        // Focus must be cleared here: the focus listener only reacts to a change, so a field that
        // kept focus would not re-enter typing mode on the next tap.
        mBackAndSearchText.clearFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(mBackAndSearchText.getWindowToken(), 0);

        // With showResults the typed text, even an empty one, becomes a new search through
        // openResults; an empty field therefore goes back to browsing.
        if (showResults) {
            openResults(mBackAndSearchText.getText().toString());
            setAllImagesItemVisibility();
        } else {
            // Cancelled typing restores the title: the term if there is one, otherwise the
            // category label, or the browse-images label when there is neither. Example: category
            // NATURE with an empty term shows t_kat_nature, while a term of "cat" with NATURE
            // shows "cat". A category not in the switch leaves the empty string.
            String textToBeDisplayed = "";
            if (mCategory == null) {
                if (mSearchTerm.equals("")) {
                    textToBeDisplayed = getString(R.string.t_browseimages);
                } else textToBeDisplayed = mSearchTerm;
            } else {
                if (mSearchTerm.equals(""))
                    switch (mCategory) {
                        case BACKGROUNDS:
                            textToBeDisplayed = getString(R.string.t_kat_backgrounds);
                            break;
                        case FASHION:
                            textToBeDisplayed = getString(R.string.t_kat_fashion);
                            break;
                        case NATURE:
                            textToBeDisplayed = getString(R.string.t_kat_nature);
                            break;
                        case SCIENCE:
                            textToBeDisplayed = getString(R.string.t_kat_science);
                            break;
                        case EDUCATION:
                            textToBeDisplayed = getString(R.string.t_kat_education);
                            break;
                        case PEOPLE:
                            textToBeDisplayed = getString(R.string.t_kat_people);
                            break;
                        case FEELINGS:
                            textToBeDisplayed = getString(R.string.t_kat_feelings);
                            break;
                        case RELIGION:
                            textToBeDisplayed = getString(R.string.t_kat_religion);
                            break;
                        case HEALTH:
                            textToBeDisplayed = getString(R.string.t_kat_health);
                            break;
                        case PLACES:
                            textToBeDisplayed = getString(R.string.t_kat_places);
                            break;
                        case ANIMALS:
                            textToBeDisplayed = getString(R.string.t_kat_animals);
                            break;
                        case INDUSTRY:
                            textToBeDisplayed = getString(R.string.t_kat_industry);
                            break;
                        case COMPUTER:
                            textToBeDisplayed = getString(R.string.t_kat_computer);
                            break;
                        case FOOD:
                            textToBeDisplayed = getString(R.string.t_kat_food);
                            break;
                        case SPORTS:
                            textToBeDisplayed = getString(R.string.t_kat_sports);
                            break;
                        case TRANSPORTATION:
                            textToBeDisplayed = getString(R.string.t_kat_transportation);
                            break;
                        case TRAVEL:
                            textToBeDisplayed = getString(R.string.t_kat_travel);
                            break;
                        case BUILDINGS:
                            textToBeDisplayed = getString(R.string.t_kat_buildings);
                            break;
                        case BUSINESS:
                            textToBeDisplayed = getString(R.string.t_kat_business);
                            break;
                        case MUSIC:
                            textToBeDisplayed = getString(R.string.t_kat_music);
                            break;
                    }
                else textToBeDisplayed = mSearchTerm;
            }
            mBackAndSearchText.setText(textToBeDisplayed);
        }

        // Brings back the unread-message badge hidden by startTyping.
        if (mShowMessagesAgain)
            showUnreadMessages(true);
    }

    /**
     * Adds a search results fragment with the results for the given {@code searchTerm}.
     */
    protected void openResults(String searchTerm) {
        // The editable flag and term are set first and then overwritten for empty input. Example:
        // "" shows the browse label, becomes non-editable and, while browsing, clears
        // mBrowseImagesAndSearch; "dogs" shows "dogs", stays editable and, while browsing, marks
        // that a search sits over the browse view so backPressed can return to it.
        mTitleShouldBeEditable = true;
        mSearchTerm = searchTerm;
        if (searchTerm.equals("")) {
            mTitleShouldBeEditable = false;
            mBackAndSearchText.setText(R.string.t_browseimages);
            mSearchTerm = "";
            if (mBrowseImages)
                mBrowseImagesAndSearch = false;
        } else {
            mBackAndSearchText.setText(mSearchTerm);
            if (mBrowseImages)
                mBrowseImagesAndSearch = true;
        }
        // The category is cleared so the new results are not limited to it and endTyping shows the
        // term or browse label.
        mCategory = null;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        Fragment fragment = SearchResultsFragment.newInstance(mSearchTerm, mCategory);
        // Added, not replaced, so earlier fragments stay beneath in the container; the transaction
        // is not put on the back stack, so the system back action does not remove it.
        fragmentTransaction.add(R.id.container_search_results_fragment, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void menuClose(View view) {
        mMenuContainer.setVisibility(View.GONE);
        mMenuClose.setVisibility(View.GONE);
    }

    /**
     * Item 1 starts a fresh activity in browse mode when a category is active, and otherwise
     * switches this activity to browsing in place.
     */
    public void menu(View v) {
        // prepare buttons behaviour
        mMenuPointButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCategory != null) {
                    Intent i = new Intent(SearchResultsActivity.this, SearchResultsActivity.class);
                    if(PixabayUserManager.get().isLoggedIn()) {
                        i.putExtra("userName", PixabayUserManager.get().getUsername());
                        i.putExtra("userID", PixabayUserManager.get().getUserID());
                    }
                    // The new activity gets no term and no category, so it browses all images and
                    // its onCreate resets the filters to ALL.
                    i.putExtra(SearchResultsActivity.EXTRA_BROWSE_IMAGES, true);
                    startActivity(i);
                } else {
                    // mBrowseImages is set before openResults("") because openResults only updates
                    // mBrowseImagesAndSearch while browsing, and setAllImagesItemVisibility then
                    // hides this item.
                    mBrowseImages = true;
                    mBrowseImagesAndSearch = false;
                    openResults("");
                    setAllImagesItemVisibility();
                }
                menuClose(null);
            }
        });

        mMenuPointButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SearchResultsActivity.this, AboutusActivity.class));
                mBackAndSearchText.setText("");
                setAllImagesItemVisibility();
                menuClose(null);
            }
        });

        // When logged in, item 2 opens the user's own profile and item 3 (upload) is shown;
        // otherwise item 2 opens the login screen and item 3 is hidden.
        if(PixabayUserManager.get().isLoggedIn()) {
            // change buttons behaviour
            mMenuPointButton2.setText(R.string.t_my_profile);
            mMenuPointButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchResultsActivity.this, AuthorDetailsActivity.class);
                    intent.putExtra("ownProfile", true);
                    // The ID is read from the user manager when the item is clicked, not from the
                    // fields filled in onCreate.
                    intent.putExtra("userID", PixabayUserManager.get().getUserID());
                    startActivity(intent);
                    mBackAndSearchText.setText("");
                    menuClose(null);
                }
            });
            mMenuPointButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startUploadImagesActivity();
                    menuClose(null);
                }
            });
            mMenuPointButton3.setVisibility(View.VISIBLE);
        } else {
            mMenuPointButton2.setText(R.string.t_login);
            mMenuPointButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SearchResultsActivity.this, LoginActivity.class));
                    mBackAndSearchText.setText("");
                    menuClose(null);
                }
            });
            mMenuPointButton3.setVisibility(View.GONE);
        }

        mMenuContainer.setVisibility(View.VISIBLE);
        mMenuClose.setVisibility(View.VISIBLE);
    }

    private void startUploadImagesActivity() {
        // Login is checked again when the upload is started; logged-out users go to the inherited
        // loginRequired handling.
        if (PixabayUserManager.get().isLoggedIn()) {
            Intent i = new Intent(this, UploadImagesActivity.class);
            startActivity(i);
        } else {
            loginRequired();
        }
    }


    @Override
    public void onBackPressed() {
        // The system back key and the on-screen back view share one handler.
        backPressed(null);
    }

    public void backPressed(View view) {
        if (mTyping) {
            endTyping(false);
        } else {
            // Back while a search is shown over browse mode returns to plain browse results by
            // adding another fragment with an empty term; only otherwise does default back
            // handling run. Example: browse, search "dogs", back shows browse results, back again
            // leaves the activity.
            if (mBrowseImages && mBrowseImagesAndSearch) {
                mBrowseImagesAndSearch = false;
                openResults("");
                setAllImagesItemVisibility();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConnect() {
        super.onConnect();

        // Works on the fragment created in onCreate, resuming its downloads and asking it for the
        // next page once the connection returns.
        DownloadManager.get().resumeAllDownloads(mSearchResultsFragment);
        mSearchResultsFragment.addNextPageOfResults();
    }
}
