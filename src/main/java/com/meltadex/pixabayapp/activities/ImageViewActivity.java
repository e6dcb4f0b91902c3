package com.meltadex.pixabayapp.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ortiz.touch.i_TouchImageView;
import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.adapters.SlideshowFragmentPagerAdapter;
import com.meltadex.pixabayapp.api.AuthedRequest;
import com.meltadex.pixabayapp.api.PixabayCompletionListener;
import com.meltadex.pixabayapp.api.PixabayError;
import com.meltadex.pixabayapp.api.PixabayExifInformation;
import com.meltadex.pixabayapp.api.PixabayExifRequest;
import com.meltadex.pixabayapp.api.PixabaySearchRequest;
import com.meltadex.pixabayapp.api.PixabaySearchResult;
import com.meltadex.pixabayapp.api.PixabaySearchResultRecord;
import com.meltadex.pixabayapp.api.PixabayUserManager;
import com.meltadex.pixabayapp.api.SearchAPIConstants;
import com.meltadex.pixabayapp.fragments.ImageViewFragment;
import com.meltadex.pixabayapp.util.ErrorToast;
import com.meltadex.pixabayapp.util.ImageUtils;
import com.meltadex.pixabayapp.util.MenuAlphaAnimation;
import com.meltadex.pixabayapp.util.NetworkUtils;
import com.meltadex.pixabayapp.util.ResultsCache;
import com.meltadex.pixabayapp.util.RoundedImages;
import com.meltadex.pixabayapp.util.SettingsManager;
import com.squareup.picasso.Picasso;
import com.wefika.flowlayout.FlowLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/***
 * Activity responsible for viewing images full screen.
 */
public class ImageViewActivity extends PixabayActivity implements PixabaySearchResult.ResultListener, i_TouchImageView {

    // Debugging/Tag
    private static final String TAG = ImageViewActivity.class.getSimpleName();
    private static final boolean DEBUG = false;

    // Intent getExtra keys
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_REQUEST = "request";
    public static final String EXTRA_FROM_USER_PROFILE = "fromUserProfile";
    public static final String EXTRA_SINGLE_IMAGE_ID = "singleImageId";
    public static final String EXTRA_RECORD = "record";
    public static final String EXTRA_FROM_FAVORITES = "fromFavorites";
    public static final String EXTRA_FROM_PENDING = "fromPending";
    public static final String EXTRA_FROM_REJECTED = "fromRejected";
    public static final String EXTRA_FROM_EDITORSCHOICE = "fromEditorsChoice";

    // Variables
    private ViewPager mViewPager;
    private SlideshowFragmentPagerAdapter mSlideshowFragmentPagerAdapter;
    private PixabaySearchResult mResult;

    // Variables for info
    private Integer mInfoContainerFirstWidth;
    private Integer mViewsInteger;
    private Integer mDownloadInteger;
    private String mLensString = "";
    private String mCameraString = "";
    private String mFocalLengthString = "";
    private String mApertureString = "";
    private String mExposureTimeString = "";
    private String mIsoString = "";
    private String mTags = "";
    private String mResolutionString = "";
    private String mCreatedString = "";

    // Flag if activity is used to show only one image
    private Boolean mSingleImage;

    // ID of single image that should be shown only
    private  Integer mSingleImageId;

    // Center position of current image
    private Integer mCurrentIndex;

    // Request for getting the images
    private PixabaySearchRequest mRequest;

    // Handle to see if opened from user profile (if not must go back to search)
    private Boolean mFromUserProfile = false;

    // Handle to see if opened from favorites list (if not must go back)
    private Boolean mFromFavorites = false;

    // Handle to see if opened from rejected list (if not must go back)
    private Boolean mFromRejectedImages = false;

    // Handle to see if opened from pending list (if not must go back)
    private Boolean mFromPendingImages = false;

    // Menu buttons portrait
    private RelativeLayout mBottomContainer;
    private ImageView mAuthorImage;
    private TextView mAuthorName;

    // Progress dialog for Download
    private ProgressDialog mProgressDialog;

    // Menu buttons landscape
    private RelativeLayout mBottomContainerLandscape;
    private ImageView mAuthorImageLandscape;
    private TextView mAuthorNameLandscape;

    // Menu buttons footer bar
    private ImageView mLikeImage;
    private ImageView mFavoriteImage;
    private TextView mLikeNumber;
    private TextView mFavoriteNumber;
    private TextView mCommentNumber;

    // Menu buttons footer bar edit and delete
    private ImageButton mEditButton;
    private ImageButton mDeleteButton;

    // Menu buttons footer bar landscape
    private ImageView mLikeImageLandscape;
    private ImageView mFavoriteImageLandscape;
    private TextView mLikeNumberLandscape;
    private TextView mFavoriteNumberLandscape;
    private TextView mCommentNumberLandscape;

    // Menu buttons footer bar edit and delete landscape
    private ImageButton mEditButtonLandscape;
    private ImageButton mDeleteButtonLandscape;

    // Menu buttons top bar
    private LinearLayout mTopContainer;

    // Menu portrait and landscape container array
    private View[] mContainerArray;

    // Bool for switching between portrait and landscape mode
    private Boolean mLandscapeLayout;

    // Number for fade out animation time
    private static final int FADE_TIME = 300;

    //Delay for replacing image with high quality
    public static final Integer DELAY_FOR_HQ_IMAGE_MS = 500;

    // Request codes for the storage permission
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;

    private RelativeLayout mInfoContainer;
    private LinearLayout mInnerInfoContainer;
    private LinearLayout mCameraInformationContainer;
    private TextView mInfoCamera;
    private TextView mInfoLens;
    private TextView mInfoPhoto;
    private ImageView mCameraImage;
    private ProgressBar mLoadingInfos;
    private FlowLayout mTagsContainer;
    private ImageView mUpperInfoDivider;
    private RelativeLayout mInfoResolutionContainer;
    private RelativeLayout mInfoCreatedContainer;
    private RelativeLayout mInfoViewsContainer;
    private RelativeLayout mInfoDownloadsContainer;
    /**
     * True once Exif info for the shown image has loaded; cleared on any page scroll.
     */
    private Boolean mInfoLoaded = false;

    // Download dialog
    private RelativeLayout mDownloadContainer;
    private ProgressBar mDownloadProgressIndicator;
    private Button mDownloadOptionBackgroundButton;
    private TextView mDownloadOptionBackgroundText;
    private PixabaySearchResultRecord mDownloadRecord;
    private RelativeLayout [] mDownloadOptionContainers;
    private TextView [] mDownloadOptionsTexts;
    private RelativeLayout mDownloadOptionBackgroundContainer;


    // Parameters for downloader
    private String [] mDownloadParameters = new String[3];
    /**
     * The enum names are passed as strings between threads and used in file names, so renaming a
     * constant changes the saved file names.
     */
    private enum ImageSize{S, M, L , XL, V}
    /**
     * onPostExecute compares result strings with these names, so each name must stay distinct from
     * any possible error text.
     */
    private enum DownloadResults{ALL_RIGHT, CANCELED, ERROR, WALLPAPER_SUCCESS, WALLPAPER_FAILED}

    // Text views in info container
    private TextView mResolutionTV;
    private TextView mCreatedTV;
    private TextView mViewsTV;
    private TextView mDownloadsTV;

    // Last two scroll offsets of the pager
    private Float[] mScrollHistory;

    private Boolean mScrollCausedFadedOf = false;

    // Values for double tap recognition
    private Boolean mWaitingForDoubleTap = false;
    private Boolean mNoDoubleTap = true;
    private static final int DOUBLETAP_RECOGNIZE_TIME = 300;
    private Long mDownTapTime = 0L;
    private Long mLastTwoFingers = 0L;
    private Float mDownTapXPos = 0f;
    private Integer mLastScrollState = ViewPager.SCROLL_STATE_IDLE;
    private Boolean mWatchingForScrollStart = false;
    /**
     * Must differ from REQUEST_PERMISSION_SETTING, since onActivityResult tells the two apart by
     * code alone.
     */
    private static final int COMMENT_INTENT_RESULT_KEY = 1001;

    // Delayed menu fade out if images is swiped
    final Handler mMenuDelayHandler = new Handler();

    // Permission state
    private SharedPreferences mSharedPreferences;
    private boolean mSentToSettings = false;

