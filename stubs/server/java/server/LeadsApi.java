/*
 * Stand-in API server: leaderboard, a registrant's profile and its reports, and leads. The
 * leaderboard ranks the registrants of an event by their points in table "leaderboard"; reports
 * are kept in "reports", leads by their guid in "leads" and lead mails in "leadmails".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class LeadsApi {

    static void register(final ApiServer server) {
        server.on("leaderboard/getresults", params -> {
            List<JsonObject> ranked = new ArrayList<>();
            for (JsonElement row : server.rows("leaderboard", "eventid", params.get("eventid"))) {
                ranked.add(row.getAsJsonObject());
            }
            ranked.sort((a, b) -> Integer.parseInt(b.get("points").getAsString()) - Integer.parseInt(a.get("points").getAsString()));
            int offset = params.containsKey("offset") ? Integer.parseInt(params.get("offset")) : 0;
            int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : ranked.size();
            JsonArray out = new JsonArray();
            for (int i = offset; i < Math.min(ranked.size(), offset + limit); i++) {
                JsonObject registrant = ProfileApi.find(server, "registrant", "id", ranked.get(i).get("registrantid").getAsString(), "eventid", params.get("eventid"));
                JsonObject entry = registrant == null ? new JsonObject() : registrant.deepCopy();
                entry.add("registrantid", ranked.get(i).get("registrantid"));
                entry.add("points", ranked.get(i).get("points"));
                entry.addProperty("position", String.valueOf(i + 1));
                out.add(entry);
            }
            return ApiServer.ok(out);
        });
        server.on("registrant/get", params -> {
            JsonObject registrant = ProfileApi.find(server, "registrant", "id", params.get("registrantid"), "eventid", params.get("eventid"));
            return registrant == null ? ProfileApi.notFound("No such registrant") : ApiServer.ok(registrant);
        });
        server.on("registrant/report", params -> {
            if (ProfileApi.find(server, "registrant", "id", params.get("registrantid"), "eventid", params.get("eventid")) == null) {
                return ProfileApi.notFound("No such registrant");
            }
            return ApiServer.ok(ProfileApi.add(server, "reports", "r", params, "registrantid", "eventid", "userid"));
        });
        server.on("lead/add", params -> {
            JsonObject stored = ProfileApi.find(server, "leads", "guid", params.get("guid"));
            JsonObject lead = stored != null ? stored : new JsonObject();
            for (String column : new String[]{"guid", "eventid", "venueid", "userid"}) {
                lead.addProperty(column, params.get(column));
            }
            lead.addProperty("scannedcode", params.get("leadcode"));
            lead.addProperty("isdeleted", "0");
            // a new lead is kept once it is whole, so nobody reads it half written
            if (stored == null) {
                server.table("leads").add(lead);
            }
            // A badge code may carry a "usr" prefix before the registrant's scan code.
            JsonObject registrant = ProfileApi.find(server, "registrant", "scancode", params.get("leadcode").replaceFirst("^(usr|USR)", ""),
                    "eventid", params.get("eventid"));
            JsonObject data = new JsonObject();
            if (registrant != null) {
                lead.add("scannedregistrantid", registrant.get("id"));
                data.addProperty("table", "registrant");
                data.add("registrant", registrant);
            }
            return ApiServer.ok(data);
        });
        server.on("lead/get", params -> {
            JsonArray leads = new JsonArray();
            for (JsonElement lead : server.rows("leads", "eventid", params.get("eventid"))) {
                if (String.valueOf(params.get("userid")).equals(CheckinApi.text(lead.getAsJsonObject(), "userid"))) {
                    leads.add(lead);
                }
            }
            return ApiServer.ok(leads);
        });
        server.on("lead/mail", params -> {
            if (params.get("email") == null || params.get("email").isEmpty()) {
                return ProfileApi.notFound("No email address");
            }
            return ApiServer.ok(ProfileApi.add(server, "leadmails", "m", params, "eventid", "userid", "email"));
        });
    }
}
