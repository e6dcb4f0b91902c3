/*
 * Shows a user's profile: avatar with a blurred copy behind it, the name, follow and message
 * actions for other users, an upload button for one's own profile, a fragment listing the user's
 * images, and a popup menu. onCreate runs initViews, then parseIntent, then initData. initViews
 * binds the views, parseIntent decides whose profile it is and sets mUserId, and initData fetches
 * the user information asynchronously, installs the image fragment and fills the header on the UI
 * thread. initData runs again on every onPostResume, and a response for the user already loaded is
 * dropped. The mWriteMessage flag ties together the message panel, the menu and both back
 * handlers.
 */
package com.meltadex.pixabayapp.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.api.AuthedRequest;
import com.meltadex.pixabayapp.api.PixabayError;
import com.meltadex.pixabayapp.api.PixabayUserInformation;
import com.meltadex.pixabayapp.api.PixabayUserManager;
import com.meltadex.pixabayapp.fragments.UsersImagesResultsFragment;
import com.meltadex.pixabayapp.network.DownloadManager;
import com.meltadex.pixabayapp.util.ErrorToast;
import com.meltadex.pixabayapp.util.ImageUtils;
import com.meltadex.pixabayapp.util.RoundedImages;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.apache.commons.lang3.StringUtils;

public class AuthorDetailsActivity extends PixabayActivity {

    /**
     * Key for the user information extra this screen passes on to ProfileUserActivity in about().
     */
    public static final String EXTRA_USER_INFORMATION = "userInformation";
    private static final String TAG = AuthorDetailsActivity.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static final String EXTRA_USERNAME = "userName";
    /**
     * Of the keys declared here, only this one and EXTRA_OWNPROFILE are read back by parseIntent.
     */
    public static final String EXTRA_USER_ID = "userID";
    public static final String EXTRA_OWNPROFILE = "ownProfile";
    public static final String EXTRA_USER_IMAGE_URL = "userImageURL";

    private TextView mAuthorNameTextView;
    private ImageView mBackgroundImage;
    private ImageView mAuthorImage;
    private ImageView mContributorIV;
    private TextView mBackText;
    private Button mMessageButton;
    private Button mFollowButton;
    private Button mMenuPointButton1;
    private Button mMenuPointButton2;
    private Button mMenuPointButton3;
    private Button mMenuPointButton4;
    private Button mMenuPointButton5;
    private ScrollView mMessageContainer;
    private EditText mMessageSubject;
    private EditText mMessageText;
    private TextView mMessageName;
    private ImageButton mMenuButton;

    private ImageButton mUploadImagesFAB;

    private String mTopText;
    /**
     * Starts as false, so initData shows the follow and message buttons unless parseIntent decides
     * the profile is the logged-in user's.
     */
    private Boolean mOwnProfile = false;
    private String mUserName;
    private Integer mUserId;

    /**
     * Starts empty rather than null, so setHeaderBackground can call trim() before any user
     * information has arrived and fall back to the placeholder avatar.
     */
    private String mUserImageURL = "";
    private String mUserProfileLink;
    /**
     * Stays null when the user manager throws in parseIntent, so no intent id can match it.
     */
    private Integer mLoggedId;
    private String mLoggedName;
    /**
     * The last accepted response; initData compares each new response's ID with this one to drop
     * repeats, and follow() flips its follower flag.
     */
    private PixabayUserInformation mUserInformation;
    /**
     * True while the message panel is open; back, the back label and the menu button then close
     * the panel instead of acting normally.
     */
    private Boolean mWriteMessage = false;
    /**
     * Remembers whether the unread-messages badge was showing when the panel opened, so closing
     * the panel shows it again only in that case.
     */
    private Boolean mUnreadMessagesVisible = false;

