package com.tapcrowd.app.utils.network;

import org.apache.http.NameValuePair;

/** One parameter of an API request. */
public class ParcelableNameValuePair implements NameValuePair {

    private final String name;
    private final String value;

    public ParcelableNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
