/*
 * Holds the string constants the app uses to talk to the photo service and to the Google and
 * Facebook sign-in pages: URL pieces, HTTP header names and values, query and request body field
 * names, and the key names read from JSON responses. Each nested class groups one kind of constant
 * and holds only public static final String fields, with no methods and no state that changes.
 * Because every field is a compile-time constant, Java copies its value into each class that uses
 * it, so changing a value means recompiling those classes too.
 */
package com.meltadex.pixabayapp.api;

/**
 * Class/subclasses for Authenticated API Constants
 * provides constants which are used for API communication
 *
 */

public class AuthAPIConstants {


    /**
     * Scheme, host and path segments are stored without "://" or slashes, so any code that forms a
     * URL from them must add those separators itself.
     */
    public static class GoogleAPIURL {
        public final static String SCHEME = "https";
        public final static String HOST = "photos.example";
        public final static String PATH = "api";
        public final static String AUTH_PATH = "auth";
    }

    /**
     * Has the same layout as GoogleAPIURL, with PATH and AUTH_PATH giving the dialog and oauth
     * segments on the Facebook host.
     */
    public static class FacebookAPIURL {
        public final static String SCHEME = "https";
        public final static String HOST = "www.facebook.com";
        public final static String PATH = "dialog";
        public final static String AUTH_PATH = "oauth";
    }

    /**
     * The names are lower case, which is safe because HTTP header names are compared without
     * regard to case.
     */
    public static class HeaderKeys {
        public final static String HTTP_CONTENT_TYPE = "content-type";
        public final static String HTTP_ACCEPT = "accept";
        public final static String AUTHORIZATION = "authorization";
    }

    /**
     * HTTP_CONTENT_TYPE and HTTP_ACCEPT hold the same JSON media type, while the multipart and
     * URL-encoded values are other content types for bodies that are not JSON.
     */
    public static class HeaderValues {
        public final static String HTTP_CONTENT_TYPE = "application/json";
        public final static String HTTP_MULTIPART = "multipart/form-data";
        public final static String HTTP_ACCEPT = "application/json";
        public final static String HTTP_URL_ENCODED = "application/x-www-form-urlencoded";
    }

    /**
     * Holds both path segments such as "users" and "me" and query parameter names such as
     * "client_id", all as plain words without slashes or "=".
     */
    public static class URLKeys {
        public final static String FAVORITE = "favorites";
        public final static String LIKE = "likes";
        public final static String FOLLOW = "follow";
        public final static String USER = "users";
        public final static String PHOTOS = "photos";
        public final static String ME = "me";
        /**
         * PHOTO and PHOTOS have the same value, so either one gives the same "photos" segment.
         */
        public final static String PHOTO = "photos";
        public final static String TAGS = "tags";
        public final static String METADATA = "metadata";
        public final static String COMMENT = "comments";
        public final static String DELETE = "delete";
        public final static String MESSAGE = "messages";
        public final static String LOCKED = "locked";
        public final static String PENDING = "pending";
        public final static String LANGUAGE = "lang";
        public final static String GOOGLE = "google";
        public final static String GOOGLE_REDIRECT_URI = "redirect_uri";
        public final static String GOOGLE_CLIENT_ID = "client_id";
        public final static String GOOGLE_RESPONSE_TYPE = "response_type";
        public final static String GOOGLE_SCOPE = "scope";
        /**
         * The Facebook keys repeat the Google values "redirect_uri", "client_id" and "scope", so a
         * sign-in query for either provider uses the same parameter names.
         */
        public final static String FACEBOOK_REDIRECT_URI = "redirect_uri";
        public final static String FACEBOOK_CLIENT_ID = "client_id";
        public final static String FACEBOOK_SCOPE = "scope";
        /**
         * "state" is the OAuth parameter that the sign-in page sends back unchanged to the
         * redirect URI, and URLValues holds the two values used for it.
         */
        public final static String THIRD_PARTY_DATA = "state";
    }

    /**
     * These values are already percent-encoded, with ":" as %3A and "/" as %2F, so they must go
     * into a query string exactly as they are. Encoding them again would turn each "%" into "%25",
     * for example %3A into %253A, and break the redirect URI and scope.
     */
    public static class URLValues {
        public final static String GOOGLE_REDIRECT_URI = "https%3A%2F%2Fphotos.example%2Faccounts%2Fauth%2Fgoogle%2F";
        public final static String GOOGLE_RESPONSE_TYPE = "code";
        public final static String GOOGLE_SCOPE = "https%3A%2F%2Fwww.googleapis.com%2Fauth%2Fuserinfo.email";
        public final static String GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID";

        public final static String FACEBOOK_REDIRECT_URI = "https%3A%2F%2Fphotos.example%2Faccounts%2Fauth%2Ffacebook%2F";
        public final static String FACEBOOK_SCOPE = "email";
        public final static String FACEBOOK_CLIENT_ID = "YOUR_FACEBOOK_CLIENT_ID";

        /**
         * The fields are joined by an encoded "|" (%7C). The register value ends with a trailing
         * separator and the login value does not, so the two differ in more than their first
         * field.
         */
        public final static String STATE_REGISTER = "register%7Capp%7CYOUR_API_KEY%7C";
        public final static String STATE_LOGIN = "login%7Capp%7CYOUR_API_KEY";
    }

    /**
     * COMMENT_TEXT and MESSAGE_TEXT are both "text", so comment bodies and message bodies use the
     * same field name.
     */
    public static class BodyKeys {

