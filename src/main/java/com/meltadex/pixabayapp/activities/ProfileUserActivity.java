/*
 * Shows one user's profile screen. onCreate reads the user data, the user id and an own-profile
 * flag from the launching intent, binds the views, then copies the data into fields. Drawing waits
 * for the header image's first layout pass, because the blurred background is resized from that
 * view's measured size; that one-time callback also fills the text views and link buttons. On the
 * own profile a menu button opens an overlay whose entries open uploads, favorites, messages,
 * account settings in a browser, or a logout. The public methods taking a View act as click
 * handlers for the link, menu and back buttons.
 */
package com.meltadex.pixabayapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.api.PixabayUserInformation;
import com.meltadex.pixabayapp.api.PixabayUserManager;
import com.meltadex.pixabayapp.util.ImageUtils;
import com.meltadex.pixabayapp.util.RoundedImages;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.apache.commons.lang3.StringUtils;

/**
 * The Screen for showing detailed informations to a user.
 */

public class ProfileUserActivity extends PixabayActivity {
    
    /**
     * Shown only when mOwnProfile is true; initViews sets its visibility once.
     */
    private ImageButton mMenuButton;
    private ImageView mBackgroundUserImage, mUserImage;
    /**
     * Each count view gets the matching mNumber field as text in updateViews; the place view is
     * hidden when mUserPlace is empty.
     */
    private TextView mUserNameTV, mUserPlaceTV,
                     mEditorsChoiceTV, mImagesTV, mDownloadsTV, mLikesTV, mFavoritesTV,
                     mCommentsTV, mUserSloganTV, mFollowersTV;
    /**
     * Hidden as a whole when all four link strings are empty; otherwise only the buttons with
     * empty links are hidden.
     */
    private RelativeLayout mLinkContainer;
    /**
     * Overlay menu, shown by menu and hidden by menuClose together with mMenuClose.
     */
    private LinearLayout mMenuContainer;
    private ImageButton mFacebookButtonB, mTwitterButtonB, mGoogleButtonB, mHomepageButtonB;
    
    // Menu
    private Button mMenuPointButton1, mMenuPointButton2, mMenuPointButton3, mMenuPointButton4, mMenuPointButton5, mMenuClose;
    
    /**
     * Read from the "userInformation" extra. If the extra is absent it stays null, initData
     * throws, and onCreate shows the error toast and finishes.
     */
    private PixabayUserInformation mUserInformation;
    
    /**
     * Filled from mUserInformation in initData. mUserId comes from the "userID" extra, defaulting
     * to 0, and is passed on to the favorites screen.
     */
    private Integer mNumberEditorsChoice, mNumberImages,
            mNumberDownloads, mNumberLikes, mNumberFavorites, mNumberComments, mNumberFollowers, mUserId;
    private String mUserName, mUserPlace, mSlogan, mUserImageUrl;
    
    /**
     * Start empty but are replaced in initData by the account values; updateViews hides the button
     * of each link that is empty.
     */
    private String mLinkFacebook = "", mLinkTwitter = "", mLinkGoogle = "", mLinkHomepage = "";
    /**
     * From the "ownProfile" extra, default false. It decides whether the menu button shows and
     * whether onResume refreshes the unread count.
     */
    private Boolean mOwnProfile;

