package com.tapcrowd.app.modules.voting;

import com.tapcrowd.app.modules.askaquestion.ParcelableNameValuePair;

import java.util.List;

/** A request of the poll screens to the voting API: its parameters, and whether it goes as the signed-in user. */
public class VotingRequestObject {

    private final List<ParcelableNameValuePair> params;
    private final boolean needsAuth;

    public VotingRequestObject(List<ParcelableNameValuePair> params, boolean needsAuth) {
        this.params = params;
        this.needsAuth = needsAuth;
    }

    public List<ParcelableNameValuePair> getParams() {
        return params;
    }

    public boolean needsAuth() {
        return needsAuth;
    }
}
