/*
 * Stand-in API server: settings, sign-in, profile, push and travel details. Sign-in is a plain
 * stand-in: it accepts the attendees of the data file (table "attendees"), each with the
 * e-mail address and password it lists there, for its event.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

final class ProfileApi {

    /** The profile fields "profile/update" takes. */
    static final String[] PROFILE_FIELDS = {"firstname", "name", "company", "function", "email", "phonenr", "description", "country", "imageurl"};

    /** The password as the app sends it: SHA-256 in hex. */
    static String hash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject notFound(String message) {
        JsonObject reply = ApiServer.error(message);
        reply.addProperty("status", "404");
        return reply;
    }

    /** An attendee as the app sees it: without the password. */
    static JsonObject profile(JsonObject attendee) {
        JsonObject profile = attendee.deepCopy();
        profile.remove("password");
        return profile;
    }

    /** The first row of a table whose columns have the values (name, value, name, value, ...). */
    static JsonObject find(ApiServer server, String table, String... columnsAndValues) {
        for (JsonElement row : server.table(table)) {
            boolean match = true;
            for (int i = 0; i < columnsAndValues.length; i += 2) {
                JsonElement value = row.getAsJsonObject().get(columnsAndValues[i]);
                match &= value != null && value.getAsString().equals(columnsAndValues[i + 1]);
            }
            if (match) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject add(ApiServer server, String table, String prefix, Map<String, String> params, String... columns) {
        JsonObject row = new JsonObject();
        row.addProperty("id", prefix + (server.table(table).size() + 1));
        for (String column : columns) {
            row.addProperty(column, params.get(column));
        }
        server.table(table).add(row);
        return row;
    }

    static void register(final ApiServer server) {
        server.on("user/login", params -> {
            for (JsonElement row : server.rows("attendees", "eventid", params.get("eventid"))) {
                JsonObject attendee = row.getAsJsonObject();
                if (attendee.get("email").getAsString().equalsIgnoreCase(String.valueOf(params.get("login")))
                        && hash(attendee.get("password").getAsString()).equals(params.get("passhash"))) {
                    JsonObject reply = ApiServer.ok(profile(attendee));
                    reply.addProperty("sessionid", UUID.randomUUID().toString());
                    return reply;
                }
            }
            return ApiServer.error("Incorrect login");
        });
        server.on("profile/get", params -> {
            JsonObject attendee = find(server, "attendees", "id", params.get("registrantid"), "eventid", params.get("eventid"));
            return attendee == null ? notFound("Unknown registrant") : ApiServer.ok(profile(attendee));
        });
        server.on("profile/update", params -> {
            JsonObject attendee = find(server, "attendees", "id", params.get("registrantid"), "eventid", params.get("eventid"));
            if (attendee == null) {
                return notFound("Unknown registrant");
            }
            for (String field : PROFILE_FIELDS) {
                if (params.containsKey(field)) {
                    attendee.addProperty(field, params.get(field));
                }
            }
            if (params.containsKey("profilepicture")) {
                attendee.addProperty("imageurl", "pictures/" + attendee.get("id").getAsString() + "/" + params.get("profilepicture"));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "200");
            reply.addProperty("data", "ok");
            return reply;
        });
        server.on("interest/add", params -> {
            JsonObject interest = add(server, "interests", "i", params, "eventid", "registrantid");
            interest.addProperty("name", params.get("interest"));
            interest.addProperty("isdeleted", "0");
            return ApiServer.ok(interest);
        });
        server.on("interest/delete", params -> {
            JsonObject interest = find(server, "interests", "id", params.get("interestid"), "registrantid", params.get("registrantid"));
            if (interest == null) {
                return notFound("Unknown interest");
            }
            interest.addProperty("isdeleted", "1");
            return ApiServer.ok(interest);
        });
        server.on("mood/update", params -> {
            JsonObject mood = find(server, "mood", "eventid", params.get("eventid"), "registrantid", params.get("registrantid"));
            if (mood == null) {
                mood = add(server, "mood", "m", params, "eventid", "registrantid");
            }
            mood.addProperty("name", params.get("mood"));
            mood.addProperty("isdeleted", "0");
            return ApiServer.ok(mood);
        });
        server.on("traveldetail/get", params -> {
            JsonArray details = new JsonArray();
            for (JsonElement row : server.rows("traveldetails", "registrantid", params.get("registrantid"))) {
                if (row.getAsJsonObject().get("eventid").getAsString().equals(params.get("eventid"))) {
                    details.add(row);
                }
            }
            return ApiServer.ok(details);
        });
        server.on("push/register", params -> {
            JsonObject token = find(server, "pushtokens", "eventid", params.get("eventid"), "deviceid", params.get("deviceid"));
            if (token == null) {
                token = add(server, "pushtokens", "p", params, "appid", "eventid", "deviceid", "token");
                token.addProperty("enabled", "1");
            }
            return ApiServer.ok(token);
        });
        server.on("push/enable", params -> setPush(server, params, true));
        server.on("push/disable", params -> setPush(server, params, false));
    }

    static JsonObject setPush(ApiServer server, Map<String, String> params, boolean enabled) {
        JsonObject token = find(server, "pushtokens", "id", params.get("id"), "eventid", params.get("eventid"));
        if (token == null) {
            return notFound("Unknown push token");
        }
        token.addProperty("enabled", enabled ? "1" : "0");
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "200");
        reply.addProperty("id", token.get("id").getAsString());
        reply.addProperty("isdisabled", enabled ? 0 : 1);
        return reply;
    }
}
