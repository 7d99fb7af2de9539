/*
 * Stand-in API server: polls, notes and inbox. Notes are kept per user in table
 * "notes" (as the app posts them); "sendNote" keeps the notes it was asked to mail in "sentnotes".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Iterator;

final class PollsApi {

    private static final String[] NOTE_FIELDS = {"userid", "guid", "object", "objectid", "title", "message", "eventid", "venueid"};

    static void register(final ApiServer server) {
        server.on("getNotes", params -> {
            JsonObject reply = new JsonObject();
            reply.add("notes", server.rows("notes", "userid", String.valueOf(params.get("userid"))));
            return reply;
        });
        server.on("addNote", params -> {
            String guid = params.get("guid");
            if (guid == null || guid.isEmpty() || params.get("userid") == null) {
                return ApiServer.error("A note needs a guid and a user");
            }
            JsonObject note = server.first("notes", "guid", guid);
            if (note == null) {
                note = new JsonObject();
                server.table("notes").add(note);
            }
            for (String field : NOTE_FIELDS) {
                note.addProperty(field, params.get(field));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "200");
            reply.add("note", note);
            return reply;
        });
        server.on("removeNote", params -> {
            int removed = 0;
            for (Iterator<JsonElement> it = server.table("notes").iterator(); it.hasNext(); ) {
                if (it.next().getAsJsonObject().get("guid").getAsString().equals(params.get("guid"))) {
                    it.remove();
                    removed++;
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "200");
            reply.addProperty("removed", removed);
            return reply;
        });
        server.on("sendNote", params -> {
            if (params.get("email") == null || params.get("email").isEmpty()) {
                return ApiServer.error("No email address");
            }
            JsonObject mail = new JsonObject();
            mail.addProperty("email", params.get("email"));
            mail.add("notes", JsonParser.parseString(params.get("notes")).getAsJsonArray());
            server.table("sentnotes").add(mail);
            return mail;
        });
    }
}
