/*
 * Wraps a user profile JSON object and reads each field from it on request. Integer getters fall
 * back to 0 when a key is missing or not numeric, string getters return null, and the follower
 * flag is stored as 1 or 0. The JSON is the only state carried through a Parcel, written as a
 * presence byte followed by its text.
 */
package com.meltadex.pixabayapp.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PixabayUserInformation implements Parcelable {

    /**
     * Renders the whole JSON and the nested object under the given key as indented text and
     * discards both. A missing key or a non-object value throws JSONException, which is only
     * printed.
     */
    public void triggerUserDataError(String userDataErrorName) {
        try {
            mJSONData.toString(4);
            mJSONData.getJSONObject(userDataErrorName).toString(4);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private JSONObject mJSONData;

    public PixabayUserInformation(JSONObject jsonObject) {
        mJSONData = jsonObject;
    }

    /**
     * Never returns null: a missing or non-numeric key gives 0, so a stored 0 and an absent field
     * look the same to callers.
     */
    private Integer getIntegerFromJSON(String key) {
        Integer integer = 0;

        try {
            integer = mJSONData.getInt(key);
        } catch (JSONException e) {
            return 0;
        }

        return integer;
    }

    /**
     * Returns null, after printing the error, when the key is missing.
     */
    private String getStringFromJSON(String key) {
        String stringFromJSON = null;
        try {
            stringFromJSON = mJSONData.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringFromJSON;
    }

    private void setIntegerInJSON(String key, Integer integer) {
        try {
            mJSONData.put(key, integer);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getUsername() {
        return getStringFromJSON("username");
    }

    public String getCity() {
        return getStringFromJSON("city");
    }

    public Integer getFollowerCount() {
        return getIntegerFromJSON("followerCount");
    }

    public Integer getNumberOfUnreadMessages() {
        return getIntegerFromJSON("unreadMessages");
    }

    public String getTwitterAccount() {
        return getStringFromJSON("twitter");
    }

    /**
     * True only for a stored 1; a missing key reads as 0 and therefore false.
     */
    public Boolean isFollower() {
        Integer isFollowerInt = getIntegerFromJSON("isFollower");
        Boolean isFollower;
        if (isFollowerInt != null && isFollowerInt == 1) {
            isFollower = true;
        } else {
            isFollower = false;
        }
        return isFollower;
    }

    /**
     * Writes 1 or 0, the values isFollower tests.
     */
    public void setIsFollower(boolean isFollower) {
        if (isFollower) {
            setIntegerInJSON("isFollower", 1);
        } else {
            setIntegerInJSON("isFollower", 0);
        }
    }

    public Integer getFavoriteCount() {
        return getIntegerFromJSON("favoriteCount");
    }

    public String getAboutMe() {
        return getStringFromJSON("aboutMe");
    }

    public String getGooglePlusAccount() {
        return getStringFromJSON("google_plus");
    }

    public String getWebsite() {
        return getStringFromJSON("website");
    }

    public String getUserImageURL() {
        return getStringFromJSON("userImageURL");
    }

    public Integer getCommentCount() {
        return getIntegerFromJSON("commentCount");
    }

    public String getFacebookAccount() {
        return getStringFromJSON("facebook");
    }

    public Integer getEditorsChoiceCount() {
        return getIntegerFromJSON("editorsChoiceCount");
    }

    public String getCountry() {
        return getStringFromJSON("country");
    }

    public Integer getDownloadCount() {
        return getIntegerFromJSON("downloadCount");
    }

    public Integer getLikeCount() {
        return getIntegerFromJSON("likeCount");
    }

    public Integer getVideoCount() {
        return getIntegerFromJSON("videoCount");
    }

    public Integer getID() {
        return getIntegerFromJSON("id");
    }

    public Integer getImageCount() {
        return getIntegerFromJSON("imageCount");
    }

    // Parcelable stuff

    protected PixabayUserInformation(Parcel in) {
        // Mirrors writeToParcel: a 0x00 flag byte means no JSON was written and nothing more is
        // read, otherwise the string follows. Text that fails to parse leaves mJSONData null.
        mJSONData = null;
        if (in.readByte() == 0x00) {
            return;
        }
        String jsonString = in.readString();
        try {
            mJSONData = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The order of byte then string must match the reads in the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mJSONData == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeString(mJSONData.toString());
        }
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries only a byte and a string, with no file descriptors.
        return 0;
    }


    /**
     * The Parcelable contract requires this static CREATOR so the platform can rebuild instances
     * and arrays from a Parcel.
     */
    public static final Creator<PixabayUserInformation> CREATOR = new Creator<PixabayUserInformation>() {
        @Override
        public PixabayUserInformation createFromParcel(Parcel in) {
            return new PixabayUserInformation(in);
        }

        @Override
        public PixabayUserInformation[] newArray(int size) {
            return new PixabayUserInformation[size];
        }
    };
}
