package com.tapcrowd.app.utils;

import android.content.Context;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.TCApplication;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;

import session.UserSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import session.UserSession;

/**
 * Calls the event API. Its base URL is the string resource api_base_url, or the system property
 * api.base.url where one is set. Parameters go form-encoded; the reply is JSON text.
 */
public final class ApiClient {

    public static String baseUrl(Context context) {
        String url = System.getProperty("api.base.url");
        return url != null ? url : context.getString(R.string.api_base_url);
    }

    static String encode(List<? extends NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair pair : params) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** Sends the request and returns the reply's text; throws when the server can't be reached. */
    static String send(Context context, String method, String path, List<? extends NameValuePair> params) throws IOException {
        return send(context, method, path, params, null);
    }

    static String send(Context context, String method, String path, List<? extends NameValuePair> params, String content) throws IOException {
        String query = content != null ? content : encode(params);
        boolean get = "GET".equalsIgnoreCase(method);
        URL url = new URL(baseUrl(context) + path + (get && !query.isEmpty() ? "?" + query : ""));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod(get ? "GET" : "POST");
        // The API knows the signed-in user by the session, as a header of every call.
        if (UserSession.getUserId(context) != null) {
            connection.setRequestProperty("X-User-Id", UserSession.getUserId(context));
        }
        if (!get) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(query.getBytes("UTF-8"));
            }
        }
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
        return body.toString("UTF-8");
    }

    public static String get(String path, List<NameValuePair> params, Context context) {
        return request("GET", path, params, context);
    }

    /** GETs a path; null when the server can't be reached. Every call goes as the signed-in user (see send). */
    public static String get(String path, List<NameValuePair> params, Context context, boolean authenticated) {
        return request("GET", path, params, context);
    }

    /** POSTs to a path; "" when the server can't be reached. */
    public static String post(String path, List<? extends NameValuePair> params, Context context) {
        String reply = request(path, new ArrayList<NameValuePair>(params), context);
        return reply == null ? "" : reply;
    }

    /** POSTs a multipart body to a full URL with the given headers; null when the server can't be reached. */
    public static String postMultipart(String url, MultipartEntity entity, Map<String, String> headers) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                entity.writeTo(out);
            }
            try (InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            AppConfig2.Logger.log("ApiClient", url + " failed: " + e);
            return null;
        }
    }

    /** A POST with the body as its content (the parameters then go in the address); without one, as post. */
    public static String post(String path, List<NameValuePair> params, Context context, String body) {
        if (body == null) {
            return post(path, params, context);
        }
        try {
            return send(context, "POST", path + "?" + encode(params), new ArrayList<NameValuePair>(), body);
        } catch (IOException e) {
            AppConfig2.Logger.log("ApiClient", path + " failed: " + e);
            return null;
        }
    }

    /**
     * POSTs to a path with the signed-in user's id (every user's data is asked for under it); the
     * reply, or null when the server can't be reached.
     */
    public static InputStream callApi(String path, List<? extends NameValuePair> params, boolean needsAuth) {
        List<NameValuePair> all = new ArrayList<NameValuePair>(params);
        String userId = UserSession.getUserId(TCApplication.getApp());
        if (userId != null) {
            all.add(new BasicNameValuePair("userid", userId));
        }
        String reply = request(path, all, TCApplication.getApp());
        return reply == null ? null : new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8));
    }

    public static String request(String path, List<NameValuePair> params) {
        return request(path, params, TCApplication.getApp());
    }

    /** POSTs to a path; null when the server can't be reached. */
    public static String request(String path, List<? extends NameValuePair> params, Context context) {
        return request("POST", path, params, context);
    }

    /**
     * POSTs to a path and hands the reply over as a stream; null when the server can't be reached.
     * With auth the parameters carry the user's login and hash, which the caller adds.
     */
    public static InputStream request(String path, List<? extends NameValuePair> params, boolean auth) {
        String reply = request(path, new ArrayList<NameValuePair>(params), TCApplication.getApp());
        return reply == null ? null : new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8));
    }

    public static String request(String method, String path, List<? extends NameValuePair> params, Context context) {
        try {
            return send(context, method, path, params);
        } catch (IOException e) {
            AppConfig2.Logger.log("ApiClient", path + " failed: " + e);
            return null;
        }
    }
}
