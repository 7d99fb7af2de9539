/*
 * Turns one static table of definitions into SQL, so a column listed once in TABLES is created,
 * added on upgrade and accepted by sync. createTables builds every table plus tmp_ copies of
 * tempTables, then alterTables adds what an older database lacks; it only adds to tables that
 * exist, so createTables has to run first. syncTable writes API rows against the same parsed
 * definitions, and the clearing and rebuilding calls reuse them as well. Table and column names go
 * into SQL as written.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The local database's tables: for each, its columns (TEXT unless a type is given) and its key,
 * which sync uses to replace a row that comes again. Rows from the API are stored by syncTable.
 */
public final class DbSchema {

    /** Table name to its column definitions; the key is the PRIMARY KEY clause, if any. */
    private static final String[][] TABLES = {
            {"ad", "id", "id, eventid, image, image_ipad, website, time, viewurl, clickurl, duration, logged_this_session"},
            {"app", "id", "id, name, timestamp, environment, privacyurl, launcherview, legacy, latestversion"},
            {"appearance", "appid, controlname", "appid, controlname, value"},
            {"attendees", "id", "id, eventid, firstname, name, company, function, imageurl, email, order_value, scancode, registrantid"},
            {"bravano", "id", "id, eventid, name, booth, imageurl, order_value, x1, y1, mapid"},
            {"catalog", "id", "id, eventid, name, imageurl, order_value, type"},
            {"checkincount", null, "eventid, sessionid, checkincount, checkoutcount, incount"},
            {"checkins", "id", "id, eventid, scancode, registrantid, parenttype, parentid, action, ischeckin, time, timestamp, ctime, deleted, synced, from_downloader, server_id, attendeeid"},
            {"checkinsettings", "eventid", "eventid, disableeventcheckin, restrict, sessionlastallowedcheckinpercentage, checkintype, selfserviceeventcheckin, selfservicesessioncheckin, disablecheckout, cameratype"},
            {"contacts", "id", "id, eventid, status, requestid, dateconnected"},
            {"conversation", "id", "id, eventid, name, pubnubchannelid, public, fromorganizer, allowreply, one_on_one_registrant_id, muted, lastmessage, lastmessagedate, lastmessageauthor, unreadcount"},
            {"conversationmessage", null, "conversationid, eventid, senderid, name, messagebody, messagepayload, imageurl, timestamp, read, isdeleted, isnotification, isvideocallstatusmsg"},
            {"conversationparticipant", "conversationid, registrantid", "conversationid, registrantid, status"},
            {"eventappearance", "eventid, controlname", "eventid, controlname, value"},
            {"eventlanguages", "eventid, language", "eventid, language, name"},
            {"events", "id", "id, appid, name, timestamp, datefrom, dateto, eventcoverphoto, datafromgeteventcall, environment, launcherview, permissions, androiddigitalpass, timezone, startdate, enddate, order_value"},
            {"formfieldoptions", "id", "id, formfieldid, value, sortorder, formflow_nextscreenid, isotheroption"},
            {"formfields", "id", "id, formscreenid, formfieldtypeid, label, required, sticky, placeholder, defaultvalue, fontsize, sortorder, order_value"},
            {"forms", "id", "id, eventid, launcherid, linkedObjectId, title, allowmutliplesubmissions, allowanonymoussubmissions, submissionbuttonlabel, submissionconfirmationtext"},
            {"formscreens", "id", "id, formid, title, visible, sortorder, order_value"},
            {"formsubmission", "id", "id, formid, json, leadcode"},
            {"formsubmissionV1", "id", "id, eventid, deviceId, formid, submitted, anonymous, formData, launcherid, linkedObjectId, submitId, registrantid"},
            {"interests", "id", "id, eventid, registrantid, name, isdeleted"},
            {"groupitems", "id", "id, eventid, groupid, itemid, itemtable"},
            {"groups", "id", "id, eventid, parentid, name, imageurl, order_value, loggingpath"},
            {"indoor_routing_paths", "id", "id, eventid, mapid, map_routingpointid_start, map_routingpointid_end, length"},
            {"indoor_routing_points", "id", "id, eventid, mapid, x, y"},
            {"interests", "id", "id, eventid, registrantid, name, isdeleted"},
            {"languages", "appid, language", "appid, language, name"},
            {"launchers", "id", "id, eventid, appid, moduletypeid, module, title, icon, order_value, url, active, requireslogin, internetrequired, locationservicesrequired, groupid, description, splashscreenurl"},
            {"LeaderBoard", null, "RegistrantId, eventid, Name, FirstName, Points, ImageUrl, Position"},
            {"leads", "guid", "guid, eventid, userid, synced, scannedcode, scannedregistrantid, appid, deleted, timestampcreated"},
            {"linkedobject", "id", "id, eventid, destinationitemid"},
            {"locations", "id", "id, eventid, name, mapid, xpos, ypos, sortorder"},
            {"logscores", null, "adid, path, score"},
            {"map", "id", "id, eventid, parentId, title, imageurl, width, height, x, y"},
            {"meetings", "id", "id, eventid, name, description, location, startdate, enddate, date, starttime, endtime, meeting"},
            {"messages", "id", "id, eventid, userid, title, text, read, deleted"},
            {"messagingsettings", "eventid", "eventid, enablechat, encryptionenabled, encryptionkey, conversationid, is_video_chat_enabled, publishkey, subscribekey"},
            {"metavalues", "parentType, parentId, type, name", "parentType, parentId, type, name, value, eventid"},
            {"mood", "id", "id, eventid, registrantid, name, isdeleted"},
            {"myagenda", "id", "id, eventid, sessionid, registrantid"},
            {"myprofilesettings", "eventid", "eventid, showbarcode, hideattendeesinterests, hideattendeestatus, traveldetailsenabled, readonly"},
            {"networkingSettings", "eventid", "eventid, showchatondetail, showinterests, showemailondetail, defaultdiscoverable"},
            {"notaccessibleevents", "id", "id, appid, name"},
            {"note", "id", "id, type, typeid, guid, eventid, venueid, title, text, displaytitle, moduletypeid"},
            {"personal_download", "id", "id, eventid, registrantid, sessionid, tableid, isdeleted, timestamplastupdate"},
            {"persprog", "sessionid, attendeeid", "sessionid, eventid, attendeeid, origin, mandatory, meetingstatus, meetingrole"},
            {"places", "id", "id, eventid, parentId, title, imageurl, lat, lng, address, info"},
            {"premium", "id", "id, eventid, tableid, tablename, groupid, title"},
            {"push", "id", "id, eventid, title, text, read"},
            {"pushtoken", "id", "id, appid, eventid, deviceid, token, enabled"},
            {"question", "id", "id, eventid, question_registrantid, question_askedbyname, question_askedbycompany, question_description, question_answer, question_answeredtimestamp, question_questionstatus, question_sessionid, question_speakerid, question_sortorder, question_anonymous, question_showonexternalscreen, question_isanswered, question_timestampcreated, question_isdeleted, registrant_id, like_count, dislike_count, like_dislike"},
            {"questionsettings", "eventid", "eventid, displayquestions, moderation, autorefresh, allowlike, allowdislike, allowanonymous, disableaskaquestionforspeakers"},
            {"ratings", null, "ratingid, type, eventid, deviceid, averagerating, numberofrates, ownrating, rated_1, rated_2, rated_3, rated_4, rated_5, ratingstatus"},
            {"ratingsnreviewssettings", "eventid", "eventid, anonymous, allowsessionratings, allowsessionreviews, allowspeakerratings, allowspeakerreviews, showreviews, showratings, sessionmoderation, speakermoderation"},
            {"registrant", "id", "id, eventid, scancode, firstname, name, company, function, email, imageurl, isdeleted, from_downloader, timestampupdated, external_id, reg_roles, phonenr, description, address, country, isdiscoverable, pubnubchannelid, pubnubchannellastmessagedate, visibleinchat"},
            {"registrantcategory", "registrantid, categoryid", "registrantid, categoryid, name"},
            {"registranteseatingdata", null, "registrantid, tableid, seatnumber"},
            {"registrantmetavalue", null, "registrantid, key, value"},
            {"reviews", null, "reviewidentifier, eventid, type, reviewid, reviewstatus, registrantid, deviceid, review, score, rr_timestampcreated, registrantbarcode, registrantcompany, registrantcountry, registrantemail, registrantexternalid, registrantfirstname, registrantname, registrantphonenum, registrantstatus, registrantscancode, registrantimageurl"},
            {"scavengerhunt", "launcherid", "launcherid, eventid, congratulationsurl, congratulationstext"},
            {"scavengerhuntscan", null, "appid, eventid, userid, email, catalogid, timestamplastupdate"},
            {"sessiongroups", "id", "id, eventid, name, order_value"},
            {"sessions", "id", "id, eventid, name, description, location, locationid, sessiongroupid, parentid, startdate, enddate, date, starttime, endtime, meeting, isfull, registrationrequired, allowQandA, allowSessionRating, allowsessionreview, isclosed, restrict"},
            {"sessiontracks", "sessionid, trackid", "id, sessionid, trackid"},
            {"speaker_session", "speakerid, sessionid", "speakerid, sessionid, eventid"},
            {"speakers", "id", "id, eventid, name, firstname, imageurl, order_value, company, function, description, SpeakerOrder, loggingpath, Email, registrantid, allowspeakerrating, allowspeakerreview, allowQandA"},
            {"tagsv2", null, "itemid, itemtype, tag, eventid"},
            {"tracks", "id", "id, eventid, name, color, sortorder"},
            {"traveldetails", "id", "id, eventid, registrantid, traveltype, flighttype, name, description, checkinfromdatetime, checkouttodatetime, arrivaldatetime, departuredatetime, flightorigin, flightdestination, airline, flightnumber, sortorder, isdeleted"},
            {"venues", "id", "id, appid, eventid, name"},
    };

