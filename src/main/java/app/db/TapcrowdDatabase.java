/*
 * Keeps one encrypted SQLCipher database for the app and exposes it through static helpers. The
 * helpers share a lazily built singleton and one static handle, and every query, write and
 * transaction call below goes through that handle. The first construction moves any legacy plain
 * database file into the encrypted file. It then opens the encrypted file with a key hook, or asks
 * the helper for a writable handle, which runs onCreate or onUpgrade against schema version 85.
 * Call verifyDatabase or getInstance before the other static helpers: several of them use the
 * handle without checking for null. Query helpers wrap each cursor row in a Record and close the
 * cursor before returning.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.AppSettings;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SecureStore;
import com.tapcrowd.app.utils.StringUtils;
import session.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class TapcrowdDatabase extends SQLiteOpenHelper {
    /**
     * Shared handle used by every static helper. verifyDatabase replaces it when it is null,
     * read-only or below schema version 85.
     */
    private static SQLiteDatabase database;
    /**
     * Lazily built singleton. Both factory methods are synchronized, so only one construction runs
     * at a time.
     */
    private static TapcrowdDatabase instance;

    /**
     * Both file names carry the app id. The plain name is only used to find and delete a legacy
     * file during migration.
     */
    private static final String plainDbName = AppConfig2.appId + "Tapcrowd.sql";
    private static final String encryptedDbName = "encrypted-tapcrowd-" + AppConfig2.appId + ".sql";

    private TapcrowdDatabase(Context context) {
        // The helper gets the encrypted path and version 85, so getWritableDatabase compares the
        // stored version with 85 to choose onCreate or onUpgrade. loadLibs must run before any
        // SQLCipher call below.
        super(context, context.getDatabasePath(encryptedDbName).getPath(), null, 85);
        net.sqlcipher.database.SQLiteDatabase.loadLibs(context);

        File encryptedDb = context.getDatabasePath(encryptedDbName);
        File plainDb = context.getDatabasePath(plainDbName);
        // Migration runs only when the encrypted file is missing and a plain file exists. After a
        // successful run the encrypted file exists, so later constructions skip this block.
        if (!encryptedDb.exists() && plainDb.exists()) {
            AppConfig2.Logger.log("DB", "Performing Legacy DB migration");

            net.sqlcipher.database.SQLiteDatabase unencryptedDB = net.sqlcipher.database.SQLiteDatabase.openOrCreateDatabase(plainDb, "", null);
            String absolutePath = encryptedDb.getAbsolutePath();
            // The encrypted file is attached under the derived key. sqlcipher_export then copies
            // the plain database's schema and rows into it, and the detach releases it before the
            // plain handle closes.
            unencryptedDB.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", absolutePath, getDbKey(context)));
            unencryptedDB.rawExecSQL("SELECT sqlcipher_export('encrypted')");
            unencryptedDB.rawExecSQL("DETACH DATABASE encrypted;");

            // The old schema version is read here and written into the encrypted copy. Without it,
            // the helper would not run onUpgrade from the legacy version when it opens the copy.
            int version = unencryptedDB.getVersion();
            unencryptedDB.close();

            net.sqlcipher.database.SQLiteDatabase db = net.sqlcipher.database.SQLiteDatabase.openOrCreateDatabase(encryptedDb, getDbKey(context), null, null);
            db.setVersion(version);
            db.close();

            // The plain file is removed only after the encrypted copy holds its data and version.
            // The return value of delete is not checked.
            plainDb.delete();
        }

        // An existing file, including one just migrated, is opened directly with the key hook;
        // this path skips the helper's version check. Otherwise the helper creates the file and
        // runs onCreate.
        if (encryptedDb.exists()) {
            //to upgrade/migrate
            AppConfig2.Logger.log("DB", "Performing DB migration");
            database = net.sqlcipher.database.SQLiteDatabase.openDatabase(encryptedDb.getAbsolutePath(), getDbKey(context), null, net.sqlcipher.database.SQLiteDatabase.OPEN_READWRITE | net.sqlcipher.database.SQLiteDatabase.CREATE_IF_NECESSARY, new CipherKeyHook(getDbKey(context)));
        } else {
            AppConfig2.Logger.log("DB", "Getting Writable DB");
            database = openWritableDatabase(context);
        }
    }

    /**
     * Makes sure the singleton exists and the handle is writable and current. Example: a handle
     * the constructor opened at version 84 is closed and reopened through the helper, which runs
     * onUpgrade(84, 85). A handle that is not open is left unchanged.
     */
    public synchronized static void verifyDatabase(Context c) {
        AppConfig2.Logger.log("DB", "Verifying DB");
        if (instance == null)  {
            instance = new TapcrowdDatabase(c.getApplicationContext());
        }
        if (database == null) {
            AppConfig2.Logger.log("DB", "Creating writable DB");
            database = instance.openWritableDatabase(c.getApplicationContext());
        } else if (database.isOpen() && (database.isReadOnly() || database.getVersion() < 85)) {
            AppConfig2.Logger.log("DB", "Creating writable DB due to read only or version");
            database.close();
            database = instance.openWritableDatabase(c.getApplicationContext());
        }
    }

    /**
     * Builds the singleton at most once, from the application context so no activity is retained.
     * It does not re-check the handle the way verifyDatabase does.
     */
    public static synchronized TapcrowdDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new TapcrowdDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Hook passed to openDatabase in the constructor. It is not used when the helper opens the
     * database.
     */
    public static class CipherKeyHook implements net.sqlcipher.database.SQLiteDatabaseHook {

        private String key;

        CipherKeyHook(String key) {
            this.key = key;
        }

        @Override
        public void preKey(net.sqlcipher.database.SQLiteDatabase sqLiteDatabase) {

        }

        @Override
        public void postKey(net.sqlcipher.database.SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.query(String.format("PRAGMA key = '%s'", key)).close();
            sqLiteDatabase.rawExecSQL("PRAGMA cipher_migrate;");
            sqLiteDatabase.query("PRAGMA cipher_memory_security = OFF").close();
        }
    }

    private SQLiteDatabase openWritableDatabase(Context context) {
        // The helper opens or creates the encrypted file under this key and runs onCreate or
        // onUpgrade as the stored version requires.
        return this.getWritableDatabase(getDbKey(context));
    }

    private String getDbKey(Context context) {
        // Every open in this class uses this value, so the store must return the same key on every
        // launch or an existing encrypted file cannot be opened.
        return SecureStore.get(context, Analytics.getKeySeed(), Analytics.getKeySeed());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DbSchema.createTables(db); // Make sure all tables (new & existing) are there
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Creating tables first means any table added since oldVersion exists before alterTables
        // changes columns.
        DbSchema.createTables(db);
        DbSchema.alterTables(db);

        // Reset timestamps so all data is reloaded
        db.execSQL("UPDATE events SET timestamp = '0'");
        db.execSQL("UPDATE app SET timestamp = '0'");

        // Version checks are separate ifs, not else-ifs. An upgrade from version 60 therefore runs
        // the 61, 64 and 84 steps in that order.
        if (oldVersion < 61) {
            db.execSQL("UPDATE events SET datafromgeteventcall = '1'");
        }
        // Legacy apps copy each event's environment into UserSession. Other apps save the current
        // user session again.
        if(oldVersion < 64) {
            if (AppSettings.isLegacy()) {

                Cursor eventsCursor = db.rawQuery("SELECT * FROM events",null);
                if(eventsCursor != null) {
                    if(eventsCursor.moveToNext()) {
                        do {
                            Record eRec = new Record(eventsCursor);
                            if(eRec.hasColumn("appid") && eRec.hasColumn("id")) {
                                String dataCenter;
                                // The environment comes from the event row first, then from the
                                // app row with the event's appid. If several app rows match, the
                                // last one read wins.
                                if(eRec.hasColumn("environment")) {
                                    dataCenter = eRec.getString("environment");
                                } else {
                                    dataCenter = null;
                                }
                                if(dataCenter == null) {
                                    Cursor appsCursor = db.query("app", new String[]{"environment"}, "id = ?", new String[]{eRec.getString("appid")}, null, null, null);
                                    if(appsCursor != null) {
                                        if(appsCursor.moveToNext()) {
                                            do {
                                                Record aRec = new Record(appsCursor);
                                                if(aRec.hasColumn("environment")) {
                                                    dataCenter = aRec.getString("environment");
                                                }
                                            } while(appsCursor.moveToNext());
                                        }
                                        appsCursor.close();
                                    }
                                }

                                // Last fallback: the environment is picked from a substring of the
                                // event id, and the first matching branch wins. An event that
                                // matches neither branch gets no environment stored.
                                if(dataCenter == null) {
                                    AppConfig2.Logger.log("FRD_UPDATE", "This shouldn't happen, but hey we put in a fallback to be sure");
                                    if(eRec.hasColumn("id")) {
                                        String id = eRec.getString("id");
                                        if(id.contains("30000")) {
                                            dataCenter = "aws-us";
                                        } else if(id.contains("60000")) {
                                            dataCenter = "aws-syd";
                                        }
                                    }
                                }

                                if(dataCenter != null) {
                                    String appid = eRec.getString("appid");
                                    String eventid = eRec.getString("id");

                                    UserSession.setEnvironment(appid, eventid, dataCenter);
                                }
                            }
                        } while (eventsCursor.moveToNext());
                    }
                    eventsCursor.close();
                }
            } else {
                String userId = UserSession.getUserId(TCApplication.getInstance().getApplicationContext());
                String sessionId = UserSession.getSessionId(TCApplication.getInstance().getApplicationContext());
                // The session is saved again with both flags true, but only when the user id and
                // session id are both non-empty.
                if(!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(sessionId)) {
                    UserSession.saveSession(
                            TCApplication.getInstance().getApplicationContext(), userId, sessionId, true, true);
                }
            }

        }
        if(oldVersion < 84) {
            // The meetings table is dropped and rebuilt with the current schema, so any stored
            // meetings rows are discarded.
            db.execSQL("DROP TABLE meetings");
            DbSchema.createTables(db);
        }
    }

    public static boolean isValidTable(String tableName) {
        // Exact, case-sensitive match against the schema's table name list.
        return Arrays.asList(DbSchema.tableNames).contains(tableName);
    }

    public static void syncTableData(String tableName, String data) {
        // An empty table name or empty data clears every table's data, not just one table.
        if(StringUtils.isEmpty(tableName) || StringUtils.isEmpty(data)) {
            // Missing input: clear all data to be safe
            DbSchema.clearAllData(TapcrowdDatabase.getDatabase());
        } else {
            DbSchema.syncTable(TapcrowdDatabase.getDatabase(), tableName, data);
        }
    }


    public static SQLiteDatabase getDatabase() {
        return database;
    }

    public static void purgeEvents(Context context) {
        // Only event data of private mode is purged
        if(UserSession.getLoginMode(context).equals("private")) {
            deleteRows("events", "appid", AppConfig2.appId);
        }
        DbSchema.dropTempTables(database);
    }

    public static void recreateTable(String tableName) {
        DbSchema.recreateTable(database, tableName);
    }

    public static void beginTransaction() {
        // The three transaction wrappers act on the shared handle. Work is committed only if
        // setTransactionSuccessful is called before endTransaction, so callers should call
        // endTransaction in a finally block.
        database.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public static void endTransaction() {
        database.endTransaction();
    }

    public static String tempTableName(String tableName) {
        // Name of the staging table for a table, for example "events" gives "tmp_events".
        return "tmp_" + tableName;
    }

    /**
     * A null whereClause empties the whole table. A whereClause with null whereArgs is applied
     * as written.
     */
    public static void deleteWhere(String table, String whereClause, String[] whereArgs) {
        // With a null whereClause the table name is concatenated straight into a DELETE that has
        // no condition.
        if (whereClause == null) {
            database.rawExecSQL("DELETE FROM " + table);
        } else {
            database.delete(table, whereClause, whereArgs);
        }
    }

    public static void deleteRows(String table, String column, String arg) {
        // A null column or a null value empties the whole table. For example, deleteRows("events",
        // "appid", null) removes every event row.
        if (column == null || arg == null) {
            database.rawExecSQL("DELETE FROM " + table);
        } else {
            // Only the value is bound as a parameter. The column name goes into the SQL as
            // written.
            String whereClause = column + "=?";
            String[] whereArgs = new String[]{arg};
            database.delete(table, whereClause, whereArgs);
        }
    }

    public static void replaceRow(String table, ContentValues values) {
        database.replace(table, null, values);
    }

    public static long insertRow(String table, ContentValues values) {
        return database.insert(table, null, values);
    }

    public static int updateAll(String table, ContentValues values) {

        // A null where clause makes the update apply to every row. The count of changed rows is
        // returned.
        return updateRowsWhere(table, values, null);
    }

    public static int updateRowsWhere(String table, ContentValues values, String where) {
       // No arguments are bound here, so the where clause must contain literal values rather than
       // placeholders.
       return database.update(table, values,  where, null);
    }



    public static int updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public static void clearTable(String tableName) {
        // Same as deleteRows with null column and value, which deletes every row.
        deleteRows(tableName, null, null);
    }

    public static int countTableRows(String tableName) {
        // Goes through countRowsFiltered, so a count of registrant rows covers only the current
        // event.
        return countRowsFiltered(tableName, null, null);
    }

    public static int countRows(String tableName, String whereClause, String[] whereArgs) {
        // With a null groupBy this counts the matching rows.
        return countRowsOrdered(tableName, whereClause, whereArgs, null);
    }

    public static List<Record> queryListByColumn(String tableName, String whereColumn, String whereValue) {
        return queryList(tableName, whereColumn, whereValue, null);
    }

    public static List<Record> queryRowsWhere(String tableName, String whereClause, String[] whereArgs) {
        List<Record> records = new ArrayList<>();

        // Returns an empty list, never null, when no handle is open.
        if (database == null) {
            return records;
        }

        Cursor cursor = database.query(tableName, null, whereClause, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Record record = new Record(cursor);
                records.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return records;
    }

    public static List<Record> rawQueryAll(String query) {
        List<Record> records = new ArrayList<>();

        // A null or empty query also gives an empty list, without touching the database.
        if (database == null || StringUtils.isEmpty(query)) {
            return records;
        }

        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Record record = new Record(cursor);
                records.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return records;
    }

    public static List<Record> rawQueryList(String query, String[] selectionArgs) {
        List<Record> records = new ArrayList<>();

        // Same empty-list rules as rawQueryAll. The selection arguments fill the query's
        // placeholders in order.
        if (database == null || StringUtils.isEmpty(query)) {
            return records;
        }

        Cursor cursor = database.rawQuery(query, selectionArgs);
        if (cursor.moveToFirst()) {
            do {
                Record record = new Record(cursor);
                records.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return records;
    }

    public static List<Record> queryList(String tableName, String whereColumn, String whereValue, String orderBy) {
        List<Record> records = new ArrayList<>();

        if (database == null) {
            return records;
        }

        // Table, column and orderBy go into the SQL as written and only the value is bound.
        // Example: ("session", "eventid", "7", "name") becomes SELECT * FROM session WHERE eventid
        // = ? ORDER BY name with the argument "7".
        String query = String.format("SELECT * FROM %s", tableName);

        if (whereColumn != null) {
            query += String.format(" WHERE %s = ?", whereColumn);
        }
        if (orderBy != null) {
            query += String.format(" ORDER BY %s", orderBy);
        }

        Cursor cursor = database.rawQuery(query, whereValue == null ? null : new String[] { whereValue });

        if (cursor.moveToFirst()) {
            do {
                Record record = new Record(cursor);
                records.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return records;
    }

    public static List<Record> queryListRaw(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<Record> records = new ArrayList<>();

        if (database == null) {
            return records;
        }

        // All arguments pass straight to the SQLCipher query. Null parts are left out of the
        // generated SQL.
        Cursor cursor = database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        if (cursor.moveToFirst()) {
            do {
                Record record = new Record(cursor);
                records.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return records;
    }

    public static List<Record> queryAllRows(String tableName) {
        return queryList(tableName, null, null, null);
    }

    public static Record queryFirstRowWithArg(String tableName, String whereColumn, String whereValue) {
        return queryFirstRowWhere(tableName, whereColumn, whereValue, null);
    }

    public static Record queryFirstRowByTable(String tableName) {
        return queryFirstRowWhere(tableName, null, null, null);
    }

    public static Record queryFirstRow(String table, String selection, String[] selectionArgs) {
        // The result is never null. With no handle or no matching row it is an empty Record.
        Record record = new Record();

        if (database == null) {
            return record;
        }

        Cursor cursor = database.query(table, null, selection, selectionArgs, null, null, null);

        if (cursor.moveToFirst()) {
            record = new Record(cursor);
        }

        cursor.close();

        return record;
    }

    public static Record queryFirstRowOrdered(String tableName, String orderBy) {
        return queryFirstRowWhere(tableName, null, null, orderBy);
    }

    /**
     * Builds the same SQL as queryList but keeps only the first row. Any exception is printed and
     * an empty Record is returned instead of being thrown.
     */
    public static Record queryFirstRowWhere(String tableName, String whereColumn, String whereValue,
                                            String orderBy) {
        Record record = new Record();

        if (database == null) {
            return record;
        }

        String query = String.format("SELECT * FROM %s", tableName);
        if (whereColumn != null) {
            query += String.format(" WHERE %s = ?", whereColumn);
        }
        if (orderBy != null) {
            query += String.format(" ORDER BY %s", orderBy);
        }
        Cursor query1 = null;
        try {
            query1 = database.rawQuery(query, whereValue == null ? null : new String[] { whereValue });

            if (query1.moveToFirst()) {
                record = new Record(query1);
            }

            query1.close();
        } catch(Exception e) {
            e.printStackTrace();
            if (query1 != null) {
                query1.close();
            }
        }

        return record;
    }

    public static List<Record> queryRowsOrdered(String table, String selection, String[] selectionArgs, String
            orderBy) {
        // Always DISTINCT, so duplicate rows are merged before ordering.
        return queryListRaw(true, table, null, selection, selectionArgs, null, null, orderBy, null);
    }

    public static int countRowsFiltered(String tableName, String whereColumn, String whereValue) {
        // Counts by running the full SELECT and taking the cursor's row count.
        String query = String.format("SELECT * FROM %s", tableName);

        if (whereColumn != null) {
            query += String.format(" WHERE %s = ?", whereColumn);
        }

        // Count only for the current event
        if ("registrant".equals(tableName)) {
            // The current event id is appended unquoted. Example: ("registrant", "type", "x")
            // becomes SELECT * FROM registrant WHERE type = ? AND eventid = <id>. With a null
            // column it becomes WHERE eventid = <id>.
            query += (whereColumn != null ? " AND" : " WHERE") + " eventid = " + SessionManager.getInstance().getEventId();
        }

        Cursor cursor = database.rawQuery(query, whereValue == null ? null : new String[] { whereValue });
        int rows = cursor.getCount();
        cursor.close();

        return rows;
    }

    public static int countRowsOrdered(String table, String selection, String[] selectionArgs, String groupBy) {
        // With a non-null groupBy this returns the number of groups, not the number of rows.
        Cursor cursor = database.query(table, null, selection, selectionArgs, groupBy, null, null);
        if (cursor == null) {
            return 0;
        }

        int rows = cursor.getCount();
        cursor.close();

        return rows;
    }

    public static int queryIntValue(String query, String[] selectionArgs) {
        // Reads the first column of the first row. The cursor is closed in the finally block even
        // when getInt throws, for example on an empty result.
        Cursor cur = database.rawQuery(query, selectionArgs);
        cur.moveToFirst();
        try {
            return cur.getInt(0);
        } finally {
            cur.close();
        }
    }

}