    /**
     * Formatted in initData from a string resource with mUserId as its argument.
     */
    private String mUserProfileLink;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A boolean resource picks the orientation, so the layout is locked to sensor landscape or
        // sensor portrait.
        if (getResources().getBoolean(R.bool.use_landscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        
        // hides the action bar
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so it is hidden only
        // if present.
        if(actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.activity_profile_user);
        
        // The extras must be read before initViews, because initViews reads mOwnProfile to set the
        // menu button's visibility.
        Intent intent = getIntent();
        if (intent != null) {
            mUserInformation = intent.getParcelableExtra("userInformation");
            mUserId = intent.getIntExtra("userID", 0);
            mOwnProfile = intent.getBooleanExtra("ownProfile", false);
        }
        
        initViews();
        // Any exception while copying the data, such as a missing user object, ends the screen
        // with a toast rather than showing empty views.
        try {
            initData();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_profile_user_cannot_load), Toast.LENGTH_LONG).show();
            finish();
        }
    }
    
    @Override
    protected void initViews() {
        super.initViews();
        
        mMenuButton = findViewById(R.id.menu_userprofile_ibtn);
        
        mUserNameTV = findViewById(R.id.name_userprofile_TV);
        mUserPlaceTV = findViewById(R.id.place_userprofile_TV);
        
        mUserImage = findViewById(R.id.userImage_userprofile_IV);
        mBackgroundUserImage = findViewById(R.id.backgroundImage_userprofile_IV);
        
        mEditorsChoiceTV = findViewById(R.id.number0_userprofile_TV);
        mImagesTV = findViewById(R.id.number1_userprofile_TV);
        mDownloadsTV = findViewById(R.id.number2_userprofile_TV);
        mLikesTV = findViewById(R.id.number3_userprofile_TV);
        mFavoritesTV = findViewById(R.id.number4_userprofile_TV);
        mCommentsTV = findViewById(R.id.number5_userprofile_TV);
        mFollowersTV = findViewById(R.id.number6_userprofile_TV);
        
        mUserSloganTV = findViewById(R.id.slogan_userprofile_TV);
        
        mLinkContainer = findViewById(R.id.linkcontainer_userprofile_RL);
        mFacebookButtonB = findViewById(R.id.link1_userprofile_ibtn);
        mTwitterButtonB = findViewById(R.id.link2_userprofile_ibtn);
        mGoogleButtonB = findViewById(R.id.link3_userprofile_ibtn);
        mHomepageButtonB = findViewById(R.id.link4_userprofile_ibtn);

        // Menu
        mMenuContainer = findViewById(R.id.menucontainer_userprofile_LL);
        mMenuPointButton1 = findViewById(R.id.menubutton1_userprofile_btn);
        mMenuPointButton2 = findViewById(R.id.menubutton2_userprofile_btn);
        mMenuPointButton3 = findViewById(R.id.menubutton3_userprofile_btn);
        mMenuPointButton4 = findViewById(R.id.menubutton4_userprofile_btn);
        mMenuPointButton5 = findViewById(R.id.menubutton5_userprofile_btn);
        mMenuClose = findViewById(R.id.menuclose_userprofile_btn);

        // These fields are inherited from the base activity and filled here from this layout; the
        // badge container starts hidden.
        mUnreadMessages = findViewById(R.id.unreadMessages_userprofile_TV);
        mUnreadMessagesFrameLayout = findViewById(R.id.unreadMessages_userprofile_FL);
    
        // The menu, with its own-account entries, is offered on the own profile only; the unread
        // badge starts hidden.
        mMenuButton.setVisibility(mOwnProfile ? View.VISIBLE : View.GONE);
        mUnreadMessagesFrameLayout.setVisibility(View.GONE);
    }

    /**
     * Assigns the value to the variables
     */
    private void initData() {
        
        mUserName = mUserInformation.getUsername();
        
        // Joins the place from whichever parts are non-empty: city "Berlin" and country "Germany"
        // give "Berlin, Germany", only "Germany" gives "Germany", and both empty give "", which
        // hides the place view.
        if (!mUserInformation.getCity().equals("") && !mUserInformation.getCountry().equals("")) {
            mUserPlace = String.format("%s, %s", mUserInformation.getCity(), mUserInformation.getCountry());
        } else if (!mUserInformation.getCity().equals("")){
            mUserPlace = mUserInformation.getCity();
        } else if (!mUserInformation.getCountry().equals("")) {
            mUserPlace = mUserInformation.getCountry();
        } else {
            mUserPlace = "";
        }
    
        mSlogan = mUserInformation.getAboutMe();
        
        mNumberEditorsChoice = mUserInformation.getEditorsChoiceCount();
        mNumberImages = mUserInformation.getImageCount();
        mNumberDownloads = mUserInformation.getDownloadCount();
        mNumberLikes = mUserInformation.getLikeCount();
        mNumberFavorites = mUserInformation.getFavoriteCount();
        mNumberComments = mUserInformation.getCommentCount();
        mNumberFollowers = mUserInformation.getFollowerCount();
        // Every occurrence of "250x250" in the image URL becomes "96x96"; a URL without that text
        // is kept as is.
        mUserImageUrl = mUserInformation.getUserImageURL().replace("250x250", "96x96");
    
        mLinkFacebook = mUserInformation.getFacebookAccount();
        mLinkTwitter = mUserInformation.getTwitterAccount();
        mLinkGoogle = mUserInformation.getGooglePlusAccount();
        mLinkHomepage = mUserInformation.getWebsite();
    
        mUserProfileLink = getResources().getString(R.string.t_userprofile_link, mUserId);
        
        // The header's width and height are 0 until the first layout, so the images and texts are
        // set from this callback. The listener removes itself, so it runs only once.
        mBackgroundUserImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                setHeaderBackground(mBackgroundUserImage.getWidth(), mBackgroundUserImage.getHeight());
                updateViews();
                // removeOnGlobalLayoutListener exists from API 16, one above
                // ICE_CREAM_SANDWICH_MR1; older devices use the deprecated
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    mBackgroundUserImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mBackgroundUserImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Shows the data on the Screen
     */
    private void updateViews() {
        // Runs once, from the layout callback, after initData has filled every field it reads.
        mUserNameTV.setText(mUserName);
        
        if (mUserPlace.equals("")) {
            mUserPlaceTV.setVisibility(View.GONE);
        } else {
            mUserPlaceTV.setText(mUserPlace);
        }
    
        mEditorsChoiceTV.setText(String.valueOf(mNumberEditorsChoice));
        mImagesTV.setText(String.valueOf(mNumberImages));
    
        mDownloadsTV.setText(String.valueOf(mNumberDownloads));
        mLikesTV.setText(String.valueOf(mNumberLikes));
        
        mFavoritesTV.setText(String.valueOf(mNumberFavorites));
        
        mCommentsTV.setText(String.valueOf(mNumberComments));
        mFollowersTV.setText(String.valueOf(mNumberFollowers));
        
        mUserSloganTV.setText(String.valueOf(mSlogan));
    
        // The container shows if at least one link is non-empty; then each empty link's button is
        // hidden individually.
        if (mLinkFacebook.equals("")&& mLinkGoogle.equals("") && mLinkHomepage.equals("") && mLinkTwitter.equals("")) {
            mLinkContainer.setVisibility(View.GONE);
        } else {
            mLinkContainer.setVisibility(View.VISIBLE);
            if (mLinkFacebook.equals("")) {
                mFacebookButtonB.setVisibility(View.GONE);
            }
            if (mLinkGoogle.equals("")) {
                mGoogleButtonB.setVisibility(View.GONE);
            }
            if (mLinkHomepage.equals("")) {
                mHomepageButtonB.setVisibility(View.GONE);
            }
            if (mLinkTwitter.equals("")) {
                mTwitterButtonB.setVisibility(View.GONE);
            }
        }
    
        
    }
    
    /**
     * Sets the picture to the background and the user
     * picture in the ImageViews.
     * @param width Width of the background picture
     * @param height Height of the background picture
     */
    private void setHeaderBackground(int width, int height) {
    
        // The round avatar is made at 120 dp converted to pixels for this device's density.
        final int size = ImageUtils.convertDpIntoPixels(this, 120);
    
        // A URL that is empty or whitespace only falls back to the bundled dummy avatar for both
        // the avatar and the background.
        if (mUserImageUrl.trim().length() == 0 || StringUtils.isBlank(mUserImageUrl)) {
            // Without a userImage shows a dummy.
            Picasso.with(this)
                    .load(R.drawable.avatar_dummie)
                    .transform(new RoundedImages(size, 0, true))
                    .fit()
                    .into(mUserImage);
    
            // The background is decoded at one eighteenth of the header size, using integer
            // division, and then blurred; for a 1080 by 600 header that is 60 by 33 pixels.
            // centerCrop then stretches the small, soft bitmap over the whole view.
            Picasso.with(this)
                    .load(R.drawable.avatar_dummie)
                    .resize(width / 18, height / 18)
                    .transform(new BlurTransformation(this, 4))    // radius = 4
                    .centerCrop()
                    .into(mBackgroundUserImage);
        } else {
    
            Picasso.with(this)
                    .load(mUserImageUrl)
                    .transform(new RoundedImages(size, 0, true))
                    .fit()
                    .into(mUserImage);
    
            // Same steps as the dummy branch, using the remote avatar URL for both the round image
            // and the blurred background.
            Picasso.with(this)
                    .load(mUserImageUrl)
                    .resize(width / 18, height / 18)
                    .transform(new BlurTransformation(this, 4))    // radius = 4
                    .centerCrop()
                    .into(mBackgroundUserImage);
        }
    }
    
    /**
     * Starts the Facebook link in a Browser
     * @param view The element on which was clicked
     */
    @SuppressWarnings("UnusedParameters")
    public void viewFacebook(View view) {
        // Parses the stored link and asks the system for an app that can view it; the button is
        // visible only when the link is non-empty.
        Uri uri = Uri.parse(mLinkFacebook);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);
    }
    
    /**
     * Starts the Twitter link in a Browser
     * @param view The element on which was clicked
     */
    @SuppressWarnings("UnusedParameters")
    public void viewTwitter(View view) {
        // Same as viewFacebook, using the Twitter link.
        Uri uri = Uri.parse(mLinkTwitter);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);
    }
    
    /**
     * Starts the Google+ link in a Browser
     * @param view The element on which was clicked
     */
    @SuppressWarnings("UnusedParameters")
    public void viewGoogle(View view) {
        // Same as viewFacebook, using the Google link.
        Uri uri = Uri.parse(mLinkGoogle);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);
    }
    
    /**
     * Starts the (home)page link in a Browser
     * @param view The element on which was clicked
     */
    @SuppressWarnings("UnusedParameters")
    public void viewHomepage(View view) {
        // Same as viewFacebook, using the homepage link.
        Uri uri = Uri.parse(mLinkHomepage);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);
    }
    
    /**
     * Closes the menu
     * @param view The element on which was clicked
     */
    @Override
    public void menuClose(View view){
        // The view argument is not read, so the menu entries call this with null.
        mMenuContainer.setVisibility(View.GONE);
        mMenuClose.setVisibility(View.GONE);
    }
    
    /**
     * Opens the menu, sets the ButtonListener
     * @param view The element on which was clicked
     */
    @SuppressWarnings("UnusedParameters")
    public void menu(View view){
        // The listeners are set again each time the menu opens, replacing the earlier ones; the
        // menu is only shown after they are in place.
        mMenuPointButton1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The menu is closed after the new screen is started, so the overlay is gone on
                // return.
                startUploadImagesActivity();
                menuClose(null);
            }
        });
        mMenuPointButton2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Passes this profile's user id so the favorites screen knows whose favorites to
                // show.
                Intent intent = new Intent(ProfileUserActivity.this, FavoritesActivity.class );
                intent.putExtra("userID", mUserId);
                startActivity(intent);
                menuClose(null);
            }
        });
        mMenuPointButton3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProfileUserActivity.this, MessagesActivity.class));
                menuClose(null);
            }
        });

        mMenuPointButton4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The menu is closed first, so the confirmation dialog appears over the plain
                // profile.
                menuClose(null);
                new AlertDialog.Builder(ProfileUserActivity.this)
                        .setTitle(R.string.t_changeprofile)
                        .setMessage(R.string.t_leave_app_alert_message)
                        .setPositiveButton(R.string.t_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Falls back to "en" for any language not listed: a device set to
                                // "de" keeps "de", while one set to "ar" gets "en".
                                String language = "en";

                                switch (Locale.getDefault().getLanguage()) {
                                    case "en":
                                    case "cs":
                                    case "da":
                                    case "de":
                                    case "es":
                                    case "fr":
                                    case "id":
                                    case "it":
                                    case "hu":
                                    case "nl":
                                    case "no":
                                    case "pl":
                                    case "pt":
                                    case "ro":
                                    case "sk":
                                    case "fi":
                                    case "sv":
                                    case "tr":
                                    case "vi":
                                    case "th":
                                    case "bg":
                                    case "ru":
                                    case "el":
                                    case "ja":
                                    case "ko":
                                    case "zh":
                                        language = Locale.getDefault().getLanguage();
                                        break;
                                    // Indonesian, under the code the runtime gives it.
                                    case "in":
                                        language = "id";
                                        break;
                                }

                                // The chosen language becomes a path segment of the account
                                // settings page, which is opened in a browser.
                                Uri uri = Uri.parse("https://meltadex.com/" + language + "/accounts/settings/");
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(browserIntent);
                            }
                        })
                        .setNegativeButton(R.string.t_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

        mMenuPointButton5.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                menuClose(null);
                new AlertDialog.Builder(ProfileUserActivity.this)
                        .setTitle(R.string.t_logout)
                        .setMessage(R.string.t_logout_alert_message)
                        .setPositiveButton(R.string.t_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // After logout, MainActivity is started with
                                // FLAG_ACTIVITY_CLEAR_TOP; if it is already in the back stack, the
                                // activities above it, this one included, are finished.
                                PixabayUserManager.get().logout();
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.t_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
        
        mMenuContainer.setVisibility(View.VISIBLE);
        mMenuClose.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the UploadImagesActivity from the Menu.
     */
    private void startUploadImagesActivity() {
        // Uploading needs a logged-in user; otherwise the inherited loginRequired handles the
        // prompt.
        if (PixabayUserManager.get().isLoggedIn()) {
            Intent intent = new Intent(this, UploadImagesActivity.class);
            startActivity(intent);
        } else {
            loginRequired();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the own profile refreshes the unread-message count, each time the screen comes back
        // to the foreground.
        if(mOwnProfile) {
            updateUnreadMessages();
        }
    }
    
    /**
     * Go back to the last activity
     * @param view The element on which was clicked
     */
    @SuppressWarnings("UnusedParameters")
    public void backPressed(View view) {
        // Ends this screen, returning to whatever activity started it.
        finish();
    }
}
