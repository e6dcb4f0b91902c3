/*
 * Describes a Pixabay image search: its filter fields, its random placeholder images and its
 * network call. The no-argument constructor fills the order, image type, orientation, safe search
 * and editors' choice filters from SettingsManager. perform() then turns the fields into query
 * parameters and auth headers and hands them to an ImageSearchAPICall, which reports back through
 * CompletionListener. Separately, retrieveImageList() fills mResultRecordList with placeholder
 * records whose bitmaps live in one static LruCache shared by every instance. Call it before the
 * position-based getters.
 */
package com.meltadex.pixabayapp.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.LruCache;

import com.meltadex.pixabayapp.api.SearchAPIConstants.Category;
import com.meltadex.pixabayapp.api.SearchAPIConstants.ImageType;
import com.meltadex.pixabayapp.api.SearchAPIConstants.LanguageCode;
import com.meltadex.pixabayapp.api.SearchAPIConstants.Order;
import com.meltadex.pixabayapp.api.SearchAPIConstants.Orientation;
import com.meltadex.pixabayapp.api.SearchAPIConstants.ResponseGroup;
import com.meltadex.pixabayapp.network.APICall;
import com.meltadex.pixabayapp.network.ImageSearchAPICall;
import com.meltadex.pixabayapp.util.SettingsManager;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@SuppressWarnings("WeakerAccess")
public class PixabaySearchRequest implements Serializable {

    /**
     * Kinds of request. None of the methods shown here read it; whether a request fetches a single
     * image is decided by mSingleImageRequest instead.
     */
    public enum SearchRequestType {
        DEFAULT,
        SINGLE_IMAGE,
        USER_PENDING,
        USER_LOCKED
    }

    /**
     * Receives the outcome of perform(); the call passes it on to ImageSearchAPICall.perform,
     * which decides when and how the response and error are delivered.
     */
    public interface CompletionListener {
        void onComplete(PixabaySearchResult response, PixabayError error);
    }

    private static final String TAG = PixabaySearchRequest.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final int RANDOM_IMAGE_HEIGHT_MIN = 300;
    private static final int RANDOM_IMAGE_HEIGHT_MAX = 600;
    private static final int RANDOM_IMAGE_WIDTH_MIN = 500;
    private static final int RANDOM_IMAGE_WIDTH_MAX = 1000;
    public static final int DEFAULT_PAGE = 1;

    protected static final String URL_CHARSET_NAME = "UTF-8";

    /**
     * Random per instance and left out of equals() and hashCode(), so two requests with the same
     * filters compare equal while keeping different IDs.
     */
    protected String mUniqueID = UUID.randomUUID().toString();
    /**
     * Stays 0 until perform() stores SystemClock.uptimeMillis(); hasBeenPerformed() treats 0 as
     * "never performed".
     */
    protected long mLastPerformedAt;
    /**
     * Chooses the branch in perform(): when true, only the key and mImageId are sent and the
     * filter fields are ignored.
     */
    protected Boolean mSingleImageRequest = false;

    protected String mQueryString;
    protected LanguageCode mLanguageCode;
    protected Integer mImageId;
    protected Integer mID;
    protected ResponseGroup mResponseGroup;
    protected ImageType mImageType;
    protected Orientation mOrientation;
    protected Category mCategory;
    protected Integer mMinWidth;
    protected Integer mMinHeight;
    protected Boolean mEditorsChoice;
    protected Boolean mSafeSearch;
    protected Order mOrder;
    /**
     * Starts at page 1 and per page at the API constant; addParameterEntries still sends the
     * constant if mPerPage is later set to null.
     */
    protected Integer mPage = DEFAULT_PAGE;
    protected Integer mPerPage = SearchAPIConstants.ParameterValues.PARAMETER_VALUE_PER_PAGE;
    protected String mCallback;
    protected Boolean mPretty;

    protected ArrayList<PixabaySearchResultRecord> mResultRecordList;

    /**
     * Static, so records cached by one request are found by getImageWithURL from any other
     * instance or from static code; it stays null until initCache() or resetCache() runs.
     */
    protected static LruCache<String,Bitmap> sBitmapCache;
    /**
     * Created lazily by either getDummyImage overload and seeded with the current time, so each
     * process run yields different colours and sizes.
     */
    protected static Random mRandomNumberGenerator;

