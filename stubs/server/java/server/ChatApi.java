/* Stand-in API server: chat conversations and networking. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

final class ChatApi {

    static void register(final ApiServer server) {
        registerNetworking(server);
        // The event's conversations that the registrant has joined, each with its participants.
        server.on("conversation/get", params -> {
            JsonArray data = new JsonArray();
            for (JsonElement row : server.rows("conversations", "eventid", params.get("eventid"))) {
                JsonObject conversation = withParticipants(server, row.getAsJsonObject());
                if (participantIds(conversation).contains(params.get("registrantid"))) {
                    data.add(conversation);
                }
            }
            return ApiServer.ok(data);
        });
        // A new conversation of the signed-in user with the registrants; with exid=1 (a direct
        // message) an existing one of the two is given instead. Registrants who are not
        // discoverable can't be added.
        server.on("conversation/add", params -> {
            List<String> ids = new ArrayList<>();
            ids.add(params.get("userid"));
            for (JsonElement id : JsonParser.parseString(params.get("registrants")).getAsJsonArray()) {
                JsonObject registrant = server.first("registrant", "id", id.getAsString());
                if (registrant == null || "0".equals(string(registrant, "isdiscoverable"))) {
                    return refused("Registrant not discoverable");
                }
                ids.add(id.getAsString());
            }
            if ("1".equals(params.get("exid"))) {
                for (JsonElement row : server.rows("conversations", "eventid", params.get("eventid"))) {
                    JsonObject conversation = withParticipants(server, row.getAsJsonObject());
                    if (string(conversation, "name").isEmpty() && participantIds(conversation).containsAll(ids)
                            && participantIds(conversation).size() == ids.size()) {
                        return ApiServer.ok(conversation);
                    }
                }
            }
            JsonObject conversation = new JsonObject();
            conversation.addProperty("id", String.valueOf(500 + server.table("conversations").size() + 1));
            conversation.addProperty("eventid", params.get("eventid"));
            conversation.addProperty("name", params.containsKey("name") ? params.get("name") : "");
            conversation.addProperty("pubnubchannelid", params.get("pubnubchannelid"));
            conversation.addProperty("public", "0");
            conversation.addProperty("fromorganizer", "0");
            conversation.addProperty("allowreply", "1");
            server.table("conversations").add(conversation);
            for (String id : ids) {
                JsonObject participant = new JsonObject();
                participant.addProperty("conversationid", conversation.get("id").getAsString());
                participant.addProperty("registrantid", id);
                participant.addProperty("status", "joined");
                server.table("participants").add(participant);
            }
            return ApiServer.ok(withParticipants(server, conversation));
        });
        // The attendees who can be reached by chat whose name has the query in it.
        server.on("registrant/searchChat", params -> {
            JsonArray found = new JsonArray();
            for (JsonElement row : server.table("registrant")) {
                JsonObject registrant = row.getAsJsonObject();
                String name = string(registrant, "firstname") + " " + string(registrant, "name");
                if ("1".equals(string(registrant, "visibleinchat")) && name.toLowerCase().contains(params.get("query").toLowerCase())) {
                    found.add(registrant);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("registrant", found);
            return reply;
        });
    }

    /** Networking: who can be discovered, contact requests, discoverability. */
    static void registerNetworking(final ApiServer server) {
        // The event's discoverable attendees but the user, with their interests when asked for.
        server.on("networking/1.0/contact/discover", params -> {
            JsonArray registrants = new JsonArray();
            JsonArray interests = new JsonArray();
            for (JsonElement row : server.rows("registrant", "eventid", params.get("eventid"))) {
                JsonObject registrant = row.getAsJsonObject();
                if ("1".equals(string(registrant, "isdiscoverable")) && !string(registrant, "id").equals(params.get("userid"))) {
                    registrants.add(registrant);
                    if ("1".equals(params.get("showinterests"))) {
                        interests.addAll(server.rows("interests", "registrantid", string(registrant, "id")));
                    }
                }
            }
            if (registrants.size() == 0) {
                return refused("No registrants found");
            }
            JsonObject data = new JsonObject();
            data.add("registrants", registrants);
            data.add("interests", interests);
            return ApiServer.ok(data);
        });
        // A contact request of the user to the registrant.
        server.on("networking/1.0/contactrequest/send", params -> {
            JsonObject request = new JsonObject();
            request.addProperty("requestid", String.valueOf(server.table("contactrequests").size() + 1));
            request.addProperty("eventid", params.get("eventid"));
            request.addProperty("from", params.get("userid"));
            request.addProperty("registrantid", params.get("registrantid"));
            server.table("contactrequests").add(request);
            return ApiServer.ok(request);
        });
        server.on("networking/1.0/registrant/updatediscoverable", params -> {
            JsonObject registrant = server.first("registrant", "id", String.valueOf(params.get("userid")));
            if (registrant == null) {
                return refused("Unknown registrant");
            }
            registrant.addProperty("isdiscoverable", params.get("discoverable"));
            return ApiServer.ok(new JsonPrimitive("OK"));
        });
    }

    private static JsonObject withParticipants(ApiServer server, JsonObject conversation) {
        JsonObject copy = conversation.deepCopy();
        copy.add("participants", server.rows("participants", "conversationid", conversation.get("id").getAsString()));
        return copy;
    }

    private static List<String> participantIds(JsonObject conversation) {
        List<String> ids = new ArrayList<>();
        for (JsonElement participant : conversation.getAsJsonArray("participants")) {
            if ("joined".equals(string(participant.getAsJsonObject(), "status"))) {
                ids.add(string(participant.getAsJsonObject(), "registrantid"));
            }
        }
        return ids;
    }

    static String string(JsonObject row, String column) {
        return row.has(column) && !row.get(column).isJsonNull() ? row.get(column).getAsString() : "";
    }

    static JsonObject refused(String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "500");
        reply.addProperty("error", error);
        return reply;
    }
}
