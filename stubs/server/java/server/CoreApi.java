/* Stand-in API server: the app's and its events' data (app/get, event/get, appearance/get). */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class CoreApi {

    /** Tables that belong to the app, sent by app/get; every other table goes per event by event/get. */
    static final List<String> APP_TABLES = Arrays.asList("app", "events", "languages", "venues", "notaccessibleevents", "appearance", "checklogin");

    static void register(final ApiServer server) {
        server.on("app/get", params -> {
            String appId = params.get("appid");
            JsonObject app = server.first("app", "id", appId);
            if (app == null) {
                return ApiServer.error("Unknown app " + appId);
            }
            JsonObject reply = new JsonObject();
            reply.add("app", server.rows("app", "id", appId));
            reply.add("events", server.rows("events", "appid", appId));
            reply.add("languages", server.rows("languages", "appid", appId));
            reply.add("venues", server.rows("venues", "appid", appId));
            reply.add("notaccessibleevents", server.rows("notaccessibleevents", "appid", appId));
            JsonArray checklogin = server.rows("checklogin", "appid", appId);
            if (checklogin.size() > 0) {
                reply.add("checklogin", checklogin.get(0));
            }
            return reply;
        });
        server.on("event/get", params -> {
            String eventId = params.get("eventid");
            JsonObject event = server.first("events", "id", eventId);
            if (event == null) {
                return ApiServer.error("Unknown event " + eventId);
            }
            JsonObject reply = new JsonObject();
            for (Map.Entry<String, JsonArray> table : server.tables.entrySet()) {
                if (!APP_TABLES.contains(table.getKey())) {
                    reply.add(table.getKey(), server.rows(table.getKey(), "eventid", eventId));
                }
            }
            JsonArray events = new JsonArray();
            events.add(event);
            reply.add("events", events);
            reply.addProperty("timestamp", event.has("timestamp") ? event.get("timestamp").getAsString() : "0");
            return reply;
        });
        server.on("appearance/get", params -> {
            JsonObject reply = new JsonObject();
            reply.add("appearance", server.rows("appearance", "appid", params.get("appid")));
            reply.add("eventappearance", server.rows("eventappearance", "eventid", String.valueOf(params.get("eventid"))));
            return reply;
        });
    }
}
