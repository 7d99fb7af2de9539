package com.tapcrowd.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** A poll as the voting API lists it; it goes to the poll's screens as an extra. */
public class PollObject implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    /** "1" when the results open once the last question is answered. */
    @SerializedName("showresults")
    private String showResults;

    /** Shown after the last answer; may be empty. */
    @SerializedName("message")
    private String message;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getShowResults() {
        return showResults;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(showResults);
        out.writeString(message);
    }

    public static final Creator<PollObject> CREATOR = new Creator<PollObject>() {
        @Override
        public PollObject createFromParcel(Parcel in) {
            PollObject poll = new PollObject();
            poll.id = in.readString();
            poll.title = in.readString();
            poll.showResults = in.readString();
            poll.message = in.readString();
            return poll;
        }

        @Override
        public PollObject[] newArray(int size) {
            return new PollObject[size];
        }
    };
}
