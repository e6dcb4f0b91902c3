/*
 * Gathers the fixed strings used to build search request URLs and to read keys out of JSON
 * responses. Each value enum stores the exact text sent to the API and exposes it through
 * getURLValue, so a Java constant name can differ from its wire value; for example,
 * Orientation.LANDSCAPE sends "horizontal". ImageQuality and ImageDimension work as a pair: a
 * quality gives a "#" suffix that marks a URL, and fromImageQuality maps that quality to pixel
 * bounds and a file suffix. Everything here is static or an enum constant, so no state changes at
 * runtime.
 */
package com.meltadex.pixabayapp.api;

import org.apache.commons.lang3.StringUtils;

/**
 * Collection of all constant types defined by the Pixabay Search REST API.
 * They can be used with search parameters.
 */
public class SearchAPIConstants {

    /**
     * Pieces of the service address: a scheme, a host and path segments to be joined with "/"
     * separators into request URLs.
     */
    public static class APIURL {
        public static final String SCHEME = "https";
        public static final String HOST = "meltadex.com";
        public static final String PATH = "api";
        public static final String AUTH_PATH = "auth";
        public static final String AUTH_ACCOUNTS = "accounts";
    }

    public static class Methods {
        /* actual values of methods to used when talking to the REST API */
        public static final String GET_IMAGES = "/";
        /**
         * The video search sits under its own path, while image search uses the root "/".
         */
        public static final String GET_VIDEOS             = "/videos/";
    }

    public static class ParameterValues {
        /* API key used to authenticate */
        public static final String  PARAMETER_VALUE_API_KEY     = "YOUR_PIXABAY_API_KEY";
        /**
         * Number of results asked for per page. With 30 per page, page 3 covers results 61 to 90.
         */
        public static final int     PARAMETER_VALUE_PER_PAGE    = 30;
    }

    public static class ParameterKeys {
        /**
         * Name of the query parameter that carries the API key on every authenticated request.
         */
        public static final String PARAMETER_KEY_API_KEY = "key";

        public static final String PARAMETER_KEY_QUERY_STRING = "q";
        public static final String PARAMETER_KEY_LANGUAGE_CODE = "lang";
        public static final String PARAMETER_KEY_ID = "id";
        public static final String PARAMETER_KEY_IMAGE_TYPE = "image_type";
        public static final String PARAMETER_KEY_ORIENTATION = "orientation";
        public static final String PARAMETER_KEY_CATEGORY = "category";
        public static final String PARAMETER_KEY_SAFE_SEARCH = "safesearch";
        public static final String PARAMETER_KEY_ORDER = "order";
        public static final String PARAMETER_KEY_PAGE = "page";
        public static final String PARAMETER_KEY_PER_PAGE = "per_page";
        /**
         * Parameter names for the callback, pretty-printing and editors' choice options.
         */
        public static final String  PARAMETER_KEY_CALLBACK          = "callback";
        public static final String  PARAMETER_KEY_PRETTY            = "pretty";
        public static final String  PARAMETER_KEY_EDITORS_CHOICE    = "editors_choice";
        public static final String PARAMETER_KEY_RESPONSE_GROUP = "response_group";
        public static final String PARAMETER_KEY_MIN_WIDTH = "min_width";
        public static final String PARAMETER_KEY_MIN_HEIGHT = "min_height";
    }

    public static class ResponseKeys {
        /**
         * The same "photos" key is also declared below as RESPONSE_KEY_SAFESEARCH, so the one JSON
         * field is read under two meanings.
         */
        public static final String RESPONSE_KEY_PHOTOS = "photos";

