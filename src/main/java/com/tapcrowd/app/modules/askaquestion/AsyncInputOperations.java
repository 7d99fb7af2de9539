package com.tapcrowd.app.modules.askaquestion;

import android.os.Parcel;
import android.os.Parcelable;

/** One request for a background worker (questions, agenda, polls): its operation code and what it needs. */
public class AsyncInputOperations implements Parcelable {

    private final int code;
    private final Object request;
    /** The SQL of the local rows the request is about (the poll screens give it). */
    private String query;

    public AsyncInputOperations(int code, Object request) {
        this.code = code;
        this.request = request;
    }

    public int getCode() {
        return code;
    }

    public int getOperation() {
        return code;
    }

    public Object getRequest() {
        return request;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(code);
        out.writeValue(request);
    }

    public static final Creator<AsyncInputOperations> CREATOR = new Creator<AsyncInputOperations>() {
        @Override
        public AsyncInputOperations createFromParcel(Parcel in) {
            return new AsyncInputOperations(in.readInt(), in.readValue(AsyncInputOperations.class.getClassLoader()));
        }

        @Override
        public AsyncInputOperations[] newArray(int size) {
            return new AsyncInputOperations[size];
        }
    };
}
