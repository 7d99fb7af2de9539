/*
 * Stand-in API server: questions (question/*), ratings and reviews (rating/*). Questions, votes,
 * answers, moderation states and ratings are kept in the server's tables as they are posted.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Installs handlers on the given ApiServer through register, so nothing answers these paths until
 * register has been called once. The handlers share the server's "question", "questionvote" and
 * "ratingreview" tables, and read "registrant" and the event's settings rows. New ids are the
 * table size plus one. Moderation and answer paths check only the first entry of the caller's
 * comma-separated reg_roles. Each handler builds its reply through reply(), as a status and error
 * message with an optional data element.
 */
final class QuestionsApi {

    /** The new moderation state of each moderation path. */
    private static final String[][] STATES = {
            {"approve", "approved"}, {"deny", "denied"}, {"sendtospeaker", "senttospeaker"}, {"pullbackfromspeaker", "approved"}};

    static void register(final ApiServer server) {
        server.on("question/add", params -> {
            if (str(params.get("description")).isEmpty()) {
                return reply("400", "Please type a question.", null);
            }
            JsonObject settings = server.first("questionsettings", "eventid", str(params.get("eventid")));
            boolean moderated = settings != null && !"none".equals(get(settings, "moderation"));
            JsonObject question = new JsonObject();
            question.addProperty("question_questionid", String.valueOf(server.table("question").size() + 1));
            question.addProperty("question_eventid", str(params.get("eventid")));
            question.addProperty("question_sessionid", str(params.get("sessionid")));
            question.addProperty("question_speakerid", str(params.get("speakerid")));
            question.addProperty("question_registrantid", str(params.get("registrant")));
            question.addProperty("question_askedbyname", str(params.get("askbyname")));
            question.addProperty("question_askedbycompany", str(params.get("askbycompany")));
            question.addProperty("question_description", params.get("description"));
            question.addProperty("question_anonymous", "1".equals(params.get("anonymous")) ? "1" : "0");
            question.addProperty("question_questionstatus", moderated ? "pending" : "approved");
            question.addProperty("question_isanswered", "0");
            question.addProperty("question_answer", "");
            question.addProperty("question_answeredtimestamp", "");
            question.addProperty("question_showonexternalscreen", "0");
            question.addProperty("question_isdeleted", "0");
            question.addProperty("question_timestampcreated", now());
            server.table("question").add(question);
            return reply("200", "", data(question));
        });
        server.on("question/get", params -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement row : server.table("question")) {
                JsonObject q = row.getAsJsonObject();
                boolean asked = params.containsKey("qId") ? get(q, "question_questionid").equals(params.get("qId"))
                        : params.containsKey("sessionid") ? get(q, "question_sessionid").equals(params.get("sessionid"))
                        : get(q, "question_speakerid").equals(str(params.get("speakerid")));
                boolean shown = "1".equals(params.get("moderated")) || !get(q, "question_questionstatus").matches("pending|denied");
                if (asked && shown && "0".equals(get(q, "question_isdeleted"))) {
                    found.add(q);
                }
            }
            if ("popular".equals(params.get("viewtype"))) {
                found.sort((a, b) -> likes(server, b, "like") - likes(server, a, "like"));
            } else {
                found.sort((a, b) -> get(b, "question_timestampcreated").compareTo(get(a, "question_timestampcreated")));
            }
            int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
            int end = Math.min(found.size(), offset + Integer.parseInt(params.getOrDefault("limit", "20")));
            JsonArray questions = new JsonArray();
            JsonObject registrants = new JsonObject();
            for (JsonObject q : found.subList(Math.min(offset, end), end)) {
                JsonObject copy = q.deepCopy();
                copy.addProperty("like_count", String.valueOf(likes(server, q, "like")));
                copy.addProperty("dislike_count", String.valueOf(likes(server, q, "dislike")));
                JsonObject own = vote(server, get(q, "question_questionid"), str(params.get("registrant")));
                copy.addProperty("like_dislike", own == null ? "" : get(own, "vote"));
                questions.add(copy);
                JsonObject asker = server.first("registrant", "id", get(q, "question_registrantid"));
                if (asker != null && "0".equals(get(q, "question_anonymous"))) {
                    registrants.add(get(asker, "id"), registrant(asker));
                }
            }
            JsonObject data = new JsonObject();
            data.add("question", questions);
            data.add("registrant", registrants);
            return reply("200", "", data);
        });
        for (final String[] vote : new String[][]{{"addlike", "like"}, {"adddislike", "dislike"}, {"removelike", null}, {"removedislike", null}}) {
            server.on("question/" + vote[0], params -> {
                JsonObject question = question(server, params);
                if (question == null || str(params.get("registrant")).isEmpty()) {
                    return reply("400", question == null ? "Question not found." : "Please log in.", null);
                }
                JsonObject own = vote(server, get(question, "question_questionid"), params.get("registrant"));
                if (own != null) {
                    server.table("questionvote").remove(own);
                }
                if (vote[1] != null) {
                    own = new JsonObject();
                    own.addProperty("questionid", get(question, "question_questionid"));
                    own.addProperty("registrant", params.get("registrant"));
                    own.addProperty("vote", vote[1]);
                    server.table("questionvote").add(own);
                }
                JsonObject data = data(question);
                data.addProperty("registrant", params.get("registrant"));
                data.addProperty("likecount", String.valueOf(likes(server, question, "like")));
                data.addProperty("dislikecount", String.valueOf(likes(server, question, "dislike")));
                return reply("200", "", data);
            });
        }
        for (final String[] state : STATES) {
            server.on("question/" + state[0], params -> change(server, params, "moderator", "question_questionstatus", state[1], "questionstatus"));
        }
        server.on("question/markanswered", params -> change(server, params, "moderator|speaker", "question_isanswered", "1", "isanswered"));
        server.on("question/markunanswered", params -> change(server, params, "moderator|speaker", "question_isanswered", "0", "isanswered"));
        server.on("question/showonexternalscreen", params -> change(server, params, "moderator", "question_showonexternalscreen", "1", null));
        server.on("question/removedfromexternalscreen", params -> change(server, params, "moderator", "question_showonexternalscreen", "0", null));
        server.on("question/delete", params -> change(server, params, "moderator|speaker", "question_isdeleted", "1", null));
        server.on("question/answer", params -> {
            JsonObject reply = change(server, params, "speaker", "question_isanswered", "1", "isanswered");
            JsonObject question = question(server, params);
            if (reply.has("data")) {
                question.addProperty("question_answer", str(params.get("answer")));
                question.addProperty("question_answeredtimestamp", now());
                reply.addProperty("answer", get(question, "question_answer"));
                reply.addProperty("answeredtimestamp", get(question, "question_answeredtimestamp"));
            }
            return reply;
        });

        server.on("rating/add", params -> {
            String[] target = target(params);
            if (target == null) {
                return reply("400", "No speaker or session.", null);
            }
            if (!own(server, target, params).isEmpty()) {
                return reply("400", "Already rated.", null);
            }
            JsonObject settings = server.first("ratingsnreviewssettings", "eventid", str(params.get("eventid")));
            boolean moderated = settings != null && "1".equals(get(settings, target[0].equals("rr_speakerid") ? "speakermoderation" : "sessionmoderation"));
            JsonObject rating = new JsonObject();
            rating.addProperty("rr_id", String.valueOf(server.table("ratingreview").size() + 1));
            rating.addProperty("rr_eventid", str(params.get("eventid")));
            rating.addProperty(target[0], target[1]);
            rating.addProperty("rr_registrantid", str(params.get("registrantid")));
            rating.addProperty("rr_udid", str(params.get("udid")));
            rating.addProperty("rr_anonymous", str(params.get("anonymous")));
            rating.addProperty("rr_score", str(params.get("score")));
            rating.addProperty("rr_review", str(params.get("review")));
            rating.addProperty("rr_ratingreviewstatus", moderated && params.containsKey("review") ? "pending" : "approved");
            rating.addProperty("rr_timestampcreated", now());
            server.table("ratingreview").add(rating);
            return reply("200", "", null);
        });
        server.on("rating/results", params -> {
            String[] target = target(params);
            int[] counts = new int[6];
            float total = 0;
            for (JsonObject rating : ratings(server, target)) {
                if (!get(rating, "rr_score").isEmpty()) {
                    float score = Float.parseFloat(get(rating, "rr_score"));
                    counts[Math.round(score)]++;
                    counts[0]++;
                    total += score;
                }
            }
            List<JsonObject> own = own(server, target, params);
            JsonObject data = new JsonObject();
            data.addProperty("averagerating", counts[0] == 0 ? "0" : String.format(Locale.US, "%.1f", total / counts[0]));
            data.addProperty("numberofrates", String.valueOf(counts[0]));
            data.addProperty("ownrating", own.isEmpty() ? "" : get(own.get(0), "rr_score"));
            data.addProperty("ratingstatus", own.isEmpty() ? "" : get(own.get(0), "rr_ratingreviewstatus"));
            for (int star = 1; star <= 5; star++) {
                data.addProperty("rated_" + star, String.valueOf(counts[star]));
            }
            return reply("200", "", data);
        });
        server.on("rating/reviews", params -> {
            String[] target = target(params);
            boolean mine = params.containsKey("registrantid") || params.containsKey("udid");
            JsonArray reviews = new JsonArray();
            for (JsonObject rating : mine ? own(server, target, params) : ratings(server, target)) {
                if (mine || !get(rating, "rr_review").isEmpty()) {
                    JsonObject review = new JsonObject();
                    review.add("ratings", rating);
                    JsonObject author = server.first("registrant", "id", get(rating, "rr_registrantid"));
                    if (author != null && !"1".equals(get(rating, "rr_anonymous"))) {
                        JsonObject registrant = new JsonObject();
                        for (String column : new String[]{"firstname", "name", "company", "imageurl"}) {
                            registrant.addProperty("reg_" + column, get(author, column));
                        }
                        review.add("registrant", registrant);
                    }
                    reviews.add(review);
                }
            }
            return reply("200", "", reviews);
        });
    }

    /** Sets a question's column, for a registrant whose first role is one of those given. */
    private static JsonObject change(ApiServer server, Map<String, String> params, String roles, String column, String value, String replyName) {
        JsonObject question = question(server, params);
        if (question == null) {
            return reply("400", "Question not found.", null);
        }
        JsonObject registrant = server.first("registrant", "id", str(params.get("registrant")));
        if (registrant == null || !get(registrant, "reg_roles").split(",")[0].matches(roles)) {
            return reply("400", "Not allowed.", null);
        }
        question.addProperty(column, value);
        JsonObject data = data(question);
        if (replyName != null) {
            data.addProperty(replyName, value);
        }
        return reply("200", "", data);
    }

    private static JsonObject question(ApiServer server, Map<String, String> params) {
        return server.first("question", "question_questionid", str(params.get("questionid")));
    }

    private static JsonObject vote(ApiServer server, String questionId, String registrant) {
        for (JsonElement vote : server.rows("questionvote", "questionid", questionId)) {
            if (get(vote.getAsJsonObject(), "registrant").equals(registrant)) {
                return vote.getAsJsonObject();
            }
        }
        return null;
    }

    private static int likes(ApiServer server, JsonObject question, String kind) {
        int count = 0;
        for (JsonElement vote : server.rows("questionvote", "questionid", get(question, "question_questionid"))) {
            count += kind.equals(get(vote.getAsJsonObject(), "vote")) ? 1 : 0;
        }
        return count;
    }

    private static JsonObject registrant(JsonObject row) {
        JsonObject registrant = new JsonObject();
        for (String column : new String[]{"id", "eventid", "name", "firstname", "imageurl", "email", "company"}) {
            registrant.addProperty("registrant_" + column, get(row, column));
        }
        return registrant;
    }

    /** The column and id of what a rating is for: a speaker or a session. */
    private static String[] target(Map<String, String> params) {
        return params.containsKey("speakerid") ? new String[]{"rr_speakerid", params.get("speakerid")}
                : params.containsKey("sessionid") ? new String[]{"rr_sessionid", params.get("sessionid")} : null;
    }

    private static List<JsonObject> ratings(ApiServer server, String[] target) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement row : server.rows("ratingreview", target[0], target[1])) {
            found.add(row.getAsJsonObject());
        }
        return found;
    }

    /** The ratings that the registrant (or, without one, the device) gave the target. */
    private static List<JsonObject> own(ApiServer server, String[] target, Map<String, String> params) {
        boolean byRegistrant = !str(params.get("registrantid")).isEmpty();
        String who = byRegistrant ? params.get("registrantid") : str(params.get("udid"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject rating : ratings(server, target)) {
            if (!who.isEmpty() && get(rating, byRegistrant ? "rr_registrantid" : "rr_udid").equals(who)) {
                found.add(rating);
            }
        }
        return found;
    }

    private static JsonObject data(JsonObject question) {
        JsonObject data = new JsonObject();
        data.addProperty("questionid", get(question, "question_questionid"));
        return data;
    }

    private static JsonObject reply(String status, String error, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("error", error);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static String get(JsonObject row, String column) {
        JsonElement value = row.get(column);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String str(String value) {
        return value == null ? "" : value;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
