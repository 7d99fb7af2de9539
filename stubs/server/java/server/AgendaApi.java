/*
 * Stand-in API server: my agenda, sessions and meetings. Each attendee's agenda (table myagenda, by
 * registrantid) and meetings (sessions with meeting "1", their participants in persprog) are kept
 * as posted; a session with a capacity is full once that many agendas hold it, and an event whose
 * personalsettings say myagendareadonly "1" refuses changes to agendas.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;

final class AgendaApi {

    static void register(final ApiServer server) {
        server.on("myagenda/get", p -> {
            if (server.first("attendees", "id", p.get("userid")) == null) {
                return fail("401", "Not signed in");
            }
            JsonObject data = new JsonObject();
            String[] tables = {"myagenda", "sessions", "sessiongroups", "tracks", "sessiontracks", "locations", "speakers", "speaker_sessions"};
            for (String table : tables) {
                data.add(table, new JsonArray());
            }
            for (JsonElement row : server.rows("myagenda", "registrantid", p.get("userid"))) {
                JsonObject session = server.first("sessions", "id", text(row, "sessionid"));
                if (session == null || !text(session, "eventid").equals(p.get("eventid"))) {
                    continue;
                }
                data.getAsJsonArray("myagenda").add(row);
                addOnce(data, "sessions", session);
                addOnce(data, "sessiongroups", server.first("sessiongroups", "id", text(session, "sessiongroupid")));
                addOnce(data, "locations", server.first("locations", "id", text(session, "locationid")));
                for (JsonElement track : server.rows("sessiontracks", "sessionid", text(session, "id"))) {
                    addOnce(data, "sessiontracks", track.getAsJsonObject());
                    addOnce(data, "tracks", server.first("tracks", "id", text(track, "trackid")));
                }
                for (JsonElement link : server.rows("speaker_session", "sessionid", text(session, "id"))) {
                    addOnce(data, "speaker_sessions", link.getAsJsonObject());
                    addOnce(data, "speakers", server.first("speakers", "id", text(link, "speakerid")));
                }
            }
            return ApiServer.ok(data);
        });
        server.on("myagenda/add", p -> {
            JsonObject session = server.first("sessions", "id", p.get("sessionid"));
            String refused = refusal(server, p, session);
            if (refused != null) {
                return fail("400", refused);
            }
            JsonObject row = agendaRow(server, p);
            if (row == null) {
                String capacity = text(session, "capacity");
                if (!capacity.isEmpty() && server.rows("myagenda", "sessionid", p.get("sessionid")).size() >= Integer.parseInt(capacity)) {
                    return fail("400", "This session is full");
                }
                row = new JsonObject();
                row.addProperty("id", nextId(server.table("myagenda")));
                row.addProperty("sessionid", p.get("sessionid"));
                row.addProperty("registrantid", p.get("userid"));
                server.table("myagenda").add(row);
            }
            return ApiServer.ok(row);
        });
        server.on("myagenda/remove", p -> {
            String refused = refusal(server, p, server.first("sessions", "id", p.get("sessionid")));
            JsonObject row = agendaRow(server, p);
            if (refused != null || row == null) {
                return fail("400", refused != null ? refused : "This session is not in your agenda");
            }
            server.table("myagenda").remove(row);
            return ApiServer.ok(row);
        });
        server.on("myprogram/sessionAvailability", p -> {
            JsonArray data = new JsonArray();
            for (JsonElement session : server.rows("sessions", "eventid", p.get("eventid"))) {
                String capacity = text(session, "capacity");
                if (!capacity.isEmpty()) {
                    JsonObject availability = new JsonObject();
                    availability.addProperty("id", text(session, "id"));
                    boolean full = server.rows("myagenda", "sessionid", text(session, "id")).size() >= Integer.parseInt(capacity);
                    availability.addProperty("isfull", full ? "1" : "0");
                    data.add(availability);
                }
            }
            return ApiServer.ok(data);
        });
        server.on("meeting/get", p -> {
            if (server.first("attendees", "id", p.get("userid")) == null) {
                return fail("401", "Not signed in");
            }
            JsonArray meetings = new JsonArray();
            for (JsonElement invitation : server.rows("persprog", "attendeeid", p.get("userid"))) {
                JsonObject session = server.first("sessions", "id", text(invitation, "sessionid"));
                if (session == null || !"1".equals(text(session, "meeting")) || !text(session, "eventid").equals(p.get("eventid"))) {
                    continue;
                }
                JsonObject meeting = session.deepCopy();
                JsonArray participants = new JsonArray();
                for (JsonElement row : server.rows("persprog", "sessionid", text(session, "id"))) {
                    JsonObject participant = row.getAsJsonObject().deepCopy();
                    participant.add("attendee", server.first("attendees", "id", text(row, "attendeeid")));
                    participants.add(participant);
                }
                meeting.add("participants", participants);
                meetings.add(meeting);
            }
            JsonObject data = new JsonObject();
            data.add("meetings", meetings);
            return ApiServer.ok(data);
        });
        server.on("meeting/add", p -> {
            if (server.first("attendees", "id", p.get("userid")) == null) {
                return fail("401", "Not signed in");
            }
            String[] invitees = p.getOrDefault("invitees", "").split(",");
            for (String invitee : invitees) {
                if (server.first("attendees", "id", invitee) == null) {
                    return fail("400", "Unknown invitee " + invitee);
                }
            }
            String start = p.getOrDefault("startdate", "");
            String end = p.getOrDefault("enddate", "");
            if (start.length() < 16 || end.length() < 16) {
                return fail("400", "Give the meeting's start and end");
            }
            JsonObject meeting = new JsonObject();
            meeting.addProperty("id", nextId(server.table("sessions")));
            meeting.addProperty("eventid", p.get("eventid"));
            meeting.addProperty("name", p.get("title"));
            meeting.addProperty("description", p.get("message"));
            meeting.addProperty("location", p.get("location"));
            meeting.addProperty("startdate", start);
            meeting.addProperty("enddate", end);
            meeting.addProperty("date", start.substring(0, 10));
            meeting.addProperty("starttime", start.substring(11, 16));
            meeting.addProperty("endtime", end.substring(11, 16));
            meeting.addProperty("meeting", "1");
            server.table("sessions").add(meeting);
            server.table("persprog").add(participant(meeting, p.get("userid"), "owner", "confirmed"));
            for (String invitee : invitees) {
                server.table("persprog").add(participant(meeting, invitee, "invitee", "awaiting response"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("id", text(meeting, "id"));
            return ApiServer.ok(data);
        });
        server.on("meeting/respond", p -> {
            for (JsonElement row : server.rows("persprog", "sessionid", p.get("meetingid"))) {
                if (text(row, "attendeeid").equals(p.get("userid"))) {
                    row.getAsJsonObject().addProperty("meetingstatus", "1".equals(p.get("accept")) ? "confirmed" : "declined");
                    row.getAsJsonObject().addProperty("comment", p.get("comment"));
                    return ApiServer.ok(row);
                }
            }
            return fail("400", "You are not invited to this meeting");
        });
    }

    /** Why the user's agenda can't take or lose the session, or null when it can. */
    private static String refusal(ApiServer server, Map<String, String> p, JsonObject session) {
        if (server.first("attendees", "id", p.get("userid")) == null) {
            return "Not signed in";
        }
        if (session == null || !text(session, "eventid").equals(p.get("eventid"))) {
            return "Unknown session";
        }
        for (JsonElement settings : server.rows("personalsettings", "eventid", p.get("eventid"))) {
            if ("1".equals(text(settings, "myagendareadonly"))) {
                return "Your agenda can't be changed";
            }
        }
        return null;
    }

    private static JsonObject agendaRow(ApiServer server, Map<String, String> p) {
        for (JsonElement row : server.rows("myagenda", "sessionid", p.get("sessionid"))) {
            if (text(row, "registrantid").equals(p.get("userid"))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject participant(JsonObject meeting, String attendeeId, String role, String status) {
        JsonObject row = new JsonObject();
        row.addProperty("sessionid", text(meeting, "id"));
        row.addProperty("eventid", text(meeting, "eventid"));
        row.addProperty("attendeeid", attendeeId);
        row.addProperty("meetingrole", role);
        row.addProperty("meetingstatus", status);
        row.addProperty("mandatory", "0");
        row.addProperty("origin", "api");
        return row;
    }

    private static void addOnce(JsonObject data, String table, JsonObject row) {
        if (row != null && !data.getAsJsonArray(table).contains(row)) {
            data.getAsJsonArray(table).add(row);
        }
    }

    private static String nextId(JsonArray rows) {
        long max = 0;
        for (Iterator<JsonElement> it = rows.iterator(); it.hasNext(); ) {
            try {
                max = Math.max(max, Long.parseLong(text(it.next(), "id")));
            } catch (NumberFormatException e) {
                // ids that are no number don't count
            }
        }
        return String.valueOf(max + 1);
    }

    private static String text(JsonElement row, String column) {
        JsonElement value = row == null ? null : row.getAsJsonObject().get(column);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject fail(String status, String message) {
        JsonObject reply = ApiServer.error(message);
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }
}