    /**
     * Null until the first accepted user-information response, which is why onConnect checks it
     * before asking for more results.
     */
    public UsersImagesResultsFragment mImageResultsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The use_landscape resource flag picks landscape or portrait, and the sensor variant
        // still lets the screen turn between the two sides of that orientation.
        if (getResources().getBoolean(R.bool.use_landscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.activity_author_details);
        // Views must be bound first, because parseIntent shows the contributor badge; parseIntent
        // must run before initData, which reads mTopText, mOwnProfile and mUserId.
        initViews();
        parseIntent(getIntent());
        initData();
    }

    private void parseIntent(Intent intent) {

        mLoggedId = null;
        try {
            // Any exception from the user manager is only logged, and mLoggedId is left null.
            mLoggedId = PixabayUserManager.get().getUserID();
        } catch (Exception e) {
            Log.d("exception", e.toString());

        }
        if (intent != null) {

            /*
             * The own profile is shown if requested or if the given id belongs to the logged-in user
             */
            Integer userID = intent.getIntExtra(EXTRA_USER_ID, 0);
            mOwnProfile = intent.getBooleanExtra(EXTRA_OWNPROFILE, false);
            // Example: the logged-in id is 42 and the intent carries 42 with no own-profile flag,
            // so the own profile is still chosen. In that branch mUserId is read again from the
            // user manager, not from the extra.
            if (mOwnProfile || userID.equals(mLoggedId)) {
                mUserId = PixabayUserManager.get().getUserID();
                mTopText = getString(R.string.t_my_profile);
                mOwnProfile = true;
            } else {
                mUserId = intent.getIntExtra(EXTRA_USER_ID, 0);
                mTopText = getString(R.string.t_profile);
            }

            // The badge level is taken from the raw intent id, not from mUserId, so a request
            // flagged as own profile with no id checks 0.
            int[] contLevel4Ids = getResources().getIntArray(R.array.contLevel4Ids);
            int[] contLevel3Ids = getResources().getIntArray(R.array.contLevel3Ids);
            int[] contLevel2Ids = getResources().getIntArray(R.array.contLevel2Ids);

            Integer level = 0;
            // The checks run from level 4 down, and each later check is skipped once a level is
            // set. An id listed in both the level 4 and level 3 arrays therefore ends at 4. Only a
            // non-zero level matters below, because it shows the badge.
            if (checkArrayForValue(contLevel4Ids, userID)) {
                level = 4;
            }
            if (level == 0) {
                if (checkArrayForValue(contLevel3Ids, userID)) {
                    level = 3;
                }
            }
            if (level == 0) {
                if (checkArrayForValue(contLevel2Ids, userID)) {
                    level = 2;
                }
            }

            if (level!= 0){
                mContributorIV.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the intent fields are re-read here. The screen is refilled by the onPostResume that
        // follows, since a new intent reaches an activity before it resumes.
        parseIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (DEBUG) Log.d(TAG, "onStart called");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // updateUnreadMessages is inherited; it runs on every resume, so the badge count refreshes
        // when the user comes back from another screen.
        updateUnreadMessages();

        if (DEBUG) Log.d(TAG, "onResume called");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs initData on every resume, including the first one after onCreate, so the profile
        // request is sent again each time the screen comes back; initData drops a response for the
        // user already shown.
        initData();
        if (DEBUG) Log.d(TAG, "onPostResume called");
    }

    @Override
    protected void initViews() {
        super.initViews();

        mMenuButton = findViewById(R.id.menu_authorDetails_ibtn);
        mBackText = findViewById(R.id.back_authorDetails_TV);
        mAuthorImage = findViewById(R.id.image_authorDetails_IV);
        mBackgroundImage = findViewById(R.id.backgroundimage_authorDetails_IV);
        mAuthorNameTextView = findViewById(R.id.name_authorDetails_TV);
        mMessageButton = findViewById(R.id.message_authorDetails_btn);
        mFollowButton = findViewById(R.id.follow_authorDetails_btn);
        mMessageName = findViewById(R.id.messageto_authorDetails_TV);
        mMessageSubject = findViewById(R.id.subject_authorDetails_ET);
        mMessageText = findViewById(R.id.messagetext_authorDetails_ET);
        // mUnreadMessages, mUnreadMessagesFrameLayout and mMenuContainer are inherited fields that
        // this screen binds to its own layout.
        mUnreadMessages = findViewById(R.id.unreadMessages_authorDetails_TV);
        mUnreadMessagesFrameLayout = findViewById(R.id.unreadMessages_authorDetails_FL);

        mMessageContainer = findViewById(R.id.messagecontainer_authorDetails_SV);
        mContributorIV = findViewById(R.id.contributor_authorDetails_IV);
        mContributorIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the contributor badge opens the credits screen.
                startActivity(new Intent(AuthorDetailsActivity.this, CreditsActivity.class));
            }
        });
        mMenuContainer = findViewById(R.id.menucontainer_authordetails_LL);
        mMenuPointButton1 = findViewById(R.id.menubutton1_authordetails_btn);
        mMenuPointButton2 = findViewById(R.id.menubutton2_authordetails_btn);
        mMenuPointButton3 = findViewById(R.id.menubutton3_authordetails_btn);
        mMenuPointButton4 = findViewById(R.id.menubutton4_authordetails_btn);
        mMenuPointButton5 = findViewById(R.id.menubutton5_authordetails_btn);

