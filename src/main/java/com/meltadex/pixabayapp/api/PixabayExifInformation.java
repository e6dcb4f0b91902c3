/*
 * Wraps the JSON object of Exif fields returned for one image and exposes each field through a
 * string getter, so callers read values by key without handling JSONException themselves. A
 * missing key makes a getter print the stack trace and return null. The class is Parcelable:
 * writeToParcel writes a presence byte and then the JSON as text, and the parcel constructor reads
 * them back in that order and parses the text again.
 */
package com.meltadex.pixabayapp.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model object for Exif data. This is mostly just a wrapper around the generic JSONObject
 * containing all the data, with accessors for the individual fields.
 *
 * String fields that are not set return null.
 */
public class PixabayExifInformation implements Parcelable {
    /**
     * Must be non-null before any getter or setter is called; a null value is only kept as-is
     * across parceling.
     */
    private JSONObject mJSONData = null;

    public PixabayExifInformation(JSONObject pJSONData) {
        mJSONData = pJSONData;
    }

    /**
     * Serializes the whole object with four-space indentation, then looks up the nested object
     * stored under message and serializes that too; a missing or non-object key is caught and
     * printed, and both serialized strings are discarded.
     */
    public void triggerExifDataError(String message) {
        try {
            mJSONData.toString(4);
            mJSONData.getJSONObject(message).toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0, not null, when the key is missing or its value cannot be read as an int, because
     * the exception is swallowed and the initial value stays.
     */
    private Integer getIntegerFromJSON(String key) {
        Integer res = 0;
        try {
            res = mJSONData.getInt(key);
        } catch (JSONException ignored) {}
        return res;
    }

    /**
     * Unlike the integer helper, a missing key leaves res at null and prints the stack trace,
     * which is what every public getter below returns in that case.
     */
    private String getStringFromJSON(String key) {
        String res = null;
        try {
            res = mJSONData.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Replaces any existing value under key; a failure is printed and the data is left as it was.
     */
    private void setIntegerInJSON(String key, Integer number) {
        try {
            mJSONData.put(key, number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each getter reads one fixed key; for example, a response without exposure_time makes
     * getExposureTime return null.
     */
    public String getExposureTime() {
        return getStringFromJSON("exposure_time");
    }

    public String getCreationDate() {
        return getStringFromJSON("creation_date");
    }

    public String getLens() {
        return getStringFromJSON("lens");
    }

    public String getAperture() {
        return getStringFromJSON("aperture");
    }

    public String getFocalLength() {
        return getStringFromJSON("focal_length");
    }

    public String getManufacturer() {
        return getStringFromJSON("manufacturer");
    }

    public String getAltitude() {
        return getStringFromJSON("altitude");
    }

    public String getFlash() {
        return getStringFromJSON("flash");
    }

    public String getLongitude() {
        return getStringFromJSON("longitude");
    }

    public String getCameraModel() {
        return getStringFromJSON("camera_model");
    }

    public String getIso() {
        return getStringFromJSON("iso");
    }

    public String getLatitude() {
        return getStringFromJSON("latitude");
    }

    public String getTags() {
        return getStringFromJSON("tags");
    }

    /**
     * Reads fields in the same order writeToParcel writes them: the flag byte first, then the JSON
     * text only when the flag is nonzero. If the text fails to parse, mJSONData stays null.
     */
    protected PixabayExifInformation(Parcel in) {
        if (in.readByte() == 0) {
            mJSONData = null;
        } else {
            String data = in.readString();
            try {
                mJSONData = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag byte lets a null object survive the round trip, since no text is written for
        // it.
        if (mJSONData == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeString(mJSONData.toString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this creator; Android uses it to rebuild instances through the parcel
     * constructor.
     */
    public static final Parcelable.Creator<PixabayExifInformation> CREATOR = new Parcelable.Creator<PixabayExifInformation>() {
        @Override
        public PixabayExifInformation createFromParcel(Parcel in) {
            return new PixabayExifInformation(in);
        }

        @Override
        public PixabayExifInformation[] newArray(int size) {
            return new PixabayExifInformation[size];
        }
    };
}
