/*
 * Parcelable holder for the parameters of a web page request and for the values sent back: title,
 * URL, optional post body, back payload, JS payload and a back-button flag. Every string defaults
 * to "" and the flag defaults to false, so a new WebParam() has no URL. The setters for title, URL
 * and post data return this, so calls can be chained. writeToParcel and the Parcel constructor
 * must keep the same field order, or the values are read into the wrong fields.
 */
package it.nbf.sweetkissfidelity.webview;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

public class WebParam implements Parcelable {
    public enum PaymentType {
        PAYPAL
    }
    String title = "";
    String url = "";
    String postData = "";
    String backPayload = "";
    String jsPayload = "";

    /**
     * This class has no setter for the flag, so it keeps its default of false unless it is read
     * from a parcel.
     */
    boolean showBackButton = false;

    public WebParam() {}

    /**
     * Read order must match writeToParcel: title, url, backPayload, jsPayload, postData,
     * showBackButton.
     */
    protected WebParam(Parcel in) {
        title = in.readString();
        url = in.readString();
        backPayload = in.readString();
        jsPayload = in.readString();
        postData = in.readString();
        // Reads the flag that writeToParcel stores as one byte. Any nonzero value counts as true.
        showBackButton = in.readByte() != 0;
    }

    /**
     * Reads the "WEBACTIVITY_PARAM" extra from the activity's intent. When the extra is missing it
     * returns a fresh instance with default values instead of null.
     */
    public static WebParam fromActivity(Activity activity) {
        WebParam param = activity.getIntent().getParcelableExtra("WEBACTIVITY_PARAM");
        return param == null ? new WebParam() : param;
    }

    public String getTitle() {
        return title;
    }

    public String getBackPayload() {
        return backPayload;
    }

    public String getJsPayload() {
        return jsPayload;
    }

    public String getUrl() {
        return url;
    }

    public String getPostData() {
        return postData;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no special objects, such as file descriptors, are written to the
        // parcel.
        return 0;
    }

    public void setBackPayload(String backPayload) {
        this.backPayload = backPayload;
    }

    public void setJsPayload(String jsPayload) {
        this.jsPayload = jsPayload;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(backPayload);
        dest.writeString(jsPayload);
        dest.writeString(postData);
        // Stores the boolean as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (showBackButton ? 1 : 0));
    }

    /**
     * Returns this so setTitle, setUrl and setPostData can be chained.
     */
    public WebParam setTitle(String title) {
        this.title = title;
        return this;
    }

    public WebParam setUrl(String url) {
        this.url = url;
        return this;
    }

    public WebParam setPostData(String postData) {
        this.postData = postData;
        return this;
    }

    public boolean isShowBackButton() {
        return showBackButton;
    }

    /**
     * Android uses CREATOR to rebuild a WebParam from a Parcel. newArray only allocates an array
     * of null slots.
     */
    public static final Creator<WebParam> CREATOR = new Creator<WebParam>() {
        @Override
        public WebParam createFromParcel(Parcel in) {
            return new WebParam(in);
        }

        @Override
        public WebParam[] newArray(int size) {
            return new WebParam[size];
        }
    };
}
