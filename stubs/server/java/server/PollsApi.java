/*
 * Stand-in API server: polls, notes and inbox. Notes are kept per user in table
 * "notes" (as the app posts them); "sendNote" keeps the notes it was asked to mail in "sentnotes".
 * A poll's questions (voting/questions) come with their options, each option's share of the votes
 * and whether the asking device has answered; votes (voting/vote) are kept in "votingvotes", one a
 * device and question.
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
        server.on("voting/questions", params -> {
            JsonArray questions = new JsonArray();
            for (JsonElement row : server.rows("votingpollquestions", "votingpollid", params.get("pollid"))) {
                JsonObject question = row.getAsJsonObject().deepCopy();
                JsonArray votes = server.rows("votingvotes", "votingpollquestionid", question.get("questionid").getAsString());
                question.addProperty("answered", "0");
                for (JsonElement vote : votes) {
                    if (vote.getAsJsonObject().get("udid").getAsString().equals(params.get("udid"))) {
                        question.addProperty("answered", "1");
                    }
                }
                question.addProperty("questionvotecount", String.valueOf(votes.size()));
                JsonArray options = new JsonArray();
                for (JsonElement option : server.rows("votingpolloptions", "questionid", question.get("questionid").getAsString())) {
                    JsonObject copy = option.getAsJsonObject().deepCopy();
                    int count = 0;
                    for (JsonElement vote : votes) {
                        count += vote.getAsJsonObject().get("votingpollquestionanswerid").equals(copy.get("id")) ? 1 : 0;
                    }
                    copy.addProperty("percentage", (votes.size() == 0 ? 0 : Math.round(100f * count / votes.size())) + "%");
                    options.add(copy);
                }
                question.add("options", options);
                questions.add(question);
            }
            return ApiServer.ok(questions);
        });
        server.on("voting/vote", params -> {
            JsonObject question = server.first("votingpollquestions", "questionid", String.valueOf(params.get("votingpollquestionid")));
            JsonObject option = server.first("votingpolloptions", "id", String.valueOf(params.get("votingpollquestionanswerid")));
            if (question == null || option == null || !question.get("votingpollid").getAsString().equals(params.get("votingpollid"))
                    || !option.get("questionid").equals(question.get("questionid"))) {
                JsonObject reply = ApiServer.error("voting_error_unknown_answer");
                reply.addProperty("status", "400");
                return reply;
            }
            // A device's vote on a question replaces the one it gave before.
            for (Iterator<JsonElement> it = server.table("votingvotes").iterator(); it.hasNext(); ) {
                JsonObject vote = it.next().getAsJsonObject();
                if (vote.get("votingpollquestionid").equals(question.get("questionid")) && vote.get("udid").getAsString().equals(params.get("udid"))) {
                    it.remove();
                }
            }
            JsonObject vote = new JsonObject();
            for (String field : new String[]{"eventid", "votingpollid", "votingpollquestionid", "votingpollquestionanswerid", "udid"}) {
                vote.addProperty(field, params.get(field));
            }
            server.table("votingvotes").add(vote);
            return ApiServer.ok(vote);
        });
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
            JsonObject stored = server.first("notes", "guid", guid);
            JsonObject note = stored != null ? stored : new JsonObject();
            for (String field : NOTE_FIELDS) {
                note.addProperty(field, params.get(field));
            }
            // a new note is kept once it is whole, so nobody reads it half written
            if (stored == null) {
                server.table("notes").add(note);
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
