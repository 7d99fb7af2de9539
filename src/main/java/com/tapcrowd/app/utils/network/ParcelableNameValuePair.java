package com.tapcrowd.app.utils.network;

import org.apache.http.message.BasicNameValuePair;

/** A request parameter, as the API client sends it. */
public class ParcelableNameValuePair extends BasicNameValuePair {

    public ParcelableNameValuePair(String name, String value) {
        super(name, value);
    }
}