        public static final String RESPONSE_KEY_HITS = "hits";
        public static final String RESPONSE_KEY_TOTAL_NUMBER_OF_HITS = "total";
        /**
         * "total" counts all matches, while "totalHits" counts those reachable by paging. With 30
         * per page, a totalHits of 95 spans 4 pages, the last holding 5 results.
         */
        public static final String RESPONSE_KEY_TOTAL_NUMBER_OF_API_ACCESSIBLE_HITS = "totalHits";
        public static final String RESPONSE_KEY_ID = "id";
        public static final String RESPONSE_KEY_PAGE_URL = "pageURL";
        public static final String RESPONSE_KEY_IMAGE_TYPE = "type";
        public static final String RESPONSE_KEY_TAGS = "tags";
        public static final String RESPONSE_KEY_PREVIEW_URL = "previewURL";
        public static final String RESPONSE_KEY_PREVIEW_WIDTH = "previewWidth";
        public static final String RESPONSE_KEY_PREVIEW_HEIGHT = "previewHeight";
        public static final String RESPONSE_KEY_WEB_FORMAT_URL = "webformatURL";
        public static final String RESPONSE_KEY_WEB_FORMAT_WIDTH = "webformatWidth";
        public static final String RESPONSE_KEY_WEB_FORMAT_HEIGHT = "webformatHeight";
        public static final String RESPONSE_KEY_LARGE_IMAGE_URL = "largeImageURL";
        public static final String RESPONSE_KEY_FULLHD_URL = "fullHDURL";
        public static final String RESPONSE_KEY_IMAGE_URL = "imageURL";
        public static final String RESPONSE_KEY_IMAGE_WIDTH = "imageWidth";
        public static final String RESPONSE_KEY_IMAGE_HEIGHT = "imageHeight";
        public static final String RESPONSE_KEY_VECTOR_URL = "vectorURL";
        public static final String RESPONSE_KEY_NUMBER_OF_VIEWS = "views";
        public static final String RESPONSE_KEY_NUMBER_OF_DOWNLOADS = "downloads";
        public static final String RESPONSE_KEY_NUMBER_OF_LIKES = "likes";
        /**
         * Shares the text "favorites" with RESPONSE_KEY_FAVORITES below, so which one applies
         * depends on the response being parsed.
         */
        public static final String RESPONSE_KEY_NUMBER_OF_FAVORITES = "favorites";
        public static final String RESPONSE_KEY_NUMBER_OF_COMMENTS = "comments";
        public static final String RESPONSE_KEY_USER_ID = "user_id";
        public static final String RESPONSE_KEY_USER_NAME = "user";
        public static final String RESPONSE_KEY_USER_IMAGE_URL = "userImageURL";
        // private response keys
        public static final String RESPONSE_KEY_FAVORITES = "favorites";
        /**
         * Keys read from account-specific responses rather than from public search hits.
         */
        public static final String RESPONSE_KEY_PICTURE_ID = "picture_id";
        public static final String RESPONSE_KEY_ID_HASH = "id_hash";
        public static final String RESPONSE_KEY_HAS_FAVORITED = "hasFavorited";
        public static final String RESPONSE_KEY_HAS_LIKED = "hasLiked";
        // safe search response key
        public static final String RESPONSE_KEY_SAFESEARCH = "photos"; // safesearch of image = value stored in "photos" key
    }

    public static class QueryFormatStrings {
        /**
         * Filled with String.format. For example, formatting with "name" gives the query
         * "user:name".
         */
        public static final String QUERY_FORMAT_USER = "user:%s"; // get images by a user
    }

    /**
     * Each constant sends its lower-case two-letter code as the "lang" value. For example, ZH
     * sends "zh".
     */
    public enum LanguageCode {  // language, the search result should be restricted to
        CS("cs"),
        DA("da"),
        DE("de"),
        EN("en"),
        ES("es"),
        FR("fr"),
        ID("id"),
        IT("it"),
        HU("hu"),
        NL("nl"),
        NO("no"),
        PL("pl"),
        PT("pt"),
        RO("ro"),
        SK("sk"),
        FI("fi"),
        SV("sv"),
        TR("tr"),
        VI("vi"),
        TH("th"),
        BG("bg"),
        RU("ru"),
        EL("el"),
        JA("ja"),
        KO("ko"),
        ZH("zh");

        final String mLanguageString;

        LanguageCode(String languageString) {
            mLanguageString = languageString;
        }

        public String getURLValue() {
            return mLanguageString;
        }
    }

    /**
     * Values for the "response_group" parameter. The wire text is the lower-case, underscored form
     * of the name.
     */
    public  enum ResponseGroup {    // option to get response with more details about images
        IMAGE_DETAILS       ("image_details"),      // show usage statistics for downloads, views, likes and comments
        HIGH_RESOLUTION     ("high_resolution");    // show higher resolution versions of images

        final String mResponseGroupString;

        ResponseGroup(String responseGroupString) {
            mResponseGroupString = responseGroupString;
        }

        public String getURLValue() {
            return mResponseGroupString;
        }
    }

    /**
     * Wire values for the requested video size, lower-case forms of the constant names.
     */
    public enum  VideoSize {    // size of returned videos
        SMALL ("small"),
        MEDIUM ("medium"),
        LARGE ("large");

        final String mSizeString;

        VideoSize(String sizeString) {
            mSizeString = sizeString;
        }

        public String getURLValue() {
            return mSizeString;
        }
    }

    /**
     * Values for the "image_type" parameter. ALL requests every type, and the other three each
     * narrow the results.
     */
    public enum ImageType { // type of image returned
        ALL             ("all"),                // every type available
        PHOTO           ("photo"),              // only photographs are returned
        ILLUSTRATION    ("illustration"),       // only illustrations are returned
        VECTOR          ("vector");             // only vector graphics are returned

        final String mImageTypeString;

         private ImageType(String imageTypeString) {
             mImageTypeString = imageTypeString;
         }

         public String getURLValue() {
             return mImageTypeString;
         }
    }

    /**
     * The AI and SVG values contain a slash. NO_VECTOR carries "noVector", which marks the state
     * where no vector format is chosen.
     */
    public  enum VectorType {   // file type of vector returned
        AI      ("vector/ai"),      // only AI vectors are returned
        SVG     ("vector/svg"),     // only SVG vectors are returned
        NO_VECTOR("noVector");      // default state in code

