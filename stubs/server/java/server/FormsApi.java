/*
 * Stand-in API server: forms and their submissions. It serves the forms of the data files with
 * their screens, fields and options (form/get), and keeps what is submitted (table
 * "submittedforms", one row per submission with the path it came by): form/submit for the app's
 * forms, leadform/submit and submitForm for the older forms, with and without a scanned lead.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

final class FormsApi {

    static final String SUBMISSIONS = "submittedforms";

    static void register(final ApiServer server) {
        server.on("form/get", params -> {
            JsonObject form = params.containsKey("launcherid")
                    ? server.first("forms", "launcherid", params.get("launcherid"))
                    : linkedForm(server, params.get("linkedobjectid"));
            if (form == null) {
                return status("404", "Unknown form");
            }
            JsonArray screens = server.rows("formscreens", "formid", id(form));
            JsonArray fields = new JsonArray();
            for (JsonElement screen : screens) {
                fields.addAll(server.rows("formfields", "formscreenid", id(screen)));
            }
            JsonArray options = new JsonArray();
            for (JsonElement field : fields) {
                options.addAll(server.rows("formfieldoptions", "formfieldid", id(field)));
            }
            JsonObject data = new JsonObject();
            data.add("form", form);
            data.add("formscreens", screens);
            data.add("formfields", fields);
            data.add("formfieldoptions", options);
            JsonObject reply = status("200", null);
            reply.add("data", data);
            return reply;
        });
        server.on("form/submit", params -> {
            JsonObject form = server.first("forms", "id", params.get("formid"));
            if (form == null) {
                return status("404", "Unknown form");
            }
            if (!form.has("allowmutliplesubmissions") || !"yes".equals(form.get("allowmutliplesubmissions").getAsString())) {
                for (JsonElement row : server.rows(SUBMISSIONS, "formid", id(form))) {
                    if (params.get("deviceid").equals(row.getAsJsonObject().get("deviceid").getAsString())) {
                        return status("400", "Multiple submission not allowed.");
                    }
                }
            }
            JsonObject reply = status("200", null);
            reply.addProperty("data", keep(server, "form/submit", params));
            return reply;
        });
        server.on("leadform/submit", params -> {
            if (server.first("forms", "id", params.get("formid")) == null) {
                return status("404", "Unknown form");
            }
            keep(server, "leadform/submit", params);
            return status("200", null);
        });
        // The older form client reads this reply as text: "ERROR..." means it was not taken.
        server.on("submitForm", params -> {
            if (server.first("forms", "id", params.get("formid")) == null) {
                return new JsonPrimitive("ERROR unknown form " + params.get("formid"));
            }
            return new JsonPrimitive(keep(server, "submitForm", params));
        });
    }

    /** The form that a linked object (such as a session) leads to. */
    private static JsonObject linkedForm(ApiServer server, String linkedObjectId) {
        JsonObject link = server.first("linkedobject", "id", String.valueOf(linkedObjectId));
        return link == null ? null : server.first("forms", "id", link.get("destinationitemid").getAsString());
    }

    /** Stores a submission with everything posted; its new id is returned. */
    private static String keep(ApiServer server, String path, Map<String, String> params) {
        JsonArray kept = server.table(SUBMISSIONS);
        JsonObject row = new JsonObject();
        String id = String.valueOf(kept.size() + 1);
        row.addProperty("id", id);
        row.addProperty("path", path);
        for (Map.Entry<String, String> param : params.entrySet()) {
            row.addProperty(param.getKey(), param.getValue());
        }
        kept.add(row);
        return id;
    }

    private static String id(JsonElement row) {
        return row.getAsJsonObject().get("id").getAsString();
    }

    private static JsonObject status(String status, String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        if (error != null) {
            reply.addProperty("error", error);
        }
        return reply;
    }
}