    /**
     * Set in downloadAction before each download and only read when an error is reported.
     */
    private boolean mIsLowSpace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide actionbar for full Screen mode
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen and no title are set before setContentView, since window features must be
        // requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.hide();
        }

        // Setup layout
        setContentView(R.layout.activity_image_view);

        // This must be known before initUI, because initViews chooses the animated containers from
        // it.
        mLandscapeLayout = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Init the UI for the given intent
        initUI(getIntent());

        // Format the dimension of the screen from the SettingsManager for debugging
        final SettingsManager settingsManager = SettingsManager.get();
        String dimensions = String.format("Display size: %d x %d",
                settingsManager.getScreenWidth(), settingsManager.getScreenHeight());
        if (DEBUG) Log.d(TAG,dimensions);

        // Initialize scrollHistory for comparisons or change to another mode. Access with 0,1
        mScrollHistory = new Float[]{0f, 0f};
    }

    @Override
    public void Single_Tap(){
        // The tap callback's thread is not assumed to be the UI thread, so the menu toggle is
        // posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Taps during a drag or settle are ignored, so a swipe does not toggle the menu.
                if(mLastScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    final SettingsManager settingsManager = SettingsManager.get();
                    if(settingsManager.getImageViewMenuVisible()) {
                        menuFadeOut(FADE_TIME);
                        settingsManager.setImageViewMenuVisible(false);
                    } else {
                        menuFadeIn(FADE_TIME);
                        settingsManager.setImageViewMenuVisible(true);
                    }
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent runs the same setup, so request, index and origin flags are replaced by the
        // new extras.
        initUI(intent);
    }

    /***
     * Function to init the layout elements
     *
     * @param intent Intent that will be used for initialisation of the view to get intent extras
     */
    private void initUI(Intent intent){

        // Read the intent extras
        if(intent != null){
            // Get the flag to check if the images should be contained
            mSingleImageId = intent.getIntExtra(EXTRA_SINGLE_IMAGE_ID, -1);
            // -1 means no single-image id was given.
            mSingleImage = mSingleImageId != -1;

            // Get the center image
            mCurrentIndex = intent.getIntExtra(EXTRA_POSITION, 0);

            // Get the request that was configured last time
            mRequest = (PixabaySearchRequest) intent.getSerializableExtra(EXTRA_REQUEST);

            // Get the Fields
            mFromUserProfile = intent.getBooleanExtra(EXTRA_FROM_USER_PROFILE, false);
            // All origin flags default to false when absent and are re-read on every initUI call.
            mFromFavorites = intent.getBooleanExtra(EXTRA_FROM_FAVORITES, false);
            mFromPendingImages = intent.getBooleanExtra(EXTRA_FROM_PENDING, false);
            mFromRejectedImages = intent.getBooleanExtra(EXTRA_FROM_REJECTED, false);

            // Get the results from singleton
            if(mRequest != null){
                // The result is shared through the cache by request. Without a request, or without
                // a cached result, mResult stays null and getCurrentRecord returns null.
                if (mResult != null){
                    mResult.removeResultListener(this);
                }
                mResult = ResultsCache.get().get(mRequest);
                if (mResult != null){
                    mResult.addResultListener(this);
                }
            }
        }

        // Init layout views
        initViews();

        // Init the adapter
        mSlideshowFragmentPagerAdapter = new SlideshowFragmentPagerAdapter(getSupportFragmentManager(),
                mResult, getApplicationContext());

        // Set the adapter
        mViewPager.setAdapter(mSlideshowFragmentPagerAdapter);

        // Set number of preloaded images depending on ram
        int limit = 4;
        // Low-memory devices keep two pages on each side instead of four, which limits how many
        // full images stay in memory.
        if(SettingsManager.get().hasLowMemory(this)) {
            limit = 2;
        }
        mViewPager.setOffscreenPageLimit(limit);

        // Set the view to the last previously selected and scroll
        mViewPager.setCurrentItem(mCurrentIndex);

        // Lower the fling distance and the minimum velocity of the ViewPager via reflection
        // so that even slow flings switch the page.
        try {
            // The private ViewPager fields are set to 1, so even a slow, short fling changes the
            // page. If the fields cannot be found, the defaults stay and swiping still works.
            Field scroller = ViewPager.class.getDeclaredField("mFlingDistance");
            scroller.setAccessible(true);
            scroller.set(mViewPager, 1);
            scroller = ViewPager.class.getDeclaredField("mMinimumVelocity");
            scroller.setAccessible(true);
            scroller.set(mViewPager, 1);
        } catch (Exception e) {
            // Keep the default values used by the framework.
        }

        // Set the change listener
        ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Feed the change listener to check when the menu should be neutrally faded out in case of scrolling
                mScrollHistory[1] = mScrollHistory[0];
                // Keeps the last two offsets. A change between them after a drag from idle marks
                // the real start of a scroll.
                mScrollHistory[0] = positionOffset;
                if(mWatchingForScrollStart && !mScrollHistory[0].equals(mScrollHistory[1])) {
                    final SettingsManager settingsManager = SettingsManager.get();
                    // A pending delayed reset from the last idle state is dropped, so it cannot
                    // clear the flag while this new scroll is running.
                    if(settingsManager.getImageViewMenuVisible() && !mScrollCausedFadedOf) {
                         mMenuDelayHandler.removeCallbacksAndMessages(null);
                        mScrollCausedFadedOf = true;
                    }
                    mWatchingForScrollStart = false;
                }
                // Any scroll invalidates loaded info, so requestInfo reloads it for the image then
                // shown.
                mInfoLoaded = false;
            }

            @Override
            public void onPageSelected(int position) {
                ImageViewFragment fragment = (ImageViewFragment) mSlideshowFragmentPagerAdapter.instantiateItem(mViewPager, mCurrentIndex);

                // The index is updated before more results are requested and before the overlay is
                // redrawn, since both read mCurrentIndex.
                mCurrentIndex = position;

                // Check if there are enough loaded pages left when scrolling to a new position
                mResult.addNextPageOfResults(mCurrentIndex, new PixabaySearchRequest.CompletionListener() {
                    // On error, the current list stays as it is; a later page change asks again.
                    @Override
                    public void onComplete(PixabaySearchResult result, PixabayError error) {
                        if(error != null) {
                            return;
                        }

                        // Add the next page of search results to the present result
                        mResult.addHitsFrom(result);

                        // Update the record at that position when scrolling and already loading page
                        mResult.updateRecordData();
                    }
                });

                // Update the values of the overlay when a new image is selected
                updateOverlay();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Neutrally fade out the menu when scrolling starts, but reverse if it stops
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        final SettingsManager settingsManager = SettingsManager.get();
                        if(settingsManager.getImageViewMenuVisible()) {
                            // After FADE_TIME the scroll flag is cleared, but only if the pager is
                            // still idle by then.
                            mMenuDelayHandler.postDelayed(new Runnable() {
                                public void run() {
                                    if(mLastScrollState == ViewPager.SCROLL_STATE_IDLE) {
                                        mScrollCausedFadedOf = false;
                                    }
                                }
                            }, FADE_TIME);
                        }
                        mWatchingForScrollStart = false;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // Only a drag that starts from rest arms the scroll-start detection in
                        // onPageScrolled.
                        if(mLastScrollState == ViewPager.SCROLL_STATE_IDLE) {
                            mWatchingForScrollStart = true;
                        }
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        mWatchingForScrollStart = false;
                        break;
                }
                // Saved last, so each case above compares against the previous state.
                mLastScrollState = state;
            }
        };
        // A new intent reruns initUI, so the listener of the last run is dropped first.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(changeListener);

        // Update the values of the overlay when the screen starts
        updateOverlay();

        // Initially set it to fade out so the menu fades in when opening the pager from grid
        makeFadeInRead(1);
    }

    /***
     * Function to update value of buttons in overlay
     */
    private void updateOverlay(){

        // Drawable that will be set for the author image
        String authorImageURL = "";

        // Setup the author home button as avatar if present or normal if not
        String authorName = getString(R.string.t_user) ;
        Integer likeNumber = 0;
        Integer favoriteNumber = 0;
        Integer commentNumber = 0;
        Boolean liked = false;
        Boolean favorited = null;

        // Get the data of the current record and set the data of the current image into views
        try{
            // Try to read out current Data from the record
            PixabaySearchResultRecord currentRecord = getCurrentRecord();
            // The avatar URL is rewritten from the 250x250 variant to the 48x48 one to load the
            // small image.
            authorImageURL = currentRecord.getUserImageURL().replace("250x250", "48x48");
            authorName = currentRecord.getUserName();
            likeNumber = currentRecord.getNumberOfLikes();
            favoriteNumber = currentRecord.getNumberOfFavorites();
            commentNumber = currentRecord.getNumberOfComments();
            liked = currentRecord.hasLiked();
            // Without a per-user value, the star follows the origin, so images opened from the
            // favorites list show as favorited.
            favorited = currentRecord.hasFavorited() != null ? currentRecord.hasFavorited() : mFromFavorites;
        }catch (Exception ignored){
            // Any failure reading the record closes the viewer. The views below are still filled
            // with the defaults in the meantime.
            finish();
        }

        // Setup authorImage
        int chirclePX = ImageUtils.convertDpIntoPixels(this, 60);
        // A blank URL shows the dummy avatar; otherwise the dummy is only the placeholder while
        // loading.
        if (authorImageURL.trim().length() < 0 || StringUtils.isBlank(authorImageURL)) {
            Picasso.with(this).load(R.drawable.avatar_dummie).transform(new RoundedImages(chirclePX, 0, false)).fit().into(mAuthorImage);
            Picasso.with(this).load(R.drawable.avatar_dummie).transform(new RoundedImages(chirclePX, 0, false)).fit().into(mAuthorImageLandscape);
        }else {
            Picasso.with(this).load(authorImageURL).transform(new RoundedImages(chirclePX, 0, false))
                    .fit().placeholder(R.drawable.avatar_dummie_transform).into(mAuthorImage);
            Picasso.with(this).load(authorImageURL).transform(new RoundedImages(chirclePX, 0, false))
                    .fit().placeholder(R.drawable.avatar_dummie_transform).into(mAuthorImageLandscape);
        }

        // Setup textView data
        mAuthorName.setText(authorName);
        mLikeNumber.setText(String.format(Locale.getDefault(), "%d", likeNumber));
        mFavoriteNumber.setText(String.format(Locale.getDefault(), "%d", favoriteNumber));
        mCommentNumber.setText(String.format(Locale.getDefault(), "%d", commentNumber));

        // Setup textView data landscape
        mAuthorNameLandscape.setText(authorName);
        mLikeNumberLandscape.setText(String.format(Locale.getDefault(), "%d", likeNumber));
        mFavoriteNumberLandscape.setText(String.format(Locale.getDefault(), "%d", favoriteNumber));
        mCommentNumberLandscape.setText(String.format(Locale.getDefault(), "%d", commentNumber));

        // Set the drawable for the like heart and favorite star
        if(liked != null) {
            mLikeImage.setImageResource(liked ? R.drawable.ic_like_active : R.drawable.ic_like_inactive);
            mLikeImageLandscape.setImageResource(liked ? R.drawable.ic_like_active : R.drawable.ic_like_inactive);
        }else{
            mLikeImage.setImageResource(R.drawable.ic_like_inactive);
            mLikeImageLandscape.setImageResource(R.drawable.ic_like_inactive);
        }
        if(favorited != null) {
            mFavoriteImage.setImageResource(favorited ? R.drawable.ic_favorite_active : R.drawable.ic_favorite_inactive);
            mFavoriteImageLandscape.setImageResource(favorited ? R.drawable.ic_favorite_active : R.drawable.ic_favorite_inactive);
        }else{
            mFavoriteImage.setImageResource(R.drawable.ic_favorite_inactive);
            mFavoriteImageLandscape.setImageResource(R.drawable.ic_favorite_inactive);
        }

        // User ID of current session user
        Integer sessionID = -1;
        // -1 and the -2 used below are different, so a missing session never matches a missing
        // record.
        try {
            sessionID = PixabayUserManager.get().getUserID();
        } catch (Exception e) {
            Log.d("exception", e.toString());
        }

        // Check if held image is from current user to enable edit button
        Integer noUserID = -2;
        Integer recordUserID = getCurrentRecord() != null ? getCurrentRecord().getUserID() : noUserID;
        // Edit is only offered to the owner, and never for rejected images.
        if (recordUserID.equals(sessionID) && !mFromRejectedImages) {
            mEditButton.setVisibility(View.VISIBLE);
            mEditButtonLandscape.setVisibility(View.VISIBLE);
        } else {
            mEditButton.setVisibility(View.GONE);
            mEditButtonLandscape.setVisibility(View.GONE);
        }

        // Set visibility of delete button depending on origin
        if (mFromPendingImages || mFromRejectedImages) {
            // Delete depends only on the origin; delete() itself still checks ownership.
            mDeleteButton.setVisibility(View.VISIBLE);
            mDeleteButtonLandscape.setVisibility(View.VISIBLE);
        } else {
            mDeleteButton.setVisibility(View.GONE);
            mDeleteButtonLandscape.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Menu views portrait
        mTopContainer = findViewById(R.id.top_imageview_LL);
        mBottomContainer = findViewById(R.id.bottom_imageview_RL);
        mAuthorImage = findViewById(R.id.userimage_imageview_IV);
        mAuthorName = findViewById(R.id.username_imageview_TV);
        mLikeImage = findViewById(R.id.likeimg_imageview_IV);
        mFavoriteImage = findViewById(R.id.favoriteimg_imageview_IV);
        mLikeNumber = findViewById(R.id.likenumber_imageview_TV);
        mFavoriteNumber = findViewById(R.id.favoritenumber_imageview_TV);
        mCommentNumber = findViewById(R.id.commentnumber_imageview_TV);
        mEditButton = findViewById(R.id.edit_imageview_ibtn);
        mDeleteButton = findViewById(R.id.delete_imageview_ibtn);

        // Menu views landscape
        mBottomContainerLandscape = findViewById(R.id.bottomlandscape_imageview_RL);
        mAuthorImageLandscape = findViewById(R.id.userimagelandscape_imageview_IV);
        mAuthorNameLandscape = findViewById(R.id.usernamelandscape_imageview_TV);
        mLikeImageLandscape = findViewById(R.id.likeimglandscape_imageview_IV);
        mFavoriteImageLandscape = findViewById(R.id.favoriteimglandscape_imageview_IV);
        mLikeNumberLandscape = findViewById(R.id.likenumberlandscape_imageview_TV);
        mFavoriteNumberLandscape = findViewById(R.id.favoritenumberlandscape_imageview_TV);
        mCommentNumberLandscape = findViewById(R.id.commentnumberlandscape_imageview_TV);
        mEditButtonLandscape = findViewById(R.id.editlandscape_imageview_ibtn);
        mDeleteButtonLandscape = findViewById(R.id.deletelandscape_imageview_ibtn);

        // Info container views
        mInfoContainer = findViewById(R.id.infoContainer_imageview_RL);
        mInnerInfoContainer = findViewById(R.id.infoInnerContainer_imageview_LL);
        mCameraInformationContainer = findViewById(R.id.cameraInformationContainer_imageView_LL);
        mCameraImage = findViewById(R.id.camera_image_iv);
        mInfoCamera = findViewById(R.id.camera_type_tv);
        mInfoLens = findViewById(R.id.camera_lens_tv);
        mInfoPhoto = findViewById(R.id.camera_settings_tv);
        mLoadingInfos = findViewById(R.id.infoLoading_imageview_pb);
        mTagsContainer = findViewById(R.id.tagsContainer_fl);
        mUpperInfoDivider = findViewById(R.id.divider1);

        // Info detail containers
        mInfoResolutionContainer = findViewById(R.id.infoResolutionContainer_imageView_RL);
        mInfoCreatedContainer = findViewById(R.id.infoCreatedContainer_imageView_RL);
        mInfoViewsContainer = findViewById(R.id.infoViewsContainer_imageView_RL);
        mInfoDownloadsContainer = findViewById(R.id.infoDownloadsContainer_imageView_RL);

        // Intialize progressdialog for Download
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.t_download));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);

        // Download views
        mDownloadProgressIndicator = findViewById(R.id.downloadLoading_imageview_pb);
        mDownloadContainer = findViewById(R.id.downloadContainer_imageview_RL);
        mDownloadOptionContainers = new RelativeLayout[]{
                findViewById(R.id.downloadOption1_container_imageview_rl),
                findViewById(R.id.downloadOption2_container_imageview_rl),
                findViewById(R.id.downloadOption3_container_imageview_rl),
                findViewById(R.id.downloadOption4_container_imageview_rl),
                findViewById(R.id.downloadOption5_container_imageview_rl)};
        mDownloadOptionsTexts = new TextView[]{
                findViewById(R.id.downloadOption1_text_tv),
                findViewById(R.id.downloadOption2_text_tv),
                findViewById(R.id.downloadOption3_text_tv),
                findViewById(R.id.downloadOption4_text_tv),
                findViewById(R.id.downloadOption5_text_tv)};
        mDownloadOptionBackgroundContainer = findViewById(R.id.downloadOptionBg_container_imageview_rl);
        mDownloadOptionBackgroundButton = findViewById(R.id.downloadOptionBg_action_btn);
        mDownloadOptionBackgroundText = findViewById(R.id.downloadOptionBg_text_tv);

        // Image info text view views
        mResolutionTV = findViewById(R.id.infoResolutionVar_imageView_tv);
        mCreatedTV = findViewById(R.id.infoCreatedVar_imageView_tv);
        mViewsTV = findViewById(R.id.infoViewsVar_imageView_tv);
        mDownloadsTV = findViewById(R.id.infoDownloadsVar_imageView_tv);

        // Hide the buttons at start since they fade in later
        mBottomContainer.setVisibility(View.GONE);
        mBottomContainerLandscape.setVisibility(View.GONE);
        mTopContainer.setVisibility(View.GONE);

        // Setup container array and set relevant container depending on device orientation
        mContainerArray = new View[2];
        // Landscape animates only the landscape bar and leaves slot 1 null, which ends the fade
        // loops after one view. Portrait animates the top and bottom bars.
        if(mLandscapeLayout) {
            mContainerArray[0] = mBottomContainerLandscape;
            mContainerArray[1] = null;
        } else {
            mContainerArray[0] = mTopContainer;
            mContainerArray[1] = mBottomContainer;
        }


        // The pager must be looked up here, because initUI sets its adapter right after initViews.
        mViewPager = findViewById(R.id.image_view_view_pager);
    }

    /***
     * Gets the current selected PixabaySearchResultRecord from ArrayList
     */
    private PixabaySearchResultRecord getCurrentRecord(){
        // Lazily restores the result from the cache if it was not there when initUI ran.
        if(mResult == null) {
            if (ResultsCache.get().isCached(mRequest)) {
                mResult = ResultsCache.get().get(mRequest);
            }
        }

        // Returns null when no result is available. An index outside the loaded records is handled
        // by getRecordAt.
        return mResult != null ? mResult.getRecordAt(mCurrentIndex) : null;
    }

    /***
     * Function init the fade out of the menu buttons on all screen elements except image
     * @param fadeoutTime Time for animation
     */
    private void menuFadeOut(int fadeoutTime){
        int i = 0;
        // Runs over one or two containers. The loop stops when (i == 1) XOR (mContainerArray[1] ==
        // null) turns false. In landscape, slot 1 is null, so after the first pass (i = 1) the
        // test is true ^ true = false and it stops. In portrait, slot 1 is set, so after the first
        // pass true ^ false = true and it runs again; at i = 2 it is false ^ false = false and it
        // stops. Slot 0 must never be null.
        do {
            fadeOutView(mContainerArray[i], fadeoutTime);
            i++;
        } while ((i == 1) ^ (mContainerArray[1] == null));
    }

    /***
     * Refreshes the data of the current image and fades the menu in
     * @param fadeinTime Time for animation
     */
    private void makeFadeInRead(Integer fadeinTime){
        // initUI calls this with 1 ms, which is non-zero, so the menu still fades in when the
        // viewer opens.
        refreshCurrentImageData(fadeinTime);
    }

    /***
     * Init the fade in animation of views
     */
    private void menuFadeIn(Integer fadeinTime){
        int i = 0;
        // Same loop rule as menuFadeOut: it visits one container in landscape and two in portrait,
        // depending only on whether mContainerArray[1] is null.
        do {
            fadeInView(mContainerArray[i], fadeinTime);
            i++;
        } while ((i == 1) ^ (mContainerArray[1] == null));
    }

    /***
     * Inits fade in animation for all screen elements except image
     * @param view View that should be faded in
     * @param fadeinTime Length of animation
     */
    private void fadeInView(final View view, Integer fadeinTime) {
        // Calculate the start value for the fadein and cancel animation.
        Float baseAlpha = view.getVisibility() == View.VISIBLE ? 1.0F : 0.0F;
        // A running fade is taken over from its current alpha rather than restarted. This keeps a
        // quick double toggle from jumping to full or zero opacity. The cast requires that only
        // MenuAlphaAnimation instances are ever started on these containers.
        if(view.getAnimation() != null) {
            MenuAlphaAnimation alphaAnimation = (MenuAlphaAnimation) view.getAnimation();
            baseAlpha = alphaAnimation.getTempAlpha();
            alphaAnimation.cancel();
            view.clearAnimation();
        }
        // Recalculate fadeinTime based on previous alpha (half opacitiy..? = half fadeinTime)
        Integer correctedFadeinTime = (int) (fadeinTime * (1.0F - baseAlpha));
        // The duration scales with the distance still to fade. With fadeinTime 300 and a base
        // alpha of 0.5, the fade lasts 150 ms. A view that is already visible with no animation
        // starts at 1.0 and gets a 0 ms fade.
        final MenuAlphaAnimation animation = new MenuAlphaAnimation(baseAlpha, 1.0F);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(correctedFadeinTime);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {
                // Alpha is reset to 1 and the view is made visible when the animation starts, so
                // the animation's own alpha alone decides how opaque the view looks.
                view.setAlpha(1.0f);
                view.setVisibility(View.VISIBLE);
            }
            public void onAnimationEnd(Animation animation) {}
        });

        // Start the fadein on specified view
        view.startAnimation(animation);
    }

    /***
     * Inits fade out animation for specific view
     * @param view View that should be faded out
     * @param fadeoutTime Length of animation
     */
    private void fadeOutView(final View view, Integer fadeoutTime){
        // Calculate the start value for the fadeout and cancel animation.
        Float baseAlpha = view.getAlpha();
        // As in fadeInView, a fade in progress is cancelled and its current alpha becomes the
        // start value, so fading out halfway through a fade in reverses from where it stands.
        if(view.getAnimation() != null) {
            MenuAlphaAnimation alphaAnimation = (MenuAlphaAnimation) view.getAnimation();
            baseAlpha = alphaAnimation.getTempAlpha();
            alphaAnimation.cancel();
            view.clearAnimation();
        }
        // The view property is set back to full opacity so the animation's alpha is the only one
        // applied. Otherwise the two values would multiply.
        view.setAlpha(1.0f);

        // Recalculate fadeoutTime based on previous alpha (half opacity...? = half fadeoutTime)
        Integer correctedFadeoutTime = (int) (fadeoutTime * baseAlpha);
        // The duration is proportional to the starting alpha. With 300 ms and a base alpha of 0.4,
        // the fade lasts 120 ms. A view starting at 0 gets a zero-length fade and is hidden at
        // once.
        final MenuAlphaAnimation animation = new MenuAlphaAnimation(baseAlpha, 0.0F);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(correctedFadeoutTime);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is only reached when a fade-out ends. A fade-in started meanwhile cancels
                // this animation first and makes the view visible again on its start.
                view.setVisibility(View.GONE);
            }
        });
        // Start the fadeout on specified view
        view.startAnimation(animation);
    }

    /**
     * Function to show the download dialog
     * @param v View that is clicked (not needed)
     */
    public void download(View v){
        // Check if there is a connection
        if(!NetworkUtils.get().isOnline()){
            connectionRequired();
            return;
        }

        // Get the Record and check if not null but should never be
        mDownloadRecord = getCurrentRecord();

        // Set the texts of the download options
        if (mDownloadRecord != null) {

            // Get file type of original image
            String[] fileSplit = mDownloadRecord.getImageURL().toString().split("\\.");
            // Generate String for the end of the text view
            String fileTypeName = fileSplit[fileSplit.length-1].toUpperCase();

            // DONT USE - Show ai files if vector and ai content
            if (mDownloadRecord.getVectorType().equals(SearchAPIConstants.VectorType.AI) && false) {
                mDownloadOptionsTexts[0].setText("AI "+ getString(R.string.t_file));
                mDownloadOptionsTexts[1].setText("AI " + getString(R.string.t_file));
                mDownloadOptionsTexts[2].setText("AI " + getString(R.string.t_file));
                mDownloadOptionBackgroundText.setText("AI " + getString(R.string.t_file));

                // DONT USE - Show svg files if vector and vector content
            } else if (mDownloadRecord.getVectorType().equals(SearchAPIConstants.VectorType.SVG) && false) {
                mDownloadOptionsTexts[0].setText("SVG " + getString(R.string.t_file));
                mDownloadOptionsTexts[1].setText("SVG " + getString(R.string.t_file));
                mDownloadOptionsTexts[2].setText("SVG " + getString(R.string.t_file));
                mDownloadOptionBackgroundText.setText("SVG " + getString(R.string.t_file));

                // If worked show correct res
            } else {

                // Set 640 res for S
                mDownloadOptionsTexts[0].setText(fileTypeName + " "+ mDownloadRecord.getWebFormatWidth() + getString(R.string.t_size_format)
                        + mDownloadRecord.getWebFormatHeight());

                // Set 1280 res for M
                mDownloadOptionsTexts[1].setText(fileTypeName + " " + mDownloadRecord.getLargeImageWidth() + getString(R.string.t_size_format)
                        + mDownloadRecord.getLargeImageHeight());

                // Set 1920 res for L
                mDownloadOptionsTexts[2].setText(fileTypeName + " " + mDownloadRecord.getFullHDWidth() + getString(R.string.t_size_format)
                        + mDownloadRecord.getFullHDHeight());
            }

            // Set xxl res image for XL
            if (mDownloadRecord.getImageType() != SearchAPIConstants.ImageType.VECTOR){
                // fileTypeName is the text after the last dot of the image URL, upper-cased, so a
                // URL ending in ".jpg" gives "JPG". Vectors show a fixed label instead.
                mDownloadOptionsTexts[3].setText(fileTypeName + " " + mDownloadRecord.getImageWidth() + getString(R.string.t_size_format)
                        + mDownloadRecord.getImageHeight());

            } else if (mDownloadRecord.getVectorType().equals(SearchAPIConstants.VectorType.AI)) {
                mDownloadOptionsTexts[3].setText(getString(R.string.t_vector_graphic_ai));

            } else if (mDownloadRecord.getVectorType().equals(SearchAPIConstants.VectorType.SVG)) {
                mDownloadOptionsTexts[3].setText(getString(R.string.t_vector_graphic_svg));
            }

            // The fifth option is always hidden.
            mDownloadOptionContainers[4].setVisibility(View.GONE);

            // Show the download dialog
            mDownloadContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Function to hide the download dialog
     * @param v View that is clicked (not needed)
     */
    public void hideDownload(View v){
        mDownloadContainer.setVisibility(View.GONE);
    }

    /**
     * Function to download buttons actions
     * @param v View that is clicked
     */
    public void downloadAction(View v){

        // Flag low storage space by comparing the free space with a fraction of the total space
        long totalSpace = getTotalSpace();
        long averageImageSize = 97;
        // Low space means free space is below roughly one ninety-seventh of total space, both in
        // whole MB. With 32000 MB total, the threshold is 32000 / 97 = 329 MB, so 300 MB free sets
        // the flag and 400 MB does not.
        if ((totalSpace/averageImageSize) > getFreeSpace()) {
            mIsLowSpace= true;
        } else {
            mIsLowSpace= false;
        }

        // If there is no download running
        if (mDownloadProgressIndicator.getVisibility() == View.GONE) {

            // Get the url to be requested
            String url = null;
            Boolean useAsBackground = false;
            ImageSize imageSize = null;

            // Download the corresponding files depending on the button pressed
            switch (v.getId()) {
                // Each button maps to one URL and one ImageSize. The size name ends up in the
                // saved file name.
                case R.id.downloadOption1_action_btn:
                    url = mDownloadRecord.getWebFormatURL();
                    imageSize = ImageSize.S;
                    break;

                case R.id.downloadOption2_action_btn:
                    url = mDownloadRecord.getLargeImageURL();
                    imageSize = ImageSize.M;
                    break;

                case R.id.downloadOption3_action_btn:
                    url = mDownloadRecord.getFullHDURL();
                    imageSize = ImageSize.L;
                    break;

                case R.id.downloadOption4_action_btn:
                    // If not logged in
                    if (!PixabayUserManager.get().isLoggedIn()) {
                        // Without login, url stays null and nothing is downloaded.
                        loginRequired();
                        break;
                    }

                    // if is not a vector
                    if (mDownloadRecord.getVectorType() == SearchAPIConstants.VectorType.NO_VECTOR) {
                        // Non-vector images get the original file as XL. Vectors get the vector
                        // file with size V.
                        url = mDownloadRecord.getImageURL();
                        imageSize = ImageSize.XL;

                        // Show svg or ai file content depending on result
                    }else {
                        url = mDownloadRecord.getVectorURL();
                        imageSize = ImageSize.V;
                    }
                    break;

                // The wallpaper button uses the same full HD file as option 3, marked for
                // wallpaper use.
                case R.id.downloadOptionBg_action_btn:
                    url = mDownloadRecord.getFullHDURL();
                    useAsBackground = true;
                    imageSize = ImageSize.L;
                    break;

                default:
                    break;
            }

            // Download if not null
            if (url != null){
                // Slot 0 holds the URL, slot 1 the ImageSize name, and slot 2 "true" or "false"
                // for wallpaper use. They are stored before the permission check because granting
                // can finish later, in onRequestPermissionsResult, onPostResume or
                // onActivityResult, and downloadImage reads them from here then.
                mDownloadParameters[0] = url;
                mDownloadParameters[1] = imageSize.toString();
                mDownloadParameters[2] = useAsBackground.toString();
                Check_Permission();
            }
        }
    }

    private void Check_Permission() {
        mSharedPreferences = getSharedPreferences("Permissions_Status", MODE_PRIVATE);

        // The "asked before" flag is read before it is written below. On the very first
        // denial-free request, the flag is still false, so the plain system prompt is shown. After
        // that, no rationale combined with a true flag is taken to mean the user chose not to be
        // asked again, and the settings dialog is shown instead.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //Show Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.permission_header));
                builder.setMessage(getString(R.string.permission_body_1));

                builder.setPositiveButton(getString(R.string.permission_button_grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(ImageViewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    }
                });
                builder.setNegativeButton(getString(R.string.permission_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getBaseContext(), getString(R.string.permission_button_toast_warning_1), Toast.LENGTH_LONG).show();
                        dialog.cancel();
                    }
                });
                builder.show();
            } else if (mSharedPreferences.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)) {
                //Previously Permission Request was cancelled with 'Dont Ask Again',
                // Redirect to Settings after showing Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.permission_header));
                builder.setMessage(getString(R.string.permission_body_2));
                builder.setPositiveButton(getString(R.string.permission_button_grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // This marks the trip to the system settings, so onPostResume can continue
                        // the download once the user comes back with the permission granted.
                        mSentToSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    }
                });
                builder.setNegativeButton(getString(R.string.permission_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getBaseContext(), getString(R.string.permission_button_toast_warning_1), Toast.LENGTH_LONG).show();
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                //just request the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
            }

            // This is written on every path where the permission is still missing, and only after
            // the branch above was chosen. That ordering is what makes the next call reach the
            // settings dialog.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            editor.commit();
        } else {
            //You already have the permission, just go ahead.
            proceedAfterPermission();
        }
    }

    /**
     * Continues the stored download only while external storage is mounted writable; otherwise it
     * explains why not.
     */
    private void proceedAfterPermission() {
        // Check if storage is available before downloading
        if (isExternalStorageWritable()) {

            // Send to the downloading method if storage available
            downloadImage();
        } else {
            // Show information about the unavailable storage
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.storage_header));
            builder.setMessage(getString(R.string.storage_body));
            builder.setNeutralButton(getString(R.string.storage_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * Checks for the results of the permissions after requesting manifest permissions
     * @param requestCode Request code set in requestPermission(s)
     * @param permissions Permissions that have been requested (writing to storage etc.)
     * @param grantResults Boolean for the grant state of related permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request is handled here. An empty grantResults array, which the system
        // can deliver when the request is interrupted, counts as a denial.
        if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
            if (grantResults.length >0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                //The External Storage Write Permission is granted to you... Proceed
                proceedAfterPermission();
            }else {
                //Permission denied
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    // A rationale still being allowed means the user simply denied. Otherwise the
                    // user also chose not to be asked again, and a different warning is shown.
                    Toast.makeText(getBaseContext(), getString(R.string.permission_button_toast_warning_1), Toast.LENGTH_LONG).show();
                }else
                {
                    Toast.makeText(getBaseContext(), getString(R.string.permission_button_toast_warning_2), Toast.LENGTH_LONG).show();

                }
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // This is the return path from the app details settings screen opened by Check_Permission.
        // The download only continues if the permission is now granted.
        if (mSentToSettings) {
            mSentToSettings = false;
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            }
        }
    }

    private void downloadImage(){

        // Shown before starting, so a second tap in downloadAction cannot start a parallel
        // download.
        mDownloadProgressIndicator.setVisibility(View.VISIBLE);

        // Instantiate downloader task and run it
        final DownloadTask downloadTask = new DownloadTask(this);
        // The parameters are those stored by downloadAction or setWallpaper. AsyncTask passes them
        // as the varargs of doInBackground.
        downloadTask.execute(mDownloadParameters);

        // Add a OnCancel listener to the dialog to cancel the download if the dialog is canceled
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The cancel listener is replaced on every download, so cancelling the dialog only
                // affects the task started last. The user is notified immediately without a file,
                // so notifyUser must not rely on file for CANCELED.
                downloadTask.cancel(true);
                notifyUser(DownloadResults.CANCELED, null);
            }
        });
    }

    /**
     * Function to set wallpaper
     * @param v View that is clicked (not needed)
     */
    public void setWallpaper(View v){
        // This relies on mDownloadRecord, which is only assigned by download(). The download
        // dialog must therefore have been opened for the current image first.
        mDownloadParameters[0] = mDownloadRecord.getFullHDURL();
        mDownloadParameters[1] = ImageSize.L.toString();
        mDownloadParameters[2] = Boolean.TRUE.toString();
        Check_Permission();
    }


    /**
     * Background task to handle downloading of images
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Runs one download. doInBackground writes the file into the public Downloads folder and
         * returns a DownloadResults name or an error text. onPostExecute then turns that string
         * into a user notice, and optionally sets the file as wallpaper.
         */
        private Context context;
        private URL url;
        private ImageSize size;
        private File file;
        private PowerManager.WakeLock mWakeLock;
        private Boolean useAsBackground;
        private String fileExtension;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off. It is held from
            // here until onPostExecute or, for a cancelled download, onCancelled releases it.
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            mProgressDialog.show();
            mProgressDialog.setProgress(0);
        }

        /**
         * This is only called when the server reported a content length. It switches the dialog
         * from indeterminate to a 0..100 percentage.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // If we get here, length is known, now set indeterminate to false and set the progressdialog values
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onCancelled() {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // Release wake lock
            if (mWakeLock != null && mWakeLock.isHeld()) {
                // isHeld is checked so a lock that was never acquired or already released is not
                // released twice, which would throw.
                mWakeLock.release();
            }

            // Dismiss the progress dialog
            if (mProgressDialog != null && mProgressDialog.isShowing() && !ImageViewActivity.this.isFinishing()) {
                // The dialog is only dismissed while the activity is not finishing. Dismissing a
                // dialog of a finished window can throw, so the call is guarded as well.
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, "onPostExecute: " + e.toString());
                }
            }
            // Only the exact ALL_RIGHT and CANCELED names have their own branch. Any other string,
            // such as an HTTP status text or an exception text, is shown as a failed download.
            if (result.equals(DownloadResults.ALL_RIGHT.toString())) {
                // Call scanner to list in gallery
                if (fileExtension.equals("jpg") || fileExtension.equals("jpeg") || fileExtension.equals("png")) {
                    // Only jpg, jpeg and png files are passed to the media scanner, so they show
                    // up in the gallery. The extension comparison is case sensitive.
                    MediaScannerConnection.scanFile(ImageViewActivity.this,
                            new String[] {file.getPath()},
                            new String[] {fileExtension.equals("png") ? "image/png" : "image/jpeg"},
                            null);
                }

                if (useAsBackground) {
                    try {
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());

                        BitmapFactory.Options options = new BitmapFactory.Options();

                        // The whole file is decoded into one bitmap for the wallpaper. The bitmap
                        // is recycled after setBitmap because it is not used afterwards.
                        Bitmap originalImage = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        wallpaperManager.setBitmap(originalImage);
                        notifyUser(DownloadResults.WALLPAPER_SUCCESS, file);
                        if (originalImage != null) {
                            originalImage.recycle();
                        }
                    } catch (IOException e) {
                        notifyUser(DownloadResults.WALLPAPER_FAILED, file);
                        e.printStackTrace();
                    }
                } else {
                    notifyUser(DownloadResults.ALL_RIGHT, file);
                }
            }else if(result.equals(DownloadResults.CANCELED.toString())){
                notifyUser(DownloadResults.CANCELED, file);
            }else {
                notifyUser(DownloadResults.ERROR, file);
            }
        }

        /**
         * Returns a DownloadResults name, or a free-form error text that onPostExecute treats as
         * an error. It also fills url, size, useAsBackground, fileExtension and file for
         * onPostExecute.
         */
        @Override
        protected String doInBackground(String... sURL) {
            int count;
            HttpURLConnection connection = null;
            InputStream input = null;
            FileOutputStream output = null;

            try {
                // Create url from string
                url = new URL(sURL[0]);
                // valueOf needs the exact enum name that was stored via ImageSize.toString(), for
                // example "L". Any other value throws and is returned as an error text.
                size = ImageSize.valueOf(sURL[1]);
                useAsBackground = Boolean.valueOf(sURL[2]);

                // Establish connection
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // Expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 answer returns a descriptive text instead of a DownloadResults
                    // name, so an error page is never saved as the image file.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // This will be useful to display download percentage might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // Download the file
                input = connection.getInputStream();

                // Get the download directory and create if needed
                File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // Creates the Downloads folder if it does not exist yet. A failure to create it
                // surfaces later when the output stream is opened.
                if (!directory.exists()){
                    directory.mkdirs();
                }

                // Get file extension from the URL
                String[] fileSplit = url.toString().split("\\.");
                // The extension is everything after the last dot of the full URL. For example,
                // ".../photo_1280.png" gives "png".
                fileExtension = fileSplit[fileSplit.length-1];

                // Generate the correct file
                file = new File(directory + "/" + mDownloadRecord.getID().toString() + "_" + size.toString() + "." +fileExtension);
                // The name is "<image id>_<size>.<extension>", for example "123_L.jpg". An earlier
                // download of the same image and size is deleted and replaced.
                if (file.exists()) {
                    file.delete();
                }

                // Instantiate the streams
                output = new FileOutputStream(file);
                byte data[] = new byte[4096];
                long total = 0;

                // Read the bytes of the image and save it to a file
                while ((count = input.read(data)) != -1) {
                    // Allow canceling with back button
                    if (isCancelled()) {
                        // Cancellation is checked once per 4 KB chunk. The method deletes the partial
                        // file, returns CANCELED and skips the remaining bytes; the streams are still
                        // closed in finally.
                        input.close();
                        file.delete();
                        return DownloadResults.CANCELED.toString();
                    }

                    total += count;
                    // Publishing the progress....
                    if (fileLength > 0) {// only if total length is known
                        // The product is computed in long, so total * 100 cannot overflow for
                        // large files. 2,048,000 of 4,096,000 bytes gives 50. A length of -1
                        // (unknown) never publishes progress.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    // Only the count bytes actually read are written, so the last partial chunk
                    // does not write stale buffer data.
                    output.write(data, 0, count);
                }

            } catch (Exception e) {
                // Any failure returns the exception text, which onPostExecute reports as a failed
                // download.
                return e.toString();
            } finally {
                // Both streams and the connection are released on every return path, including the
                // early HTTP and cancel returns.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Reached only after the whole stream was copied without cancel or error.
            return DownloadResults.ALL_RIGHT.toString();
        }
    }

    /**
     * Function to notify the user of the error code
     * @param downloadResults code that should used for display
     */
    private void notifyUser(DownloadResults downloadResults, File file) {

        // Check download code and show toast
        switch (downloadResults) {
            // With low storage space the failed-download text names it.
            case ERROR:
                if (mIsLowSpace) {
                    Toast.makeText(this, R.string.t_download_failed_low_space, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.t_download_failed, Toast.LENGTH_SHORT).show();
                }
                break;

            case CANCELED:
                Toast.makeText(this, R.string.t_download_canceled, Toast.LENGTH_SHORT).show();
                break;

            case ALL_RIGHT:
                hideDownload(null);
                // Only this case reads file, so the null file passed for a dialog cancel is never
                // dereferenced.
                Toast.makeText(this, getString(R.string.t_download_success) + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                break;

            case WALLPAPER_FAILED:
                Toast.makeText(this, R.string.t_wallpaper_failed, Toast.LENGTH_SHORT).show();
                break;

            case WALLPAPER_SUCCESS:
                hideDownload(null);
                Toast.makeText(this, R.string.t_wallpaper_success, Toast.LENGTH_SHORT).show();
                break;

            default:
                Toast.makeText(this, R.string.t_something_wrong, Toast.LENGTH_SHORT).show();
                break;
        }
        // Hiding the indicator re-enables downloadAction for the next download, whatever the
        // outcome.
        mDownloadProgressIndicator.setVisibility(View.GONE);
    }

    /**
     * Function to check if external storage is available
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only a fully mounted medium counts. A read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Function to get free space on external storage in MB
     */
    public long getFreeSpace() {
        long freeBytes = Environment.getExternalStorageDirectory().getFreeSpace();
        // Two integer divisions by 1024 turn bytes into whole MB, truncating. 5,000,000 bytes
        // gives 4882 KB and then 4 MB.
        freeBytes = freeBytes / 1024;
        freeBytes = (freeBytes / 1024);
        return freeBytes;
    }

    /**
     * Function to get total Space on external storage in MB
     */
    public long getTotalSpace() {
        // Same byte-to-MB truncation as getFreeSpace, so both values compare in the same unit in
        // downloadAction.
        long totalBytes = Environment.getExternalStorageDirectory().getTotalSpace();
        long totalKilobytes = totalBytes / 1024;
        totalBytes = (totalKilobytes / 1024);

        return totalBytes;
    }

    /**
     * Function is onclick of share button in imageview
     * @param v View that is clicked
     */
    public void share(View v){
        // Shares the image page link as plain text, not the image file.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        // The result is re-read from the cache so the record reflects the latest cached state.
        if (mRequest != null) {
            mResult = ResultsCache.get().get(mRequest);
        }

        // Puts the link to the image page with the share function
        share.putExtra(Intent.EXTRA_TEXT, getCurrentRecord().getPageURL());

        startActivity(Intent.createChooser(share, getString(R.string.t_share_image)));
    }

    /**
     * Function to get Camera information and gather them into variables
     * @param v View that is clicked
     */
    public void requestInfo(View v){

        // Offline, nothing is shown and the loading indicator is not switched on.
        if (!NetworkUtils.get().isOnline()) {
            connectionRequired();
            return;
        }

        mLoadingInfos.setVisibility(View.VISIBLE);

        // Check if info were already been load once
        if (mInfoLoaded) {
            // Info already loaded is reused without a network call. onPageScrolled resets the
            // flag, so any swipe forces a fresh load for the newly shown image.
            showInfo();
        } else {

            //Load resolution first
            if (getCurrentRecord().getImageWidth() != null && getCurrentRecord().getImageHeight() != null){
                // Resolution and counters come from the search record itself. Only camera data,
                // tags and the creation date need the Exif request.
                mResolutionString = getCurrentRecord().getImageWidth() +
                        getString(R.string.t_size_format) + getCurrentRecord().getImageHeight();
            } else {
                mResolutionString = "";
            }

            // Save the views and downloads
            mViewsInteger = getCurrentRecord().getNumberOfViews();
            mDownloadInteger = getCurrentRecord().getNumberOfDownloads();

            // Get the Exif information
            PixabayExifRequest request = new PixabayExifRequest(getCurrentRecord().getID());
            request.perform(new AuthedRequest.ExifInformationCompletionListener() {
                @Override
                public void onComplete(PixabayExifInformation result, final PixabayError error) {
                    // On error, the previously loaded values stay as they are and mInfoLoaded
                    // stays false, so the next tap tries again.
                    if (error != null) {
                        Log.d("test", "pixabayerror: " + error.toString());
                        ErrorToast toast = new ErrorToast(error, ImageViewActivity.this);
                        toast.show();
                        return;
                    }

                    if (result == null) {
                        return;
                    }
                    // Set only after a non-null result, so a failed request is retried on the next
                    // tap.
                    mInfoLoaded = true;

                    // Get lens information
                    mLensString = result.getLens();
                    // Manufacturer and model are joined with one space only when a manufacturer
                    // exists. An empty manufacturer with model "X100" gives "X100" with no leading
                    // space.
                    mCameraString = result.getManufacturer();
                    if (!mCameraString.isEmpty()){
                        mCameraString = mCameraString.concat(" ");
                    }
                    mCameraString = mCameraString.concat(result.getCameraModel());

                    // Get the photo information of the camera and add everything
                    mFocalLengthString = result.getFocalLength();
                    mApertureString = result.getAperture();
                    mExposureTimeString = result.getExposureTime();
                    mIsoString = result.getIso();

                    // Get the tags
                    mTags = result.getTags();

                    // Get the created date and convert it if it is not empty
                    String createdString = result.getCreationDate();
                    if (createdString.isEmpty()) {
                        mCreatedString = "";
                    } else {
                        Date date = new Date();
                        // The creation date is taken as seconds since the epoch and turned into
                        // milliseconds for Date. "1500000000" becomes 1,500,000,000,000 ms.
                        date.setTime(Long.valueOf(createdString) * 1000L);
                        // This format uses the device's default time zone, so the shown day can
                        // differ between devices near midnight UTC.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                        mCreatedString = sdf.format(date);
                    }

                    // The callback's thread is not assumed to be the UI thread, so the view
                    // updates in showInfo are posted to it.
                    ImageViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInfo();
                        }
                    });

                }
            });
        }
    }

    /**
     * Function to open the edit screen of the current image if it belongs to the session user
     * @param v View that is clicked
     */
    public void edit(View v) {
        if (!NetworkUtils.get().isOnline()) {
            connectionRequired();
            return;
        }

        // User ID of current session user
        Integer sessionID = -1;
        try {
            sessionID = PixabayUserManager.get().getUserID();
        } catch (Exception e) {
            Log.d("exception", e.toString());
        }

        // Only the owner of the image may edit it
        Integer noUserID = -2;
        Integer userID = getCurrentRecord() != null ? getCurrentRecord().getUserID() : noUserID;
        // Only the owner of the record opens the editor; other taps are ignored silently.
        if (userID.equals(sessionID)) {
            PixabaySearchResultRecord currentRecord = getCurrentRecord();
            Intent intent = new Intent(this, EditImageActivity.class);
            intent.putExtra("FROM_UPLOAD", false);
            intent.putExtra("URL", currentRecord.getImageURL());
            intent.putExtra("URL_PREVIEW", currentRecord.getPreviewURL());
            intent.putExtra("ID", currentRecord.getID());
            intent.putExtra(EXTRA_RECORD, currentRecord);
            startActivity(intent);
        }
    }

    /**
     * Function to delete the current image after a confirmation if it belongs to the session user
     * @param v View that is clicked
     */
    public void delete(View v) {
        if (!NetworkUtils.get().isOnline()) {
            connectionRequired();
            return;
        }

        // User ID of current session user
        Integer sessionID = -1;
        try {
            sessionID = PixabayUserManager.get().getUserID();
        } catch (Exception e) {
            Log.d("exception", e.toString());
        }

        // Only the owner of the image may delete it
        Integer noUserID = -2;
        Integer userID = getCurrentRecord() != null ? getCurrentRecord().getUserID() : noUserID;
        // Ownership is checked here too, since the delete button is shown by origin and not by
        // owner.
        if (userID.equals(sessionID)) {
            new AlertDialog.Builder(this).setTitle(R.string.t_dialog_delete_header)
                    .setMessage(R.string.t_dialog_delete_body)
                    .setPositiveButton(R.string.t_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PixabaySearchResultRecord record = getCurrentRecord();
                            AuthedRequest request = new AuthedRequest();
                            request.chooseItem(AuthedRequest.ItemType.Photo, record.getID());
                            request.performDeleteImageCall(new PixabayCompletionListener() {
                                @Override
                                public void onComplete(JSONObject result, PixabayError error) {
                                    if (error != null) {
                                        new ErrorToast(error, ImageViewActivity.this).show();
                                        return;
                                    }
                                    // The success toast is posted to the UI thread, and the viewer
                                    // closes after a successful delete.
                                    ImageViewActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ImageViewActivity.this,
                                                    ImageViewActivity.this.getString(R.string.t_delete_success), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    ImageViewActivity.this.finish();
                                }
                            });
                        }
                    }).setNegativeButton(R.string.t_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    }).show();
        } else {
            // A non-owner gets a generic error toast.
            Toast.makeText(this, getString(R.string.t_pixabayerror), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Function to set requested exif values in text views and show layout of image info on image view activity
     */
    private void showInfo(){

        // Shows only the info rows that have data. The camera block needs a non-empty camera
        // string; lens or photo values alone do not show it.
        Boolean cameraInfo = false;

        // Set the Camera information text if there is information
        if(mCameraString.isEmpty()){
            mCameraImage.setVisibility(View.GONE);
            mInfoCamera.setVisibility(View.GONE);
        }else {
            mCameraImage.setVisibility(View.VISIBLE);
            mInfoCamera.setVisibility(View.VISIBLE);
            mInfoCamera.setText(mCameraString);
            cameraInfo = true;
        }

        // Set the lens information text if there is information
        if(mLensString.isEmpty()){
            mInfoLens.setVisibility(View.GONE);
        }else {
            mInfoLens.setText(mLensString);
            mInfoLens.setVisibility(View.VISIBLE);
            cameraInfo = true;
        }

        // Process photo information visibility and data
        String photoString = "";
        // Add each value if present, separated by spaces
        if(!mFocalLengthString.isEmpty()) {
            // The parts are joined with three spaces. A complete set reads like "50mm   ƒ/1.8
            // 1/250s   ISO 100".
            photoString = addInfoToString(photoString, mFocalLengthString + "mm");
        }
        if(!mApertureString.isEmpty()) {
            photoString = addInfoToString(photoString,"ƒ/" + mApertureString);
        }
        if(!mExposureTimeString.isEmpty()) {
            // Each 'V' in the exposure time becomes '/', and "s" is appended. "1V250" shows as
            // "1/250s".
            photoString = addInfoToString(photoString, mExposureTimeString.replace('V','/') + "s");
        }
        if(!mIsoString.isEmpty()) {
            photoString = addInfoToString(photoString,"ISO " + mIsoString);
        }

        // Set Photo data if present
        if (photoString.isEmpty()) {
            mInfoPhoto.setVisibility(View.GONE);
        } else {
            mInfoPhoto.setText(photoString);
            mInfoPhoto.setVisibility(View.VISIBLE);
            cameraInfo = true;
        }

        // Set resolution information
        if (mResolutionString.isEmpty()) {
            mInfoResolutionContainer.setVisibility(View.GONE);
        } else {
            mResolutionTV.setText(mResolutionString);
            mInfoResolutionContainer.setVisibility(View.VISIBLE);
        }

        // Set date of upload information
        if (mCreatedString.isEmpty()) {
            mInfoCreatedContainer.setVisibility(View.GONE);
        } else {
            mCreatedTV.setText(mCreatedString);
            mInfoCreatedContainer.setVisibility(View.VISIBLE);
        }

        // Set views information
        if (mViewsInteger == null) {
            mInfoViewsContainer.setVisibility(View.GONE);
        } else {
            try {
                // The pattern groups digits by three using the locale's grouping sign. 1234567
                // becomes "1,234,567" in an English locale.
                String formattedViews = new DecimalFormat("#,###,###").format(mViewsInteger);
                mViewsTV.setText(formattedViews);
                mInfoViewsContainer.setVisibility(View.VISIBLE);

            } catch (NumberFormatException e) {
                e.printStackTrace();
                mInfoViewsContainer.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
                mInfoViewsContainer.setVisibility(View.GONE);
            }
        }

        // Set downloads information
        if (mDownloadInteger == null) {
            mInfoDownloadsContainer.setVisibility(View.GONE);
        } else {
            try {
                String downloadsFormatted = new DecimalFormat("#,###,###").format(mDownloadInteger);
                mDownloadsTV.setText(downloadsFormatted);
                mInfoDownloadsContainer.setVisibility(View.VISIBLE);

            } catch (NumberFormatException e) {
                e.printStackTrace();
                mInfoDownloadsContainer.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
                mInfoDownloadsContainer.setVisibility(View.GONE);
            }
        }

        // Process the tags if there are any
        if(mTags.isEmpty()) {
            mTagsContainer.setVisibility(View.GONE);
        } else {
            // Old tag views are removed first, so showing info again does not duplicate tags.
            mTagsContainer.removeAllViews();
            // Split String with delimitters for , and any size of whitespace
            final String[] tagsArray = mTags.split("\\s*,\\s*");
            // Tags are split on commas with any surrounding whitespace. "sky , sea,  sun" gives
            // "sky", "sea" and "sun".
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()));

            int tagSpacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            int horizontalPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            // One LayoutParams object is shared by all tags, so every tag is 32 dp high with an 8
            // dp gap to the right and below.
            layoutParams.setMargins(0, 0, tagSpacing, tagSpacing);
            for(int i=0; i < tagsArray.length; i++) {
                TextView textView = new TextView(this);
                textView.setLayoutParams(layoutParams);
                textView.setText(tagsArray[i]);
                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.info_text, null));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setBackgroundResource(R.drawable.tags_background);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(horizontalPadding,0,horizontalPadding,0);
                textView.setClickable(false);
                mTagsContainer.addView(textView);
            }
        }

        // Set the visibility of the camera info container and the divider
        if (!mCameraString.isEmpty() && cameraInfo) {
            // cameraInfo is always true when the camera string is set, so in effect the block and
            // divider follow the camera string alone.
            mCameraInformationContainer.setVisibility(View.VISIBLE);
            mUpperInfoDivider.setVisibility(View.VISIBLE);

        } else {
            mCameraInformationContainer.setVisibility(View.GONE);
            mUpperInfoDivider.setVisibility(View.GONE);
        }

        // Show the info container and adjust the width
        mInfoContainer.setVisibility(View.VISIBLE);
        // The width is adjusted after the container is made visible, since it reads the inner
        // container's measured width.
        adjustInfoWidth();

        mLoadingInfos.setVisibility(View.GONE);
    }

    /**
     * Function/Method to check the information text field and add data if present
     */
    private String addInfoToString(String stringToAppend, String stringToAppendWith){
        // Appends a part with a three-space separator, except when the string is still empty. ""
        // plus "ISO 100" gives "ISO 100".
        String newString;
        if (stringToAppend.isEmpty()) {
            newString = stringToAppendWith;
        } else {
            newString = stringToAppend + "   "  + stringToAppendWith;
        }
        return newString;
    }

    /**
     * Function to close info
     * @param v View that is clicked
     */
    public void hideInfo(View v){
        mInfoContainer.setVisibility(View.GONE);
    }

    /**
     * Function to adjust the with of the info text if it is bigger than the screen
     */
    private void adjustInfoWidth(){
        // get display density (comprising max screen size)
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        final Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Check for orientation since max screen size differs
        Integer screenSize = display.getWidth() < display.getHeight() ? Configuration.ORIENTATION_PORTRAIT :
                Configuration.ORIENTATION_LANDSCAPE;
        // screenSize ends up as the shorter screen side: the width in portrait and the height in
        // landscape. The info box then fits in either orientation.
        if(screenSize == Configuration.ORIENTATION_PORTRAIT) {
            screenSize = metrics.widthPixels;
        } else {
            screenSize = metrics.heightPixels;
        }

        // Calculate the views size and margin
        int sizeMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        // Check if needed to set new width or set back the first value of width
        if (mInnerInfoContainer.getMeasuredWidth() > screenSize) {
            // The measured width is remembered before clamping, so it can be restored later once
            // the box fits again.
            mInfoContainerFirstWidth = mInnerInfoContainer.getMeasuredWidth();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mInnerInfoContainer.getLayoutParams();
            // The box is clamped to the current display width minus 20 dp. On a 1080 px wide
            // screen at density 3 that is 1080 - 60 = 1020 px.
            layoutParams.width = metrics.widthPixels - sizeMargin;
            mInnerInfoContainer.setLayoutParams(layoutParams);
        } else {
            // The remembered width is only restored if a clamp happened before. Otherwise the
            // layout's own width stays.
            if (mInfoContainerFirstWidth != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mInnerInfoContainer.getLayoutParams();
                layoutParams.width = mInfoContainerFirstWidth;
                mInnerInfoContainer.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Function being called when the user profile button in the overlay is being pressed.
     * @param v View being pressed
     */
    public void userProfile(View v){

        // Check if there is a connection
        if (!NetworkUtils.get().isOnline() || getCurrentRecord() == null || getCurrentRecord().getUserID() == null) {
            connectionRequired();
            return;
        }

        // User ID of current session user
        Integer sessionID = -1;
        try {
            sessionID = PixabayUserManager.get().getUserID();
        } catch (Exception e) {
            Log.d("exception", e.toString());
        }

        // User ID of viewed image
        Integer userID = -2;
        // -2 stays when there is no record, so it never matches the -1 fallback for the session.
        if(getCurrentRecord() != null) {

            userID = getCurrentRecord().getUserID();
        }

        // Go back to the author if opened from the profile, otherwise open the author details
        Boolean popBackToAuthorAndGrid = mFromUserProfile && (!mFromFavorites || userID.equals(sessionID));
        // Leaves the viewer when opened from a profile, unless opened from favorites for another
        // user's image. From a profile but not favorites, it finishes. From a profile and
        // favorites with the user's own image, it finishes. From a profile and favorites with
        // someone else's image, it opens that author.
        if(popBackToAuthorAndGrid){
            finish();

        // Display the author details
        } else {
            if (mRequest != null) {
                mResult = ResultsCache.get().get(mRequest);
            }

            if(getCurrentRecord() != null) {
                Intent intent = new Intent(ImageViewActivity.this, AuthorDetailsActivity.class);
                intent.putExtra("ownProfile", false);
                intent.putExtra("userID", getCurrentRecord().getUserID());
                startActivity(intent);
            }
        }
    }

    /**
     * Function being called when the like button in the overlay is being pressed.
     * @param v View being pressed
     */
    public void like(View v) {
        // An image owner cannot like their own image; the tap is ignored. This runs before the
        // connection and login checks.
        if(getCurrentRecord().getUserID().equals(PixabayUserManager.get().getUserID())) {
            return;
        }

        // Checking if there is a connection is in use
        if (!NetworkUtils.get().isOnline()) {
            connectionRequired();
            return;
        }

        // Get the authed api request set up
        final PixabaySearchResultRecord currentRecord = getCurrentRecord();
        // The item is chosen before login is checked, so the same request object can be handed to
        // performLikeRequest from any path.
        final AuthedRequest request = new AuthedRequest();
        request.chooseItem(AuthedRequest.ItemType.Photo, getCurrentRecord().getID() );

        // Require login to add like to image otherwise show config
        if (PixabayUserManager.get().isLoggedIn()) {
            // If liked value is already available try to directly perform a request
            if (getCurrentRecord().hasLiked() != null) {
                // Only a known like state is sent. performLikeRequest unboxes hasLiked, so it must
                // never receive a record whose state is null.
                performLikeRequest(currentRecord, request);
            } else {
                // Init new request to update liked value
                mResult.updateRecordData();
                // First tries the locally cached data again. Only if the state is still unknown is
                // the single image fetched by ID.
                final PixabaySearchResultRecord updatedRecordNoPageReloading = getCurrentRecord();
                if (updatedRecordNoPageReloading.hasLiked() != null) {
                    performLikeRequest(updatedRecordNoPageReloading, request);

                    // If this doesn't work call new API search request
                } else {
                    PixabaySearchRequest singleRequest = new PixabaySearchRequest();
                    singleRequest.setID(updatedRecordNoPageReloading.getID());
                    singleRequest.perform(new PixabaySearchRequest.CompletionListener() {
                        @Override
                        public void onComplete(PixabaySearchResult result, PixabayError error) {
                            if (error != null) {
                                return;
                            }
                            // No match means the image is gone, and nothing is sent. Otherwise the
                            // fetched record replaces the one at mCurrentIndex, as read when the
                            // answer arrives.
                            if (result.getTotalNumberOfMatches() < 1) {
                                return;
                            }
                            PixabaySearchResultRecord updatedRecord = result.getRecordAt(0);
                            mResult.updateRecordAt(mCurrentIndex, updatedRecord);
                            performLikeRequest(updatedRecord, request);
                        }
                    });
                }
            }

            // If no one is logged in
        } else {
            loginRequired();
        }
    }

    /**
     * Toggles the like. The local record is flipped and its count changed before the server
     * answers. The overlay is only redrawn on success, and on failure the optimistic local change
     * stays.
     */
    private void performLikeRequest(PixabaySearchResultRecord recordToCheck, AuthedRequest request) {

        // If image is not yet liked add like
        if (!recordToCheck.hasLiked()) {
            request.like(new AuthedRequest.GetIntegerDataCompletionListener() {
                @Override
                public void onComplete(Integer data, final PixabayError error) {
                    if (error != null) {
                        ErrorToast errorToast = new ErrorToast(error, ImageViewActivity.this);
                        errorToast.show();
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                updateOverlay();
                            }
                        });
                    }
                }
            });
            recordToCheck.setLiked(true);
            recordToCheck.addLike();
            // The changed record is written back into the shared result, so the pager and later
            // overlay refreshes see the new state.
            mResult.updateRecordAt(mCurrentIndex, recordToCheck);

            // If already liked remove like
        } else {
            request.dislike(new AuthedRequest.GetIntegerDataCompletionListener() {
                @Override
                public void onComplete(Integer data, final PixabayError error) {
                    if (error != null) {
                        ErrorToast errorToast = new ErrorToast(error, ImageViewActivity.this);
                        errorToast.show();
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                updateOverlay();
                            }
                        });
                    }
                }
            });
            recordToCheck.setLiked(false);
            recordToCheck.removeLike();
            mResult.updateRecordAt(mCurrentIndex, recordToCheck);
        }
    }

    /**
     * Function being called when the favorite button in the overlay is being pressed.
     * @param v View being pressed
     */
    public void favorite(View v) {
        // Checking if there is a connection is in use
        if (!NetworkUtils.get().isOnline()) {
            connectionRequired();
            return;
        }

        // Get the authed api request set up
        final PixabaySearchResultRecord currentRecord = getCurrentRecord();
        final AuthedRequest request = new AuthedRequest();
        request.chooseItem(AuthedRequest.ItemType.Photo,  getCurrentRecord().getID());

        // Require login to add favorite to image otherwise show config
        if (PixabayUserManager.get().isLoggedIn()) {
            // If favorited value is already available try to directly perform a request
            if (getCurrentRecord().hasFavorited() != null) {
                // Same rule as in like: performFavoriteRequest unboxes hasFavorited and must
                // receive a record with a known state.
                performFavoriteRequest(currentRecord, request);
            } else {
                // Init new request to update favorited value
                mResult.updateRecordData();
                // Tries the cached data first; the single-ID request below is the fallback when
                // the favorite state is still unknown.
                final PixabaySearchResultRecord updatedRecordNoPageReloading = getCurrentRecord();
                if (updatedRecordNoPageReloading.hasFavorited() != null) {
                    performFavoriteRequest(updatedRecordNoPageReloading, request);
                } else {
                    PixabaySearchRequest singleRequest = new PixabaySearchRequest();
                    singleRequest.setID(updatedRecordNoPageReloading.getID());
                    singleRequest.perform(new PixabaySearchRequest.CompletionListener() {
                        @Override
                        public void onComplete(PixabaySearchResult result, PixabayError error) {
                            if (error != null) {
                                return;
                            }
                            if (result.getTotalNumberOfMatches() < 1) {
                                return;
                            }
                            PixabaySearchResultRecord updatedRecord = result.getRecordAt(0);
                            // The fetched record replaces the entry at mCurrentIndex before the
                            // toggle, so the toggle acts on server state.
                            mResult.updateRecordAt(mCurrentIndex, updatedRecord);
                            performFavoriteRequest(updatedRecord, request);
                        }
                    });
                }
            }

            // If no one is logged in
        } else {
            loginRequired();
        }
    }

    /**
     * Adds/Removes favorite to image depending on state
     * @param recordToCheck PixabaySearchResultRecord with data set in it to decide if favorite or not favorite
     * @param request Authed request with all settings for sending an API call with user authentication
     */
    private void performFavoriteRequest(PixabaySearchResultRecord recordToCheck, AuthedRequest request) {
        // If image is not favorite add to favorites
        if (!recordToCheck.hasFavorited()) {
            // Toggles the favorite the same optimistic way as performLikeRequest: the local state
            // and count change at once, and the overlay redraws on success.
            request.favorite(new AuthedRequest.GetIntegerDataCompletionListener() {
                @Override
                public void onComplete(Integer data, final PixabayError error) {
                    if (error != null) {
                        ErrorToast errorToast = new ErrorToast(error, ImageViewActivity.this);
                        errorToast.show();
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                updateOverlay();
                            }
                        });
                    }
                }
            });
            recordToCheck.setFavorited(true);
            recordToCheck.addFavorite();
            mResult.updateRecordAt(mCurrentIndex, recordToCheck);

            // If already favorite remove favorite
        } else {
            request.unfavorite(new AuthedRequest.GetIntegerDataCompletionListener() {
                @Override
                public void onComplete(Integer data, final PixabayError error) {
                    if (error != null) {
                        ErrorToast errorToast = new ErrorToast(error, ImageViewActivity.this);
                        errorToast.show();
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                updateOverlay();
                            }
                        });
                    }
                }
            });
            recordToCheck.setFavorited(false);
            recordToCheck.removeFavorite();
            mResult.updateRecordAt(mCurrentIndex, recordToCheck);
        }
    }

    /**
     * Function being called when the comment button in the overlay is being pressed.
     * @param v View being pressed
     */
    public void comment(View v){
        // Checking if there is a connection is in use
        if (!NetworkUtils.get().isOnline()) {
            connectionRequired();
            return;
        }

        // Login required
        if (PixabayUserManager.get().isLoggedIn()) {
            // Get the photo id and the user id of the authored item
            Integer photoID = getCurrentRecord().getID();
            // The author id is passed on with the photo id, so the comments screen can tell the
            // author apart.
            Integer authorID = getCurrentRecord().getUserID();

            // Open a new activity for the comments and the submission of new comments
            Intent intent = new Intent(ImageViewActivity.this, CommentsActivity.class);
            intent.putExtra("photo_id", photoID);
            intent.putExtra("author_id", authorID);
            // The result comes back in onActivityResult under COMMENT_INTENT_RESULT_KEY with the
            // comment count difference.
            startActivityForResult(intent, COMMENT_INTENT_RESULT_KEY);

        // No one is logged in
        } else {
            // Explain that login is required
            loginRequired();
        }
    }

    /**
     * Method checks all received activity results onto their origin and responses with changes
     * Handles the responses of the comments activity and the app settings
     * @param requestCode Comes from sent activity via startActivityForResult()
     * @param resultCode Responses from activity with activity result flag like RESULT_OK or RESULT_CANCEL
     * @param data Intent to get data from other activities putExtra() and getExtra() pair
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            // Case deals with all incoming calls from the comments activity
            case COMMENT_INTENT_RESULT_KEY:
                // A RESULT_OK answer is expected to carry the intent. A missing "changed_comments"
                // extra counts as 0.
                if (resultCode == Activity.RESULT_OK) {
                    // Check from incoming intent if the number of comments increased or decreased
                    Integer commentCountDiff = data.getIntExtra("changed_comments", 0);

                    // Changing overlay number
                    PixabaySearchResultRecord current = getCurrentRecord();

                    // Saving current old values for later usage
                    Integer oldNumberOfComments = current.getNumberOfComments();

                    // Change the values in the record object
                    current.changeComments(oldNumberOfComments + commentCountDiff);

                    // Update the record
                    mResult.updateRecordAt(mCurrentIndex, current);

                    // Display the new values in the overlay without a new request
                    int newNumberOfComments = oldNumberOfComments + commentCountDiff;
                    // The new count is old plus difference; 5 comments with a difference of -1
                    // shows 4. It is written straight into both overlays instead of refetching.
                    mCommentNumber.setText(String.format(Locale.getDefault(),"%d", newNumberOfComments));
                    mCommentNumberLandscape.setText(String.format(Locale.getDefault(),"%d", newNumberOfComments));
                }
                break;
            case REQUEST_PERMISSION_SETTING:
                // This is the return from the app settings screen. The download continues only if
                // the permission was granted there.
                mSentToSettings = false;
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    //Got Permission
                    proceedAfterPermission();
                }
                break;
        }
    }

    /**
     * Function to transition to grid view if pressed back
     * @param v View that is clicked
     */
    public void backPressed(View v){
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers the listener removed in onPause, so result changes reach the adapter again.
        if (mResult != null) {
            mResult.addResultListener(this);
        }

        // 0 means refresh without any fade, because the menu keeps its state across resume.
        refreshCurrentImageData(0);
    }

    /***
     * Updates the overlay with all data needed by the API like liked/ favorited etc.
     * @param fadeinValue Fade in time of the menu, 0 for no fade in
     */
    private void refreshCurrentImageData(final Integer fadeinValue) {
        // Does nothing without a current record. A non-null favorite state is taken as the sign
        // that the record has all per-user values.
        if (getCurrentRecord() == null) {
            return;
        }

        // The comparison of the value of favorited is the best indicator for if all values have been set
        if (getCurrentRecord().hasFavorited() != null) {
            updateOverlay();
            // 0 skips the fade, so onResume can refresh silently while initUI passes a non-zero
            // value to fade the menu in.
            if (fadeinValue != 0) {
                menuFadeIn(fadeinValue);
            }

        } else {
            // Get the data set up
            PixabaySearchRequest request = new PixabaySearchRequest();
            request.setID(getCurrentRecord().getID());
            request.perform(new PixabaySearchRequest.CompletionListener() {
                @Override
                public void onComplete(PixabaySearchResult result, PixabayError error) {
                    if (error != null) {
                        return;
                    }
                    // No match leaves the record as it is and skips the fade-in.
                    if (result.getTotalNumberOfMatches() < 1) {
                        return;
                    }

                    // Convert the result onto a record
                    PixabaySearchResultRecord updatedRecord = result.getRecordAt(0);

                    // Replace the current item in the etc list
                    mResult.updateRecordAt(mCurrentIndex, updatedRecord);
                    mResult.updateRecordData();

                    // Fade in the menu
                    ImageViewActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            updateOverlay();
                            // The fade-in is posted to the UI thread because the callback's thread
                            // is not assumed to be it.
                            if (fadeinValue != 0) {
                                menuFadeIn(fadeinValue);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onResultChanged(Integer newTotalResultCount) {
        // Ignored before the adapter exists or without a count. Otherwise the adapter reloads from
        // the shared result and the pager redraws.
        if (mSlideshowFragmentPagerAdapter == null || newTotalResultCount == null) {
            return;
        }

        // Refresh data in adapter
        mSlideshowFragmentPagerAdapter.refreshData();
        mSlideshowFragmentPagerAdapter.notifyDataSetChanged();
    }

    /***
     * Clean up code on orientation change or back button
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Remove result listener (to release cache from memory)
        if (mResult != null) {
            // The listener is removed here and added again in onResume, so the cached result does
            // not keep this activity referenced while paused.
            mResult.removeResultListener(this);
        }

        // If low ram device set flag to delete high res pictures
        final SettingsManager settingsManager = SettingsManager.get();
        if(settingsManager.hasLowMemory(this)) {
            // On low-memory devices, the current page's high-resolution bitmap is released; the
            // other pages are left alone.
            ImageViewFragment fragment = (ImageViewFragment) mSlideshowFragmentPagerAdapter.instantiateItem(mViewPager, mCurrentIndex);
            fragment.removeHighResFromMemory();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the info box, then the download dialog, and only then leaves the
        // viewer.
        if (mInfoContainer.getVisibility() == View.VISIBLE) {
            mInfoContainer.setVisibility(View.GONE);
            mLoadingInfos.setVisibility(View.GONE);
        }else if (mDownloadContainer.getVisibility() == View.VISIBLE) {
            hideDownload(null);
        } else {
            finish();
        }
    }
}