        final String mVectorTypeString;

        VectorType(String vectorTypeString) {
            mVectorTypeString = vectorTypeString;
        }

        public String getURLValue() {
            return mVectorTypeString;
        }
    }

    /**
     * The wire values are "horizontal" and "vertical", not the constant names, so always send
     * getURLValue() rather than name().
     */
    public  enum Orientation {  // orientation of image returned
        ALL         ("all"),        // every orientation available
        LANDSCAPE   ("horizontal"), // every image is wider than high
        PORTRAIT    ("vertical");   // every image is higher than wide

        final String mOrientationString;

        Orientation(String orientationString) {
            mOrientationString = orientationString;
        }

        public String getURLValue() {
            return mOrientationString;
        }
    }

    /**
     * Values for the "category" parameter. Each wire value is the lower-case constant name.
     */
    public enum Category { // category of image returned
        FASHION         ("fashion"),
        NATURE          ("nature"),
        BACKGROUNDS     ("backgrounds"),
        SCIENCE         ("science"),
        EDUCATION       ("education"),
        PEOPLE          ("people"),
        FEELINGS        ("feelings"),
        RELIGION        ("religion"),
        HEALTH          ("health"),
        PLACES          ("places"),
        ANIMALS         ("animals"),
        INDUSTRY        ("industry"),
        FOOD            ("food"),
        COMPUTER        ("computer"),
        SPORTS          ("sports"),
        TRANSPORTATION  ("transportation"),
        TRAVEL          ("travel"),
        BUILDINGS       ("buildings"),
        BUSINESS        ("business"),
        MUSIC           ("music");

        final String mCategoryString;

        Category(String string) {
            mCategoryString = string;
        }

        public String getURLValue() {
            return mCategoryString;
        }

        public String getTitle() {
            // Built from the enum name, not the URL value: the name is lower-cased and then its
            // first letter is raised, so TRANSPORTATION gives "Transportation".
            return StringUtils.capitalize(StringUtils.lowerCase(this.toString()));
        }
    }

    public enum  Order {    // order of images returned
        POPULAR     ("popular"),    // order the images by popularity
        LATEST      ("latest");     // order the images by the time they were added

        final String mOrderString;

        Order(String orderString) {
            mOrderString = orderString;
        }

        public String getURLValue() {
            return mOrderString;
        }
    }

    public enum FilterOptions {
        ALL,                        // query all results without filters
        EDITORS_CHOICE;             // query all results but only show editors choice pictures

        /**
         * Returns a boxed Boolean that is true only for EDITORS_CHOICE.
         */
        public Boolean isEditorsChoiceOnly() {
            return this == EDITORS_CHOICE;
        }
    }

    public enum ImageQuality {

        PREVIEW("preview"),
        WEB_FORMAT("webformat"),
        LARGE("large"),
        FULL_HD("fullhd"),
        ORIGINAL("original"),
        APP_PREVIEW("apppreview"),
        APP_GALLERY_LOW("appgallerylow"),
        APP_GALLERY_HIGH("appgalleryhigh");

        /**
         * Holds the text given to the constructor, which getSuffix places after a "#".
         */
        final String mDescription;

        ImageQuality(String apiResponseKey) {
            mDescription = apiResponseKey;
        }

        /**
         * Get the suffix marking an image URL with the desired quality
         *
         * @return the description prefixed with "#"
         */
        public String getSuffix() {
            // For example, FULL_HD gives "#fullhd", and APP_GALLERY_LOW gives "#appgallerylow".
            return String.format("#%s", mDescription);
        }
    }

    /**
     * Each constant pairs a width and height with a file-name suffix. The constructor parameter
     * named subfolder is stored as that suffix.
     */
    public enum ImageDimension {

        APP_PREVIEW         (0, 240, "_240"),
        APP_GALLERY_LOW     (1024, 1280, "_1024"),
        APP_GALLERY_HIGH    (1440, 2560, "_1440");

        final int mWidth;
        final int mHeight;
        final String mSuffix;

        ImageDimension(int width, int height, String subfolder) {
            mWidth = width;
            mHeight = height;
            mSuffix = subfolder;
        }

        /**
         * Only APP_PREVIEW and APP_GALLERY_LOW get their same-named dimension. Every other
         * quality, including PREVIEW, LARGE, ORIGINAL and APP_GALLERY_HIGH, falls to
         * APP_GALLERY_HIGH, and a null quality throws NullPointerException at the switch.
         */
        public static ImageDimension fromImageQuality(ImageQuality quality) {
            ImageDimension result;
            switch (quality) {
                case APP_PREVIEW:
                    result = APP_PREVIEW;
                    break;

                case APP_GALLERY_LOW:
                    result = APP_GALLERY_LOW;
                    break;

                default:
                    result = APP_GALLERY_HIGH;
                    break;
            }
            return result;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        /**
         * Returns the underscore suffix, for example "_1024" for APP_GALLERY_LOW.
         */
        public String getSuffix() {
            return mSuffix;
        }
    }
}
