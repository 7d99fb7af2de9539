package com.tapcrowd.app.utils;

import com.tapcrowd.app.TCApplication;

/** Full URLs of the API's paths, for the calls that don't go through ApiClient's path form. */
public final class ApiUrls {

    public static String getUrl(String path) {
        return ApiClient.baseUrl(TCApplication.getApp()) + path;
    }
}
