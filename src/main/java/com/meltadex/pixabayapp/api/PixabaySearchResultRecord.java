/*
 * Wraps one search hit held as a JSON object and answers every query by reading that object at
 * call time. The JSON is therefore the single state shared by all getters, the like, favorite and
 * comment mutators, and serialization. Methods driven by quality map a
 * SearchAPIConstants.ImageQuality either to a JSON URL key or to pixel dimensions. Those
 * dimensions are read directly, scaled from the original size to a fixed longer side, or taken
 * from an ImageDimension. Most lookup failures are caught and printed, so getters tend to return
 * null instead of throwing, and Java serialization stores only the JSON text.
 */
package com.meltadex.pixabayapp.api;

import com.meltadex.pixabayapp.util.JSONUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class PixabaySearchResultRecord implements Serializable {

    private Integer mComments;
    private Integer mDownloads;
    private Integer mDuration;
    private Integer mFavorites;
    private Integer mID;
    private String mIDHash;
    private Integer mImageHeight;
    private Integer mImageWidth;
    private String mLargeImageURL;
    private Integer mLikes;
    private String mPageURL;
    private String mPictureID;
    private Integer mPreviewHeight;
    private String mPreviewURL;
    private Integer mPreviewWidth;
    private String[] mTags;
    private String mType;
    private Integer mUserID;
    private String mUserImageURL;
    private String mUserName;
    private PixabayVideo[] mVideos;
    private Integer mViews;
    private Integer mWebFormatHeight;
    private String mWebFormatURL;
    private Integer mWebFormatWidth;
    /**
     * The record's only live state: every getter reads it, the mutators write into it, and
     * writeObject and readObject persist nothing else.
     */
    private JSONObject mJSONData;

    public PixabaySearchResultRecord(JSONObject jsonObject) {
        mJSONData = jsonObject;
    }

    /**
     * Builds a record holding just the three webformat keys, which is enough for getWebFormatURL,
     * getWebFormatWidth and getWebFormatHeight; every other key is absent from its JSON.
     */
    public static PixabaySearchResultRecord createDummyRecord(String webFormatURL, Integer webFormatWidth, Integer webFormatHeight) {
        JSONObject data = new JSONObject();
        try {
            data.put("webformatURL", webFormatURL);
            data.put("webformatWidth", webFormatWidth);
            data.put("webformatHeight", webFormatHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PixabaySearchResultRecord res = new PixabaySearchResultRecord(data);
        // The typed fields are filled in addition to the JSON, but the getters read only the JSON.
        res.mWebFormatURL = webFormatURL;
        res.mWebFormatWidth = webFormatWidth;
        res.mWebFormatHeight = webFormatHeight;
        return res;
    }

    /**
     * Picks the JSON key for the quality, with webformatURL kept for any value no case lists. The
     * three APP_* qualities and ORIGINAL all read imageURL, and the APP_* ones then get their
     * ImageDimension suffix spliced in before the extension. A missing key is caught and yields
     * null.
     */
    public String getURLForQuality(SearchAPIConstants.ImageQuality quality) {

        String key = "webformatURL";
        switch (quality) {
            case WEB_FORMAT:
                key = "webformatURL";
                break;
            case FULL_HD:
                key = "fullHDURL";
                break;
            case LARGE:
                key = "largeImageURL";
                break;
            case PREVIEW:
                key = "previewURL";
                break;
            case APP_PREVIEW:
            case APP_GALLERY_LOW:
            case APP_GALLERY_HIGH:
            case ORIGINAL:
                key = "imageURL";
                break;
            default:
                break;
        }
        String urlString = null;
        try {
            urlString = mJSONData.getString(key);
            // Only the APP_* sizes are derived from the original URL; ORIGINAL returns imageURL
            // unchanged.
            if (quality == SearchAPIConstants.ImageQuality.APP_PREVIEW ||
                    quality == SearchAPIConstants.ImageQuality.APP_GALLERY_LOW ||
                    quality == SearchAPIConstants.ImageQuality.APP_GALLERY_HIGH) {
                urlString = addSuffix(urlString, SearchAPIConstants.ImageDimension.fromImageQuality(quality).getSuffix());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return urlString;
    }

    /**
     * Treats the last four characters as the extension including its dot, so "a/b.jpg" with suffix
     * "_s" becomes "a/b_s.jpg", while "a/b.jpeg" splits as "a/b.j" + "_s" + "peg". A string
     * shorter than four characters throws StringIndexOutOfBoundsException, and null throws
     * NullPointerException.
     */
    public String addSuffix(String urlString, String suffix) {
        // Strip the extension
        String urlWithoutExtension = urlString.substring(0, urlString.length() - 4);

        // Append suffix and extension back to the file path.
        String extension = urlString.substring(urlString.length() - 4, urlString.length());
        return urlWithoutExtension + suffix + extension;
    }

    public String getWebFormatURL() {
        String webFormatURLString = null;
        try {
            webFormatURLString = mJSONData.getString("webformatURL");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return webFormatURLString;
    }

    public Integer getWebFormatWidth() {
        Integer webFormatWidth = null;
        try {
            webFormatWidth = mJSONData.getInt("webformatWidth");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return webFormatWidth;
    }

    public Integer getWebFormatHeight() {
        Integer webFormatHeight = null;
        try {
            webFormatHeight = mJSONData.getInt("webformatHeight");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return webFormatHeight;
    }

    // original image
    public String getImageURL() {
        String imageURLString = null;
        try {
            imageURLString = mJSONData.getString("imageURL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageURLString;
    }

    public Integer getImageWidth() {
        Integer ImageWidth = null;
        try {
            ImageWidth = mJSONData.getInt("imageWidth");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ImageWidth;
    }

    public Integer getImageHeight() {
        Integer ImageHeight = null;
        try {
            ImageHeight = mJSONData.getInt("imageHeight");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ImageHeight;
    }

    // get the 1920 max. size url
    public String getFullHDURL() {
        String fullHDURLString = null;
        try {
            fullHDURLString = mJSONData.getString("fullHDURL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fullHDURLString;
    }

    /**
     * Derives the vector file's URL by replacing "_1920.png" in fullHDURL with ".svg" or ".ai",
     * chosen by the type field. For NO_VECTOR, or when fullHDURL is missing, the result is null. A
     * URL without that fragment comes back unchanged.
     */
    public String getVectorURL() {

        String vectorURLString = null;
        try {
            String fullHDURLString = mJSONData.getString("fullHDURL");
            switch (getVectorType()) {
                case SVG:
                    vectorURLString = fullHDURLString.replace("_1920.png", ".svg");
                    break;
                case AI:
                    vectorURLString = fullHDURLString.replace("_1920.png", ".ai");
                    break;
                default:
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vectorURLString;
    }

    /**
     * "vector/svg" and "vector/ai" both collapse to VECTOR, and getVectorType is what keeps them
     * apart. An unrecognised or missing type returns null.
     */
    public SearchAPIConstants.ImageType getImageType() {
        SearchAPIConstants.ImageType imageType = null;
        try {
            String typeString = mJSONData.getString("type");
            switch (typeString) {
                case "photo":
                    imageType = SearchAPIConstants.ImageType.PHOTO;
                    break;
                case "illustration":
                    imageType = SearchAPIConstants.ImageType.ILLUSTRATION;
                    break;
                case "vector/svg":
                    imageType = SearchAPIConstants.ImageType.VECTOR;
                    break;
                case "vector/ai":
                    imageType = SearchAPIConstants.ImageType.VECTOR;
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageType;
    }

    /**
     * Unlike getImageType, an unrecognised type falls back to NO_VECTOR, so only a failed lookup
     * of the "type" key yields null.
     */
    public SearchAPIConstants.VectorType getVectorType() {
        SearchAPIConstants.VectorType vectorType = null;
        try {
            String typeString = mJSONData.getString("type");
            switch (typeString) {
                case "photo":
                case "illustration":
                    vectorType = SearchAPIConstants.VectorType.NO_VECTOR;
                    break;
                case "vector/svg":
                    vectorType = SearchAPIConstants.VectorType.SVG;
                    break;
                case "vector/ai":
                    vectorType = SearchAPIConstants.VectorType.AI;
                    break;
                default:
                    vectorType = SearchAPIConstants.VectorType.NO_VECTOR;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return vectorType;
    }

    /**
     * Scales the original to a 1920-pixel longer side using getAspectRatio, which is height over
     * width. A ratio of 1.0 or less (landscape or square) pins the width at 1920; otherwise width
     * = ceil(1920 / ratio), so a 1000x2000 portrait gives ratio 2.0 and width 960. It needs
     * imageWidth and imageHeight in the JSON, because a null ratio cannot be compared.
     */
    public Integer getFullHDWidth() {
        Double aspectRatio = getAspectRatio();

        if (aspectRatio <= 1.0) {
            return FULL_HD_LONGER_SIDE;
        } else {
            return (int) Math.ceil(FULL_HD_LONGER_SIDE / aspectRatio);
        }
    }

    /**
     * Mirror of getFullHDWidth: a ratio of 1.0 or more pins the height at 1920, otherwise height =
     * ceil(ratio * 1920). A 2000x1000 landscape gives ratio 0.5 and height 960, and a square image
     * is 1920 on both sides.
     */
    public Integer getFullHDHeight() {
        Double aspectRatio = getAspectRatio();

        if (aspectRatio >= 1.0) {
            return FULL_HD_LONGER_SIDE;
        } else {
            return (int) Math.ceil(aspectRatio * FULL_HD_LONGER_SIDE);
        }
    }

    public String getLargeImageURL() {
        String largeImageURLString = null;
        try {
            largeImageURLString = mJSONData.getString("largeImageURL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return largeImageURLString;
    }
    /**
     * Same scheme as getFullHDWidth with a 1280 longer side: a 1000x2000 portrait (ratio 2.0)
     * gives a width of ceil(1280 / 2.0) = 640.
     */
    public Integer getLargeImageWidth() {

        Double aspectRatio = getAspectRatio();

        if (aspectRatio <= 1.0) {
            return LARGE_IMAGE_LONGER_SIDE;
        } else {
            return (int) Math.ceil(LARGE_IMAGE_LONGER_SIDE / aspectRatio);
        }

    }

    /**
     * Same scheme as getFullHDHeight with 1280: a 2000x1000 landscape (ratio 0.5) gives a height
     * of 640.
     */
    public Integer getLargeImageHeight() {

        Double aspectRatio = getAspectRatio();

        if (aspectRatio >= 1.0) {
            return LARGE_IMAGE_LONGER_SIDE;
        } else {
            return (int) Math.ceil(aspectRatio * LARGE_IMAGE_LONGER_SIDE);
        }
    }

    /**
     * Height divided by width, not the reverse, so values above 1.0 mean portrait; null when
     * either original dimension is missing.
     */
    public Double getAspectRatio() {
        Integer imageWidth = getImageWidth();
        Integer imageHeight = getImageHeight();
        Double aspectRatio = null;
        if (imageHeight != null && imageWidth != null) {
            aspectRatio = (double) imageHeight / (double) imageWidth;
        }

        return aspectRatio;
    }

    public String getPreviewURL() {
        String previewURLString = null;
        try {
            previewURLString = mJSONData.getString("previewURL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return previewURLString;
    }

    public Integer getPreviewWidth() {
        Integer previewWidthInteger = null;
        try {
            previewWidthInteger = mJSONData.getInt("previewWidth");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return previewWidthInteger;
    }

    public Integer getPreviewHeight() {
        Integer previewHeightInteger = null;
        try {
            previewHeightInteger = mJSONData.getInt("previewHeight");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return previewHeightInteger;
    }

    /**
     * Dispatches per quality. PREVIEW and WEB_FORMAT read stored sizes, LARGE and FULL_HD are
     * computed from the original's aspect ratio, ORIGINAL reads imageWidth, and the APP_* sizes
     * come from their ImageDimension. -1 is returned only for a quality that no case handles.
     */
    public Integer getWidthForQuality(SearchAPIConstants.ImageQuality quality) {

        switch (quality) {

            case PREVIEW:
            {
                return getPreviewWidth();
            }

            case WEB_FORMAT:
            {
                return getWebFormatWidth();
            }

            case LARGE:
            {
                return getLargeImageWidth();
            }

            case FULL_HD:
            {
                return getFullHDWidth();
            }

            case APP_PREVIEW:
            case APP_GALLERY_LOW:
            case APP_GALLERY_HIGH:
            {
                SearchAPIConstants.ImageDimension dim = SearchAPIConstants.ImageDimension.fromImageQuality(quality);
                // A zero width means it is derived from the height and the aspect ratio
                if (dim.getWidth() == 0 && dim.getHeight() >= 0) {
                    double imageRatio = getAspectRatio();
                    return (int) Math.round(dim.getHeight() / imageRatio);
                }

                return dim.getWidth();
            }

            case ORIGINAL:
            {
                return getImageWidth();
            }

        }

        return -1;
    }


    /**
     * Counterpart of getWidthForQuality; each case takes the height from the same source its width
     * case uses.
     */
    public Integer getHeightForQuality(SearchAPIConstants.ImageQuality quality) {

        switch (quality) {

            case PREVIEW:
            {
                return getPreviewHeight();
            }

            case WEB_FORMAT:
            {
                return getWebFormatHeight();
            }

            case LARGE:
            {
                return getLargeImageHeight();
            }

            case FULL_HD:
            {
                return getFullHDHeight();
            }

            case APP_PREVIEW:
            case APP_GALLERY_LOW:
            case APP_GALLERY_HIGH:
            {
                SearchAPIConstants.ImageDimension dim = SearchAPIConstants.ImageDimension.fromImageQuality(quality);
                // A zero height means it is derived from the width and the aspect ratio
                if (dim.getHeight() == 0 && dim.getWidth() >= 0) {
                    double imageRatio = getAspectRatio();
                    return (int) Math.round(dim.getWidth() * imageRatio);
                }

                return dim.getHeight();
            }

            case ORIGINAL:
            {
                return getImageHeight();
            }

        }

        return -1;
    }

    /**
     * URL keys ordered from highest to lowest resolution; getDisplayQualityURL depends on this
     * order and on imageURL being first.
     */
    private static final String[] KEYS_ORDERED_BY_QUALITY = {
            "imageURL",
            "fullHDURL",
            "largeImageURL",
            "webformatURL",
            "previewURL"};

    private static final int FULL_HD_LONGER_SIDE = 1920;
    private static final int LARGE_IMAGE_LONGER_SIDE = 1280;

    /**
     * Drops the original at index 0 and hands fullHDURL, largeImageURL, webformatURL and
     * previewURL, in that order, to JSONUtils.getStringFromFirstExistingKey.
     */
    public String getDisplayQualityURL() {

        // The copy is needed because the list from Arrays.asList is fixed-size, so remove on it
        // throws UnsupportedOperationException; copying also leaves the shared static array
        // untouched.
        ArrayList<String> keyList = new ArrayList<>(Arrays.asList(KEYS_ORDERED_BY_QUALITY));
        keyList.remove(0);

        return JSONUtils.getStringFromFirstExistingKey(mJSONData, keyList);
    }

    public Integer getID() {
        Integer idInteger = null;
        try {
            idInteger = mJSONData.getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return idInteger;
    }

    public String getPageURL() {
        String pageURLString = null;
        try {
            pageURLString = mJSONData.getString("pageURL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pageURLString;
    }

    public String getTags() {

        String tagsString = null;
        try {
            tagsString = mJSONData.getString("tags");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tagsString;
    }

    public Integer getNumberOfViews() {

        Integer views = null;
        try {
            views = mJSONData.getInt("views");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return views;
    }

    public Integer getNumberOfDownloads() {
        Integer downloads = null;
        try {
            downloads = mJSONData.getInt("downloads");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return downloads;
    }

    public Integer getNumberOfFavorites() {
        Integer favorites = null;
        try {
            favorites = mJSONData.getInt("favorites");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return favorites;
    }

    /**
     * Null when the key is absent, so callers can tell "unknown" apart from false; any stored
     * value other than 1 reads as false.
     */
    public Boolean hasFavorited() {
        Boolean hasFavorited = null;
        try {
            if (mJSONData.has("hasFavorited")) {
                hasFavorited = mJSONData.getInt("hasFavorited") == 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hasFavorited;
    }

    /**
     * Overwrites the stored count that getNumberOfComments reads.
     */
    public void changeComments(Integer comments) {
        try {
            mJSONData.put("comments", comments);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the same 1 or 0 encoding that hasFavorited reads.
     */
    public void setFavorited(boolean hasFavorited) {
        try {
            mJSONData.put("hasFavorited", hasFavorited ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads, increments and writes back the JSON count. It needs "favorites" to be present,
     * because a null count cannot be unboxed, and it leaves the hasFavorited flag for setFavorited
     * to change.
     */
    public void addFavorite() {
        Integer favorites = getNumberOfFavorites();
        favorites = favorites + 1;
        try {
            mJSONData.put("favorites", favorites);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of addFavorite, decrementing with no floor at zero.
     */
    public void removeFavorite() {
        Integer favorites = getNumberOfFavorites();
        favorites = favorites - 1;
        try {
            mJSONData.put("favorites", favorites);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Integer getNumberOfLikes() {
        Integer likes = null;
        try {
            likes = mJSONData.getInt("likes");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return likes;
    }

    /**
     * Unlike hasFavorited, any lookup failure, including a missing key, yields null without
     * printing anything.
     */
    public Boolean hasLiked() {
        Boolean hasLiked;
        try {
            hasLiked = mJSONData.getInt("hasLiked") == 1;
        } catch (JSONException e) {
            hasLiked = null;
        }
        return hasLiked;
    }

    /**
     * Writes 1 or 0, the encoding hasLiked reads.
     */
    public void setLiked(boolean liked) {
        try {
            mJSONData.put("hasLiked", liked ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like addFavorite, it needs "likes" to be present and does not touch hasLiked.
     */
    public void addLike() {
        Integer likes = getNumberOfLikes();
        likes = likes + 1;
        try {
            mJSONData.put("likes", likes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decrements with no floor at zero; hasLiked is changed separately through setLiked.
     */
    public void removeLike() {
        Integer likes = getNumberOfLikes();
        likes = likes - 1;
        try {
            mJSONData.put("likes", likes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Integer getNumberOfComments() {
        Integer comments = null;
        try {
            comments = mJSONData.getInt("comments");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return comments;
    }

    /**
     * The id is read from "user_id", while getUserName reads "user".
     */
    public Integer getUserID() {
        Integer userID = null;
        try {
            userID = mJSONData.getInt("user_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userID;
    }

    public String getUserName() {
        String userName = null;
        try {
            userName = mJSONData.getString("user");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userName;
    }

    public String getUserImageURL() {
        String userImageURLString = null;
        try {
            userImageURLString = mJSONData.getString("userImageURL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userImageURLString;
    }


    // Stable key based on id and quality
    public String getStableKey(SearchAPIConstants.ImageQuality quality) {
        // Concatenates the id with the quality's suffix; a missing id puts the text "null" in
        // front.
        return String.format("%s%s", getID(), quality.getSuffix());
    }

    /**
     * Joins the id and the index with an underscore, so id 123 and index 2 give "123_2".
     */
    public String getStableKey(int index) {
        return String.format("%s_%d", getID(), index);
    }

    /**
     * Returns the live object itself, so edits made through it are seen by every getter and are
     * serialized.
     */
    public JSONObject getJSONData() {
        return mJSONData;
    }

    /**
     * Writes only the JSON text and never calls defaultWriteObject, so the typed fields are not
     * stored; readObject must read back exactly this one object.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.writeObject(mJSONData.toString());
    }

    /**
     * Rebuilds the JSON from the written string; if parsing fails, the error is printed and
     * mJSONData stays null.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        String objectString = (String) stream.readObject();
        try {
            mJSONData = new JSONObject(objectString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Null when pageURL is missing from the JSON.
        return getPageURL();
    }
}