    /** Tables that sync also keeps a "tmp_" copy of. */
    public static final String[] tempTables = {"contacts", "registrant"};

    /**
     * Maps each name to its definition row {name, key, columns}, in TABLES order; a name that
     * appears twice keeps its first position and its last definition.
     */
    public static final Map<String, String[]> knownTables = new LinkedHashMap<>();
    /**
     * Each table name once, in TABLES order, taken after the map is filled; clearAllData walks it.
     */
    public static final String[] tableNames;

    static {
        for (String[] table : TABLES) {
            knownTables.put(table[0], table);
        }
        tableNames = knownTables.keySet().toArray(new String[0]);
    }

    /**
     * Splits the column list on commas, then splits each entry into name and type at the first
     * whitespace. Example: "x1 INTEGER, y1" gives {x1, INTEGER} and {y1, TEXT}, and an entry with
     * more words keeps the rest as its type, as in "id INTEGER PRIMARY KEY".
     */
    private static List<String[]> columns(String[] table) {
        List<String[]> columns = new ArrayList<>();
        for (String column : table[2].split(",")) {
            String[] parts = column.trim().split("\\s+", 2);
            columns.add(new String[]{parts[0], parts.length > 1 ? parts[1] : "TEXT"});
        }
        return columns;
    }

    /**
     * Example: appearance gives CREATE TABLE IF NOT EXISTS appearance (appid TEXT, controlname
     * TEXT, value TEXT, PRIMARY KEY (appid, controlname)). The name is a parameter so the same
     * definition serves the tmp_ copies.
     */
    private static String createSql(String name, String[] table) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
        for (String[] column : columns(table)) {
            sql.append(column[0]).append(' ').append(column[1]).append(", ");
        }
        // The key clause is added only if the table has a key and no column already declares
        // PRIMARY KEY, since SQLite allows one per table; a null key, as for checkincount, leaves
        // the table without one.
        if (table[1] != null && !table[2].contains("PRIMARY KEY")) {
            sql.append("PRIMARY KEY (").append(table[1]).append("), ");
        }
        // Drops the trailing ", " that every appended part ends with; columns returns at least one
        // entry, so there is always one to cut.
        return sql.substring(0, sql.length() - 2) + ")";
    }

    /**
     * IF NOT EXISTS lets this run again on a database that already has the tables; existing tables
     * keep their old columns, which alterTables then fills in.
     */
    public static void createTables(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            db.execSQL(createSql(table[0], table));
        }
        // The tmp_ copies share their table's definition, key included, so syncTable can write
        // either one.
        for (String name : tempTables) {
            db.execSQL(createSql("tmp_" + name, knownTables.get(name)));
        }
    }

    /** Adds the columns that an older database lacks. */
    public static void alterTables(SQLiteDatabase db) {
        // Only TABLES entries are visited, so tmp_ copies keep the columns they were created with.
        for (String[] table : TABLES) {
            List<String> existing = new ArrayList<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + table[0] + ")", (String[]) null);
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndex("name")));
            }
            cursor.close();
            for (String[] column : columns(table)) {
                // SQLite cannot add a PRIMARY KEY column with ALTER TABLE, so such columns are
                // skipped; changes to a table's key clause are not applied here either.
                if (!existing.contains(column[0]) && !column[1].contains("PRIMARY KEY")) {
                    db.execSQL("ALTER TABLE " + table[0] + " ADD COLUMN " + column[0] + " " + column[1]);
                }
            }
        }
    }

    /** Stores the rows of a JSON array into a table, replacing rows with the same key; unknown columns are left out. */
    public static void syncTable(SQLiteDatabase db, String tableName, String data) {
        // A tmp_ name uses its base table's definition while the rows go into the tmp_ table
        // itself. Example: tmp_registrant writes registrant's columns into tmp_registrant.
        String[] table = knownTables.get(tableName.startsWith("tmp_") ? tableName.substring(4) : tableName);
        // Unknown tables are ignored without error, and their rows are dropped.
        if (table == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (String[] column : columns(table)) {
            names.add(column[0]);
        }
        try {
            // Parsed before the transaction opens, so malformed JSON throws without touching the
            // database.
            JSONArray rows = new JSONArray(data);
            db.beginTransaction();
            try {
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    // JSON keys not among the table's columns are skipped; names compare exactly,
                    // so case must match.
                    for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if (names.contains(key)) {
                            // JSON null becomes SQL NULL; other values are stored in their string
                            // form, e.g. 5 as "5" and true as "true".
                            values.put(key, row.isNull(key) ? null : row.getString(key));
                        }
                    }
                    // REPLACE deletes a row whose key matches and inserts the new one, so columns
                    // missing from the JSON row end up NULL rather than keeping old values; tables
                    // with no key just gain rows.
                    db.replace(tableName, null, values);
                }
                // Reached only when every row was written; an exception skips it, so
                // endTransaction rolls back and none of the array is kept.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            // Wraps JSON and database errors as unchecked, after the rollback in finally has run.
            throw new RuntimeException(e);
        }
    }

    /**
     * Empties every table by name but keeps its structure; the tmp_ copies are dropped instead, so
     * createTables must run again before they are used.
     */
    public static void clearAllData(SQLiteDatabase db) {
        for (String name : tableNames) {
            db.execSQL("DELETE FROM " + name);
        }
        dropTempTables(db);
    }

    public static void dropTempTables(SQLiteDatabase db) {
        for (String name : tempTables) {
            db.execSQL("DROP TABLE IF EXISTS tmp_" + name);
        }
    }

    /**
     * Drops and recreates the table with its current definition, losing its rows; unlike
     * alterTables, this also applies the key clause and column types. The name must match TABLES
     * exactly, and a tmp_ or unknown name does nothing.
     */
    public static void recreateTable(SQLiteDatabase db, String tableName) {
        String[] table = knownTables.get(tableName);
        if (table != null) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            db.execSQL(createSql(tableName, table));
        }
    }
}