    public PixabaySearchRequest() {
        updateFromSettings();
    }
    /**
     * Skips updateFromSettings(), so a single-image request keeps all settings-driven filters
     * null; perform() does not send them in this mode anyway.
     */
    public PixabaySearchRequest(int imageId) {
        mImageId = imageId;
        mSingleImageRequest = true;
    }
    /**
     * Goes through the setters, so a subclass overriding them sees these values; the editors'
     * choice flag comes from the filter setting's isEditorsChoiceOnly().
     */
    protected void updateFromSettings() {
        SettingsManager exemplar = SettingsManager.get();
        setOrder(exemplar.getOrder());
        setImageType(exemplar.getImageType());
        setOrientation(exemplar.getOrientation());
        setSafeSearch(exemplar.getSafeSearch());
        setEditorsChoice(exemplar.getFilterBy().isEditorsChoiceOnly());
    }


    /**
     * Six random bytes give two opaque colours, bytes 0–2 for the foreground and 3–5 for the
     * background, each masked with 0xff to turn signed bytes into 0–255 channels.
     */
    public static Bitmap getDummyImage(int width, int height) {
        if(mRandomNumberGenerator == null) mRandomNumberGenerator = new Random(System.currentTimeMillis());
        byte[] colorBytes = new byte[6];
        mRandomNumberGenerator.nextBytes(colorBytes);
        int fgColor = Color.argb(255,colorBytes[0] & 0xff,colorBytes[1] & 0xff,colorBytes[2] & 0xff);
        int bgColor = Color.argb(255,colorBytes[3] & 0xff,colorBytes[4] & 0xff,colorBytes[5] & 0xff);
        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);
        Paint fgPaint = new Paint();
        fgPaint.setAntiAlias(true);
        fgPaint.setColor(fgColor);
        Bitmap result = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The rounded rectangle fills the whole bitmap with the background colour before the
        // circle is drawn on top.
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, width, height), 10.0f, 10.0f, bgPaint);
        int centerX = width / 2;
        int centerY = height / 2;
        // Integer division sets the radius to half of the shorter half-side; for 800x400,
        // centerX=400, centerY=200, radius 100.
        canvas.drawCircle(centerX, centerY, Math.min(centerX, centerY) / 2, fgPaint);
        return result;
    }
    public static Bitmap getDummyImage() {
        if(mRandomNumberGenerator == null) mRandomNumberGenerator = new Random(System.currentTimeMillis());
        // nextFloat() lies in [0,1) and the cast truncates, so widths fall in 500–999 and heights
        // in 300–599; a float of 0.5 gives width 750.
        int width = RANDOM_IMAGE_WIDTH_MIN + (int)(mRandomNumberGenerator.nextFloat() * (RANDOM_IMAGE_WIDTH_MAX - RANDOM_IMAGE_WIDTH_MIN));
        int height = RANDOM_IMAGE_HEIGHT_MIN + (int)(mRandomNumberGenerator.nextFloat() * (RANDOM_IMAGE_HEIGHT_MAX - RANDOM_IMAGE_HEIGHT_MIN));
        return getDummyImage(width, height);
    }


    /**
     * Runs only once per process, because a non-null cache returns early; later calls keep the
     * first size.
     */
    public void initCache() {
        if(sBitmapCache != null) return;
        int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
        // The budget is counted in kilobytes; for a 256 MB heap maxMemory is 262144 KB, so the
        // cache holds up to 32768 KB of bitmaps.
        int cacheSize = maxMemory / 8;
        sBitmapCache = new LruCache<String,Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Reports each entry in kilobytes so it matches the unit of cacheSize; a 500x300
                // ARGB_8888 bitmap counts as 585 KB.
                return bitmap.getByteCount() / 1024;
            }
        };
    }
    /**
     * Creates the cache if it is missing, otherwise empties it, so afterwards the cache exists and
     * holds no entries.
     */
    public void resetCache() {
        if(sBitmapCache == null) {
            initCache();
        } else {
            sBitmapCache.evictAll();
        }
    }


    /**
     * Fills the list with 50 placeholder records and sends no network request; each later call
     * replaces the previous list.
     */
    public void retrieveImageList() {
        mResultRecordList = generateDummyResultList(50);
    }
    protected ArrayList<PixabaySearchResultRecord> generateDummyResultList(int count) {
        // Makes sure the static cache exists before the put calls below.
        initCache();
        ArrayList<PixabaySearchResultRecord> result = new ArrayList<>();
        for(int i = 0; i < count; i++) {
            // %4d pads with spaces, not zeros, so i=7 gives the key "url   7"; every record is
            // stored under its key, and repeated calls overwrite the same 50 keys.
            String URL_String = String.format(Locale.getDefault(), "url%4d", i);
            Bitmap newImage = getDummyImage();
            sBitmapCache.put(URL_String, newImage);
            // The record is given the bitmap's actual size, so layout code can size cells before
            // reading the image back from the cache.
            result.add(PixabaySearchResultRecord.createDummyRecord(
                    URL_String,
                    newImage.getWidth(),
                    newImage.getHeight()));
        }
        return result;
    }

    public int getNumberOfImages() {
        // Guards callers that read the count before retrieveImageList(); getRecordAtPosition has
        // no such guard and indexes the list directly.
        if(mResultRecordList == null) throw new IllegalStateException("no number of matching images available, retrieveImageList() not called");
        return mResultRecordList.size();
    }
    public PixabaySearchResultRecord getRecordAtPosition(int position) {
        return mResultRecordList.get(position);
    }
    public Bitmap getImageAtPosition(int position) {
        if(mResultRecordList == null) throw new IllegalStateException("request for image without previous retrieveImageList() call");
        // Rejects positions at or past the end; for example, with 50 records, position 50 throws.
        if(getNumberOfImages() <= position) throw new IllegalStateException("the given position doesn't exist in the result list");
        // Looks up the bitmap by the record's web-format URL, the same key generateDummyResultList
        // used when caching it.
        return getImageWithURL(mResultRecordList.get(position).getWebFormatURL());
    }
    /**
     * On a miss, either because the entry was evicted or the key is unknown, stores a fresh random
     * image under that key. Later calls then return the same bitmap until it is evicted again.
     */
    public static Bitmap getImageWithURL(String URL_String) {
        Bitmap result = sBitmapCache.get(URL_String);
        if(result != null) return result;
        Bitmap dummyImage = getDummyImage();
        sBitmapCache.put(URL_String, dummyImage);
        return dummyImage;
    }


    /**
     * Adds the authorization entry only while a user is logged in; the JSON accept and
     * content-type entries are always present.
     */
    protected HashMap<String,Object> generateHeaders() {
        HashMap<String,Object> result = new HashMap<>();
        if(PixabayUserManager.get().isLoggedIn()) {
            String authorizationString = String.format("%s:%s", "PixabayApp", PixabayUserManager.get().getToken());
            // The "PixabayApp:token" pair is Base64-encoded from UTF-8 bytes and decoded back into
            // text with the same charset to form a Basic header.
            byte[] encodedCredentials = Base64.encodeBase64(authorizationString.getBytes(Charset.forName(URL_CHARSET_NAME)));
            String authorizationHeader = String.format("Basic %s", new String(encodedCredentials, Charset.forName(URL_CHARSET_NAME)));
            result.put("authorization", authorizationHeader);
        }
        result.put("accept", "application/json");
        result.put("content-type", "application/json");
        return result;
    }
    public void perform(PixabaySearchRequest.CompletionListener completionListener) {
        // Stamped before the call is built, so hasBeenPerformed() is already true while the
        // request is still in flight.
        mLastPerformedAt = SystemClock.uptimeMillis();
        HashMap<String,Object> parameters = new HashMap<>();
        HashMap<String,Object> headers = generateHeaders();
        if(mSingleImageRequest) {
            parameters.put("key", "YOUR_PIXABAY_API_KEY");
            parameters.put("id", mImageId);
            ImageSearchAPICall apiCall = new ImageSearchAPICall(null, APICall.HTTPMethod.GET,
                    parameters, headers);
            // Links the call back to this request so the response side can reach the request that
            // started it.
            apiCall.setParentPixabayRequest(this);
            apiCall.perform(completionListener);
        } else {
            parameters.put("key", "YOUR_PIXABAY_API_KEY");
            // Merges the filter fields into a copy of the map that holds only the key.
            HashMap<String,Object> parametersWithDefaults = addParameterEntries(parameters);
            ImageSearchAPICall apiCall = new ImageSearchAPICall(null, APICall.HTTPMethod.GET,
                    parametersWithDefaults, headers);
            apiCall.setParentPixabayRequest(this);
            apiCall.perform(completionListener);
        }
    }
    public boolean hasBeenPerformed() {
        return mLastPerformedAt != 0;
    }


    /**
     * This is not the fastest method for populating parameters into the HTTP request payload,
     * but it's fail-safe and readable.
     */
    protected HashMap<String,Object> addParameterEntries(HashMap<String,Object> parameters) {
        // Works on a copy, so the caller's map is never changed.
        HashMap<String,Object> result = new HashMap<>(parameters);
        String queryStringCopy = getQueryString();
        // isBlank also rejects whitespace-only text, so "   " sends no q parameter at all.
        if(!StringUtils.isBlank(queryStringCopy)) {
            result.put("q", queryStringCopy);
        }
        LanguageCode languageCode = getLanguageCode();
        if(languageCode != null) {
            result.put("lang", languageCode.getURLValue());
        }
        Integer ID = getID();
        if(ID != null) {
            result.put("id", ID);
        }
        ResponseGroup responseGroup = getResponseGroup();
        if(responseGroup != null) {
            // Unlike the other enums, this one is sent through toString() rather than
            // getURLValue().
            result.put("response_group", responseGroup.toString());
        }
        ImageType imageType = getImageType();
        if(imageType != null) {
            result.put("image_type", imageType.getURLValue());
        }
        Orientation orientation = getOrientation();
        if(orientation != null) {
            result.put("orientation", orientation.getURLValue());
        }
        Category category = getCategory();
        if(category != null) {
            result.put("category", category.getURLValue());
        }
        Integer minWidth = getMinWidth();
        if(minWidth != null) {
            result.put("min_width", minWidth);
        }
        Integer minHeight = getMinHeight();
        if(minHeight != null) {
            result.put("min_height", minHeight);
        }
        Boolean editorsChoice = getEditorsChoice();
        if(editorsChoice != null) {
            // Boolean filters are put as Boolean objects; how they become text is left to
            // ImageSearchAPICall.
            result.put("editors_choice", editorsChoice);
        }
        Boolean safeSearch = getSafeSearch();
        if(safeSearch != null) {
            result.put("safesearch", safeSearch);
        }
        Order order = getOrder();
        if(order != null) {
            result.put("order", order.getURLValue());
        }
        Integer page = getPage();
        if(page != null) {
            result.put("page", page);
        }
        Integer perPage = getPerPage();
        if(perPage != null) {
            result.put("per_page", perPage);
        } else {
            result.put("per_page", SearchAPIConstants.ParameterValues.PARAMETER_VALUE_PER_PAGE);
        }
        String callback = getCallback();
        if(callback != null) {
            result.put("callback", callback);
        }
        Boolean pretty = getPretty();
        if(pretty != null) {
            result.put("pretty", pretty);
        }
        return result;
    }


    public String getQueryString() {
        return mQueryString;
    }
    public void setQueryString(String queryString) {
        mQueryString = queryString;
    }

    public LanguageCode getLanguageCode() {
        return mLanguageCode;
    }
    public void setLanguageCode(LanguageCode languageCode) {
        mLanguageCode = languageCode;
    }

    public Integer getID() {
        return mID;
    }
    public void setID(Integer ID) {
        mID = ID;
    }

    public ResponseGroup getResponseGroup() {
        return mResponseGroup;
    }
    public void setResponseGroup(ResponseGroup responseGroup) {
        mResponseGroup = responseGroup;
    }

    public ImageType getImageType() {
        return mImageType;
    }
    public void setImageType(ImageType imageType) {
        mImageType = imageType;
    }

    public Orientation getOrientation() {
        return mOrientation;
    }
    public void setOrientation(Orientation orientation) {
        mOrientation = orientation;
    }

    public Category getCategory() {
        return mCategory;
    }
    public void setCategory(Category category) {
        mCategory = category;
    }

    public Integer getMinWidth() {
        return mMinWidth;
    }
    public void setMinWidth(Integer minWidth) {
        mMinWidth = minWidth;
    }

    public Integer getMinHeight() {
        return mMinHeight;
    }
    public void setMinHeight(Integer minHeight) {
        mMinHeight = minHeight;
    }

    public Boolean getEditorsChoice() {
        return mEditorsChoice;
    }
    public void setEditorsChoice(Boolean editorsChoice) {
        mEditorsChoice = editorsChoice;
    }

    public Boolean getSafeSearch() {
        return mSafeSearch;
    }
    public void setSafeSearch(Boolean safeSearch) {
        mSafeSearch = safeSearch;
    }

    public Order getOrder() {
        return mOrder;
    }
    public void setOrder(Order order) {
        mOrder = order;
    }

    public Integer getPage() {
        return mPage;
    }
    public void setPage(Integer page) {
        mPage = page;
    }

    public Integer getPerPage() {
        return mPerPage;
    }
    public void setPerPage(Integer perPage) {
        mPerPage = perPage;
    }

    public String getCallback() {
        return mCallback;
    }
    public void setCallback(String callback) {
        mCallback = callback;
    }

    public Boolean getPretty() {
        return mPretty;
    }
    public void setPretty(Boolean pretty) {
        mPretty = pretty;
    }

    /**
     * Returns the uptime stamp boxed as Long; it is 0 before the first perform().
     */
    public Long getLastPerformedAt() {
        return mLastPerformedAt;
    }

    public String getUniqueID() {
        return mUniqueID;
    }


    /**
     * Uses the same fields as equals() so that equal requests get equal hashes. mID, mPage,
     * mPerPage, mResponseGroup, mCallback and mPretty are left out, so requests differing only in
     * those fields hash the same.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(7, 23)
                .append(mSingleImageRequest)
                .append(mImageId)
                .append(getCategory())
                .append(getEditorsChoice())
                .append(getImageType())
                .append(getLanguageCode())
                .append(getMinWidth())
                .append(getMinHeight())
                .append(getOrder())
                .append(getOrientation())
                .append(getQueryString())
                .append(getSafeSearch())
                .build();
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also returns false for null, before the identity check runs.
        if(!(obj instanceof PixabaySearchRequest)) return false;
        if (obj == this) return true;
        PixabaySearchRequest otherRequest = (PixabaySearchRequest) obj;
        // EqualsBuilder compares each pair with null-aware equals(), so two null fields count as a
        // match.
        return new EqualsBuilder()
                .append(mSingleImageRequest, otherRequest.mSingleImageRequest)
                .append(mImageId, otherRequest.mImageId)
                .append(getCategory(), otherRequest.getCategory())
                .append(getEditorsChoice(), otherRequest.getEditorsChoice())
                .append(getImageType(), otherRequest.getImageType())
                .append(getLanguageCode(), otherRequest.getLanguageCode())
                .append(getMinWidth(), otherRequest.getMinWidth())
                .append(getMinHeight(), otherRequest.getMinHeight())
                .append(getOrder(), otherRequest.getOrder())
                .append(getOrientation(), otherRequest.getOrientation())
                .append(getQueryString(), otherRequest.getQueryString())
                .append(getSafeSearch(), otherRequest.getSafeSearch())
                .build();
    }

    /**
     * Unlike equals(), leaves out mSingleImageRequest and mImageId, so single-image requests for
     * different images print the same text.
     */
    @Override
    public String toString() {
        // Joins the filter fields of equals() with '#'. A null field prints as "null", for example
        // "null#true#...".
        return String.valueOf(getCategory()) + '#' +
                getEditorsChoice() + '#' +
                getImageType() + '#' +
                getLanguageCode() + '#' +
                getMinWidth() + '#' +
                getMinHeight() + '#' +
                getOrder() + '#' +
                getOrientation() + '#' +
                getQueryString() + '#' +
                getSafeSearch();
    }
}
