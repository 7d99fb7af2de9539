/*
 * Syncs locally stored note rows with a remote API, running each operation on its own background
 * thread. Each public entry point builds a Thread subclass and starts it. Each task collects
 * name/value parameters, including the app id, and passes them to ApiClient.request. Sending turns
 * a stored plural type into a singular object name; fetching turns server names back into plurals
 * and upserts rows by guid. Bulk sending calls the single-note task's run directly, so the notes
 * go out one after another on one thread.
 */
package app.notes;

import android.content.ContentValues;
import android.content.Context;

import app.db.TapcrowdDatabase;
import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.Record;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import session.UserSession;

public class NoteSync
{
    /**
     * Fire-and-forget: the caller gets no result and no signal when the request ends.
     */
    public static void sendNote(Context ctx, String userId, Record note)
    {
        new SendNoteTask(ctx, userId, note).start();
    }

    public static void fetchNotes(Context ctx, String userId)
    {
        // Passes a null callback, so nothing is notified when the fetch ends.
        fetchNotesThen(ctx, userId, null);
    }

    public static void sendAllNotes(Context ctx)
    {
        new SendAllNotesTask(ctx).start();
    }

    public static void uploadNotes(Context ctx)
    {
        new UploadNotesTask(ctx).start();
    }

    public static void removeNote(Context ctx, Record note)
    {
        new RemoveNoteTask(ctx, note).start();
    }

    public static void fetchNotesThen(Context ctx, String userId, NotesCallback callback)
    {
        // A null user id returns silently: no thread starts and any callback is never invoked.
        if (userId == null)
        {
            return;
        }
        new FetchNotesTask(ctx, userId, callback).start();
    }

    /**
     * Asks the server to remove a note identified only by its guid; the local note table is not
     * touched here.
     */
    private static class RemoveNoteTask extends Thread
    {
        private Record note;
        private Context context;

        public RemoveNoteTask(Context ctx, Record note)
        {
            this.context = ctx;
            this.note = note;
        }

        @Override
        public void run()
        {
            super.run();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appid", AppConfig2.appId));
            params.add(new BasicNameValuePair("guid", note.getString("guid")));

            // The response is discarded, so a failed removal goes unnoticed.
            ApiClient.request("removeNote", params, context);
        }
    }

    private static class SendAllNotesTask extends Thread
    {
        private Context context;

        public SendAllNotesTask(Context ctx)
        {
            context = ctx;
        }

        @Override
        public void run()
        {
            super.run();

            // The user id is read once and shared by every note in the loop.
            String userId = UserSession.getUserId(context);

            List<Record> notes = TapcrowdDatabase.queryAllRows("note");
            for (Record note : notes)
            {
                // Calling run instead of start keeps every upload on this one thread, so each
                // request finishes before the next note is sent.
                new SendNoteTask(context, userId, note).run();
            }
        }
    }

    private static class SendNoteTask extends Thread
    {
        private Record note;
        private Context context;
        private String userId;

        public SendNoteTask(Context ctx, String userId, Record note)
        {
            this.context = ctx;
            this.userId = userId;
            this.note = note;
        }

        @Override
        public void run()
        {
            super.run();


            // A row without a type is sent as "note".
            String type = note.getString("type", "note");

            // Stored types are plural; the server takes the singular form
            if (type.endsWith("s") && !type.equals("attendees"))
            {
                // For example, "speakers" becomes "speaker", while "attendees" is the one plural
                // left unchanged.
                type = type.substring(0, type.length() - 1);
            }

            if (type.equals("notes"))
            {
                type = "note";
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appid", AppConfig2.appId));
            // Missing object, event and venue ids are sent as "0" rather than left empty.
            params.add(new BasicNameValuePair("objectid", note.getString("typeid", "0")));
            params.add(new BasicNameValuePair("object", type));
            params.add(new BasicNameValuePair("title", note.getString("title")));
            params.add(new BasicNameValuePair("message", note.getString("text")));
            params.add(new BasicNameValuePair("guid", note.getString("guid")));
            params.add(new BasicNameValuePair("userid", userId));
            params.add(new BasicNameValuePair("email", UserSession.getEmail(context.getApplicationContext())));
            params.add(new BasicNameValuePair("eventid", note.getString("eventid", "0")));
            params.add(new BasicNameValuePair("venueid", note.getString("venueid", "0")));

            // The server's reply is ignored, and a failed send is not retried.
            ApiClient.request("addNote", params, context);
        }
    }

    /**
     * onComplete is called on the fetch worker thread, not the caller's thread.
     */
    public interface NotesCallback
    {
        void onComplete();
    }

    private static class FetchNotesTask extends Thread
    {
        private Context context;
        private String userId;
        private NotesCallback callback;

        public FetchNotesTask(Context ctx, String userId, NotesCallback callback)
        {
            this.context = ctx;
            this.userId = userId;
            this.callback = callback;
        }

