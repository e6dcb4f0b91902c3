/*
 * Sends authenticated requests to the Pixabay REST API for users, photos, tags, comments,
 * messages, follows, likes and favorites. Callers first store IDs or string values on the one
 * shared instance through chooseItem or chooseItemValues, keyed by ItemType, and then call an
 * operation. The operation reads those stored choices to build a path array, parameters and
 * headers, and hands them to an AuthAPICall. In that call's callback, a network error is passed
 * straight through, and the JSON result is either returned raw or parsed into a typed value for
 * the caller's listener. Parse failures become a PixabayError.
 */
package com.meltadex.pixabayapp.api;

import android.util.Log;

import com.meltadex.pixabayapp.activities.MessagesActivity;
import com.meltadex.pixabayapp.network.APICall;
import com.meltadex.pixabayapp.network.AuthAPICall;
import com.meltadex.pixabayapp.util.User_Message;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthedRequest {
    /**
     * Returns the single shared instance, creating it on first use. Because every caller gets the
     * same object, an ID chosen in one place is what later calls elsewhere will use.
     */
    public static AuthedRequest get() {
        if(sAuthedRequest == null) {
            sAuthedRequest = new AuthedRequest();
        }

        return sAuthedRequest;
    }

    /**
     * Keys for the two selection maps. In the shown methods, User, Photo, Comment and Message are
     * read as integer IDs, while Tags, Token and State are read as strings.
     */
    public enum ItemType {
        User, Photo, Comment, Message, Exif, Tags, Token, State
    }

    private static AuthedRequest sAuthedRequest = null;
    /**
     * Holds the last chosen ID for each type. Entries are only ever overwritten, never removed, so
     * a choice stays in effect for later requests until it is replaced.
     */
    private HashMap<ItemType, Integer> mItemIDs = new HashMap<ItemType, Integer>();
    private HashMap<ItemType,String > mItemValues = new HashMap<>();
    private static final int MESSAGES_PER_PAGE = 1000;

    /**
     * Replaces any earlier ID for this type. Most request methods read these IDs when they run, so
     * this must be called first.
     */
    public void chooseItem(ItemType itemType, int itemID) {
        mItemIDs.put(itemType, itemID);
    }

    /**
     * Stores the text value for Tags, Token or State that performUpdateTagsCall and
     * performSendGoogleToken read later. A new value replaces the old one.
     */
    public void chooseItemValues(ItemType itemType, String value) {
        mItemValues.put(itemType, value);
    }

    /*
     * Helper methods
     */


    private HashMap<String, Object> generateHeaders() {
        // Builds fresh headers on each call, so the current user token is read at request time
        // rather than cached.
        HashMap<String, Object> headers = new HashMap<String, Object>();
        // Forms "PixabayApp:<token>", encodes it as UTF-8 and then Base64. For example, token
        // "abc" gives "PixabayApp:abc", which encodes to "UGl4YWJheUFwcDphYmM=" and is sent as
        // "Basic UGl4YWJheUFwcDphYmM=".
        byte[] encodedBytes = Base64.encodeBase64(String.format("%s:%s", "PixabayApp", PixabayUserManager.get().getToken()).getBytes(Charset.forName("UTF-8")));
        headers.put("authorization", String.format("Basic %s", new String(encodedBytes, Charset.forName("UTF-8"))));

        headers.put("accept", "application/json");
        headers.put("content-type", "application/json");

        return headers;
    }

    /**
     * Returns a new empty map each time, so a request that adds entries cannot affect any other
     * request.
     */
    private HashMap<String, Object> generateParameters() {
        return new HashMap<String, Object>();
    }

    /*
     * User information
     */
    public static interface UserInformationCompletionListener {
        void onComplete(PixabayUserInformation userInformation, PixabayError error);
    }

    /**
     * Fetches users/<id> for the chosen user. If no user was chosen, the listener is called at
     * once with an error and no request is sent.
     */
    public void getUserInformation(final UserInformationCompletionListener userInfoCompletionListener) {
        Integer userID = mItemIDs.get(ItemType.User);
        if (userID == null) {
            userInfoCompletionListener.onComplete(null, new PixabayError("You first have to choose a user before you can get his data"));
        } else {
            String path[] = new String[]{"users", userID.toString()};
            AuthAPICall apiCall = new AuthAPICall(path, APICall.HTTPMethod.GET, generateParameters(), generateHeaders());
            apiCall.perform(new PixabayCompletionListener() {
                @Override
                public void onComplete(JSONObject result, PixabayError error) {
                    if(error != null) {
                        userInfoCompletionListener.onComplete(null, error);
                    } else {
                        // The whole JSON object is handed to PixabayUserInformation, which does
                        // any field parsing.
                        PixabayUserInformation userInformation = new PixabayUserInformation(result);
                        userInfoCompletionListener.onComplete(userInformation, null);
                    }
                }
            });
        }
    }

    /*
     * Favorites & likes
     */
    public static interface GetIntegerDataCompletionListener {
        void onComplete(Integer result, PixabayError error);
    }

    /**
     * Shared by the like, favorite and follow operations. It sends the request and reports one
     * integer field, named by responseKey, from the JSON reply. If that field is missing or not
     * numeric, getInt throws and the listener receives a PixabayError instead.
     */
    protected void performCall(APICall.HTTPMethod method, String[] path, final String responseKey, final GetIntegerDataCompletionListener integerCompletionListener) {
        AuthAPICall apiCall = new AuthAPICall(path, method, generateParameters(), generateHeaders());

        apiCall.perform(new PixabayCompletionListener() {
            @Override
            public void onComplete(JSONObject result, PixabayError error) {
                if (error != null) {
                    integerCompletionListener.onComplete(null, error);
                } else {
                    try {
                        Integer gotResponse = result.getInt(responseKey);
                        integerCompletionListener.onComplete(gotResponse, null);
                    } catch(JSONException e) {
                        e.printStackTrace();
                        integerCompletionListener.onComplete(null, new PixabayError(e));
                    }
                }
            }
        });
    }

    /**
     * The HTTP method picks the action on photos/<id>/likes (GET, POST or DELETE), and the reply's
     * "likes" value is returned. Without a chosen photo, the listener gets an error right away.
     */
    private void performLikesCall(APICall.HTTPMethod method, GetIntegerDataCompletionListener likesCompletionListener) {
        Integer photoID = mItemIDs.get(ItemType.Photo);
        if (photoID == null) {
            likesCompletionListener.onComplete(null, new PixabayError("You have to choose a photo before you can use this method"));
        } else {
            String[] path = new String[]{"photos", photoID.toString(), "likes"};
            performCall(method, path, "likes", likesCompletionListener);
        }
    }

    /**
     * A photo must have been chosen with chooseItem before this call, because its ID is used
     * directly as the last path segment. The JSON reply is passed through unparsed.
     */
    public void performDeleteImageCall(final PixabayCompletionListener completionListener) {
        Integer photoID = mItemIDs.get(ItemType.Photo);
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        HashMap<String, Object> headers = generateHeaders();
        final String[] path = new String[]{"photos", "me", "delete",photoID.toString()};
        AuthAPICall apiCall = new AuthAPICall(path, APICall.HTTPMethod.DELETE, parameters, headers);
        apiCall.perform(new PixabayCompletionListener() {
            @Override
            public void onComplete(JSONObject result, PixabayError error) {
                if (error != null) {
                    completionListener.onComplete(null, error);
                } else {

                    completionListener.onComplete(result, null);
                }

            }
        });
    }

    /**
     * Reads tags for the chosen photo with GET on tags/<id>, which must be chosen first. The raw
     * result goes to the listener.
     */
    public void performGetTagsCall(final PixabayCompletionListener completionListener) {
        Integer photoID = mItemIDs.get(ItemType.Photo);
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        HashMap<String, Object> headers = generateHeaders();

        final String[] path = new String[]{"tags", photoID.toString()};
        AuthAPICall apiCall = new AuthAPICall(path, APICall.HTTPMethod.GET, parameters, headers);
        apiCall.perform(new PixabayCompletionListener() {
            @Override
            public void onComplete(JSONObject result, PixabayError error) {
                if (error != null) {
                    completionListener.onComplete(null, error);
                } else {

                    completionListener.onComplete(result, null);
                }

            }
        });

    }

    /**
     * Posts the stored Tags string to the same tags/<id> path as the read call, under the
     * parameter key "yxcvbnm". If no Tags value was chosen, null is sent as the value.
     */
    public void performUpdateTagsCall(final PixabayCompletionListener completionListener) {
        Integer photoID = mItemIDs.get(ItemType.Photo);
        String TagsRetrieved= mItemValues.get(ItemType.Tags);
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        HashMap<String, Object> headers = generateHeaders();
        parameters.put("yxcvbnm",TagsRetrieved);
        Log.d("ASDFER1", ""+TagsRetrieved);
        final String[] path = new String[]{"tags", photoID.toString()};
        AuthAPICall apiCall = new AuthAPICall(path, APICall.HTTPMethod.POST, parameters, headers);
        apiCall.perform(new PixabayCompletionListener() {
            @Override
            public void onComplete(JSONObject result, PixabayError error) {
                if (error != null) {
                    completionListener.onComplete(null, error);
                } else {
                    completionListener.onComplete(result, null);
                }

            }
        });

    }

    /**
     * Unlike the other requests, the authorization header here is built from a fixed key string
     * instead of the user token from generateHeaders. A State value must have been chosen first,
     * because it is compared with equals.
     */
    public void performSendGoogleToken(final PixabayCompletionListener completionListener) {
        String token= mItemValues.get(ItemType.Token);
        String state= mItemValues.get(ItemType.State);
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        HashMap<String, Object> headers = new HashMap<String, Object>();

        byte[] encodedBytes = Base64.encodeBase64(String.format("%s:%s", "PixabayApp", "YOUR_API_KEY").getBytes(Charset.forName("UTF-8")));
        headers.put("authorization", String.format("Basic %s", new String(encodedBytes, Charset.forName("UTF-8"))));
        headers.put("accept", "application/json");
        headers.put("content-type", "application/json");

        parameters.put("token", token);
        // Only the exact value "register" selects the registration form, which adds the language
        // code. For example, with a German default locale this gives
        // "register|app|YOUR_API_KEY|de". Any other State value sends the login form with no
        // language.
        if (state.equals("register")) {
            parameters.put("state", "register|app|YOUR_API_KEY|" + Get_Language());
        } else {
            parameters.put("state", "login|app|YOUR_API_KEY");
        }

        String[] path = new String[]{"google"};

        AuthAPICall apiCall = new AuthAPICall(path, APICall.HTTPMethod.POST, parameters, headers);
        apiCall.Set_Account_Url();
        apiCall.perform(new PixabayCompletionListener() {
            @Override
            public void onComplete(JSONObject result, PixabayError error) {
                if (error != null) {
                    completionListener.onComplete(null, error);
                } else {
                    completionListener.onComplete(result, null);
                }

            }
        });

    }

    /**
     * Returns the default locale's language code when it is one of the listed codes, otherwise
     * "en". Because matches needs the whole string to match, "de" gives "de" but "uk" falls back
     * to "en".
     */
    private String Get_Language() {

        if ((Locale.getDefault().getLanguage()).matches("en|zh|it|es|ru|nl|pt|no|tr|pl|fr|de|da|fi|hu|ja|ko|sv")) {
            return Locale.getDefault().getLanguage();
        } else{
            return "en";
        }

    }

    /**
     * Asks for the user's pending photo count. The path ends in an empty segment, and "count" is
     * sent with an empty value. The reply is returned without parsing.
     */
    public void performGetPendingCountCall(final PixabayCompletionListener completionListener) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        HashMap<String, Object> headers = generateHeaders();

        final String[] path = new String[]{"photos", "me", "pending", ""};
        parameters.put("count", "");
        AuthAPICall apiCall = new AuthAPICall(path, APICall.HTTPMethod.GET, parameters, headers);
        apiCall.perform(new PixabayCompletionListener() {
            @Override
            public void onComplete(JSONObject result, PixabayError error) {
                if (error != null) {
                    completionListener.onComplete(null, error);
                } else {
                    completionListener.onComplete(result, null);
                }
            }
        });

    }

    /**
     * Same request shape as the pending count, but on the "locked" segment. The raw reply goes to
     * the listener.
     */
    public void performGetLockedCountCall(final PixabayCompletionListener completionListener) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        HashMap<String, Object> headers = generateHeaders();

        final String[] path = new String[]{"photos", "me", "locked", ""};
        parameters.put("count", "");
        AuthAPICall apiCall = new AuthAPICall(path, APICall.HTTPMethod.GET, parameters, headers);
        apiCall.perform(new PixabayCompletionListener() {
            @Override
            public void onComplete(JSONObject result, PixabayError error) {
                if (error != null) {
                    completionListener.onComplete(null, error);
                } else {
                    completionListener.onComplete(result, null);
                }

            }
        });
    }


    /*
     * Follow
     */
    public void follow(GetIntegerDataCompletionListener followCompletionListener) {
        // POST on users/<id>/follow. The result is the reply's "isFollower" integer.
        performFollowCall(APICall.HTTPMethod.POST, followCompletionListener);
    }

    public void unfollow(GetIntegerDataCompletionListener followCompletionListener) {
        // DELETE on the same follow path. It also reports "isFollower".
        performFollowCall(APICall.HTTPMethod.DELETE, followCompletionListener);
    }

    /**
     * Both follow and unfollow go through here. With no chosen user, the listener gets an error
     * synchronously and no call is made.
     */
    private void performFollowCall(APICall.HTTPMethod method, GetIntegerDataCompletionListener followCompletionListener) {
        Integer userID = mItemIDs.get(ItemType.User);
        if (userID == null) {
            followCompletionListener.onComplete(null, new PixabayError("You have to choose a user before you can use this method"));
        } else {
            String[] path = new String[]{"users", userID.toString(), "follow"};
            performCall(method, path, "isFollower", followCompletionListener);
        }
    }

    /*
     * Likes
     */
    public void getLikes(GetIntegerDataCompletionListener likesCompletionListener) {
        // GET reads the current like count of the chosen photo.
        performLikesCall(APICall.HTTPMethod.GET, likesCompletionListener);
    }

    public void like(GetIntegerDataCompletionListener likesCompletionListener) {
        // POST adds a like. The listener receives the "likes" value from the reply.
        performLikesCall(APICall.HTTPMethod.POST, likesCompletionListener);
    }

    public void dislike(GetIntegerDataCompletionListener likesCompletionListener) {
        // DELETE removes the like and still reports the returned "likes" value.
        performLikesCall(APICall.HTTPMethod.DELETE, likesCompletionListener);
    }


    /*
     * Favorites
     */

    private void performFavoritesCall(APICall.HTTPMethod method, GetIntegerDataCompletionListener favoritesCompletionListener) {
        // Works like performLikesCall but on photos/<id>/favorites and reads the "favorites"
        // field. A missing photo choice gives an immediate error.
        Integer photoID = mItemIDs.get(ItemType.Photo);
        if (photoID == null) {
            favoritesCompletionListener.onComplete(null, new PixabayError("You have to choose a photo before you can use this method"));
        } else {
            String[] path = new String[]{"photos", photoID.toString(), "favorites"};
            performCall(method, path, "favorites", favoritesCompletionListener);
        }
    }

    public void getFavorites(GetIntegerDataCompletionListener favoritesCompletionListener) {
        // GET reads the chosen photo's favorites count.
        performFavoritesCall(APICall.HTTPMethod.GET, favoritesCompletionListener);
    }

    public void favorite(GetIntegerDataCompletionListener favoritesCompletionListener) {
        // POST marks the chosen photo as a favorite.
        performFavoritesCall(APICall.HTTPMethod.POST, favoritesCompletionListener);
    }

    public void unfavorite(GetIntegerDataCompletionListener favoritesCompletionListener) {
        // DELETE removes the favorite mark.
        performFavoritesCall(APICall.HTTPMethod.DELETE, favoritesCompletionListener);
    }


    /*
     * Comments
     */

    public static interface GetCommentsCompletionListener {
        void onComplete(User_Message[] messages, PixabayError error);
    }

    public static interface PostCommentCompletionListener {
        /**
         * On error all three values are null. On success, created is the reply's raw "created"
         * number.
         */
        void onComplete(Boolean success, Long identifier, Long created, PixabayError error);
    }

    public static interface EditCommentCompletionListener {
        void onComplete(Boolean success, Long identifier, PixabayError error);
    }

    public static interface DeleteCommentCompletionListener {
        void onComplete(Boolean success, Long identifier, PixabayError error);
    }

    /**
     * Posts commentText as "text" to photos/<id>/comments. The chosen photo ID is used directly,
     * so a photo must be chosen first.
     */
    public void postComment(String commentText, final PostCommentCompletionListener postCommentCompletionListener) {
        Integer photoID = mItemIDs.get(ItemType.Photo);

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("text", commentText);

        HashMap<String, Object> headers = generateHeaders();
        String[] path = new String[]{"photos", photoID.toString(), "comments"};
        AuthAPICall apiCall = new AuthAPICall(path, APICall.HTTPMethod.POST, parameters, headers);
        apiCall.perform(new PixabayCompletionListener() {
            @Override
            public void onComplete(JSONObject result, PixabayError error) {
                if (error != null) {
                    postCommentCompletionListener.onComplete(null, null, null, error);
                } else {
                    try {
                        // Success is true when the "success" field is non-blank. An empty or
                        // whitespace string gives false, and a missing field throws and is
                        // reported as an error.
                        Boolean success = StringUtils.isNotBlank(result.getString("success"));
                        Long identifier = result.getLong("id");
                        Long created = result.getLong("created");
                        postCommentCompletionListener.onComplete(success, identifier, created, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        postCommentCompletionListener.onComplete(null, null, null, new PixabayError(e));
                    }
                }
            }
        });
    }

    /**
     * The comment being edited comes from the identifier argument, not from the Comment choice.
     * Only the photo is read from the map, and the edit is sent with PATCH.
     */
    public void editComment(Integer identifier, String newText, final EditCommentCompletionListener editCommentCompletionListener) {
        Integer photoID = mItemIDs.get(ItemType.Photo);

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("text", newText);

        HashMap<String, Object> headers = generateHeaders();

        String[] path = new String[]{"photos", photoID.toString(), "comments", identifier.toString()};
        AuthAPICall apiCall = new AuthAPICall(path, APICall.HTTPMethod.PATCH, parameters, headers);
        apiCall.perform(new PixabayCompletionListener() {
            @Override
            public void onComplete(JSONObject result, PixabayError error) {
                if (error != null) {
                    editCommentCompletionListener.onComplete(null, null, error);
                } else {
                    try {
                        Boolean success = StringUtils.isNotBlank(result.getString("success"));
                        Long identifier = result.getLong("id");
                        editCommentCompletionListener.onComplete(success, identifier, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        editCommentCompletionListener.onComplete(null, null, new PixabayError(e));
                    }
                }
            }
        });
    }

    /**
     * Both a Photo and a Comment must have been chosen, since both IDs build the path
     * photos/<photo>/comments/<comment>.
     */
    public void deleteComment(final DeleteCommentCompletionListener deleteCommentCompletionListener) {
        Integer photoID = mItemIDs.get(ItemType.Photo);
        Integer commentID = mItemIDs.get(ItemType.Comment);

        HashMap<String, Object> parameters = new HashMap<String, Object>();

        HashMap<String, Object> headers = generateHeaders();

        String[] path = new String[]{"photos", photoID.toString(), "comments", commentID.toString()};
        AuthAPICall apiCall = new AuthAPICall(path, APICall.HTTPMethod.DELETE, parameters, headers);
        apiCall.perform(new PixabayCompletionListener() {
            @Override
            public void onComplete(JSONObject result, PixabayError error) {
                if (error != null) {
                    deleteCommentCompletionListener.onComplete(null, null, error);
                } else {
                    try {
                        Boolean success = StringUtils.isNotBlank(result.getString("success"));
                        Long identifier = result.getLong("id");
                        deleteCommentCompletionListener.onComplete(success, identifier, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        deleteCommentCompletionListener.onComplete(null, null, new PixabayError(e));
                    }
                }
            }
        });
    }

    /**
     * Loads the chosen photo's comments and turns each JSON entry into a User_Message. The
     * subject-like first argument gets the text, the body is empty, and the read flag is null.
     */
    public void getComments(final GetCommentsCompletionListener getCommentsCompletionListener) {
        Integer photoID = mItemIDs.get(ItemType.Photo);

        HashMap<String, Object> parameters = new HashMap<String, Object>();


        HashMap<String, Object> headers = generateHeaders();

        String[] path = new String[]{"photos", photoID.toString(), "comments"};
        AuthAPICall apiCall = new AuthAPICall(path, APICall.HTTPMethod.GET, parameters, headers);
        apiCall.perform(new PixabayCompletionListener() {
            @Override
            public void onComplete(JSONObject result, PixabayError error) {
                if (error != null) {
                    getCommentsCompletionListener.onComplete(null, error);
                } else {
                    User_Message[] messages = null;
                    try {
                        Integer totalHits = result.getInt("total");
                        // The array is sized from the entries actually returned, not from "total",
                        // which counts the comments of every page.
                        JSONArray jsonResultArray = result.getJSONArray("comments");
                        messages = new User_Message[jsonResultArray.length()];

                        for (int i = 0; i<messages.length; i++) {
                            JSONObject comment = jsonResultArray.getJSONObject(i);
                            Integer identifier = comment.getInt("id");
                            Integer userID = comment.getInt("user_id");
                            String user = comment.getString("user");

                            // getString throws if "userImageURL" is missing, so one incomplete
                            // comment fails the whole list.
                            String userIconCandidate = comment.getString("userImageURL");

                            long created = comment.getLong("created");
                            String text = comment.getString("text");

                            // "created" is in seconds, and multiplying by 1000 gives the
                            // milliseconds Date expects. Because created is a long, the product
                            // does not overflow; for example, 2 becomes 2000 ms.
                            User_Message aMessage = new User_Message(text, "", new Date(created * 1000), user, userID, userIconCandidate, identifier, null);
                            messages[i] = aMessage;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getCommentsCompletionListener.onComplete(null, new PixabayError(e));
                        // Returning here keeps the listener from being called a second time, by
                        // the success call below, with a partly filled array.
                        return;
                    }
                    getCommentsCompletionListener.onComplete(messages, null);
                }
            }
        });
    }


    /*
     * Messages
     */

    public static interface GetMessagesCompletionListener {
        void onComplete(User_Message[] messages, PixabayError error);
    }

    public static interface PostMessageListener {
        void onComplete(Boolean success, Long identifier, Long created, PixabayError error);
    }

    public static interface DeleteMessageListener {
        void onComplete(PixabayError error);
    }

    /**
     * Loads one page of the current user's inbox, or the outbox when readOutbox is true. Page size
     * comes from MessagesActivity, and pageNumber is passed through as given.
     */
    public void getMessages(final boolean readOutbox, final GetMessagesCompletionListener getMessagesCompletionListener, Integer pageNumber) {

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("per_page", MessagesActivity.MESSAGES_TO_LOAD_PER_PAGE);
        if (readOutbox) {
            parameters.put("target", "outbox");
        }
        parameters.put("page", pageNumber);

        HashMap<String, Object> headers = generateHeaders();
        String[] path = new String[]{"users", "me", "messages"};
        AuthAPICall apiCall = new AuthAPICall(path, APICall.HTTPMethod.GET, parameters, headers);

        apiCall.perform(new PixabayCompletionListener() {
            @Override
            public void onComplete(JSONObject result, PixabayError error) {
                if (error != null) {
                    getMessagesCompletionListener.onComplete(null, error);
                } else {
                    User_Message[] messages = null;
                    try {
                        Integer totalHits = result.getInt("total");
                        JSONArray jsonResultArray = result.getJSONArray("messages");
                        Integer totalResults = jsonResultArray.length();
                        messages = new User_Message[totalResults];

                        for (int i = 0; i<totalResults; i++) {

                            JSONObject message = jsonResultArray.getJSONObject(i);
                            Integer identifier = message.getInt("id");
                            // The user ID is always read from "fromUserId", even in outbox mode,
                            // where the name and image come from the recipient fields.
                            Integer fromUserID = message.getInt("fromUserId");

                            String senderUsername;
                            String senderProfielImageURL;

                            // In the outbox, the other party is the recipient, so the "to" fields
                            // supply the name and image shown for each message.
                            if (readOutbox) {
                                senderUsername = message.getString("toUserUsername");
                                senderProfielImageURL = message.getString("toUserImageURL");
                            } else {
                                senderUsername = message.getString("fromUserUsername");
                                senderProfielImageURL = message.getString("fromUserImageURL");
                            }

                            Integer isReadFromServer = message.getInt("isRead");
                            // Only an isRead value of exactly 1 counts as read. Any other number,
                            // such as 0, gives false.
                            Boolean isRead = isReadFromServer == 1;

                            long created = message.getLong("created");
                            String subject = message.getString("subject");
                            String text = message.getString("text");

                            // Each message also carries the server's "total", which is the overall
                            // count and can be larger than this page's array length.
                            User_Message aMessage = new User_Message(subject, text, new Date(created * 1000), senderUsername, fromUserID, senderProfielImageURL, identifier, isRead, totalHits);
                            messages[i] = aMessage;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getMessagesCompletionListener.onComplete(null, new PixabayError(e));
                        return;
                    }
                    getMessagesCompletionListener.onComplete(messages, null);
                }
            }
        });
    }

    /**
     * Sends subject and text to users/<id>/messages, where the recipient is the chosen User. A
     * user must be chosen before calling.
     */
    public void postMessage(String subject, String text, final PostMessageListener postMessageListener) {
        Integer userID = mItemIDs.get(ItemType.User);

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("subject", subject);
        parameters.put("text", text);

        HashMap<String, Object> headers = generateHeaders();
        String[] path = new String[]{"users", userID.toString(), "messages"};
        AuthAPICall apiCall = new AuthAPICall(path, APICall.HTTPMethod.POST, parameters, headers);
        apiCall.perform(new PixabayCompletionListener() {
            @Override
            public void onComplete(JSONObject result, PixabayError error) {
                if (error != null) {
                    postMessageListener.onComplete(null, null, null, error);
                } else {
                    try {
                        Boolean success = StringUtils.isNotBlank(result.getString("success"));
                        Long identifier = result.getLong("id");
                        Long created = result.getLong("created");
                        postMessageListener.onComplete(success, identifier, created, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        postMessageListener.onComplete(null, null, null, new PixabayError(e));
                    }
                }
            }
        });
    }

    /**
     * Needs both a User and a Message chosen, because both IDs build the path. Sends PATCH with no
     * parameters and returns the raw reply.
     */
    public void markMessageAsRead(final PixabayCompletionListener completionListener) {
        Integer userID = mItemIDs.get(ItemType.User);
        Integer messageID = mItemIDs.get(ItemType.Message);

        HashMap<String, Object> parameters = new HashMap<String, Object>();

        HashMap<String, Object> headers = generateHeaders();

        String[] path = new String[]{"users", userID.toString(), "messages", messageID.toString()};
        AuthAPICall apiCall = new AuthAPICall(path, APICall.HTTPMethod.PATCH, parameters, headers);

        apiCall.perform(new PixabayCompletionListener() {
            @Override
            public void onComplete(JSONObject result, PixabayError error) {
                if (error != null) {
                    completionListener.onComplete(null, error);
                } else {

                    completionListener.onComplete(result, null);
                }

            }
        });
    }

    /**
     * Uses the same users/<user>/messages/<message> path as markMessageAsRead, but with DELETE.
     * The raw reply or error is passed through.
     */
    public void deleteMessage(final PixabayCompletionListener completionListener) {
        Integer userID = mItemIDs.get(ItemType.User);
        Integer messageID = mItemIDs.get(ItemType.Message);

        HashMap<String, Object> parameters = new HashMap<String, Object>();

        HashMap<String, Object> headers = generateHeaders();

        String[] path = new String[]{"users", userID.toString(), "messages", messageID.toString()};
        AuthAPICall apiCall = new AuthAPICall(path, APICall.HTTPMethod.DELETE, parameters, headers);

        apiCall.perform(new PixabayCompletionListener() {
            @Override
            public void onComplete(JSONObject result, PixabayError error) {
                if (error != null) {
                    completionListener.onComplete(null, error);
                } else {
                    completionListener.onComplete(result, null);
                }

            }
        });

    }

    public static interface ExifInformationCompletionListener {
        void onComplete(PixabayExifInformation exifInformation, PixabayError error);
    }

    public static interface PendingImagesCompletionListener {
        void onComplete(PixabayUserInformation userInformation, PixabayError error);
    }

    public static interface DeleteImageCompletionListener {
        void onComplete(Boolean success, PixabayError error);
    }
}
