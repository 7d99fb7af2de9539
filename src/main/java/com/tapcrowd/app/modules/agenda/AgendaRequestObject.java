package com.tapcrowd.app.modules.agenda;

import com.tapcrowd.app.modules.askaquestion.ParcelableNameValuePair;

import java.util.List;

/** One request to the agenda service: its API parameters, or the SQL of a local query. */
public class AgendaRequestObject {

    private final List<ParcelableNameValuePair> params;
    private final boolean needsAuth;
    /** The session to add once a removal has gone through. */
    private String sessionId;
    private String query;

    public AgendaRequestObject(List<ParcelableNameValuePair> params, boolean needsAuth) {
        this.params = params;
        this.needsAuth = needsAuth;
    }

    public List<ParcelableNameValuePair> getParams() {
        return params;
    }

    public boolean needsAuth() {
        return needsAuth;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getQuery() {
        return query;
    }
}