        mUploadImagesFAB = findViewById(R.id.upload_images_authordetails_fab);
        mUploadImagesFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUploadImagesActivity();
            }
        });

        // Sets up the inherited listener that hides the popup menu; the menu container has to be
        // bound before this call.
        registerHideMenuListener();
    }

    /**
     * Both images are loaded from the avatar URL, or from the placeholder drawable when the URL is
     * blank. The foreground avatar is rounded and fitted to its view. The background copy is
     * shrunk to a sixteenth of the header size, blurred and centre-cropped.
     */
    private void setHeaderBackground(int width, int height) {
        // Example: a 1080 by 640 pixel header gives a 67 by 40 pixel background, so the blur works
        // on a small bitmap that is then stretched. Integer division makes anything under 16
        // pixels wide come out as 0.
        int imageWidth = (width / 16);
        int imageHeight = (height / 16);

        // When both values are 0, as for a header not yet laid out, nothing is loaded and the
        // images keep what they showed before.
        if (imageWidth > 0 || imageHeight > 0) {
            int AuthorImageSize = ImageUtils.convertDpIntoPixels(this, 120); // 120dp

            if (mUserImageURL.trim().length() != 0 && !StringUtils.isBlank(mUserImageURL)) {
                Picasso.with(this)
                        .load(mUserImageURL)
                        .transform(new RoundedImages(AuthorImageSize, 0, true))
                        .fit()
                        .into(mAuthorImage);
                Picasso.with(this)
                        .load(mUserImageURL)
                        .resize(imageWidth, imageHeight)
                        .transform(new BlurTransformation(this, 4))
                        .centerCrop()
                        .into(mBackgroundImage);
            } else {
                Picasso.with(this)
                        .load(R.drawable.avatar_dummie)
                        .transform(new RoundedImages(AuthorImageSize, 0, true))
                        .fit()
                        .into(mAuthorImage);
                Picasso.with(this)
                        .load(R.drawable.avatar_dummie)
                        .resize(imageWidth, imageHeight)
                        .transform(new BlurTransformation(this, 4))
                        .centerCrop()
                        .into(mBackgroundImage);
            }
        }
    }

    /**
     * The button setup below runs on every call. The network part changes the screen only when the
     * response brings a user ID different from the one already stored.
     */
    private void initData() {

        String stackTrace = StringUtils.join(new Throwable().getStackTrace(), ",\n");
        if (DEBUG) Log.d("STACKTRACE initData", stackTrace);

        mBackText.setText(mTopText);
        // Other users' profiles get active follow and message buttons and no upload button; the
        // own profile gets the reverse.
        if (!mOwnProfile) {
            mFollowButton.setClickable(true);
            mFollowButton.setAlpha(1.0f);
            mFollowButton.setVisibility(View.VISIBLE);
            mMessageButton.setClickable(true);
            mMessageButton.setAlpha(1.0f);
            mMessageButton.setVisibility(View.VISIBLE);
            mUploadImagesFAB.setVisibility(View.GONE);
        } else {
            mFollowButton.setClickable(false);
            mFollowButton.setVisibility(View.GONE);
            mMessageButton.setClickable(false);
            mMessageButton.setVisibility(View.GONE);
            mUploadImagesFAB.setVisibility(View.VISIBLE);

        }

        AuthedRequest authedRequest = new AuthedRequest();
        authedRequest.chooseItem(AuthedRequest.ItemType.User, mUserId);
        authedRequest.getUserInformation(new AuthedRequest.UserInformationCompletionListener() {
            @Override
            public void onComplete(PixabayUserInformation userInformation, PixabayError error) {

                if (error != null) {
                    new ErrorToast(error, AuthorDetailsActivity.this).show();
                    return;
                }

                if (userInformation != null && userInformation.getID() != null) {
                    Boolean isNew = true;
                    // A response for the ID already stored ends here, so each onPostResume does
                    // not replace the image fragment or reload the header.
                    if (mUserInformation != null && mUserInformation.getID() != null && mUserInformation.getID().equals(userInformation.getID())) {
                        isNew = false;
                    }
                    if (!isNew) {
                        return;
                    }

                    mUserInformation = userInformation;
                    mUserName = mUserInformation.getUsername();
                    // Every occurrence of the text 250x250 in the avatar URL is replaced with
                    // 96x96 before it is stored and loaded.
                    mUserImageURL = mUserInformation.getUserImageURL().replace("250x250", "96x96");

                    // The profile link is formatted from a string resource with mUserId.
                    mUserProfileLink = getResources().getString(R.string.t_userprofile_link, mUserId);

                    // A new fragment is made for each newly accepted user, and the replace call
                    // below drops the earlier one.
                    mImageResultsFragment = UsersImagesResultsFragment.newInstance(mUserName, true);
                    FragmentManager fragmentManager = getSupportFragmentManager();

                    // The response may come after the activity state has been saved, where
                    // commit() would throw; the list is put in place all the same, as the next
                    // response for this user is dropped above.
                    try {
                        fragmentManager
                                .beginTransaction()
                                .replace(R.id.image_list_fragment_container_layout, mImageResultsFragment)
                                .commitAllowingStateLoss();
                    } catch (IllegalStateException illegalstateexception) {
                        //ignore
                        if (DEBUG) illegalstateexception.printStackTrace();
                    }


                    // The view updates are posted to the UI thread, because the completion
                    // listener is not assumed to run there. The header size is read at that
                    // moment.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setHeaderBackground(mBackgroundImage.getWidth(), mBackgroundImage.getHeight());
                            mAuthorNameTextView.setText(mUserName);

                            // The recipient label is only filled for other users, since the
                            // message panel cannot be opened on one's own profile.
                            if (!mOwnProfile) {
                                String messageToString = getString(R.string.t_to) + " " + mUserName;
                                mMessageName.setText(messageToString);
                            }

                            // The button is only switched to unfollow here. Otherwise it keeps the
                            // text from the layout or from an earlier follow() callback.
                            if (mUserInformation.isFollower()) {
                                mFollowButton.setText(R.string.t_unfollow);
                            }
                        }
                    });

                }
            }
        });

    }

    /**
     * Does nothing until the user information has loaded, and asks for a login when nobody is
     * logged in.
     */
    public void follow(View view) {

        if (mUserInformation == null) {
            return;
        }

        if (PixabayUserManager.get().isLoggedIn()) {
            AuthedRequest authedRequest = new AuthedRequest();
            // The target is the ID from the loaded user information, not mUserId.
            authedRequest.chooseItem(AuthedRequest.ItemType.User, mUserInformation.getID());
            // The request is chosen from the locally stored follow state. The stored flag and
            // button text are then flipped in the callback, unless the request failed.
            if (mUserInformation.isFollower()) {
                // A second tap before this callback arrives still sees the old flag and sends the
                // same request again.
                authedRequest.unfollow(new AuthedRequest.GetIntegerDataCompletionListener() {
                    @Override
                    public void onComplete(Integer followersCount, PixabayError error) {

                        if (error != null) {
                            new ErrorToast(error, AuthorDetailsActivity.this).show();
                            return;
                        }
                        mUserInformation.setIsFollower(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFollowButton.setText(R.string.t_follow);
                            }
                        });

                    }
                });
            } else {
                authedRequest.follow(new AuthedRequest.GetIntegerDataCompletionListener() {
                    @Override
                    public void onComplete(Integer followersCount, PixabayError error) {

                        if (error != null) {
                            new ErrorToast(error, AuthorDetailsActivity.this).show();
                            return;
                        }
                        mUserInformation.setIsFollower(true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFollowButton.setText(R.string.t_unfollow);
                            }
                        });

                    }
                });

            }

        } else {
            loginRequired();
        }
    }

    /**
     * Opens the message panel in place of the menu button and hides the unread badge while the
     * panel is open. The keyboard is shown only if the subject field actually took focus.
     */
    public void message(View view) {
        if (PixabayUserManager.get().isLoggedIn()) {
            mMessageContainer.setVisibility(View.VISIBLE);
            mMenuButton.setVisibility(View.GONE);
            mUnreadMessagesVisible = mUnreadMessagesFrameLayout.getVisibility() == View.VISIBLE;
            if (mUnreadMessagesVisible) {
                mUnreadMessagesFrameLayout.setVisibility(View.GONE);
            }
            mWriteMessage = true;
            if(mMessageSubject.requestFocus()) {
                showSoftKeyboard(mMessageSubject);
            }
        } else {
            loginRequired();
        }
    }

    public void cancelMessage(View view) {
        resetMessage();
    }

    /**
     * Closes the message panel, clears both fields, hides the keyboard and brings back the menu
     * button, plus the unread badge if message() saw it showing. INVISIBLE keeps the panel's space
     * in the layout.
     */
    private void resetMessage() {
        mMessageContainer.setVisibility(View.INVISIBLE);
        mMenuButton.setVisibility(View.VISIBLE);
        if (mUnreadMessagesVisible) {
            mUnreadMessagesFrameLayout.setVisibility(View.VISIBLE);
        }
        mMessageSubject.setText("");
        mMessageText.setText("");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mMessageText.getWindowToken(), 0);
        mWriteMessage = false;
    }

    public void send(View view) {
        // The subject is checked before the body, and only exact emptiness is rejected. Example:
        // subject "Hi" with an empty body shows only the no-message toast, and the panel stays
        // open. A subject of spaces passes.
        if (String.valueOf(mMessageSubject.getText()).equals("")) {
            Toast.makeText(getApplicationContext(), R.string.t_nosubject, Toast.LENGTH_SHORT).show();
        } else if (String.valueOf(mMessageText.getText()).equals("")) {
            Toast.makeText(getApplicationContext(), R.string.t_nomessage, Toast.LENGTH_SHORT).show();
        } else {
            String subject = mMessageSubject.getText().toString();
            String body = mMessageText.getText().toString();
            AuthedRequest authedRequest = new AuthedRequest();
            // The message goes to mUserId, the profile being viewed.
            authedRequest.chooseItem(AuthedRequest.ItemType.User, mUserId);
            authedRequest.postMessage(subject, body, new AuthedRequest.PostMessageListener() {
                @Override
                public void onComplete(final Boolean success, Long identifier, Long created, PixabayError error) {

                    if (error != null) {
                        new ErrorToast(error, AuthorDetailsActivity.this).show();
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The server's success flag only chooses which toast is shown; nothing
                            // else changes, because the panel is already closed.
                            if (success) {
                                Toast.makeText(AuthorDetailsActivity.this, R.string.message_sent, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(AuthorDetailsActivity.this, R.string.message_not_sent, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            });

            // The panel is closed at once, without waiting for the response. Unlike resetMessage,
            // this keeps the subject and body text in the fields.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mMessageText.getWindowToken(), 0);
            mMessageContainer.setVisibility(View.INVISIBLE);
            mMenuButton.setVisibility(View.VISIBLE);
            if (mUnreadMessagesVisible) {
                mUnreadMessagesFrameLayout.setVisibility(View.VISIBLE);
            }
            mWriteMessage = false;
        }
    }

    public void about(View view) {
        // call ProfileUserActivity
        Intent intent = new Intent(this, ProfileUserActivity.class);
        // The extras reuse this class's keys. mUserInformation is still null if the tap comes
        // before the profile has loaded.
        intent.putExtra(AuthorDetailsActivity.EXTRA_USER_INFORMATION, mUserInformation);
        intent.putExtra(AuthorDetailsActivity.EXTRA_USER_ID, mUserId);
        intent.putExtra(AuthorDetailsActivity.EXTRA_OWNPROFILE, mOwnProfile);
        startActivity(intent);

    }

    /**
     * The shared login gate for the floating button and both menu entries that offer uploading.
     */
    private void startUploadImagesActivity() {
        if (PixabayUserManager.get().isLoggedIn()) {
            Intent intent = new Intent(this, UploadImagesActivity.class);
            startActivity(intent);
        } else {
            loginRequired();
        }
    }

    /**
     * The five menu buttons are shared, and every call sets their text, listeners and visibility
     * again. The same button therefore opens different screens depending on whose profile it is
     * and whether someone is logged in. The container is made visible at the end on every path.
     */
    public void menu(View view) {

        // For one's own profile, button 2 gets its text and listener but no visibility change, so
        // it keeps whatever visibility it already had.
        if (mOwnProfile) {
            mMenuPointButton1.setVisibility(View.VISIBLE);
            mMenuPointButton3.setVisibility(View.VISIBLE);
            mMenuPointButton4.setVisibility(View.VISIBLE);
            mMenuPointButton5.setVisibility(View.VISIBLE);

            mMenuPointButton4.setText(R.string.t_upload_images);
            mMenuPointButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuClose(null);
                    startUploadImagesActivity();
                }
            });

            mMenuPointButton1.setText(R.string.t_favorites);
            mMenuPointButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuClose(null);
                    Intent intent = new Intent(AuthorDetailsActivity.this, FavoritesActivity.class);
                    intent.putExtra(AuthorDetailsActivity.EXTRA_USER_ID, mUserId);
                    startActivity(intent);
                }
            });

            mMenuPointButton2.setText(R.string.t_messages);
            mMenuPointButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuClose(null);
                    Intent intent = new Intent(AuthorDetailsActivity.this, MessagesActivity.class);
                    startActivity(intent);
                }
            });

            mMenuPointButton3.setText(R.string.t_changeprofile);
            mMenuPointButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuClose(null);
                    // Opening the account settings leaves the app, so a yes/no dialog confirms it
                    // first.
                    new AlertDialog.Builder(AuthorDetailsActivity.this)
                            .setTitle(R.string.t_changeprofile)
                            .setMessage(R.string.t_leave_app_alert_message)
                            .setPositiveButton(R.string.t_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String languagecode = Locale.getDefault().getLanguage();
                                    // English is the fallback. Example: "de" is kept as "de", "in"
                                    // becomes "id", and "ar" stays "en". The result is the
                                    // language segment of the settings address opened in a
                                    // browser.
                                    String languageURL = "en";
                                    switch (languagecode) {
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
                                            languageURL = Locale.getDefault().getLanguage();
                                            break;
                                        // Indonesian, under the code the runtime gives it.
                                        case "in":
                                            languageURL = "id";
                                            break;
                                    }
                                    Uri uri = Uri.parse("https://meltadex.com/" + languageURL + "/accounts/settings/");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.t_no, new DialogInterface.OnClickListener() {
                                // An empty listener is enough, because an alert dialog button
                                // dismisses the dialog on its own.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .show();
                }
            });

            mMenuPointButton5.setText(R.string.t_logout);
            mMenuPointButton5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuClose(null);
                    new AlertDialog.Builder(AuthorDetailsActivity.this)
                            .setTitle(R.string.t_logout)
                            .setMessage(R.string.t_logout_alert_message)
                            .setPositiveButton(R.string.t_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The session is ended before navigating, so the main screen
                                    // starts logged out.
                                    PixabayUserManager.get().logout();

                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    // CLEAR_TOP makes an existing main screen in the task the top
                                    // one again and finishes the activities above it, this one
                                    // included.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.t_no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .show();
                }
            });


        } else {

            // On another user's profile, a menu press while the message panel is open closes the
            // panel; the line at the end of this method still shows the menu container.
            if (mWriteMessage) {
                resetMessage();
            } else {
                // Buttons 4 and 5 belong only to the own-profile menu, so they are hidden for
                // other users.
                mMenuPointButton4.setVisibility(View.GONE);
                mMenuPointButton5.setVisibility(View.GONE);
                if (PixabayUserManager.get().isLoggedIn()) {
                    mMenuPointButton1.setVisibility(View.VISIBLE);
                    mMenuPointButton1.setText(R.string.t_upload_images);
                    mMenuPointButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuClose(null);
                            startUploadImagesActivity();
                        }
                    });

                    mMenuPointButton2.setText(R.string.t_messages);
                    mMenuPointButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuClose(null);
                            Intent intent = new Intent(AuthorDetailsActivity.this, MessagesActivity.class);
                            startActivity(intent);
                        }
                    });

                    mMenuPointButton2.setText(R.string.t_messages);
                    mMenuPointButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuClose(null);
                            Intent intent = new Intent(AuthorDetailsActivity.this, MessagesActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    // When nobody is logged in, button 2 becomes a login entry and button 1 is
                    // hidden, because uploading needs a login.
                    mMenuPointButton2.setText(R.string.t_login);
                    mMenuPointButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuClose(null);
                            Intent intent = new Intent(AuthorDetailsActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                    mMenuPointButton1.setVisibility(View.GONE);
                }

                // Button 3 opens the about screen for every visitor to another user's profile,
                // logged in or not.
                mMenuPointButton3.setText(R.string.t_about);
                mMenuPointButton3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuClose(null);
                        Intent intent = new Intent(AuthorDetailsActivity.this, AboutusActivity.class);
                        startActivity(intent);
                    }
                });

            }
        }

        mMenuContainer.setVisibility(View.VISIBLE);
    }

    /**
     * A linear scan that stops at the first match. Each element is compared with the unboxed
     * value, and an empty array gives false.
     */
    private Boolean checkArrayForValue(int[] array, Integer value) {
        Boolean found = false;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open message panel; only a press with no panel open
        // finishes the screen.
        if (mWriteMessage) {
            resetMessage();
        } else {
            finish();
        }
    }

    /**
     * Click handler for the on-screen back label, with the same two steps as the system back key.
     */
    public void backPressed(View view) {
        if (mWriteMessage) {
            resetMessage();
        } else {
            finish();
        }
    }

    @Override
    public void onConnect() {
        super.onConnect();
        // The fragment is passed to the download manager even when it is still null, that is
        // before any user information has arrived.
        DownloadManager.get().resumeAllDownloads(mImageResultsFragment);
        if (mImageResultsFragment != null) {
            // Another page of results is requested only once a fragment exists, so a connection
            // that returns before the profile loads adds nothing.
            mImageResultsFragment.addNextPageOfResults();
        }
    }

}
