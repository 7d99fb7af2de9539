package com.tapcrowd.app.modules.askaquestion;

import android.os.Parcel;
import android.os.Parcelable;

import com.tapcrowd.app.utils.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * A question request: either local SQL to run, or API parameters (auth: the call acts for the
 * signed-in user). A question list fetched for it is kept here.
 */
public class QuestionRequestObject implements Parcelable {

    private String query;
    private List<ParcelableNameValuePair> params = new ArrayList<>();
    private boolean auth;
    private List<Record> questions;

    public QuestionRequestObject(String query) {
        this.query = query;
    }

    public QuestionRequestObject(List<ParcelableNameValuePair> params, boolean auth) {
        this.params = params;
        this.auth = auth;
    }

    public String getQuery() {
        return query;
    }

    public List<ParcelableNameValuePair> getParams() {
        return params;
    }

    public boolean getAuth() {
        return auth;
    }

    public void setQuestions(List<Record> questions) {
        this.questions = questions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(query);
        out.writeTypedList(params);
        out.writeInt(auth ? 1 : 0);
    }

    public static final Creator<QuestionRequestObject> CREATOR = new Creator<QuestionRequestObject>() {
        @Override
        public QuestionRequestObject createFromParcel(Parcel in) {
            QuestionRequestObject request = new QuestionRequestObject(in.readString());
            in.readTypedList(request.params, ParcelableNameValuePair.CREATOR);
            request.auth = in.readInt() == 1;
            return request;
        }

        @Override
        public QuestionRequestObject[] newArray(int size) {
            return new QuestionRequestObject[size];
        }
    };
}