        public final static String USERNAME = "username";
        public final static String EMAIL = "email";
        public final static String PASSWORD = "password";
        public final static String FILE = "file";
        public final static String IMAGE_ID = "imageID";
        public final static String LANGUAGE = "lang";
        public final static String COMMENT_TEXT = "text";
        public static final String MESSAGE_LIST_TARGET = "target";
        public static final String MESSAGE_SUBJECT = "subject";
        public static final String MESSAGE_TEXT = "text";
        public static final String MESSAGE_PAGE = "page";
        public static final String MESSAGE_PER_PAGE = "per_page";
        public static final String TAGS = "tags";
    }

    /**
     * Both values are meant for the BodyKeys.MESSAGE_LIST_TARGET field.
     */
    public static class BodyValues {

        public static final String MESSAGE_LIST_TARGET_UNREAD = "unread";
        public static final String MESSAGE_LIST_TARGET_OUTBOX = "outbox";

    }

    public static class AuthenticationValues {
        /**
         * STATE_REGISTER and STATE_LOGIN in URLValues contain this same key string, so changing it
         * here alone leaves them out of step.
         */
        public final static String API_KEY = "YOUR_API_KEY";
        public final static String BEARER = "PhotoApp";
    }

    /**
     * USERNAME and EMAIL have the same values as the matching BodyKeys, so the same field names
     * are used in requests and in responses.
     */
    public static class ResponseKeys {
        public final static String TOKEN = "token";
        public final static String USER_ID = "user_id";
        public final static String USERNAME = "username";
        public final static String EMAIL = "email";
        public final static String ERROR = "error";
    }

    /**
     * Most values are camelCase, but GOOGLE_PLUS is "google_plus", so each value must match the
     * server's exact spelling and not a shared style.
     */
    public static class UserInformationResponseKeys {
        public final static String ID = "id";
        public final static String USERNAME = "username";
        public final static String USER_IMAGE_URL = "userImageURL";
        public final static String COMMENT_COUNT = "commentCount";
        public final static String FOLLOWER_COUNT = "followerCount";
        public final static String EDITORS_CHOICE_COUNT = "editorsChoiceCount";
        public final static String FAVORITE_COUNT = "favoriteCount";
        public final static String COUNTRY = "country";
        public final static String CITY = "city";
        public final static String ABOUT_ME = "aboutMe";
        public final static String IS_FOLLOWER = "isFollower";
        public final static String VIDEO_COUNT = "videoCount";
        public final static String IMAGE_COUNT = "imageCount";
        public final static String UNREAD_MESSAGES = "unreadMessages";
        public final static String LIKE_COUNT = "likeCount";
        public final static String DOWNLOAD_COUNT = "downloadCount";
        public static final String WEBSITE = "website";
        public static final String FACEBOOK = "facebook";
        public static final String TWITTER = "twitter";
        public static final String GOOGLE_PLUS = "google_plus";
    }

    /**
     * All values here are snake_case, unlike the camelCase keys in UserInformationResponseKeys.
     */
    public static class ExifInformationResponseKeys {
        public static final String CREATION_DATE = "creation_date";
        public static final String MANUFACTURER = "manufacturer";
        public static final String CAMERA_MODEL = "camera_model";
        public static final String FOCAL_LENGTH = "focal_length";
        public static final String ISO = "iso";
        public static final String APERTURE = "aperture";
        public static final String EXPOSURE_TIME = "exposure_time";
        public static final String LENS = "lens";
        public static final String FLASH = "flash";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String ALTITUDE = "altitude";
        public static final String TAGS = "tags";
    }

    /**
     * COMMENTS_USER_ID is the snake_case "user_id", while COMMENTS_USER_IMAGE_URL is the camelCase
     * "userImageURL", the same value as UserInformationResponseKeys.USER_IMAGE_URL.
     */
    public static class PhotoInformationResponseKeys {
        public static final String COMMENTS_SUCCESS = "success";
        public static final String COMMENTS_TOTAL = "total";
        public static final String COMMENTS = "comments";
        public static final String COMMENTS_ID = "id";
        public static final String COMMENTS_USER_ID = "user_id";
        public static final String COMMENTS_USER = "user";
        public static final String COMMENTS_USER_IMAGE_URL = "userImageURL";
        public static final String COMMENTS_CREATED = "created";
        public static final String COMMENTS_TEXT = "text";
        public static final String FAVORITES = "favorites";
        public static final String LIKES = "likes";
    }

    /**
     * SUCCESS, ID and CREATED have the same values as keys in PhotoInformationResponseKeys and
     * MessageResponseKeys.
     */
    public static class CommentResponseKeys {
        public static final String SUCCESS = "success";
        public static final String ID = "id";
        public static final String CREATED = "created";
    }

    /**
     * The FROM_ and TO_ keys come in pairs for the two users in a message, and ABOUT_PHOTO_ID is
     * the only camelCase "Id" key here, where other classes use "id" or "user_id".
     */
    public static class MessageResponseKeys {
        public static final String SUCCESS = "success";
        public static final String TOTAL = "total";
        public static final String MESSAGES = "messages";
        public static final String ID = "id";
        public static final String FROM_USER_ID = "fromUserId";
        public static final String TO_USER_ID = "toUserId";
        public static final String SUBJECT = "subject";
        public static final String TEXT = "text";
        public static final String CREATED = "created";
        public static final String IS_READ = "isRead";
        public static final String FROM_USER_USERNAME = "fromUserUsername";
        public static final String TO_USER_USERNAME = "toUserUsername";
        public static final String FROM_USER_IMAGE_URL = "fromUserImageURL";
        public static final String TO_USER_IMAGE_URL = "toUserImageURL";
        public static final String ABOUT_PHOTO_ID= "aboutPhotoId";
    }

}