        @Override
        public void run()
        {
            super.run();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appid", AppConfig2.appId));
            params.add(new BasicNameValuePair("userid", userId));

            // A null or malformed reply makes the JSONObject constructor throw, which is caught
            // below.
            String result = ApiClient.request("getNotes", params, context);

            // An exception on any note ends the loop, but the notes saved before it stay in the
            // table.
            try
            {
                JSONObject response = new JSONObject(result);
                JSONArray notes = response.getJSONArray("notes");

                int len = notes.length();
                for (int i = 0; i < len; i++)
                {
                    JSONObject jsonNote = notes.getJSONObject(i);

                    saveNote(jsonNote);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // The callback fires on both success and failure, so it cannot tell whether anything
            // was saved.
            if (callback != null)
            {
                callback.onComplete();
            }
        }

        /**
         * Static and synchronized, so concurrent fetches share one lock and cannot both read the
         * same highest id before inserting.
         */
        private static synchronized void saveNote(JSONObject jsonNote)
        {
            ContentValues values = new ContentValues();
            // New local id is one above the highest existing id
            int countLocal = TapcrowdDatabase.countTableRows("note");
            String id;
            if (countLocal == 0)
            {
                id = "1";
            }
            else
            {
                // The "+0" forces a numeric sort, so with ids 1 to 10 the top row is 10, not 9,
                // and the new id is 11. A non-numeric id makes Integer.valueOf throw, which ends
                // the fetch loop.
                id = TapcrowdDatabase.queryFirstRowOrdered("note", "id +0 DESC").getString("id");
                int i = Integer.valueOf(id);
                i++;
                id = String.valueOf(i);
            }

            // optString returns an empty string when "object" is absent.
            String type = jsonNote.optString("object");

            // Turns the server's singular names back into the stored plural form. "agenda"
            // becomes "agendas" and then "sessions". "catalog" and "bravano" are kept as they are.
            if (!type.equals("catalog") && !type.equals("bravano") && !type.endsWith("s"))
            {
                type = type + "s";
            }
            if (type.equals("agendas"))
            {
                type = "sessions";
            }

            values.put("id", id);
            values.put("type", type);
            values.put("typeid", jsonNote.optString("objectid"));
            values.put("guid", jsonNote.optString("guid"));
            values.put("eventid", jsonNote.optString("eventid"));
            values.put("venueid", jsonNote.optString("venueid"));
            values.put("title", jsonNote.optString("title"));
            values.put("text", jsonNote.optString("message"));
            values.put("displaytitle", jsonNote.optString("displaytitle"));

            // Types not listed keep moduletypeid "0". For "registrant" the check cannot match,
            // because the pluralising step above has already turned it into "registrants".
            String typeid = "0";
            if (type.equals("bravano"))
            {
                typeid = "2";
            }
            else if (type.equals("sessions"))
            {
                typeid = "107";
                // Sessions get "107" only while feature flag "107" is on; otherwise they fall back
                // to "10".
                if (!FeatureFlags.isEnabled("107"))
                {
                    typeid = "10";
                }
            }
            else if (type.equals("sponsors"))
                typeid = "19";
            else if (type.equals("speakers"))
                typeid = "40";
            else if (type.equals("attendees"))
                typeid = "14";
            else if (type.equals("registrant") || type.equals("registrants"))
                typeid = "100";

            values.put("moduletypeid", typeid);

            // Single quotes are doubled so a guid containing one still forms a valid SQL string
            // literal.
            List<Record> rs = TapcrowdDatabase.rawQueryAll("SELECT * FROM note WHERE guid == '" + values.getAsString("guid").replace("'", "''") + "'");
            if (rs.size() > 0)
            {
                // Dropping the id keeps the local id the row already has. Every row sharing this
                // guid is overwritten with the server's values.
                values.remove("id");
                TapcrowdDatabase.updateRows("note", values, "guid =?", new String[]{values.getAsString("guid")});
                return;
            }

            // A new row is inserted only when no existing row has this guid, so fetching again
            // does not duplicate notes.
            TapcrowdDatabase.insertRow("note", values);
        }
    }

    /**
     * Sends every stored note in one request as a JSON array, whereas SendAllNotesTask makes one
     * request per note.
     */
    private static class UploadNotesTask extends Thread
    {
        private Context context;

        public UploadNotesTask(Context ctx)
        {
            context = ctx;
        }

        @Override
        public void run()
        {
            super.run();
            List<Record> allnotes = TapcrowdDatabase.queryAllRows("note");

            JSONArray notes = new JSONArray();
            // If building one entry throws, the loop stops, but the partly filled array is still
            // sent below.
            try
            {
                for (Record note : allnotes)
                {
                    String type = note.getString("type", "note");
                    // Strips one trailing "s" except from "attendees", the same rule SendNoteTask
                    // applies.
                    if (type.endsWith("s") && !type.equals("attendees"))
                    {
                        type = type.substring(0, type.length() - 1);
                    }

                    JSONObject noteJson = new JSONObject();
                    noteJson.put("noteDescription", note.getString("text"));
                    noteJson.put("noteTitle", note.getString("title"));
                    noteJson.put("object", type);
                    noteJson.put("objectid", note.getString("typeid", "0"));

                    notes.put(noteJson);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            List<NameValuePair> extra = new ArrayList<NameValuePair>();
            extra.add(new BasicNameValuePair("email", UserSession.getEmail(context.getApplicationContext())));
            extra.add(new BasicNameValuePair("appid", AppConfig2.appId));
            extra.add(new BasicNameValuePair("notes", notes.toString()));
            // The response is not read, so the caller cannot learn whether the upload succeeded.
            ApiClient.request("sendNote", extra, context);
        }
    }
}
