/*
 * Stand-in API server: check-in, scavenger hunt and data downloads. Check-ins are kept in
 * the table "checkinlog" and hunt scans in "huntscans" (not sent by event/get; the app downloads
 * them through their own paths).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

final class CheckinApi {

    static JsonObject fail(String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "400");
        reply.addProperty("error", error);
        return reply;
    }

    static String text(JsonObject row, String column) {
        JsonElement value = row.get(column);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** The event a check-in parent (an event, or a session of one) belongs to. */
    static String eventOf(ApiServer server, String parentType, String parentId) {
        if ("session".equals(parentType)) {
            JsonObject session = server.first("sessions", "id", parentId);
            return session == null ? null : text(session, "eventid");
        }
        return parentId;
    }

    static JsonObject registrant(ApiServer server, String eventId, String scancode) {
        for (JsonElement row : server.rows("registrant", "eventid", eventId)) {
            if (scancode != null && scancode.equals(text(row.getAsJsonObject(), "scancode"))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** Each registrant's latest check-in row of a parent, by registrant id. */
    static Map<String, JsonObject> latest(ApiServer server, String parentType, String parentId) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonElement row : server.table("checkinlog")) {
            JsonObject checkin = row.getAsJsonObject();
            if (parentType.equals(text(checkin, "parenttype")) && parentId.equals(text(checkin, "parentid"))) {
                latest.put(text(checkin, "registrantid"), checkin);
            }
        }
        return latest;
    }

    static JsonObject addCheckin(ApiServer server, String eventId, JsonObject registrant, Map<String, String> params, String action) {
        JsonObject checkin = new JsonObject();
        checkin.addProperty("id", String.valueOf(server.table("checkinlog").size() + 1));
        checkin.addProperty("eventid", eventId);
        checkin.addProperty("registrantid", text(registrant, "id"));
        checkin.addProperty("scancode", text(registrant, "scancode"));
        checkin.addProperty("parenttype", params.get("parenttype"));
        checkin.addProperty("parentid", params.get("parentid"));
        checkin.addProperty("timestamp", params.get("timestamp"));
        checkin.addProperty("ctime", String.valueOf(System.currentTimeMillis()));
        checkin.addProperty("action", action);
        checkin.addProperty("ischeckin", "checkin".equals(action) ? "1" : "0");
        server.table("checkinlog").add(checkin);
        return checkin;
    }

    /** A registrant's check-in or check-out of an event or session, by the scanned code. */
    static JsonObject scan(ApiServer server, Map<String, String> params, String action) {
        String eventId = eventOf(server, params.get("parenttype"), params.get("parentid"));
        JsonObject registrant = registrant(server, eventId, params.get("scancode"));
        if (registrant == null) {
            return fail("RESULT_INVALID_REGISTRANT");
        }
        JsonObject last = latest(server, params.get("parenttype"), params.get("parentid")).get(text(registrant, "id"));
        boolean wasIn = last != null && "checkin".equals(text(last, "action"));
        JsonObject checkin = addCheckin(server, eventId, registrant, params, action).deepCopy();
        checkin.addProperty("alreadycheckedin", "checkin".equals(action) && wasIn ? 1 : 0);
        JsonObject data = new JsonObject();
        data.add("registrant", registrant);
        data.add("categories", server.rows("registrantcategory", "registrantid", text(registrant, "id")));
        data.add(action, checkin);
        return ApiServer.ok(data);
    }

    static JsonObject count(String eventId, String sessionId) {
        JsonObject count = new JsonObject();
        count.addProperty("eventid", eventId);
        count.add("sessionid", sessionId == null ? null : new JsonPrimitive(sessionId));
        count.addProperty("checkincount", 0);
        count.addProperty("checkoutcount", 0);
        count.addProperty("incount", 0);
        return count;
    }

    static void add(JsonObject count, String column) {
        count.addProperty(column, count.get(column).getAsInt() + 1);
    }

    /** The rows changed after the app's sync marker, in the page it asks for. */
    static JsonArray changed(JsonArray rows, String column, Map<String, String> params) {
        long marker = Long.parseLong(params.getOrDefault("lastsynctimestamp", "0"));
        int size = Integer.parseInt(params.getOrDefault("pagesize", "500"));
        int page = Integer.parseInt(params.getOrDefault("page", "0"));
        JsonArray newer = new JsonArray();
        for (JsonElement row : rows) {
            String time = text(row.getAsJsonObject(), column);
            if (Long.parseLong(time == null ? "1" : time) > marker) {
                newer.add(row);
            }
        }
        JsonArray out = new JsonArray();
        for (int i = page * size; i < Math.min(newer.size(), (page + 1) * size); i++) {
            out.add(newer.get(i));
        }
        return out;
    }

    static void register(final ApiServer server) {
        server.on("registrant/downloadlist", params -> {
            JsonArray registrants = changed(server.rows("registrant", "eventid", params.get("eventid")), "timestampupdated", params);
            JsonArray categories = new JsonArray();
            for (JsonElement registrant : registrants) {
                categories.addAll(server.rows("registrantcategory", "registrantid", text(registrant.getAsJsonObject(), "id")));
            }
            JsonObject data = new JsonObject();
            data.add("registrants", registrants);
            data.add("registrantcategory", categories);
            return ApiServer.ok(data);
        });
        server.on("myprogram/downloadlist", params -> {
            JsonObject data = new JsonObject();
            data.add("personal", changed(server.rows("personal", "eventid", params.get("eventid")), "timestamplastupdate", params));
            return ApiServer.ok(data);
        });
        server.on("checkin/downloadlist", params -> {
            JsonObject data = new JsonObject();
            data.add("checkins", changed(server.rows("checkinlog", "eventid", params.get("eventid")), "ctime", params));
            return ApiServer.ok(data);
        });
        server.on("scavengerhunt/add", params -> {
            JsonObject scan = new JsonObject();
            for (String column : new String[]{"id", "eventid", "userid", "email", "catalogid"}) {
                scan.addProperty(column, params.get(column));
            }
            scan.addProperty("timestamplastupdate", String.valueOf(System.currentTimeMillis()));
            server.table("huntscans").add(scan);
            return ApiServer.ok(new JsonObject());
        });
        server.on("scavengerhunt/get", params -> ApiServer.ok(changed(server.rows("huntscans", "eventid", params.get("eventid")),
                "timestamplastupdate", params)));
        server.on("checkin/checkinRegistrant", params -> scan(server, params, "checkin"));
        server.on("checkin/checkoutRegistrant", params -> scan(server, params, "checkout"));
        server.on("checkin/delete", params -> {
            JsonArray log = server.table("checkinlog");
            for (int i = 0; i < log.size(); i++) {
                if (String.valueOf(params.get("id")).equals(text(log.get(i).getAsJsonObject(), "id"))) {
                    log.remove(i);
                    return ApiServer.ok(new JsonObject());
                }
            }
            return fail("Unknown check-in " + params.get("id"));
        });
        server.on("checkin/checkoutAllRegistrants", params -> {
            String eventId = eventOf(server, params.get("parenttype"), params.get("parentid"));
            for (JsonObject last : latest(server, params.get("parenttype"), params.get("parentid")).values()) {
                if ("checkin".equals(text(last, "action"))) {
                    addCheckin(server, eventId, last, params, "checkout").addProperty("registrantid", text(last, "registrantid"));
                }
            }
            return ApiServer.ok(new JsonObject());
        });
        server.on("checkin/checkincount", params -> {
            String eventId = params.get("eventid");
            Map<String, JsonObject> counts = new LinkedHashMap<>();
            counts.put("event", count(eventId, null));
            Map<String, Map<String, JsonObject>> parents = new LinkedHashMap<>();
            for (JsonElement row : server.rows("checkinlog", "eventid", eventId)) {
                JsonObject checkin = row.getAsJsonObject();
                String parent = "session".equals(text(checkin, "parenttype")) ? text(checkin, "parentid") : "event";
                JsonObject count = counts.computeIfAbsent(parent, p -> count(eventId, p));
                add(count, "checkin".equals(text(checkin, "action")) ? "checkincount" : "checkoutcount");
                parents.computeIfAbsent(parent, p -> new LinkedHashMap<>()).put(text(checkin, "registrantid"), checkin);
            }
            for (Map.Entry<String, Map<String, JsonObject>> parent : parents.entrySet()) {
                for (JsonObject last : parent.getValue().values()) {
                    if ("checkin".equals(text(last, "action"))) {
                        add(counts.get(parent.getKey()), "incount");
                    }
                }
            }
            JsonArray data = new JsonArray();
            counts.values().forEach(data::add);
            return ApiServer.ok(data);
        });
    }
}
